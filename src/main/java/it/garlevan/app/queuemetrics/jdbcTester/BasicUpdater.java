/*
 * Base class for database schema updaters. A subclass overrides doUpdate, checkSanity and the
 * version getters, and uses the protected helpers to run statements through a shared DbTools. Each
 * helper appends a row to ltUpdates holding the target version name, the activity text and "Ok" or
 * "Err". setDbTools must be called first, because every helper and every exists-check goes through
 * dbt. The check-then-act methods first ask DbTools whether a table, field or index exists, issue
 * the ALTER, CREATE or DROP only when needed, and return whether they acted.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;

/**
 * Updater class
 *
 */
public class BasicUpdater {
    /**
     * Shared by every helper; it stays null until setDbTools is called, so any helper used before
     * that throws NullPointerException.
     */
    protected DbTools dbt = null;   // variabile che contiene la connessione
    /**
     * Grows across all calls, one row per recorded step, with columns addressed by the COL_
     * constants; getUpdateDescr hands out this same object.
     */
    protected LTable ltUpdates = new LTable(); // lista degli aggiornamenti fatti
    /**
     * The base checkSanity resets this to false, and nothing in this class sets it to true.
     */
    protected boolean isUpdateOk = false;
    /**
     * Set by addUpdate on any failed step and never cleared here, so one failure stays flagged for
     * the rest of the run.
     */
    protected boolean dbErrors = false;
    protected boolean boHasRun = false;
    
    /**
     * Column indexes of a log row: version name, activity description and outcome text.
     */
    public static final int COL_QMVERSION = 0;
    public static final int COL_ACTIVITY = 1;
    public static final int COL_OUTCOME = 2;
    
    
    /* -------------------------------------------------------------------- */
    
    public void setDbTools( DbTools dbt ) {
        this.dbt = dbt;
    }
    /* -------------------------------------------------------------------- */

    public int getUpdatesOn() {
        return -2;
    }
    
    /**
     * Aggiorna lo schema del database
     */
    public void doUpdate() {
    }
    

    /**
     * Controlla che l'aggiornamento sia a posto
     */
    public void checkSanity() {
        isUpdateOk = false;
    }

    public String getDbVersionNameAfterUpdate() {
        // addUpdate stamps this value into every log row, so overriding it changes the
        // COL_QMVERSION column of all rows.
        return "1.0.0";
    }

    public int getDbVersionAfter() {
        return -1;
    }

    public boolean isUpdateOk() {
        return isUpdateOk;
    }

    public LTable getUpdateDescr() {
        return ltUpdates;
    }
    
    /* -------------------------------------------------------------------- */
    
    protected void addUpdate( String actDesc, boolean outCome ) {
        // Appends at index numRows(): with 3 rows already logged, the new step is written to row
        // 3.
        int newRow = ltUpdates.numRows();
        ltUpdates.putS( newRow, COL_QMVERSION, getDbVersionNameAfterUpdate() );
        ltUpdates.putS( newRow, COL_ACTIVITY, actDesc );
        ltUpdates.putS( newRow, COL_OUTCOME, outCome?"Ok":"Err" );
        
        // Only a failure touches dbErrors, so a later success never clears an earlier failure.
        if ( !outCome ) {
            dbErrors = true;
        }
    }
    
    /**
     * Writes the same row layout as addUpdate but leaves dbErrors alone, so a failure logged here
     * does not flag the run.
     */
    protected void addUpdateAndContinue( String actDesc, boolean outCome ) {
        int newRow = ltUpdates.numRows();
        ltUpdates.putS( newRow, COL_QMVERSION, getDbVersionNameAfterUpdate() );
        ltUpdates.putS( newRow, COL_ACTIVITY, actDesc );
        ltUpdates.putS( newRow, COL_OUTCOME, outCome?"Ok":"Err" );
    }
    
    
    /* -------------------------------------------------------------------- */

    protected void execSQL( String actDesc, String sql ) {
        // The outcome starts as true and flips only if dbt.execSQL throws; either way exactly one
        // row is logged.
        boolean outCome = true;
        try {

            dbt.execSQL( sql );

        } catch (Exception ex) {
            outCome = false;
        }

        addUpdate( actDesc, outCome );
    }
    
    /**
     * Esegue una modifica. Gli errori vengono accodati 
     * nell'oggetto, ma non si interrompe il processamento
     * 
     * @param actDesc   Descrizione dell'attività
     * @param sql  la query da eseguire
     */
    protected void execSQLSilent( String actDesc, String sql ) {
        // Nothing is logged on success; on an exception an Err row is added through
        // addUpdateAndContinue, so dbErrors is not set.
        try {

            dbt.execSQL( sql );

        } catch (Exception ex) {
            addUpdateAndContinue( actDesc, false );
        }
    }

    
    /* -------------------------------------------------------------------- */
    protected void insertSql ( String actDesc, String sql ) {
        try {
            // The insert is attributed to the fixed login "DBUpdater", which is passed to
            // DbTools.insertSql.
            LUser u = new LUser();
            u.setLogin( "DBUpdater" );
            dbt.insertSql( sql, u );
            
        } catch (Exception e) {
            // Only a failure is logged, and it goes through addUpdate so it sets dbErrors; a
            // successful insert leaves no row.
            addUpdate( actDesc, false );
        }
    }
    
