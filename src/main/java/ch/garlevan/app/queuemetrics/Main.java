/*
 * Command-line entry point: it checks the Java version, sets the standalone and user-agent system
 * properties, then uses picocli to parse the arguments into one of four subcommands and dispatches
 * on its name. For run and dbupdater, picocli first fills the option fields of the command
 * objects, then non-empty environment variables overwrite those fields, and only then does the
 * work start. A parse error, a missing subcommand or an unrecognised name prints usage and exits
 * with status 1.
 */
package ch.garlevan.app.queuemetrics;

import ch.garlevan.app.queuemetrics.cli.CmdDbUpdater;
import ch.garlevan.app.queuemetrics.cli.CmdRun;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;

import java.util.function.Consumer;

import org.apache.catalina.util.ServerInfo;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.ParameterException;
import picocli.CommandLine.ParseResult;

/**
 * QueueMetrics application entry point.
 *
 * <p>This class is the single <em>assembly</em> entry point for every execution
 * mode supported by QueueMetrics.  All modes can be selected via sub-commands:
 *
 * <table border="1" cellpadding="4">
 *   <caption>Supported execution modes</caption>
 *   <tr><th>Command</th><th>Description</th></tr>
 *   <tr><td><tt>run</tt></td><td>Start the embedded Apache Tomcat server (standalone)</td></tr>
 *   <tr><td><tt>dbupdater</tt></td><td>Apply pending database schema migrations</td></tr>
 *   <tr><td><tt>version</tt></td><td>Print version information and exit</td></tr>
 *   <tr><td><tt>help</tt></td><td>Show this help and exit</td></tr>
 * </table>
 *
 * <p>Configuration can be supplied via CLI arguments or environment variables.
 */
@Command(
        name = "java -jar queuemetrics.jar")
public class Main {

    /**
     * Provides the application version for the <tt>version</tt> command.
     */
    public static class VersionProvider implements CommandLine.IVersionProvider {
        @Override
        public String[] getVersion() {
            // Returns a one-element array; the version subcommand prints element 0 itself instead
            // of relying on picocli's version help.
            final String embeddedTomcat = ServerInfo.getServerNumber();
            final String youJava = System.getProperty("java.runtime.version");
            return new String[]{
                    "QueueMetrics %s %s / Tomcat %s / Java runtime %s"
                            .formatted(
                                    "26.10.3",
                                    "11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m",
                                    embeddedTomcat,
                                    youJava)
            };
        }
    }

    /**
     * Empty classes that only make picocli accept these names; their behaviour lives in the switch
     * in main.
     */
    @Command(name = "version", description = "Print version information and exit")
    static class CommandVersion {}

    @Command(name = "help", description = "Show help message and exit")
    static class CommandHelp {}

    /**
     * The leading and trailing empty strings make the joined text start with a newline and end
     * with two, setting the blurb apart from the usage output.
     */
    private static final String DESCRIPTION =
            String.join(
                    "\n",
                    "",
                    "QueueMetrics – Call-center queue analytics platform.",
                    "",
                    "This tool can either launch the embedded web server or",
                    "apply pending database schema migrations.",
                    "",
                    "Examples:",
                    "  java -jar my.jar run --port 8080 --license ABCD-1234",
                    "  java -jar my.jar dbupdater --jdbc-uri jdbc:mysql://db:3306/qm",
                    "",
                    "");

