/*
 * Drives a suite of maintenance modules against one database, whose JDBC URI and request context
 * are set beforehand. doUpdate opens a single connection lazily, reads the current schema version
 * and repeatedly offers that version to every module. It runs each module that accepts it and
 * advances the stored version after each successful BaseUpdaterModule. Other methods run one
 * module by class name, list the modules as JSON-like text and report the highest target version.
 */
package ch.garlevan.tpf.dbcreator.dbtest;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.XssFilter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSchemaUpdater {

  public static final Logger logger = LoggerFactory.getLogger(BaseSchemaUpdater.class);

  
  
  abstract public List<BaseDbMaintModule> getUpdateSuite();
  
  
  public LTable doOptimize() throws TechException {
	  return null;
  }
  
  public List<UpdatePerformed> doUpdateAll() throws TechException {
      return doUpdate( getUpdateSuite() );
  }
    
    
  public List<UpdatePerformed> doUpdate( List<BaseDbMaintModule> listUpdates ) throws TechException {

    List<UpdatePerformed> listRet = new ArrayList<UpdatePerformed>();
    Connection conn = null;

    // Stays -1 until some module needs the connection, so modules that run before then see -1 in
    // willUpdate.
    int maxFoundVersion = -1;
    
    // Loop over the executions as long as we have modules that are working
    boolean canUpdate = true;
    try {
    // A new pass starts whenever any module in the previous pass reported isUpdateOk, so the loop
    // ends only when every module declines or fails. A module that succeeds and still accepts the
    // version adds another result on each pass.
    while ( canUpdate ) {
    	canUpdate = false;
    	
    	for( int i=0; i<listUpdates.size(); i++ ) {
    		BaseDbMaintModule tmod = listUpdates.get(i);
    		if ( tmod.requiresDbConnection() ) {
    			// One connection is opened the first time a module needs it and is then shared. It
    			// is closed once the updates end. Until then maxFoundVersion stays -1.
    			if ( conn == null ) {
    				conn = SQL.openConnection("",stJdbcUri);
    				maxFoundVersion = getCurrentDbVersion( conn ); 
    			}
            }

	          // Modules that don't require a connection still receive conn, which is null if no
	          // earlier module opened it.
	          if ( tmod.willUpdate( maxFoundVersion ) ) {
	        	  logger.warn( tmod.getClassName() );
	              tmod.setConnection( conn );
	              tmod.setContext( hmContext );
	              tmod.doUpdate();
	              tmod.checkSanity();

	              logger.warn("Fatto fino a sanity" );
	              logger.warn("Ok:" + tmod.isUpdateOk() + " - HasRun: " + tmod.hasAlreadyRun() );
	              
	              if ( tmod.isUpdateOk() ) {	     
	            	  if ( tmod instanceof BaseUpdaterModule ) {
	            		  BaseUpdaterModule umod = (BaseUpdaterModule) tmod;
	            		  logger.warn("Set version to :" + umod.getDbVersionAfter() );
	            		  // The new version is written and then read back, so later modules see
	            		  // the stored minimum version rather than only the declared one.
	            		  tmod.setDBVersion( umod.getDbVersionAfter() );
	            		  maxFoundVersion = umod.getDBVersion();
	            	  }
	            	  
	            	  canUpdate = true;
	              }	              
	              
	              // A result is added for every module that ran, successful or not.
	              listRet.add( tmod.getUpdateDescr() );
	          }
    	}
    }
    } finally {
    	// Closed in finally, so an exception from a module still releases the connection.
    	if ( conn != null ) {
    		try {
    			conn.close();
    		} catch ( Exception e ) {
    			logger.warn("Error closing connection", e);
    		}
    	}
    }
    
    return listRet;
  }
  
  private int getCurrentDbVersion( Connection conn ) {
	  // A throwaway base module borrows the connection only to reuse getDBVersion, then lets it
	  // go.
	  BaseDbMaintModule start = new BaseDbMaintModule();
	  start.setConnection(conn);
	  int ver = start.getDBVersion();
	  start.setConnection(null);
	  return ver;
  }    
  
  
  String stJdbcUri = null;
  public void setJdbcUri( String stUri ) {
      logger.warn( stUri );
      stJdbcUri = stUri;
  }
  
  
  
  
    
    
  /**
   * Wraps the string in quotes and escapes quote, backslash, slash and the b, t, r, n and f
   * control characters, copying everything else as is. For example, a/b"c becomes "a\/b\"c".
   */
  public static String toJson(String s) {
      final char[] chars = s.toCharArray();

      final StringBuffer buff = new StringBuffer();
      buff.append("\"");

      for (int i = 0; i < chars.length; i++) {
          final char c = chars[i];
          switch (c) {
              case '\b':
                  buff.append("\\b");
                  break;
              case '\t':
                  buff.append("\\t");
                  break;
              case '\r':
                  buff.append("\\r");
                  break;
              case '\n':
                  buff.append("\\n");
                  break;
              case '\f':
                  buff.append("\\f");
                  break;
              case '\"':
                  buff.append("\\\"");
                  break;
              case '\\':
                  buff.append("\\\\");
                  break;
              case '/':
                  buff.append("\\/");
                  break;
              default:
                  buff.append(c);
                  break;
          }
      }
      buff.append("\"");

      return (buff.toString());
  }


  public String getJsonForUpdateModules() {
      StringBuilder ret = new StringBuilder();

      List<BaseDbMaintModule> updaters = getUpdateSuite();

      int i=0;
      for(BaseDbMaintModule module: updaters ) {
          String clazzName = module.getClass().getCanonicalName();
          String desc = module.getUpdateDescription();

          if ( i++ > 0 ) {
              ret.append(", ");
          }

          // Each module becomes [ "class", "description"] plus a newline, and entries are joined
          // by ", " with no outer brackets. For example, two modules give [ "A", "1.0.0"] then , [
          // "B", "1.0.0"].
          ret.append("[ ").
              append("\"").append(clazzName).append("\", ").
              append("\"").append(desc).append("\"").
              append("]\n");
      }


      return ret.toString();
  }




  public UpdatePerformed runSingleUpdater( String clazzName ) {

      UpdatePerformed ret = null;
      List<BaseDbMaintModule> listUpdates = getUpdateSuite();

      for( BaseDbMaintModule module : listUpdates ) {
          String toTest = module.getClass().getCanonicalName();
          // Class names match case-insensitively, and the first match is run.
          if ( toTest.equalsIgnoreCase( clazzName) ) {
              return runSingleUpdater( module );
          }
      }

      ret =  UpdatePerformed.buildError( "Class Not Found", clazzName );
      return ret;
  }

  public UpdatePerformed runSingleUpdater(BaseDbMaintModule module) {
      UpdatePerformed ret = null;
      List<BaseDbMaintModule> listUpdates = new ArrayList<BaseDbMaintModule>();
      // Runs the module through the full doUpdate loop as a one-element suite.
      listUpdates.add( module );

      try {

          List<UpdatePerformed> listUpd = doUpdate( listUpdates );
          // No result means willUpdate declined; more than one means the module ran on several
          // passes.
          if ( listUpd.size() == 1 ) {
              ret = listUpd.get(0);
          } else if ( listUpd.size() == 0 ) {
              ret = UpdatePerformed.buildSkipped( module , " -- skipped -- ");
          } else {
              ret = UpdatePerformed.buildSkipped( module , "Multiple updaters? " + listUpd.toString() );
          }
      } catch ( Throwable t ) {
    	  // Any Throwable, including a TechException from opening the connection, becomes an error
    	  // result instead of propagating.
    	  logger.error("Error updating {}", module.getClassName(), t);
          ret =  UpdatePerformed.buildError( module, "Error:  " + U.stringifyException(t) );
      }

      return ret;
  }

  public int getMaximumUpdateVersion() {
      // Stays 0 when the suite contains no BaseUpdaterModule.
      int ret = 0;

      List<BaseDbMaintModule> listU = getUpdateSuite();
      for( int j=0; j<listU.size(); j++ ) {
          BaseDbMaintModule updater =  listU.get(j);
          if ( updater instanceof BaseUpdaterModule ) {
              BaseUpdaterModule umod = (BaseUpdaterModule) updater;
              int vers = umod.getDbVersionAfter();

              if ( vers > ret ) {
                  ret = vers;
              }
          }
      }

      return ret;
  }


  // =============================================
  Map<String, String> hmContext = new HashMap<String, String>();
  public void setContext( HttpServletRequest req ) {
      // Each request parameter is stored after passing through XssFilter.getParameter. The map is
      // never cleared here, so keys from earlier calls remain unless overwritten. doUpdate hands
      // this same map to every module.
      Enumeration<?> enu = req.getParameterNames();

      while( enu.hasMoreElements() ) {
          String str = (String)enu.nextElement();
          String val = XssFilter.getParameter( req, str );
          hmContext.put(str, val);
      }

  }


}
