/*
 * Database-creation step that creates one user with the given password on three local host names
 * and grants it all privileges on one database. Each host follows the same path: an exact User and
 * Host lookup in mysql.user, then two CREATE USER forms tried in turn, then a GRANT. A user that
 * already exists keeps its password but still receives the grant. A host stops the step only when
 * both CREATE forms fail or when the GRANT throws.
 */
package it.garlevan.app.queuemetrics.jdbcTester.createDb;

import ch.garlevan.tpf.dbcreator.DbAction;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateLocalUser extends DbAction 
{
    private static final Logger logger = LoggerFactory.getLogger(CreateLocalUser.class);

    String qmDb = "";
    String user = "";
    String pass = "";

    public CreateLocalUser( String db, String us, String pa )
    {
        qmDb = db;
        user = us;
        pass = pa;
    }
    
    @Override
    public String getDescription() 
    {
        return "Creating grants for user '" + user + "' on database " + qmDb; 
    }

    @Override
    public void doUpdate() throws TechException 
    {
        // Just to be sure, we try to create the user for all of the
        // possible local hosts.
        
        createUserAndGiveGrants( qmDb, user, "localhost",            pass );
        createUserAndGiveGrants( qmDb, user, "localhost.localdomain",pass );
        createUserAndGiveGrants( qmDb, user, "127.0.0.1",            pass );
    }

    private void createUserAndGiveGrants(String qmDb, String user, String host, String pass) throws TechException 
    {
        createUser( user, host, pass );
        // Runs even when createUser returned early for an existing user, so a rerun still restores
        // the grant; a TechException here ends doUpdate before the later hosts are tried.
        SQL.execSql( conn, grantAllOn( user, host, qmDb ) );
    }
    
    private void createUser( String us, String hs, String pa) throws TechException 
    {
        // Counts successful CREATE USER forms; both forms always run, so the count ends at 0, 1 or
        // 2, and only 0 aborts.
        int passed = 0;

        // Might exist already 
        if  ( userExists( us, hs ) ) {
            logger.warn( "User {}@{} already exists on DB - won't change password", us, hs );
            return;
        }

        // Try the new syntax first
        try {
            SQL.execSql( conn, createUserNewSyntax( us, hs, pa ) );
            passed++;                    
        } catch (TechException e) {
            logger.error("New syntax failed", e );
        }

        // Then try the old syntax as well
        try {
            SQL.execSql( conn, createUserOldSyntax( us, hs, pa ) );
            passed++;
        } catch (TechException e) {
            logger.error("Old syntax failed", e );
        }

        logger.warn( "Create users statements that passed: {}", passed );

        // Both failed. WE need to abort
        if ( passed == 0 ) {
            throw new TechException("User could not be created: all attempts failed");
        }
    }

    private boolean userExists(String us, String hs) throws TechException 
    {
        // User and Host must both match exactly, so each of the three host names is checked
        // separately.
        return SQL.selectInt( conn, " select count(*) from mysql.user WHERE User=" + SQL.qq( us ) + " and Host= " + SQL.qq(hs) ) > 0;
    }

    /** Produce the SQL using the old "identified by" syntax */
    protected static String createUserOldSyntax( String us, String hs, String pa) 
    {
        return Str.str( "CREATE USER ", userAtHost(us, hs), " identified by ", SQL.qq( pa ) );
    }

    /** Produce the SQL using the "identified with mysql_native_password" syntax */
    protected static String createUserNewSyntax( String us, String hs, String pa) 
    {
        return Str.str( "CREATE USER ", userAtHost(us, hs), " IDENTIFIED WITH mysql_native_password BY ", SQL.qq( pa ) );
    }

    protected static String grantAllOn( String us, String hs, String db) 
    {
        // Builds GRANT ALL ON <db>.* TO <user>@<host>; the trims remove any surrounding spaces
        // from the quoted parts so the dot and the @ join without gaps.
        return Str.str( "GRANT ALL ON ", SQL.qfld( db).trim(), ".* TO ", userAtHost(us,hs) );
    }

    private static String userAtHost( String us, String hs )
    {
        return Str.str( SQL.qq( us).trim(), "@", SQL.qq( hs).trim() );
    }

}
