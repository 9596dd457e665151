/*
 * Command-line tool that rewrites stored user passwords into a second format. It selects every
 * arch_users row with pversion=1 and updates each one through a SET clause that LogOn builds from
 * the stored PASSWORD value. The connection is opened from the first argument and is always closed
 * in finally.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

public class RunUpgradeToPasswordsV2 {
    public static void main( String[] args ) {
        Connection conn = null;
        boolean failed = false;
        String jdbcUri = args[0];
        System.out.println( "JDBC is " + jdbcUri );
        
        try {
            conn = SQL.openConnection( "", jdbcUri );
            updateToPasswordsV2( conn );
        } catch ( TechException ex ) {
            System.out.println( U.stringifyException( ex ));
            // The error is printed and the tool exits with status 1 after the finally block
            // closes the connection.
            failed = true;
        } finally {
            SQL.closeConnection( conn );
        }
        // Exits explicitly only on failure; a successful run returns normally with status 0.
        if ( failed ) {
            System.exit( 1 );
        }
    }

    
    /* -------------------------------------------------------------------- */
    
    /**
     * Aggiorna il database alla <br>
     * 
     *  Conversione del formato delle password
     * 
     */
    public static void updateToPasswordsV2( Connection conn ) throws TechException {
        
        String sql = "SELECT user_id, login, `PASSWORD` as pwd " +
                "  FROM arch_users " +
                "  WHERE pversion=1";
        LTitledTable ltt = SQL.selectLtt( conn, sql );
        
        System.out.println( "\nUsers to upgrade:" + ltt.numRows() );
        
        // Each user is updated in its own statement; an exception stops the loop, leaving earlier
        // users already updated and the rest untouched.
        for ( int i=0; i<ltt.numRows(); i++ ) {
            upgradeUser( conn, ltt.getS( i, "login" ), ltt.getS( i, "pwd" ), ltt.getI( i, "user_id" ));
        }
        
        System.out.println( "All OK" );
    }
    
    /**
     * Aggiorna un utente
     */
    public static void upgradeUser( Connection conn, String userName, String hashedMD5, int id ) throws TechException {
        System.out.println( " - Upgrading user: " + userName );
        
        // LogOn builds the whole SET clause; the columns it writes are not chosen here.
        String sqlClause = new LogOn( conn, 2, 2 ).updateClause( hashedMD5 ).updateValsSql();
        
        String sql = "UPDATE arch_users " +
                " SET " + sqlClause +
                " WHERE user_id = " + id ;
                
        SQL.execSql( conn, sql );
    }
    
}
