/*
 * Runs a sequence of database steps and reports each one as an HTML table row. The caller sets a
 * title with setTitle before each step; the step method returns a row with that title and either
 * OK or a red error message. Errors are sticky: once inError is set, loadDriver, connectDB and
 * execStatement return an empty string. closeDB still runs and returns its row, so the connection
 * can be released after a failure.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.servlet.http.HttpServletRequest;

public class jdbcUpdateTool {
    /**
     * inError is never reset, so one failure stops every later guarded step for the life of this
     * object.
     */
    boolean inError = false;
    Connection conn = null;
    String stTitle = "";  // Progressive title
    String stErr = "";  // last error 

    private void setErr(String theErr) {
        stErr = theErr;
        inError = true;
    }
    
    /**
     * Builds the row for the last step and clears stErr once it has been shown, so the next row
     * reads OK unless a new error is set. inError stays set.
     */
    private String getHtmlRow() {
        String stR = "<tr><td> "+stTitle+"</td><td>";
        if (stErr.length()==0) {
            stR += "OK";
        } else {
            stR += "<font color='red'>Error: "+stErr+"</font>";
            stErr="";
        }
        stR+="</td></tr>\n";

        return stR;
    }
    
    public void setTitle(String stNewTitle) {
        stTitle = stNewTitle;
    }
    
    public String loadDriver(String mysqlDriver) {
        if (inError) return "";
        
        // Checks for the presence of the JDBC driver class
        try {
            // The driver class is loaded by creating an instance of it by name. Any exception,
            // such as a class that cannot be found, is recorded as a missing driver.
            U.newInstance(mysqlDriver);
        } catch (Exception ex) {
            setErr("The MySQL JDBC driver is not present. " +
                    "Please download it, put it in WEB-INF/lib"+
                    " and restart the servlet container");
        }
        
        return getHtmlRow();
    }
    
    public String connectDB(String jdbcConn) {
        if (inError) return "";
        
        // Establishes a connection
        try {
            // The connection is opened directly through DriverManager and kept in conn, which
            // execStatement and closeDB then use.
            conn =
               DriverManager.getConnection(jdbcConn);
        } catch (Exception ex) {
            setErr("Please set the correct server address, database name, " +
                       "user name and password to access the MySQL database. <br>"+
                       ex.toString() + "<br>JDBC URI: " + jdbcConn);
        }
        
        return getHtmlRow();
    }
    
    public String selectScalare(String expr) {
       /** @todo Implementare sta funzione */
        return getHtmlRow();
    }
    
    public String execStatement(String stmt) {
        if (inError) return "";

        try {
            SQL.execSql(conn, stmt);
        } catch (Exception ex) {
            setErr("Error running query:<br>" + ex.toString());
        }
        
        return getHtmlRow();
    }
    
    /**
     * Has no inError guard, so it always produces a row. If conn is null, nothing is closed and
     * the row reads OK.
     */
    public String closeDB() {
        try {
            if (null!=conn) conn.close();
        } catch (Exception ex) {
            setErr("Closing database connection");
        }
        
        return getHtmlRow();
    }
    
    /**
     * Returns a parameter passed in the request, sanitized.
     * This method is deprecated and you should use FA.getSafeParameter().
     * @param req the HTTP request.
     * @param parm the parameter name.
     * @return the parameter value, sanitized. 
     * @deprecated
     */
    @Deprecated
    public String k(HttpServletRequest req, String parm) {
        return FA.getSafeParameter(req, parm);
    }

}
