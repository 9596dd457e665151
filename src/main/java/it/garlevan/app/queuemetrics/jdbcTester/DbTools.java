/*
 * Wraps a single JDBC Connection and provides MySQL-style schema checks using SHOW TABLES, SHOW
 * INDEX and DESCRIBE. The pass-through methods rethrow any failure as a TechException. connect
 * must run before the other methods, since they all use conn. The existence checks and fieldType
 * swallow errors, log them and answer false or empty, so a failed query looks the same as absence.
 * getDBVersion and setDBVersion read and write the number kept in the dbversion table.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di servizio che permette di manipolare la struttura del
 * db.
 * 
 */
public class DbTools {
    
    private static final Logger logger = LoggerFactory.getLogger(DbTools.class);

    /* -------------------------------------------------------------------- */

    Connection conn = null;
    
    /* -------------------------------------------------------------------- */
    
    /** open
     * Apre la connessione
     */
    public void connect( String jdbcOptions ) throws TechException {
        try {
            // Any failure, checked or not, is wrapped in a TechException that carries only the
            // toString text of the original.
            conn = SQL.openConnection( "", jdbcOptions );
        } catch ( Exception ex ) {
            throw new TechException( ex.toString() );
        }
    }

    /* -------------------------------------------------------------------- */
    /** close
     * Chiude la connessione
     */
    public void close() throws TechException {
        try {
            // Closing a tool that never connected does nothing.
            if ( conn != null )
                conn.close();
        } catch ( Exception ex ) {
            throw new TechException( ex.toString() );
        }
    }
    
    /* -------------------------------------------------------------------- */
    /** tableExists
     * Controlla che la tabella passata esista
     */
    public boolean tableExists( String tableName ) {
        boolean flag = false;
        try {
            // Compares the first column of SHOW TABLES without regard to case, so "DBVersion"
            // matches "dbversion"; the loop keeps scanning after a match.
            LTable tabelle = SQL.selectLt( conn , "show tables");
            for ( int i=0; i<tabelle.numRows(); i++ ) {
                if ( tabelle.getS( i, 0 ).equalsIgnoreCase( tableName ) ) {
                    flag = true;
                }
            }
        } catch ( Exception ex ) {
            logger.error( "", ex );
        }
        return flag;
    }

    /* -------------------------------------------------------------------- */
    /** indexExists
     * Controlla che l'indice esista
     */
    public boolean indexExists( String tableName, String indexName ) {
        boolean flag = false;
        try {
            String sql = "show index from " + tableName ;
            LTitledTable info = SQL.selectLtt( conn , sql );
            for ( int i=0; i<info.numRows(); i++ ) {
                String indx = info.getS( i, "Key_name" );
                // Falls back to the INDEX_NAME column when Key_name reads as empty, covering
                // result sets labelled that way.
                if ( indx.length() == 0 ) indx = info.getS( i, "INDEX_NAME" );
                
                if ( indx.equalsIgnoreCase( indexName ) ) {
                    flag = true;
                }
            }
        } catch ( Exception ex ) {
            logger.error( "", ex );
        }
        return flag;
    }
    
    /* -------------------------------------------------------------------- */
    
    /** fieldExists
     * Controlla che il campo passato esista
     */
    public boolean fieldExists( String tableName, String fieldName ) {
        boolean flag = false;
        try {
            // A null from loadField means the field was not found; an exception, for example from
            // a missing table, is logged and also gives false.
            if ( loadField( tableName , fieldName ) != null ) {
                flag = true;
            }
        } catch ( Exception ex ) {
            logger.error( "", ex );
        }
        return flag;
    }
    
    /* -------------------------------------------------------------------- */

    public String fieldType( String tableName, String fieldName ) {
        String ftype = "";
        try {
            FieldInfo fi = loadField( tableName, fieldName );
            // Returns an empty string both when the field is missing and when the query fails.
            if ( fi == null ) {
                ftype = "";
            } else {
                ftype = fi.type;
            }
        } catch ( Exception ex ) {
            logger.error( "", ex );
        }
        return ftype;
    }
    
    /* -------------------------------------------------------------------- */
    static class FieldInfo {
        public String table;
        public String field;
        public String type;
        public String tnull;
        public String key;
        public String defaults;
        public String extra;
    }
    private FieldInfo loadField( String table, String field )
            throws TechException {
        FieldInfo ret = null;
        LTable tb = SQL.selectLt( conn, "DESCRIBE "+ table );
        
        for ( int i=0; i<tb.numRows(); i++ ) {
            // The match ignores case, and break keeps the first matching row.
            if ( tb.getS(i, 0).equalsIgnoreCase( field )) {
                ret = new FieldInfo();
                ret.table = table;
                ret.field = tb.getS( i, 0);
                ret.type = tb.getS( i, 1);
                ret.tnull = tb.getS( i, 2);
                ret.key = tb.getS( i, 3);
                ret.defaults = tb.getS( i, 4);
                ret.extra = tb.getS( i, 5);
                break;
            }
        }
        
        return ret;
    }
    
    /* -------------------------------------------------------------------- */
    /** getDBVersion
     * Restituisce il numero di versione del db. Se la tabella manca
     * significa che e' lo zero
     */
    public int getDBVersion() {
        int version = 0;
        try {
            // A missing table or column gives version 0, and so does a failed query.
            if ( tableExists( "dbversion" ) && 
                    fieldExists( "dbversion", "version_id" ) ) {
                
                // MIN across all rows, so if dbversion holds several rows the lowest version is
                // reported.
                Object o = SQL.selectScalare( conn, "select min(version_id) from dbversion" );
                version = U.cint( String.valueOf( o ) );
            }
        } catch ( Exception ex ) {
            version = 0;
        }
        return version;
    }
    
    /* -------------------------------------------------------------------- */
    /** setDBVersion
     * Setta il numero di versione
     */
    public void setDBVersion( final int version ) {
        try {
            // There is no WHERE clause, so every row of dbversion gets the new value; errors are
            // only logged, so the caller cannot tell whether the write succeeded.
            SQL.execSql( conn, "UPDATE dbversion SET version_id = " + version );
        } catch ( Exception ex ) {
            logger.error( "", ex );
        }
    }

    /** numRows
     * Estrae il numero di righe
     */
    public int numRows( String tableName ) {
        try {
            // Returns -1 on failure, for example a missing table, which keeps it distinct from the
            // 0 of an empty table.
            return U.cint(SQL.selectScalare( conn, "SELECT count(*) FROM " + tableName ));
        } catch ( Exception ex ) {
            return -1;
        }
    }
    
    /* -------------------------------------------------------------------- */
    /** selectLt
     * 
     */
    public LTable selectLt( String sql ) throws TechException {
        // Like insertSql and execSQL below, this passes through to SQL and rethrows any failure as
        // a TechException with the original's text.
        try {
            return SQL.selectLt( conn, sql );
        } catch ( Exception ex ) {
            throw new TechException( ex.toString() );
        }
    }
    
    /* -------------------------------------------------------------------- */
    /** insertSql
     * 
     */
    public void insertSql( String sql, LUser u ) throws TechException {
        try {
            SQL.insertSql( conn, sql, u );
        } catch ( Exception ex ) {
            throw new TechException( ex.toString() );
        }
    }

    /* -------------------------------------------------------------------- */
    /** execSQL
     * 
     */
    public void execSQL( String sql ) throws TechException {
        try {
            SQL.execSql( conn, sql );
        } catch ( Exception ex ) {
            throw new TechException( ex.toString() );
        }
    }

}
