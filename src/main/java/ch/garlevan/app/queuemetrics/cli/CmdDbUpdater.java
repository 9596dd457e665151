/*
 * Runs the database schema updater against the JDBC URI given on the command line. It prints the
 * table of applied changes, or a note that nothing changed, and then ends the JVM with exit code
 * 0. If the update throws TechException, it logs the error and exits with code 1.
 */
package ch.garlevan.app.queuemetrics.cli;

import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

@CommandLine.Command(
        name = "dbupdater",
        description = "Run database schema updater",
        mixinStandardHelpOptions = true
)
public class CmdDbUpdater {

    final static Logger logger = LoggerFactory.getLogger(CmdDbUpdater.class);

    /**
     * Defaults to CmdRun.DEFAULT_JDBC_URI, so this command and the run command target the same
     * database unless one of them is overridden.
     */
    @CommandLine.Option(names = {"--jdbc-uri", "-j"}, description = "JDBC connection URI (env variable QM_JDBC_URI)")
    public String jdbcUri = CmdRun.DEFAULT_JDBC_URI;

    // ----------------------------------------------------------------

    public void runDbUpdater() {
        dbUpdater du = new dbUpdater();
        try {
            du.setJdbcUri(jdbcUri);
            LTable lt = du.doUpdate();
            if (lt.isEmpty()) {
                System.out.println("No changes applied.");
            } else {
                System.out.println("Changes applied:\n\n");
                System.out.println(lt.dumpAsTable());
                System.out.println("\n");
            }
            // System.exit ends the whole process right here, so no code placed after runDbUpdater
            // in the caller will run.
            System.exit(0);
        }
        catch (TechException e) {
            logger.error("Update failed", e);
            System.exit(1);
        }
    }

}
