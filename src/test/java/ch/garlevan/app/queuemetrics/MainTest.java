/*
 * Runs the program's Main class in a child JVM that uses this JVM's java binary and class path,
 * then checks exit codes and output for the version, help, dbupdater and run commands. The helper
 * main builds the command line, controls the QM_JDBC_URI environment variable and gathers stdout
 * and stderr into one string. Each test then matches patterns against that text.
 */
package ch.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Each command of Main, run as its own process as a user runs the jar.
 */
class MainTest {

    /**
     * Exit code of one child process, with everything it wrote to stdout and stderr merged in
     * write order.
     */
    record Run(int rc, String out) {}

    /**
     * A null jdbcUri leaves QM_JDBC_URI unset in the child, so the command must get its database
     * some other way or fail without one.
     */
    static Run main(String jdbcUri, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // The variable is removed first so that a value inherited from the shell running the tests
        // never reaches the child; only a non-null jdbcUri sets it again.
        pb.environment().remove("QM_JDBC_URI");
        if (jdbcUri != null) {
            pb.environment().put("QM_JDBC_URI", jdbcUri);
        }
        Process p = pb.start();
        // The output is read to its end before waitFor, so the pipe is drained while the child
        // runs; waitFor then fails the test if the child is still alive 120 seconds later.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return new Run(p.exitValue(), out);
    }

    @Test
    void versionHelpAndNoCommand() throws Exception {
        Run v = main(null, "version");
        assertEquals(0, v.rc);
        // The (?s) flag lets .* cross line breaks, so the version, server and runtime parts may
        // sit on separate lines.
        assertTrue(v.out.matches("(?s)QueueMetrics 26\\.10\\.3 .* / Tomcat 9\\..* / Java runtime 25.*"), v.out);

        Run h = main(null, "help");
        assertEquals(0, h.rc);
        assertTrue(h.out.contains("Call-center queue analytics platform") && h.out.contains("Usage:"), h.out);

        // No command at all is expected to exit with code 1.
        assertEquals(1, main(null).rc);
    }

    @Test
    void dbupdaterAppliesNothingOnACurrentDatabaseAndFailsOnABadPassword() throws Exception {
        Run ok = main(QmRun.db(), "dbupdater");
        assertEquals(0, ok.rc, ok.out);
        assertTrue(ok.out.contains("No changes applied."), ok.out);

        // The environment variable is unset here, so the only database address is the --jdbc-uri
        // option, whose password has been replaced by "wrong".
        Run bad = main(null, "dbupdater", "--jdbc-uri", QmRun.db().replace("password=" + QmRun.DB_PASSWORD, "password=wrong"));
        assertEquals(1, bad.rc, bad.out);
        assertTrue(bad.out.contains("Update failed"), bad.out);
    }

    @Test
    void runStopsAtTheLicenceServerCheck() throws Exception {
        Run r = main(QmRun.db(), "run", "--port", "18099", "--log-dir", System.getProperty("java.io.tmpdir") + "/qm-test-logs");
        assertNotEquals(0, r.rc);
        // The run is expected to get as far as printing a Demo licence line, with one or more
        // spaces before the colon, and then stop with a nonzero code at the licensing server
        // check.
        assertTrue(r.out.matches("(?s).* License +: Demo\n.*"), r.out);
        assertTrue(r.out.contains("Webapp"), r.out);
        assertTrue(r.out.contains("Issue connecting to licensing server"), r.out);
    }
}
