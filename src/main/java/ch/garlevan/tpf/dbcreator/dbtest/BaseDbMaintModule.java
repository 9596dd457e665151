/*
 * Base for database maintenance steps that share one JDBC connection set by the caller. A
 * subclass's doUpdate uses these helpers to run SQL and to check for tables, indexes and columns
 * with SHOW and DESCRIBE queries. Each step's text and state is appended to a single
 * UpdatePerformed, and checkSanity then decides isUpdateOk. The dbversion table holds the schema
 * version, which getDBVersion reads and setDBVersion writes. A string context map can be injected,
 * after which the onContextLoaded hook runs.
 */
package ch.garlevan.tpf.dbcreator.dbtest;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseDbMaintModule {

     public static final Logger logger = LoggerFactory.getLogger(BaseUpdaterModule.class);
	 Connection conn = null;
     public void setConnection(Connection conn) {
    	 this.conn = conn;
     }
     
     public Connection getConnection() {
    	 return conn;
     }

    /**
     * Accumulates the descriptions of every step of this module; getUpdateDescr returns this same
     * instance on each call.
     */
    protected UpdatePerformed updResult = new UpdatePerformed();
    protected boolean isUpdateOk = false;
    /**
     * Set once any step recorded through setUpdateDescription fails, and never reset in this
     * class.
     */
    protected boolean dbErrors = false;
    protected boolean boHasRun = false;

    // gestione instanziazione
    public boolean willUpdate(int version) {
        // The base module accepts any version, including -1, which the runner passes when no
        // connection has been opened yet.
        return true;
    }


    public void doUpdate() {
    }

    public void checkSanity() {
        // The base check always reports the update as not ok; subclasses decide success here,
        // after doUpdate.
        isUpdateOk = false;
    }


    public String getDbVersionNameAfterUpdate() {
        return "1.0.0";
    }

    public boolean isUpdateOk() {
        return isUpdateOk;
    }

    public UpdatePerformed getUpdateDescr() {
        return updResult;
    }

    public String getUpdateDescription() {
        return getDbVersionNameAfterUpdate();
    }

    public boolean requiresDbConnection() {
        return true;
    }

    /**
     * Sets a description and flags the module as having DB errors on failure
     */
    protected void setUpdateDescription(String reason, UpdatePerformed.State success) {
        // The state is overwritten by each call while dbErrors stays set. For example, steps OK,
        // ERROR, OK leave success at OK but dbErrors true.
        setDescriptionAndContinueAnyway(reason, success);
        if (success == UpdatePerformed.State.ERROR) {
            dbErrors = true;
        }
    }

    /**
     * Sets a description but continues ignoring errors.
     */
    protected void setDescriptionAndContinueAnyway(String descr, UpdatePerformed.State success) {
        // Successive descriptions are separated by a <p> tag, so two steps yield "first<p>second".
        if (updResult.description.length() > 0) {
            updResult.description += "<p>";
        }
        updResult.updater = getDbVersionNameAfterUpdate();
        updResult.description += descr;
        updResult.success = success;
    }

    /**
     * SQL Update
     */
    protected void execSQL(String descr, String sql) {

        // Any exception is reduced to an ERROR state; the exception text itself is not kept in the
        // description.
        boolean errorFound = false;

        try {
            SQL.execSql(conn, sql);
        } catch (Exception e) {
            errorFound = true;
        }

        setUpdateDescription(descr, (errorFound) ? UpdatePerformed.State.ERROR : UpdatePerformed.State.OK);
    }

    /**
     * Executes an SQL statement, ignoring errors
     */
    protected void execSQLSilent(String descr, String sql) {
        // On success nothing is recorded, and a failure sets the ERROR state without raising
        // dbErrors.
        try {
            SQL.execSql(conn, sql);
        } catch (Exception e) {
            setDescriptionAndContinueAnyway(descr, UpdatePerformed.State.ERROR);
        }

    }

    /**
     * Inserts a single row into the database
     */
    protected void insertSql(String descr, String sql) {
        try {
            // The insert is attributed to a user with login DBUpdater; only a failure is recorded
            // as a step.
            LUser aUser = new LUser();
            aUser.setLogin("DBUpdater");
            SQL.insertSql(conn, sql, aUser);
        } catch (Exception e) {
            this.setUpdateDescription(descr, UpdatePerformed.State.ERROR);

        }
    }

    /**
     * Returns the selected rows
     */
    protected LTable selectLt(String descr, String sql) {
        boolean errorFound = false;
        // Starts from an empty table, so callers get an empty result rather than null when the
        // query fails.
        LTable LT = new LTable();
        try {
            LT = SQL.selectLt(conn, sql);
        } catch (Exception e) {
            errorFound = true;
        }
        setUpdateDescription(descr, (errorFound) ? UpdatePerformed.State.ERROR : UpdatePerformed.State.OK);

        return LT;
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Defines if the current updater has already been run against the DB
     */
    public boolean hasAlreadyRun() {
        return boHasRun;
    }


    //======================================================================
    public boolean addFieldIfMissing(String TableName, String FieldName, String FieldDefi) {

        if (!fieldExists(TableName, FieldName)) {
            execSQL("Adding " + TableName + "." + FieldName + " field", "ALTER TABLE " + SQL.qfld(TableName) + " ADD  " + SQL.qfld(FieldName) + "  " + FieldDefi);
            return true;
        } else {
            return false;
        }
    }

    //=======================================================================
    public boolean addTableIfMissing(String tableName, String tableCreate) {
        boolean boOk = false;

        if (!tableExists(tableName)) {
            execSQL("Creating table " + tableName, tableCreate);
            boOk = true;
        }

        return boOk;
    }

    //=======================================================================
    public boolean dropIndexIfPresent(String TableName, String IndexName) {
        boolean ret = false;

        if (indexExists(TableName, IndexName)) {
            String sql =
                    "ALTER TABLE " + SQL.qfld(TableName) + " " +
                            "DROP INDEX " + SQL.qfld(IndexName);
            execSQL("Dropping index " + IndexName + " from table " + TableName, sql);
            ret = true;
        } else {
            // Runs a trivial select only so that the skip is still recorded as an OK step in the
            // description.
            execSQL("Index " + IndexName + " from table " + TableName + " does not exist - not dropped", "SELECT 1 AS NOTHINGTODO");
        }

        return ret;
    }

    //===================================================================
    public boolean addIndexIfMissing(String TableName, String IndexName, String column) {
        boolean ret = false;
        if (!indexExists(TableName, IndexName)) {
            String sql =
                    "ALTER TABLE " + SQL.qfld(TableName) + " " +
                            "ADD INDEX " + SQL.qfld(IndexName) + " (" + column + ");";
            execSQL("Adding index " + IndexName + " to table " + TableName, sql);
            ret = true;
        } else {
            // As in dropIndexIfPresent, a no-op select records the skip as an OK step.
            execSQL("Index " + IndexName + " in table " + TableName + " already exists - not added", "SELECT 1 AS NOTHINGTODO");
        }

        return ret;
    }

    //===================================================================
    public boolean changeFieldIfPresent(String TableName, String FieldName, String FieldDefi) {
        boolean ret = false;

        // Under CHANGE, FieldDefi must start with the column's new name followed by its full
        // definition, since only the old name is supplied here.
        if (fieldExists(TableName, FieldName)) {
            String sql =
                    "ALTER TABLE " + SQL.qfld(TableName) + " " +
                            "CHANGE " + SQL.qfld(FieldName) + " " + FieldDefi;

            execSQL("Changing field " + FieldName + " on table " + TableName, sql);
            ret = true;
        }

        return ret;
    }

    public boolean tableExists(String TableName) {
        boolean boRet = false;

        try {
            // Compares the first column of SHOW TABLES case-insensitively; a failed query is
            // logged and treated as the table being missing.
            LTable lTables = SQL.selectLt(conn, "show tables");

            for (int i = 0; i < lTables.numRows(); i++) {
                String stColName = lTables.getS(i, 0);
                if (stColName.equalsIgnoreCase(TableName)) {
                    boRet = true;
                }
            }

        } catch (Exception e) {
        	logger.error("Error",e)  ;
        }
        return boRet;
    }

    public boolean indexExists(String TableName, String IndexName) {
        boolean boRet = false;

        try {
            String sql = "show index from " + SQL.qfld(TableName);
            LTitledTable table = SQL.selectLtt(conn, sql);

            for (int i = 0; i < table.numRows(); i++) {
                // Reads the index name from Key_name and falls back to INDEX_NAME when the value
                // read is empty.
                String stColName = table.getS(i, "Key_name");

                if (stColName.isEmpty()) {
                    stColName = table.getS(i, "INDEX_NAME");
                }

                if (stColName.equalsIgnoreCase(IndexName)) {
                    boRet = true;
                }
            }
        } catch (Exception e) {
        	logger.error("Error",e);
        }
        return boRet;
    }

    public boolean fieldExists(String TableName, String FieldName) {

        try {
            // Any failure from the DESCRIBE query is logged and counts as the field being absent.
            DatabaseFieldInfo field = loadField(TableName, FieldName);
            return (field != null);
        } catch (Exception e) {
        	logger.error("Error",e);
            return false;
        } 
    }

    public String fieldType(String TableName, String FieldName) {

        try {
            DatabaseFieldInfo field = loadField(TableName, FieldName);

            // An empty string stands both for no such field and for a failed query.
            if (field == null) {
                return "";
            } else {
                return field.type;
            }

        } catch (Exception e) {
        	logger.error("Error",e);
            return "";
        }

    }

    //-----------------------------
    private DatabaseFieldInfo loadField(String TableName, String FieldName) throws TechException {
            // DESCRIBE rows are read by position: 0 is the name, 1 the type, 2 the null flag, 3
            // the key, 4 the default and 5 the extra. The first case-insensitive name match wins.
            String sql = "DESCRIBE " + TableName;
            LTable table = SQL.selectLt(conn, sql);

            for (int i = 0; i < table.numRows(); i++) {
                String stColName = table.getS(i, 0);
                if (stColName.equalsIgnoreCase(FieldName)) {

                    DatabaseFieldInfo field = new DatabaseFieldInfo();
                    field.table = TableName;
                    field.field = table.getS(i, 0);
                    field.type = table.getS(i, 1);
                    field.tnull = table.getS(i, 2);
                    field.key = table.getS(i, 3);
                    field.defaults = table.getS(i, 4);
                    field.extra = table.getS(i, 5);

                    return field;
                }
            }

        return null;
    }


    // =======================================================================
    // Version management - Gestione delle versioni di DB
    public int getDBVersion() {

        try {
            // Version 0 stands for a missing dbversion table or version_id column, and also for
            // any query failure.
            if (!tableExists("dbversion") || !fieldExists("dbversion", "version_id")) {
                return 0;
            } else {
                // When the table has several rows, the smallest version_id is taken.
                return U.cint(SQL.selectScalare(conn, "select min(version_id) from dbversion"));
            }
        } catch (Exception e) {
            return 0;
        }
    }

   
    public void setDBVersion(int nVers) {

        try {
            // When any rows exist, every row gets the new version. Otherwise a first row is
            // inserted with empty lic_version, lic_approved and plex_id.
            int rows = SQL.selectInt(conn, "SELECT count(*) FROM dbversion");
            if (rows > 0) {
                SQL.execSql(conn, "UPDATE dbversion SET version_id = " + nVers);
            } else {
                SQL.execSql(conn, "INSERT INTO dbversion ( version_id, lic_version, lic_approved, plex_id ) VALUES (" + nVers + ", '', '', '')");
            }
        } catch (Exception e) {
        	logger.error("Error",e) ;
        }

    }

    public int numRows(String stTable) {
        // A failed count returns -1, so it can't be confused with an empty table.
        int ret = -1;

        try {
            ret = U.cint(SQL.selectScalare(conn, "SELECT count(*) FROM " + stTable));
        } catch (Exception e) {
            ret = -1;
        }

        return ret;
    }



    /**
     * These overloads throw TechException carrying the cause's text instead of recording a step
     * description.
     */
    public LTable selectLt(String sql) throws TechException {
        try {
            return SQL.selectLt(conn, sql);
        } catch (Exception e) {
            throw new TechException(e.toString());
        }
    }

    public void insertSql(String sql, LUser lUser) throws TechException {
        try {
            SQL.insertSql(conn, sql, lUser);
        } catch (Exception e) {
            throw new TechException(e.toString());
        }
    }

    public void execSQL(String sql) throws TechException {
        try {
            SQL.execSql(conn, sql);
        } catch (Exception e) {
            throw new TechException(e.toString());
        }
    }
    
    //=============================================================
    // Gestione del contesto
    private Map<String, String> hmContext = new HashMap<String, String>();

    public void setContext( Map<String, String> hmContext ) {
        // The caller's map is kept by reference. onContextLoaded runs afterwards, so subclasses
        // can read values as soon as they arrive.
        this.hmContext = hmContext;
        
        onContextLoaded();
    }
    
    public String getS( String name) {
        // A missing key gives an empty string rather than null.
        if ( hmContext.containsKey( name ) ) {
            return hmContext.get( name );
        } else {
            return "";
        }
    }

    public int getI( String name ) {
        return U.cint(getS(name));
    }


    public void onContextLoaded() {
        
    }

}
