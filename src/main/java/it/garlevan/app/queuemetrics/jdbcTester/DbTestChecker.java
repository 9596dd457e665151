/*
 * Decides when a page loads whether the web application can reach its database, in three stages
 * that each run only if the one before passed. First WEB-INF/web.xml must resolve to a real path,
 * then a JDBC URI must be built from system files, then jdbcTester must connect with that URI. Any
 * failure fills redirectTo with an error page URL carrying one 0/1 flag per stage.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import ch.garlevan.tpf.dbcreator.JdbcUri;

import javax.servlet.ServletContext;

/** - Come va usato
    -----------------
    <% DbTestChecker dtc = DbTestChecker.check( this.getServletContext() );
       if ( dtc.inError() ) {
            redirect( dtc.redirectTo );
       }
    %>
*/

public class DbTestChecker {
    
    public String webXml = "";
    public String jdbcUri = "";
    public boolean validXml = false;
    public boolean validUri = false;
    public boolean validDatabase = false;
    
    public String warningMsg = "";
    public String redirectTo = "";
    
    
    /**
     * The check passes only when all three stages hold.
     */
    public boolean inError() {
        return !validXml || !validUri || !validDatabase;
    }
    
    public static DbTestChecker check( ServletContext context ) {
        DbTestChecker dtc = new DbTestChecker();
        
        String realPath = context.getRealPath( "WEB-INF/web.xml" );
        // getRealPath returns null when the container cannot map the path to the file system; that
        // case is treated the same as an empty path.
        dtc.webXml = ( realPath == null ) ? "" : realPath;
        dtc.validXml = !dtc.webXml.isEmpty();
        dtc.validUri = false;
        dtc.validDatabase = false;
        
        if ( dtc.validXml ) {
            jdbcTester jt = new jdbcTester();
            try {
                JdbcUri jUri = JdbcUri.buildFromSystemFiles( context );
                dtc.jdbcUri = jUri.sourceUri;
                if ( !dtc.jdbcUri.isEmpty() ) {
                    dtc.validUri = true;
                    dtc.validDatabase = jt.isDbConnectionOk( dtc.jdbcUri );
                }
            } catch ( Throwable th ) {
                dtc.validUri = false;
            }
        }

        if ( dtc.inError() ) {
            // For example, a valid XML and URI with a failed connection gives
            // invalid_db.jsp?Xml=1&Uri=1&DB=0.
            dtc.redirectTo = "invalid_db.jsp?";
            dtc.redirectTo += "Xml=" + ( dtc.validXml?"1":"0" );
            dtc.redirectTo += "&Uri=" + ( dtc.validUri?"1":"0" );
            dtc.redirectTo += "&DB=" + ( dtc.validDatabase ?"1":"0" );
        }
        
        return dtc;
    }
    
}
