/*
 * Database-creation step that creates the database named by qmDb with the utf8 character set and
 * utf8_general_ci collation, using the inherited conn for both the existence check and the CREATE.
 */
package it.garlevan.app.queuemetrics.jdbcTester.createDb;

import ch.garlevan.tpf.dbcreator.DbAction;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

public class CreateDatabase extends DbAction
{
    String qmDb = "";

    public CreateDatabase(String db) 
    {
        qmDb = db;
    }

    @Override
    public String getDescription() 
    {
        return "Creating database " + qmDb;
    }

    @Override
    public void doUpdate() throws TechException 
    {
        boolean exists = SQL.selectLt( conn, "SHOW DATABASES LIKE '"+SQL.quoteString(qmDb)+"'" ).numRows() > 0;

        // A database already listed by SHOW DATABASES marks the step skipped instead of failing on
        // CREATE, so rerunning the creation is harmless.
        if (exists)
            setSkipped();
        else
            SQL.execSql( conn, "CREATE DATABASE " + SQL.quoteString(qmDb) + " CHARACTER SET utf8 COLLATE utf8_general_ci");
    }
}
