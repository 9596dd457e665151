/*
 * Holds an agent's logon state, session and pause counters in public fields, plus four status code
 * constants. getTotalNetBillableTime derives billable time from these counters.
 */
package it.garlevan.app.queuemetrics.agaw.BO;

public class AgawAgentLoggedOn {
  public static final String LOGGED_UNK="unk";
  public static final String LOGGED_ON="on";
  public static final String LOGGED_OFF="off";
  public static final String LOGGED_PAU="pau";
  /**
   * Starts empty, which matches none of the LOGGED_ constants.
   */
  public String status="";
  public int lastInfo=0;
  public String pauseCode="";
  public int nSessions=0;
  public int nPauses=0;
  public int durataSessions=0;
  public int durataPauses=0;
  public int billablePause=0;
  public int notBillablePause=0;
  public int durataWrap=0;
  
  /**
   * Session duration minus non-billable pause, floored at zero: sessions 3600 and pause 600 give
   * 3000, while 100 and 300 give 0 rather than -200.
   */
  public int getTotalNetBillableTime() {
    int tot=durataSessions-notBillablePause;
    if (tot>0) return tot;
    else return 0;
  }
  
  public String toString() {
    return "AgawAgentLoggedOn S:"+status+"/li:"+lastInfo+"/PC:"+pauseCode+"/Nsess:"+nSessions+"/nPau:"+nPauses+"/durSess:"+durataSessions+"/durPau:"+durataPauses+"/durWrap:"+durataWrap+"/durBillable:"+billablePause+"/notBillable:"+notBillablePause;
  }
  
}
