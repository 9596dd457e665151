/*
 * Runs a list of classes, named by string, as processors against one JDBC connection, outside a
 * servlet container, using preset context, request and session objects. The caller first sets the
 * JDBC URL or a ready connection, the credentials and the webapp base path, and adds the class
 * names. Next it calls initContextPreFlight to connect, log in and fill the session. Then
 * runTransaction runs the classes and records success, elapsed time and error text, which
 * everythingOkay, getRunLengthMs and getRunErrors return. shutdownContextPostFlight closes the
 * connection at the end.
 */
package it.garlevan.app.queuemetrics.agaw.classRunner;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeContext;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeHttpSession;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassRunner
{ 
  /**
   * Class names are run in insertion order; a name added twice runs twice.
   */
  List classesToRun = new ArrayList();
  String stJdbcUrl = "";
  String stUserName = "";
  String stPassword = "";
  String stWebappBase = "";
  /**
   * Reset to true by each runTransaction, while stException is not cleared, so a successful rerun
   * still reports the earlier error text.
   */
  boolean boRunOk = true;
  long lnTotMs = 0;
  String stException = "";
  LContext oC = new LContext();
  LDecoder oDec = null;
  LUser oU = null;
  
  Connection conn = null;
  /**
   * initContextPreFlight casts context and request to their CR_ classes, so other implementations
   * here would throw ClassCastException.
   */
  ServletContext context = new CR_FakeContext();
  HttpServletRequest request = new CR_FakeRequest();
  HttpSession session = new CR_FakeHttpSession();
  private final static Logger logger = LoggerFactory.getLogger(ClassRunner.class);
 
  public void setJdbcUrl( String stURL )
  {
    this.stJdbcUrl = stURL;
  }
  
  public void setJdbcConnection( Connection conn )
  {
    this.conn = conn;
  }
  
  public void setUserName( String stUname, String stPass )
  {
    this.stUserName = stUname;
    this.stPassword = stPass;
  }
  
  public String getUserName()
  {
    return this.stUserName;
  }
  
  public void setWebapp( String stWebapp )
  {
    this.stWebappBase = stWebapp;
  }
  
  public void addClass( String stClass )
  {
    classesToRun.add( stClass );
  }
  
  public LContext getObContext()
  {
    return this.oC;
  }
  
  
  public boolean everythingOkay()
  {
    return boRunOk;
  }
  
  /**
   * The cast truncates to int, so a run longer than about 24.8 days would wrap.
   */
  public int getRunLengthMs()
  {
    return (int) lnTotMs;
  }
  
  
  public String getRunErrors()
  {
    return stException;
  }
  
  public void runTransaction()
  {
    long oT1 = System.currentTimeMillis();
    this.boRunOk = true;
    
    try {
      
      // The first failure ends the loop: with classes A, B and C, if B throws, C never runs and
      // boRunOk becomes false.
      for ( int i=0; i<classesToRun.size(); i++ )
      {
        String stClass = (String) classesToRun.get( i );
        logger.info( "Class: " + stClass );
        // A class that does not implement TpfProcessorInterface fails this cast, and the catch
        // below records it like any other failure.
        TpfProcessorInterface o = (TpfProcessorInterface) U.newInstance(stClass);
        o.doRun( request, context, conn );
      }
    } catch ( Throwable de ) {
      boRunOk = false;
      stException = U.stringifyException( de );
      logger.error( stException );
    }
    
    long oT2 = System.currentTimeMillis();
    // Timing is recorded whether the run succeeded or failed.
    lnTotMs = oT2 - oT1;
  }
  
  /**
   * Valorizza il context ed apre la connessione al DB
   * 
   * @throws TechException 
   */ 
  public void initContextPreFlight()
    throws TechException
  {
    // A connection given through setJdbcConnection is kept; only when none was set is one opened
    // from stJdbcUrl.
    if ( conn == null ) this.db_connect( this.stJdbcUrl );
    ((CR_FakeContext) context).setWebappBasePath( this.stWebappBase );
    // Login follows the connection and base-path setup because it uses both, and the session
    // attributes come after it so TPF_USER holds the logged-in user.
    this.do_login();
    session.setAttribute( "TPF_CONTESTO", oC );
    session.setAttribute( "TPF_DECODER", oDec );
    session.setAttribute( "TPF_USER", oU );
    
    // Setta le info sulla licenza
    
    oC.putS( "SYS_LIC_appl", "QueueMetrics" );
    oC.putS( "SYS_LIC_keys", "UV" );
    oC.putS( "SYS_LIC_plex", "----" );
    oC.putS( "SYS_LIC_scad", "9999-12-31" );
    oC.putS( "SYS_LIC_user", "AGAWrunner_for_QueueMetrics" );
    
    ((CR_FakeRequest) request).setSession( session );
  }

  public void shutdownContextPostFlight()
  {
    try {
      // This also closes a connection supplied through setJdbcConnection.
      this.db_close();
    } catch ( Throwable e ) {}  // errori ignorati
  }
  
  /**
   * Fa partire la connessione al DB.
   * 
   * @param stJdbcUrl
   * @throws TechException 
   */
  public void db_connect( String stJdbcUrl )
    throws TechException
  {
    // The driver is fixed, so the JDBC URL must be one this driver accepts.
    final String stDriverClass = "org.mariadb.jdbc.Driver";
    
    try {
      conn = SQL.openConnection( stDriverClass, stJdbcUrl );
    } catch ( Exception e ) {
      throw new TechException( e.toString() );
    }
  }
  
  /**
   * Chiude la connessione al DB.
   * 
   * @throws TechException 
   */
  public void db_close()
    throws TechException
  {
    try {
      if ( conn != null ) conn.close();
    } catch ( Exception e ) {
      throw new TechException( e.toString() );
    }
  }
  
  /**
   * Valorizza l'oggetto LUser di questa sessione.
   * 
   * @throws TechException
   */
  public void do_login()
      throws TechException
  {
    
      try {
          
        // Any Throwable, runtime errors included, is rethrown as a TechException carrying its
        // stringified trace, and oU keeps its previous value.
        oU = FA.logOn( this.conn, FA.props( context ), this.stUserName, this.stPassword );
      
      } catch ( Throwable te ) {
        throw new TechException( U.stringifyException( te ) );
      }
   }
  
  
}
