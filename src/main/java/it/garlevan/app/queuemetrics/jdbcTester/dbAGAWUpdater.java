/*
 * Housekeeping for the AGAW tables, over a JDBC connection that is either supplied or opened from
 * an options string. cleanupAgaw deletes finished runs with their data in batches, then old log
 * entries and broadcast messages, judging age in minutes against the database's current time.
 * optimizeAgaw runs OPTIMIZE and ANALYZE on the AGAW tables. Both return an LTable with one row
 * per phase, holding the operation name and its elapsed milliseconds.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Pulizia e ottimizzazione delle tabelle dell'AGAW
 *
 */
public class dbAGAWUpdater {
    
    
    Connection conn = null;   // variabile che contiene la connessione
    
    /* -------------------------------------------------------------------- */
    final public static int OPERATIONNAME_COL = 0;
    /**
     * Column indexes of the result table returned by both public methods.
     */
    final public static int OPERATIONTIME_COL = 1;
    
    /* -------------------------------------------------------------------- */
    /**
     * Costruttore
     */
    public dbAGAWUpdater( Connection conn ) {
        this.conn = conn;
    }
    /* -------------------------------------------------------------------- */
    /**
     * Costruttore
     */
    public dbAGAWUpdater( String jdbcOptions ) throws TechException {
        try {
            // Any failure is wrapped in a TechException that keeps only the original's text.
            conn = SQL.openConnection( "", jdbcOptions );
        } catch ( Exception ex ) {
            throw new TechException( ex.toString() );
        }
    }
    
    /* ######################################################################## */
    /**
     * Esegue un giro di ripulitura dell'AGAW
     */
    public LTable cleanupAgaw( int oldRunsMin, int oldLogMin, int oldMsgMin ) throws TechException {
        
        String sql;
        
        LTable ops = new LTable();
        // Marks the end of the previous phase; addResult measures each phase from this value.
        long lastUtc = System.currentTimeMillis();
        
        
        /* -------------------------------------------------------------------- */
        //  Ripulisce la storia delle run
        /* -------------------------------------------------------------------- */
        while ( true ) {
            // Picks runs with status 'O' whose tst_complete is older than oldRunsMin minutes, at
            // most 20000 per pass; for example, oldRunsMin=60 selects runs completed more than an
            // hour ago.
            sql = 
                "SELECT id_run " + 
                "  FROM agaw_runs " +
                " WHERE run_status = 'O' " +
                "   AND tst_complete < DATE_SUB( " + SQL.now() + ", INTERVAL " + oldRunsMin + " MINUTE ) " +
                " LIMIT 0, 20000 ";

            LTable ltRuns = SQL.selectLt( conn, sql );

            if ( ltRuns.numRows() > 0 ) {
                // The same IN filter on id_run is applied to both tables, so a run's data rows are
                // removed in the same pass as the run.
                String sqlFilter = SQL.clauseIn( "id_run", ltRuns, 0 );

                sql = "DELETE FROM agaw_runs WHERE " + sqlFilter;
                SQL.execSql( conn, sql );

                sql = "DELETE FROM agaw_dati WHERE " + sqlFilter;
                SQL.execSql( conn, sql );
            }

            // The loop ends only when a pass finds nothing; 45000 old runs take passes of 20000,
            // 20000 and 5000, then one empty pass to exit.
            if ( ltRuns.numRows() <= 0 ) {
                break;
            }
        }

        
        lastUtc = addResult( ops, "Cleanup of AGAW tables", lastUtc );
        
        
        /* -------------------------------------------------------------------- */
        //  Ripulisce i log dell'AGAW
        /* -------------------------------------------------------------------- */
        sql = 
              " DELETE FROM agaw_logs "+
              "  WHERE tst_entry < DATE_SUB( " + SQL.now() + ", INTERVAL " + oldLogMin + " MINUTE ) ";
        
        SQL.execSql( conn, sql );
        
        
        lastUtc = addResult( ops, "Cleanup of AGAW logs", lastUtc );
        
        /* -------------------------------------------------------------------- */
        //  Ripulisce i messaggi del broadcast
        /* -------------------------------------------------------------------- */
        sql = 
              " DELETE FROM broadcast_msg "+
              "  WHERE tst_msg < DATE_SUB( " + SQL.now() + ", INTERVAL " + oldMsgMin + " MINUTE ) ";
        
        SQL.execSql( conn, sql );
        
        lastUtc = addResult( ops, "Cleanup of AGAW broadcast messages", lastUtc );
        
        return ops;
    }
    
    /* -------------------------------------------------------------------- */
    /**
     * ottimizzazione delle tabelle dell'AGAW
     */
    public LTable optimizeAgaw() throws TechException {
    
        LTable ops = new LTable();
        long lastUtc = System.currentTimeMillis();
        
        // Each statement covers all five tables at once.
        String list = "`agaw_dati` , `agaw_logs` , `agaw_runs` , `agenti_noti`,  broadcast_msg ";

        SQL.execSql( conn, "OPTIMIZE TABLE " + list );
        SQL.execSql( conn, "ANALYZE  TABLE " + list );

        lastUtc = addResult( ops, "Optimizing AGAW storage", lastUtc );
        
        return ops;
    }
    
    /** addResult
     * 
     * Aggiunge il risultato
     */
    private long addResult( LTable ops, String opname, long lastUtc ) {
        
        // For example, lastUtc 1000 and curUtc 1350 record "350".
        long curUtc = System.currentTimeMillis();
        long delta = curUtc - lastUtc;
        
        int f = ops.numRows();
        ops.putS( f, OPERATIONNAME_COL, opname );
        ops.putS( f, OPERATIONTIME_COL, delta+"" );
        
        // Returns a fresh timestamp rather than curUtc, so the time spent writing this row is not
        // counted in the next phase.
        return System.currentTimeMillis();
    }
}