    public static void main(String[] args) throws Exception {
        // Both bounds are 25, so only a Java 25 runtime proceeds; 24 or 26 print an error and exit
        // with status 1 before anything else runs.
        checkJvmVersion(25, 25);

        /* Assert context is standalone and set version */
        JvmProps.setStandaloneMode();
        // These properties are set before parsing so that whichever subcommand runs already sees
        // standalone mode, which JvmProps.isStandaloneMode reads back as true.
        JvmProps.setQmVersionInUserAgent();

        // Kept in locals because parseArgs writes parsed options into these same objects and main
        // reads and overrides their fields afterwards.
        final var run = new CmdRun();
        final var dbupdater = new CmdDbUpdater();
        final CommandLine cmdLine =
                new CommandLine(new Main())
                        .addSubcommand("run", run)
                        .addSubcommand("dbupdater", dbupdater)
                        .addSubcommand("version", new CommandVersion())
                        .addSubcommand("help", new CommandHelp());

        final ParseResult result;
        try {
            // parseArgs only parses and runs nothing. On failure the return after System.exit lets
            // the compiler treat result as definitely assigned.
            result = cmdLine.parseArgs(args);
        } catch (ParameterException e) {
            System.err.println(e.getMessage());
            cmdLine.usage(System.out);
            System.exit(1);
            return;
        }

        // Ends main when a parsed option asked for picocli's help, which it has just printed.
        if (CommandLine.printHelpIfRequested(result)) return;

        if (!result.hasSubcommand()) {
            System.out.println(DESCRIPTION);
            cmdLine.usage(System.out);
            System.exit(1);
            return;
        }

        // Matches the names given to addSubcommand; the default branch is reached only by a name
        // not listed here.
        switch (result.subcommand().commandSpec().name()) {
            case "version" -> System.out.println(new VersionProvider().getVersion()[0]);
            case "help" -> {
                System.out.println(DESCRIPTION);
                cmdLine.usage(System.out);
            }
            case "run" -> {
                // env vars progressively override
                final var sk = "QM_LICENSE_KEY";
                setEnvVar(sk, k -> run.licenseCmdLine = k);

                final var sp = "QM_PORT";
                setEnvVar(sp, k -> run.port = U.cint(k));

                final var sa = "QM_ADDRESS";
                setEnvVar(sa, k -> run.address = k);

                final var sj = "QM_JDBC_URI";
                setEnvVar(sj, k -> run.jdbcUri = k);

                final var sw = "QM_WEBAPP";
                setEnvVar(sw, k -> run.webapp = k);

                final var sl = "QM_LOG_LEVEL";
                // valueOf needs the exact, case-sensitive enum constant name; any other value
                // throws IllegalArgumentException out of main.
                setEnvVar(sl, k -> run.logLevel = CmdRun.TomcatLogLevel.valueOf(k));

                final var sd = "QM_LOG_DIR";
                setEnvVar(sd, k -> run.logDir = k);

                // Called only after all seven overrides, so the server starts with the final
                // merged settings.
                run.startTomcat();
            }
            case "dbupdater" -> {
                // env vars progressively override
                final var sj = "QM_JDBC_URI";
                setEnvVar(sj, k -> dbupdater.jdbcUri = k);

                // Only QM_JDBC_URI is merged for this command before it runs.
                dbupdater.runDbUpdater();
            }
            default -> {
                cmdLine.usage(System.out);
                System.exit(1);
            }
        }
    }

    /**
     * A maxV of 999 or more turns off the upper bound, leaving only the minimum check.
     */
    private static void checkJvmVersion(int minV, int maxV) {
        final int currentJvm = currentJvmVersion();
        if (currentJvm < minV) {
            System.err.println(
                    "This application requires Java >=" + minV + ", but you are running Java " + currentJvm);
            System.exit(1);
        }
        if (maxV < 999 && currentJvm > maxV) {
            System.err.println(
                    "This application requires Java <" + maxV + ", but you are running Java " + currentJvm);
            System.exit(1);
        }
    }

    private static int currentJvmVersion() {
        final var property = System.getProperty("java.specification.version");
        // Handles both the old "1.x" format and the plain one: "1.8" gives 8, "25" gives 25.
        return property.startsWith("1.") ? Integer.parseInt(property.substring(2)) : Integer.parseInt(property);
    }

    private static void setEnvVar(String sk, Consumer<String> consumer) {
        final String v = System.getenv(sk);
        // Unset and empty variables are treated alike, so an empty value can never clear an option
        // given on the command line.
        if (Str.notEmpty(v)) {
            consumer.accept(v);
        }
    }
}
