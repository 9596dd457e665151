package it.garlevan.app.queuemetrics.agaw.BO;

import ch.garlevan.app.queuemetrics.qap.containers.AgentMessage;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Table used to maintain broadcast messages.
 * 
 * 
 */
public class BroadcastMessages
{
  /**
   * Limits results to the 15 newest messages from the last 12 hours.
   */
  int inMaxResults = 15;
  int inResultsNoOlderThanHrs = 12;
  Connection conn = null;

  
  
  public BroadcastMessages( Connection conn )
  {
    this.conn = conn;
  }
  
  /**
   * Fetches from DB the list of messages for a specific agent.
   * 
   * @param oU
   * @param liveqlist
   * @return
   * @throws TechException 
   */
  public LTable fetchAgentData( LUser oU, List liveqlist )
    throws TechException
  {
    // If the login is not in agenti_noti, supervisor, location and agentId stay 0.
    AgentDetails oA = fetchAgentDetails( oU.getLogin() );
    return fetchAgentData( liveqlist, oA.supervisor, oA.location, oA.agentId );
  }
  
  
  /**
   * Fetches from DB the list of messages for a specific agent.
   * 
   * @param qList
   * @param supervisor
   * @param location
   * @param agentId
   * @return
   * @throws TechException 
   */
  public LTable fetchAgentData( List<String> qList, int supervisor, int location, int agentId )
    throws TechException
  {
      
    // A message matches if it is for everyone, for a queue in qList, for the agent's supervisor,
    // location or id. An empty qList, or a supervisor, location or id of 0, drops that clause. The
    // column order must match BROADCAST_time, BROADCAST_msg and BROADCAST_sender.
    String sql = "SELECT BM.tst_msg, BM.testo_msg, U.login "
            + "  FROM broadcast_msg as BM "
            + "  LEFT JOIN arch_users as U ON BM.sys_user_creazione = U.user_id "
            + " WHERE tst_msg > date_sub( "+ SQL.now() +", INTERVAL " + inResultsNoOlderThanHrs + " HOUR ) "
            + "   AND ( for_everyone = 1 "
            + (qList.size()>0 ? "  OR by_queue IN ( " + quoteList(qList) + " ) " : "")
            + (supervisor>0 ? "  OR by_id_supervisor = " + supervisor : "")
            + (location>0 ? "  OR by_id_location = " + location : "")
            + (agentId>0 ? "  OR for_agentid = " + agentId + "  " : "")
            + "     ) "
            + " ORDER BY BM.tst_msg DESC "
            + " LIMIT 0, " + this.inMaxResults + " ";
    return SQL.selectLt(conn, sql);
  }
  
  /**
   * Given an username, fetches all the latest messages for that specify agent.
   * 
   * @param oU  Object representing the user 
   * @param qList  Queue list we're currently looking at.
   * @return 
   * @throws TechException 
   */
  public List<AgentMessage> fetchAgentMessages( LUser oU, List<String> qList )
    throws TechException
  {
    List<AgentMessage> ret = new ArrayList<AgentMessage>();
    LTable lt = fetchAgentData( oU, qList );
    
    for ( int i=0; i<lt.numRows(); i++ )
    {
      String stTime = lt.getS( i, BROADCAST_time );
      // tst_msg is parsed with the pattern "yyyy-MM-dd HH:mm:ss".
      java.util.Date oTime = U.stringToDate(stTime, "yyyy-MM-dd HH:mm:ss");
      long lngTime = oTime.getTime();      
      // Milliseconds to seconds, e.g. 1700000000123 becomes 1700000000. The int cast wraps past
      // 2147483647 seconds.
      long intTime = (int) ( lngTime / 1000L ); // Convert to unix-time (seconds)
      
      String stMsg = lt.getS( i, BROADCAST_msg );
      String stAuth = lt.getS( i, BROADCAST_sender );
      
      ret.add( AgentMessage.buildMsg( stAuth, (int)intTime, stMsg ) );
    }
    
    return ret;
  }
  
  /**
   * Converts a list to a quoted comman-delimited list
   * 
   * @param alist
   * @return 
   */
  private String quoteList( List<String> alist )
  {
    // ["q1","q2"] becomes 'q1', 'q2', with each item escaped by SQL.quoteString. An empty list
    // gives "".
    StringBuilder sb = new StringBuilder();
    for ( int i = 0; i < alist.size(); i++ ) {
      String s1 = alist.get( i );
      if ( i > 0 ) sb.append( ", " );  // Separator before every item but the first
      sb.append( "'" ).append( SQL.quoteString( s1 ) ).append( "'" );
    }
    return sb.toString();
  }

  /**
   * Recovers an instance of AgentDetails given a QM login.
   * 
   * If no agent is found, info will be left to default.
   * 
   * @param stLogin
   * @return 
   * @throws TechException 
   */
  private AgentDetails fetchAgentDetails( String stLogin ) 
    throws TechException 
  {
    // Check if we know this agent.
    AgentDetails oAgent = new AgentDetails();
    String SQL_agent = "SELECT nome_agente, location, supervised_by "
                      + "  FROM agenti_noti "
                      + " WHERE nome_agente = '"+ SQL.quoteString( stLogin )+"'";
    LTable agentData = SQL.selectLt( conn, SQL_agent );
    
    // Fetch the system-ID of the user.
    String SQL_useridQM = "SELECT user_id FROM arch_users "
                        + " WHERE login = '"+ SQL.quoteString( stLogin )+"'";
    LTable usersQM = SQL.selectLt( conn, SQL_useridQM );
    
    // Details are filled only when exactly one agenti_noti row matches. Row 0 of usersQM is then
    // read, which expects an arch_users row for the same login.
    if ( agentData.numRows() == 1 ) {
      oAgent.stName = agentData.getS( 0, 0 );
      oAgent.location = agentData.getI( 0, 1 );
      oAgent.supervisor = agentData.getI( 0, 2 );
      oAgent.agentId = usersQM.getI( 0, 0 );
    }
    
    return oAgent;
  }

  /**
   * here i saved information about the agent required for other methods.
   */
  private static class AgentDetails
  {
    String stName = "";
    int location = 0;
    int supervisor = 0;
    int agentId = 0;
  }


  /**
   * Column indexes into the fetchAgentData result, in SELECT order.
   */
  public static final int BROADCAST_time = 0;
  public static final int BROADCAST_msg = 1;
  public static final int BROADCAST_sender = 2;
}
