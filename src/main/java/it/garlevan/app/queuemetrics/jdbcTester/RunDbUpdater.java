/*
 * Command-line entry point that takes the JDBC URI from the first argument and hands it to a
 * dbUpdater. It runs the update and logs the returned change table. It exits with status 0 after
 * success and 1 when the update throws a TechException.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lancia l'aggiornamento del db.
 * 
 */
public class RunDbUpdater {
    
    private static final Logger logger = LoggerFactory.getLogger(RunDbUpdater.class);

    public static void main( String[] args ) {
        // With no argument this throws ArrayIndexOutOfBoundsException before anything is logged.
        String jdbcUri = args[0];
        logger.warn( "Running DB update tool for {} {} build {}", 
                "QueueMetrics", "26.10.3", "11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m" );
        logger.warn( "JDBC is {}", jdbcUri );
        
        dbUpdater du = new dbUpdater();
        try {
            du.stJdbcUri = jdbcUri;
            LTable changes = du.doUpdate();
            
            logger.warn( "Changes applied:\n{}", changes.dump( "" ) );
            
            System.exit(0);
            
        } catch ( TechException ex ) {
            logger.error( "Update failed", ex );
            System.exit(1);
        }
    }
    
}