    /* -------------------------------------------------------------------- */
    protected LTable selectLt( String actDesc, String sql ) {
        // On failure the empty table created here is returned instead of null, so callers can
        // still iterate it; the failure shows only as an Err row.
        LTable ret = new LTable();
        boolean outCome = true;
        try {
            
            ret = dbt.selectLt( sql );

        } catch (Exception ex) {
            outCome = false;
        }
        addUpdate( actDesc, outCome );
        return ret;
    }

    /* -------------------------------------------------------------------- */

    public String getClassName() {
        // Uses the runtime class, so a subclass reports its own name.
        return this.getClass().getName();
    }

    public boolean hasAlreadyRun() {
        return boHasRun;
    }
    
    
    
    /* -------------------------------------------------------------------- */
    
    /**
     * Controlla quindi se va aggiunto un campo ad una tabella, e lo 
     * aggiunge se necessario
     * 
     * @param table tabella da controllare
     * @param field campo da aggiungere
     * @param type tipo ( ad es: bigint not null default 0 )
     * @return true se ha dovuto agire
     */
    public boolean addFieldIfMissing( String table, String field, String type ) {
        boolean didSomething = false;
        // fieldExists also answers false when the DESCRIBE query fails, in which case the ALTER is
        // attempted anyway and its outcome is logged.
        if ( !dbt.fieldExists( table, field ) ) {
            execSQL( "Adding " + table + "." + field + " field", "ALTER TABLE " + table + 
                " ADD  "+ field + "  "+ type );
            didSomething = true;
        }
        
        return didSomething;
    }
    
    /* -------------------------------------------------------------------- */
    
    public boolean addTableIfMissing( String table, String sql ) {
        // The caller supplies the full CREATE statement in sql; the table name is used only for
        // the existence check and the log text.
        if ( !dbt.tableExists( table ) ) {
            execSQL( "Creating table "+ table, sql );            
            return true;
        }
        return false;
    }
    
    /* -------------------------------------------------------------------- */
    public boolean dropIndexIfPresent( String table, String index ) {
        if ( dbt.indexExists( table, index ) ) {
            execSQL( "Dropping index "+ index + " from table "+ table,
                    "ALTER TABLE " + table +  " DROP INDEX "+ index );
            return true;
                    
        } else {
            // When there is nothing to drop, a trivial SELECT runs so the log still gets a row
            // describing the skip.
            execSQL( "Index "+ index + " from table "+ table + " does not exist - not dropped", 
                    "SELECT 1 AS NOTHINGTODO");
            return false;
        }
    }
    
    /* -------------------------------------------------------------------- */
    protected boolean doAddIndexIfMissing( String table, String index, boolean unique, String columns ) {
        // Table and index names are quoted with backticks, while columns is inserted as given, so
        // "a, b" produces (a, b).
        if ( dbt.indexExists( table, index ) ==  false ) {
            if ( unique ) {
                execSQL( "Adding unique index " + index + " to table " + table,
                        "ALTER TABLE `" + table + "` ADD UNIQUE INDEX `" + index + "` (" + columns + ");");
                
            } else {
                execSQL( "Adding index " + index + " to table " + table,
                        "ALTER TABLE `" + table + "` ADD INDEX `" + index + "` (" + columns + ");");
            }
            return true;
        } else {
            // Runs the same no-op SELECT as dropIndexIfPresent, so the skip is logged.
            execSQL( "Index " + index + " in table "+ table +" already exists - not added",
                    "SELECT 1 AS NOTHINGTODO");
            return false;
        }
    }
    
    public boolean addIndexIfMissing ( String table, String index, String columns ) {
        return doAddIndexIfMissing( table, index, false, columns );
    }
    
    /* -------------------------------------------------------------------- */
    public boolean addUniqueIndexIfMissing( String table, String index, String columns ) {
        return doAddIndexIfMissing( table, index, true, columns );
    }

    /* -------------------------------------------------------------------- */
    public boolean dropTableIfExists( String table ) {
        
        // Returns true whether or not the table existed; a failed drop shows only as an Err row in
        // the log.
        if ( dbt.tableExists( table ) ) {
            execSQL( "Removing table table '"+ table + "'",
                    "DROP TABLE `" + table + "`");
        }
        
        return true;
    }

    
    /* -------------------------------------------------------------------- */
    /** getConnection
     * Restituisce la connessione
     */
    public Connection getConnection() {
        // Reads the connection field of dbt directly; this throws NullPointerException if
        // setDbTools was never called.
        return this.dbt.conn;
    }

    
}
