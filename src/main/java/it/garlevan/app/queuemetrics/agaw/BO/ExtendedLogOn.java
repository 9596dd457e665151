package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

/**
 * Extended LogOn manager, that allows for getting the agent location and
 * supervisor out of the current system.
 * 
 * 
 */
public class ExtendedLogOn extends LogOn
{
  public ExtendedLogOn( Connection conn, int GRP, int RECID )
  {
    super( conn, GRP, RECID );
  }
  
  
  /**
   * Creates the custom AgentLUser object
   * 
   * @return 
   */
  @Override
  public LUser createLUser()
  {
    // Returning AgentLUser here is what lets extraLUserProcessing cast the user.
    return new AgentLUser();
  }
  
  
  /**
   * Fetches additional fields for the query
   * @return 
   */
  @Override
  public String extraFieldsToRead()
  {
    // These column names are read back by name in extraLUserProcessing.
    return " A.location, A.supervised_by, ";
  }
    
  
  /**
   * LEFT JOINS the dependan tables
   * 
   * @return 
   */
  @Override
  public String extraTablesToLeftJoin()
  {
    // LEFT JOIN, so users without an agenti_noti row still match.
    return " LEFT JOIN agenti_noti  as A "
         + " ON  A.nome_agente = U.login ";
  }
  
  /**
   * Reads extra processing 
   * 
   * @param oU
   * @param oTable
   * @return 
   */
  @Override
  public LUser extraLUserProcessing( LUser oU, LTitledTable oTable )
  {
    // Cast holds because createLUser returns an AgentLUser.
    AgentLUser oA = (AgentLUser) oU;
    oA.qm_location = oTable.getI( 0, "location" );
    oA.qm_supervisor = oTable.getI( 0, "supervised_by" );
    return oA;
  }
}
