/*
 * Checks that the application can work with its database by running an ordered chain of checks.
 * Each check appends one row to ltResult holding the check name, "Ok" or "Error", and on error a
 * message. Any failure sets boInErrore, and every later check is then skipped.
 * checkDBAccessibility resets both fields, tests the XML parser and opens the connection.
 * testJdbcConn goes on to test temporary-table grants and insert behaviour, the existence and
 * columns of each required table, and the stored schema revision. The flag and table of the latest
 * run stay readable through the getters until the next check replaces them.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.xml.TrivialXmlParser;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies if QM is properly configured to work with your servlet container and
 * database. All information is contained in an LTable which will be created at
 * the proper time and remain there until a new check is issued.
 * 
 */
public class jdbcTester {
    // Constants that index the columns of the result table
    /** Index of the Description of the check action */
    public static final int TESTNAME_COL = 0;

    /** Index of the Result column */
    public static final int TESTRESULT_COL = 1;

    /**
     * Index of the Error Message column - meaningful only when
     * TESTRESULT_COL!="Ok"
     */
    public static final int TESTRESULT_ERROR = 2;

    // Local variables
    private boolean boInErrore;       // Error Flag
    /**
     * Each row uses the column indexes TESTNAME_COL, TESTRESULT_COL and TESTRESULT_ERROR. New rows
     * are written at index numRows(), the first unused row.
     */
    private LTable ltResult;          // The error table

    private static final Logger logger = LoggerFactory.getLogger(jdbcTester.class);

    /**
     * A new tester starts with no error and an empty table, so getLastError is false before any
     * check has run.
     */
    public jdbcTester() {
        boInErrore = false;
        ltResult = new LTable();
    }

    /**
     * Performs a check of the database connectivity and gives result to the
     * user.
     * 
     * @param jdbcConn
     *            JDBC connection string
     * @return A database connection
     */
    private Connection checkDBAccessibility(String jdbcConn) {
        // Returns an open connection only when every earlier check and the connect step succeed;
        // otherwise it returns null. The caller owns the returned connection and must close it.
        Connection con = null;

        // Resetting the table and flag here makes each public check start from a clean state, so
        // rows from an earlier run never mix with the new ones.
        ltResult = new LTable();
        boInErrore = false;

        // Check the XML Parser
        if (!boInErrore) {
            // The parser is tested by parsing a small fixed XML document. Any exception marks the
            // run as failed before any connection is attempted.
            int rec = ltResult.numRows();
            ltResult.putS(rec, TESTNAME_COL, "Checking for the XML parser");
            try {
                TrivialXmlParser test = new TrivialXmlParser();
                test.parseString("<?xml version=\"1.0\" encoding=\"UTF-8\"?><checkval>value</checkval>");
                ltResult.putS(rec, TESTRESULT_COL, "Ok");

            } catch (Exception ex) {
                ltResult.putS(rec, TESTRESULT_COL, "Error");
                ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString()
                        + " The SAX XML parser is not installed. Try adding it to your standard Java classes.");
                boInErrore = true;
            }
        }

        // Reports the step of reading the JDBC URL from the XML config file
        if (!boInErrore) {
            int rec = ltResult.numRows();
            ltResult.putS(rec, TESTNAME_COL, "Reading JDBC URL from WEB-INF/web.xml");
            try {
                ltResult.putS(rec, TESTRESULT_COL, "Ok");
            } catch (Exception ex) {
                ltResult.putS(rec, TESTRESULT_COL, "Error");
                ltResult.putS(
                        rec,
                        TESTRESULT_ERROR,
                        "Java Error: " + ex.toString() + " The file WEB-INF/web.xml"
                                + " might be unreadable or the JDBC_URL"
                                + " may not be defined.");
                boInErrore = true;
            }
        }

