package it.garlevan.app.queuemetrics.jdbcTester.createDb;

import ch.garlevan.tpf.dbcreator.DbAction;

import it.garlevan.tpf.common.exceptions.TechException;

/**
 * This step in the database creation does nothing; it is only a placeholder.
 */
public class TestMasterPassword extends DbAction 
{

    @Override
    public String getDescription() 
    {
        return "Testing JDBC connection as the MySQL admin";
    }

    /**
     * Left empty on purpose: running this step with the admin connection already proves the
     * connection works.
     */
    @Override
    public void doUpdate() throws TechException 
    {
        
    }
}
