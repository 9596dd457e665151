/*
 * Holds one agent's figures in public mutable fields that start at zero, an empty string or null.
 * toString joins them into one diagnostic line, in which logonStatus does not appear.
 */
package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.U;

/** The class used to store data about a single agent */
public class AgawAgentDataRecord {
  public int inRunId=0;
  public String stAgent="";
  public int inCalls=0;
  public int acl=0;
  public double CPH=0;
  public double SPH=0;
  public double QCPH=0;
  public double CONV_P=0;
  public double QCONV_P=0;
  public int avgWrap=0;
  /**
   * Stays null until a logon status object is attached from outside.
   */
  public AgawAgentLoggedOn logonStatus=null;
  public int netBillableTime=0;
  
  public String toString() {
    return "AgawAgentDataRecord "+inRunId+"-"+stAgent+" Calls:"+inCalls+"/acl:"+acl+"/TBs:"+netBillableTime+"/SPH:"+U.formattaNumero(SPH,1)+"/QCPH:"+U.formattaNumero(QCPH,1)+"/CPH:"+U.formattaNumero(CPH,1)+"/Conv%:"+U.formattaNumero(CONV_P, 1)+"/Qconv%:"+U.formattaNumero(QCONV_P, 1)+"/AvWrap:"+avgWrap;
  }
  
}