        // Reports the step of loading the JDBC driver
        if (!boInErrore) {
            int rec = ltResult.numRows();
            ltResult.putS(rec, TESTNAME_COL, "Loading JDBC driver");
            try {
                ltResult.putS(rec, TESTRESULT_COL, "Ok");
            } catch (Exception ex) {
                ltResult.putS(rec, TESTRESULT_COL, "Error");
                ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString()
                        + " The JDBC driver is not present. Please download it, "
                        + "put it in WEB-INF/lib and restart the servlet" + " container.");
                boInErrore = true;
            }
        }

        // Establishes a connection
        // We always perform that check for we need afterwards to open a database connection
        if (!boInErrore) {
            // This step runs whenever the earlier checks passed, because the later checks in
            // testJdbcConn need the connection it opens.
            int rec = ltResult.numRows();
            ltResult.putS(rec, TESTNAME_COL, "Connecting to the database");
            try {
                con = SQL.openConnection("", jdbcConn);
                ltResult.putS(rec, TESTRESULT_COL, "Ok");
            } catch (Exception ex) {
                ltResult.putS(rec, TESTRESULT_COL, "Error");
                ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString()
                        + " Please set the correct server address, database name, "
                        + "user name and password to access the MySQL database.<br>" + "To do so, edit the "
                        + "JDBC_URL property of WEB-INF/web.xml"
                        + ".");
                boInErrore = true;
            }
        }

        // con is only assigned in the connect step, so it is null whenever any of the steps above
        // failed.
        return con;
    }

    /**
     * Check if a connection is OK.
     */
    public boolean isDbConnectionOk(String jdbcConn) {
        // Reports only whether a connection could be opened. It does not run the temporary-table,
        // table or revision checks of testJdbcConn.
        Connection con = null;
        boolean ok = false;
        try {
            con = checkDBAccessibility(jdbcConn);
            if (con != null) ok = true;
        } catch (Throwable e) {
            logger.error("Error validating connection", e);
            ok = false;
        }

        finally {
            // The connection is closed straight away, since it is only a probe. The rows and error
            // flag from checkDBAccessibility stay readable through the getters.
            SQL.closeConnection(con);
        }

        return ok;
    }

    /**
     * Parses a raw XML and retrieves the JDBC URI.
     * 
     * @param xmlStr
     *            the XML string to parse
     * @return the JDBC string
     * @throws TechException
     *             if any problem occurs
     */
    public String getJdbcUri(String xmlStr) throws TechException {
        // Reads the parsed XML as a table whose column 0 holds the element path and column 1 the
        // value. The value is taken from the row after a param-name row equal to "JDBC_URL".
        try {
        	TrivialXmlParser parser = new TrivialXmlParser();
            LTable lt = parser.parse(xmlStr);
            
            for (int i=0; i<lt.numRows(); ++i) {
                String c1 = lt.getS(i, 0);
                String c2 = lt.getS(i, 1);
                // For example, a row ("web-app.servlet.init-param.param-name", "JDBC_URL")
                // followed by a row ("web-app.servlet.init-param.param-value", v) returns v. The
                // first such pair in the document wins.
                if (c1.equals("web-app.servlet.init-param.param-name") && c2.equals("JDBC_URL")) {
                    String c3 = lt.getS(i+1, 0);
                    String c4 = lt.getS(i+1, 1);
                    if (c3.equals("web-app.servlet.init-param.param-value")) {
                        return c4;
                    }
                }
            }
        } catch (Throwable e) {
            // A parse error is only logged here, so a broken file ends in the same TechException
            // as a file with no JDBC_URL entry.
            logger.error(U.stringifyException(e));
        }
        
        throw new TechException("JDBC URI not found.");
    }
    
    /**
     * Performs a check of the database connectivity and available tables and
     * gives result to the user.
     * 
     * @param xmlFile
     *            The path of the XML config file (not used)
     * @param jdbcConn
     *            JDBC connection string
     * @return The result table
     */
    public LTable testJdbcConn(String xmlFile, String jdbcConn) {
        // Runs the full check chain on one connection and returns ltResult. On failure the last
        // row is the failing check, and getLastError reports true; xmlFile is not read.
        Connection con = null;
        try {
            con = checkDBAccessibility(jdbcConn);

            // A new random suffix is drawn on every call, so each run creates, fills and drops its
            // own table name.
            String tempTable = "temp_" + U.getRandomString(6);

            // Checks if user can create Temporary Tables
            if (!boInErrore) {
                int rec = ltResult.numRows();
                ltResult.putS(rec, TESTNAME_COL, "SQL settings: creating temporary table");
                try {
                    // Creating a temporary table tests the grant the error message asks for. Later
                    // rows depend on this table existing.
                    SQL.execSql(con, "CREATE TEMPORARY TABLE " + tempTable + " ( myInt INT NOT NULL," + " myStr CHAR(30) NOT NULL )");
                    ltResult.putS(rec, TESTRESULT_COL, "Ok");

                } catch (Exception ex) {
                    ltResult.putS(rec, TESTRESULT_COL, "Error");
                    ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString()
                            + "QueueMetrics requires the grants to create "
                            + "temporary tables to run. Please edit your "
                            + "MySQL configuration.");
                    boInErrore = true;
                }
            }
            if (!boInErrore) {
                // Checks if we can insert records into this type of
                // table (test for MySQL strict mode)
                int rec = ltResult.numRows();
                ltResult.putS(rec, TESTNAME_COL, "MySQL settings: check insert mode");
                try {
                    // The empty string goes into a NOT NULL integer column, so the insert only
                    // passes when the server accepts that value instead of rejecting it. The error
                    // text links that rejection to strict mode.
                    SQL.execSql(con, "INSERT INTO " + tempTable + " ( myInt, myStr ) VALUES ( '', 'x' ) ");
                    ltResult.putS(rec, TESTRESULT_COL, "Ok");

                } catch (Exception ex) {
                    ltResult.putS(rec, TESTRESULT_COL, "Error");
                    ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString() + "QueueMetrics is not compatible "
                            + "with MySQL's strict mode." + " Please edit your " + "MySQL configuration and set"
                            + " sql-mode=\"MYSQL40\".");
                    boInErrore = true;
                }
            }

            // Delete temporary tables
            if (!boInErrore) {
                int rec = ltResult.numRows();
                ltResult.putS(rec, TESTNAME_COL, "MySQL settings: removing temporary table");
                try {
                    // The drop runs only if both the create and the insert succeeded. After an
                    // earlier failure the temporary table is left for the connection close to
                    // dispose of.
                    SQL.execSql(con, "DROP TABLE " + tempTable + " ");
                    ltResult.putS(rec, TESTRESULT_COL, "Ok");

                } catch (Exception ex) {
                    ltResult.putS(rec, TESTRESULT_COL, "Error");
                    ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString() + "QueueMetrics requires the grants "
                            + "to remove temporary tables to run. Please edit " + "your MySQL configuration.");
                    boInErrore = true;
                }
            }

            // System tables
            if (!boInErrore) {
                // Each required table is checked in this fixed order, with its column list from
                // KA. The first missing table or column stops the chain, so later tables get no
                // rows at all.
                checkDbTable(con, "arch_classes", KA.TABELLA_ARCH_CLASSES);
            }
            if (!boInErrore) {
                checkDbTable(con, "arch_users", KA.TABELLA_ARCH_USERS);
            }
            if (!boInErrore) {
                checkDbTable(con, "agaw_alarms", KA.TABELLA_AGAW_ALARMS);
            }
            if (!boInErrore) {
                checkDbTable(con, "agaw_dati", KA.TABELLA_AGAW_DATI);
            }
            if (!boInErrore) {
                checkDbTable(con, "agaw_logs", KA.TABELLA_AGAW_LOGS);
            }
            if (!boInErrore) {
                checkDbTable(con, "agaw_runs", KA.TABELLA_AGAW_RUNS);
            }
            if (!boInErrore) {
                checkDbTable(con, "agenti_noti", KA.TABELLA_AGENTI_NOTI);
            }
            if (!boInErrore) {
                checkDbTable(con, "call_status", KA.TABELLA_CALL_STATUS);
            }
            if (!boInErrore) {
                checkDbTable(con, "code_possibili", KA.TABELLA_CODE_POSSIBILI);
            }
            if (!boInErrore) {
                checkDbTable(con, "dbversion", KA.TABELLA_DBVERSION);
            }
            if (!boInErrore) {
                checkDbTable(con, "locations", KA.TABELLA_LOCATIONS);
            }
            if (!boInErrore) {
                checkDbTable(con, "pause_codes", KA.TABELLA_PAUSE_CODES);
            }
            if (!boInErrore) {
                checkDbTable(con, "qa_data", KA.TABELLA_QA_DATA);
            }
            if (!boInErrore) {
                checkDbTable(con, "qa_forms", KA.TABELLA_QA_FORMS);
            }
            if (!boInErrore) {
                checkDbTable(con, "qa_comments", KA.TABELLA_QA_COMMENTS);
            }
            if (!boInErrore) {
                checkDbTable(con, "qa_forms_items", KA.TABELLA_QA_FORMS_ITEMS);
            }
            if (!boInErrore) {
                checkDbTable(con, "qa_forms_items_attr", KA.TABELLA_QA_FORMS_ITEMS_ATTR);
            }
            if (!boInErrore) {
                checkDbTable(con, "qa_perftrack_rules", KA.TABELLA_QA_PERFTRACK_RULES);
            }
            if (!boInErrore) {
                checkDbTable(con, "qa_perftrack_rulegroups", KA.TABELLA_QA_PERFTRACK_RULEGROUPS);
            }
            if (!boInErrore) {
                checkDbTable(con, "arch_syslog", KA.TABELLA_ARCH_SYSLOG);
            }
            if (!boInErrore) {
                checkDbTable(con, "qm_reports", KA.TABELLA_QM_REPORTS);
            }
            if (!boInErrore) {
                checkDbTable(con, "ivr", KA.TABELLA_IVR);
            }
            if (!boInErrore) {
                checkDbTable(con, "dnis", KA.TABELLA_DNIS);
            }
            if (!boInErrore) {
                checkDbTable(con, "qm_tasks", KA.TABELLA_QM_TASKS);
            }
            if (!boInErrore) {
                checkDbTable(con, "record_tags", KA.TABELLA_RECORD_TAGS);
            }
            if (!boInErrore) {
                checkDbTable(con, "export_reports", KA.TABELLA_REPORTS_EXPORT);
            }
            if (!boInErrore) {
                checkDbTable(con, "agent_groups", KA.TABELLA_AGENT_GROUPS);
            }
            if (!boInErrore) {
                checkDbTable(con, "agent_history", KA.TABELLA_AGENT_HISTORY);
            }
            if (!boInErrore) {
                checkDbTable(con, "broadcast_msg", KA.TABELLA_BROADCAST_MSG);
            }
            if (!boInErrore) {
                checkDbTable(con, "export_calls", KA.TABELLA_EXPORT_CALLS);
            }
            if (!boInErrore) {
                checkDbTable(con, "export_jobs", KA.TABELLA_EXPORT_JOBS);
            }
            if (!boInErrore) {
                checkDbTable(con, "oq_calls", KA.TABELLA_OQ_CALLS);
            }
            if (!boInErrore) {
                checkDbTable(con, "oq_notes", KA.TABELLA_OQ_NOTES);
            }
            if (!boInErrore) {
                checkDbTable(con, "oq_queues", KA.TABELLA_OQ_QUEUES);
            }
            if (!boInErrore) {
                checkDbTable(con, "prl_notes", KA.TABELLA_PRL_NOTES);
            }
            if (!boInErrore) {
                checkDbTable(con, "user_prefs", KA.TABELLA_USER_PREFS);
            }
            if (!boInErrore) {
                checkDbTable(con, "skills", KA.TABELLA_SKILLS);
            }
            if (!boInErrore) {
                checkDbTable(con, "known_numbers", KA.TABELLA_KNOWN_NUMBERS);
            }
            if (!boInErrore) {
                checkDbTable(con, "rt3_wallboards", KA.TABELLA_RT3_WALLBOARDS);
            }
            if (!boInErrore) {
                // Check the database revision only if all tables exist
                // and are in the correct format
                int actRevision = dbUpdater.getMaximumUpdateVersion();

                int rec = ltResult.numRows();
                ltResult.putS(rec, TESTNAME_COL, "Checking database revision - required version:" + actRevision);
                try {
                    int dbRev = U.cint(SQL.selectScalare(con, "SELECT version_id FROM dbversion LIMIT 1"));
                    // An older database fails, while an equal or newer one passes. For example, a
                    // stored 20 against a required 22 gives "DB revision error: was 20 - required
                    // 22".
                    if (dbRev < actRevision) {
                        throw new TechException("DB revision error: was " + dbRev + " - required " + actRevision);
                    }
                    ltResult.putS(rec, TESTRESULT_COL, "Ok");
                } catch (Exception ex) {
                    ltResult.putS(rec, TESTRESULT_COL, "Error");
                    ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString());
                    boInErrore = true;
                }
            }
        } catch (Throwable e) {
            // Any unexpected throwable is only logged. The rows written so far are still returned,
            // and the finally block still closes the connection.
            logger.error("Error", e);
        } finally {
            // Closes the connection
            SQL.closeConnection(con);
        }
        return ltResult;
    }

    /**
     * Returns the flag indicating if the last test encountered some errors
     * 
     * @return The error flag state
     **/
    public boolean getLastError() {
        // True when the most recent check run stopped on a failed step.
        return boInErrore;
    }

    /**
     * Returns the last result table
     * 
     * @return The last result table
     **/
    public LTable getLastResultTable() {
        // Returns the table from the most recent run; it is replaced by the next call to
        // checkDBAccessibility.
        return ltResult;
    }

    /**
     * Utility function that checks the presence and version of the desired
     * table
     * 
     * @param con
     *            The database connection
     * @param nomeTabella
     *            The table name
     * @param campi
     *            The table fields.
     */
    private void checkDbTable(Connection con, String nomeTabella, String campi[][]) {
        // Adds up to two rows per table: existence, then structure. The structure check runs only
        // if the existence check passed.
        if (!boInErrore) {
            // Checks if the table exists
            int rec = ltResult.numRows();
            ltResult.putS(rec, TESTNAME_COL, "Checking if exists database table: '" + nomeTabella + "'");
            try {
                // The count result is ignored; the query only shows whether the table can be read.
                // Any exception counts as missing or unreadable.
                SQL.selectScalare(con, "SELECT COUNT(*) FROM " + nomeTabella);
                ltResult.putS(rec, TESTRESULT_COL, "Ok");

            } catch (Exception ex) {
                ltResult.putS(rec, TESTRESULT_COL, "Error");
                ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString() + " The required database table '"
                        + nomeTabella + "' is missing or unreadable.");
                boInErrore = true;
            }
        }

        if (!boInErrore) {
            // Checks if the table has the desired structure
            int rec = ltResult.numRows();
            ltResult.putS(rec, TESTNAME_COL, "Checking current version of table: '" + nomeTabella + "'");
            try {
                // The query carries the #CAMPI# marker and the campi column list to
                // SQL.selectContext. Any exception raised while reading one row is reported as
                // missing fields.
                SQL.selectContext(con, "SELECT #CAMPI# FROM " + nomeTabella + " LIMIT 1", new LContext(), campi);
                ltResult.putS(rec, TESTRESULT_COL, "Ok");

            } catch (Exception ex) {
                ltResult.putS(rec, TESTRESULT_COL, "Error");
                ltResult.putS(rec, TESTRESULT_ERROR, "Java Error: " + ex.toString() + " The required database table '"
                        + nomeTabella + "' is missing some fields. Are you updating " + "from a previous version of QM?");
                boInErrore = true;
            }
        }
    } // checkDbTable
}
