package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class serves both as an interface and as a log writer.
 * 
 * During initialization you set the LOG category and the user in question;
 * after this point, you simply invoke err(), warn() or info() to log
 * your messages.
 * 
 */
public class AgawLog 
{
  /**
   * Shared by all instances. Every message is written here as well as to the DB.
   */
  public static final Logger logger = LoggerFactory.getLogger(AgawLog.class);
  Connection conn = null;
  // Specify if we're doing "client", "admin" or "loader"
  String subsys = "";
  /**
   * 0 means no user: set by the two-argument constructor, or when a null LUser is passed.
   */
  int userid = 0;
  
  /**
   * Short codes for the subsys argument, stored as given in agaw_logs.subsys.
   */
  public static final String SUBSYS_CLIENT ="cli";
  public static final String SUBSYS_ADMIN ="adm";
  public static final String SUBSYS_LOADER ="ldr";
  
  
  /**
   * Initialize logging with the default constructor. 
   * @param conn  Connection we want to use 
   * @param subsys String with the subsystem name
   */
  public AgawLog( Connection conn, String subsys )
  {
    this.conn = conn;
    this.subsys = subsys;
    this.userid = 0; // Default
  }
    
  /**
   * Initialize logging with the constructor
   * @param conn Connection we want to use
   * @param subsys String with the subsystem name
   * @param oU User we're logging for. 
   */
  public AgawLog( Connection conn, String subsys, LUser oU )
  {
    this.conn = conn;
    this.subsys = subsys;
    if ( oU == null ) {
      this.userid = 0;
    } else {
      this.userid = oU.getNumericUserId();
    }
  }
  
  
  
  /**
   * Log an ERROR ( to the application log and also to the DB ).
   */
  public void err( String err )
  {
    // The application log is written before the DB attempt, so a failing insert still leaves the
    // message on record.
    logger.error( err );
    doLog( "E", err );
  }
  
  /**
   * Log a WARNING ( to the application log and also to the DB ).
   */
  public void warn( String err )
  {
    logger.warn( err );
    doLog( "W", err );
  }
  
  /**
   * Log an INFO message ( to the application log and also to the DB ).
   */
  public void info( String err )
  {
    logger.info( err );
    doLog( "I", err );
  }
  
 
  // internal executor for logging message to DB if possible.
  private void doLog( String sLevel, String sEntry )
  {
    // A TechException from the insert is caught and echoed to the application log, so err, warn
    // and info never throw to the caller.
    try {
      // The timestamp comes from SQL.now() in the statement. Level is "E", "W" or "I", and only
      // the entry text passes through SQL.quoteString.
      String SQL_log = "INSERT INTO agaw_logs " +
              " ( tst_entry, subsys, user_id, level, entry ) " +
              " VALUES ( " +
              SQL.now() + ", " +
              "'" + subsys + "', " +
              "'" + userid + "', " + 
              "'" + sLevel + "',  " + 
              "'" + SQL.quoteString(sEntry) +"' ) ";
      SQL.execSql( conn, SQL_log );
      return;
    } catch ( TechException te ) {
      logger.error( "Failed logging: (" +sLevel+") " + sEntry );
    }
  }
}
