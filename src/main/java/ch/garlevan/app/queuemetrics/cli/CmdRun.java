/*
 * Starts an embedded Tomcat that serves a webapp copied out of the classpath into a temporary
 * directory. startTomcat first probes the database and, only if that works, reads a license from
 * it. It then extracts the webapp and writes WEB-INF/tpf.properties with the license and JDBC
 * settings. Next it checks the licensing server, configures the connector, context, logging and
 * access log, and starts the server. A shutdown hook stops Tomcat and deletes both temporary
 * directories, while the main thread blocks in await. The license fields must be filled before
 * tpf.properties is written, because that file is written only once.
 */
package ch.garlevan.app.queuemetrics.cli;

import ch.garlevan.app.queuemetrics.JvmProps;
import ch.garlevan.app.queuemetrics.Main;
import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.LogManager;
import java.util.stream.Stream;

import javax.servlet.jsp.JspFactory;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.jasper.runtime.JspFactoryImpl;

import picocli.CommandLine;

/**
 * Run CLI for QueueMetrics.
 */
@CommandLine.Command(
        name = "run",
        description = "Starts QueueMetrics web interface",
        mixinStandardHelpOptions = true,
        versionProvider = Main.VersionProvider.class
)
public class CmdRun {

    /**
     * The constant names are written verbatim as java.util.logging levels by setLogging, so each
     * must stay a valid JUL level name; OFF also turns off the access log.
     */
    public enum TomcatLogLevel { OFF, SEVERE, WARNING, INFO, CONFIG, FINE, ALL }

    /**
     * Public and non-final; CmdDbUpdater reads it as its own default.
     */
    public static String DEFAULT_JDBC_URI = "jdbc:mariadb://127.0.0.1/queuemetrics?user=queuemetrics&password=CHANGE_ME&sessionVariables=sql_mode=''&autoReconnect=true";

    /**
     * Used both as the classpath resource name and, with a trailing slash, as the jar entry prefix
     * to extract.
     */
    private static final String WEBAPP_RESOURCE_PATH = "webapp";
    private static final int DEFAULT_PORT = 8080;
    /**
     * Sentinel value for --webapp that mounts the context at the root path "" instead of "/name".
     */
    private static final String ROOT_WEBAPP = "MOUNT_AS_ROOT";

    // ----------------------------------------------------------------

    @CommandLine.Option(names = { "--port", "-p" }, description = "HTTP port to listen on (env variable QM_PORT)")
    public int port = DEFAULT_PORT;

    @CommandLine.Option(names = {"--address"}, description = "Address to listen on (env variable QM_ADDRESS)")
    public String address = "0.0.0.0";

    @CommandLine.Option(names = {"--jdbc-uri", "-j"}, description = "JDBC connection URI (env variable QM_JDBC_URI)")
    public String jdbcUri = DEFAULT_JDBC_URI;

    @CommandLine.Option(names = {"--license", "-l"}, description = "License key (env variable QM_LICENSE_KEY)")
    public String licenseCmdLine;
    /**
     * Filled by loadLicenseFromDb; stays "" when the database probe fails or loading throws.
     */
    public String licenseFromDb = "";

    @CommandLine.Option(names = {"--webapp"}, description = "Webapp (env variable QM_WEBAPP)")
    public String webapp = "queuemetrics";

    /**
     * picocli expands ${COMPLETION-CANDIDATES} to the enum constants in the help text.
     */
    @CommandLine.Option(names = { "--log-level" }, description = "Log level: ${COMPLETION-CANDIDATES} (env variable QM_LOG_LEVEL)")
    public TomcatLogLevel logLevel = TomcatLogLevel.OFF;

    @CommandLine.Option(names = { "--log-dir" }, description = "Directory to write logs to (env variable QM_LOG_DIR)")
    public String logDir = "./logs";

    // ----------------------------------------------------------------

    /** Logica effettiva di avvio di Tomcat */
    public void startTomcat() throws IOException, LifecycleException {

        // Assicura la cartella di log
        String realLogDir = Files.createDirectories(Paths.get(logDir)).toAbsolutePath().normalize().toString();
        infoNow();
        // An empty result means the probe succeeded; a non-empty message is only printed, and
        // startup continues without a database license.
        String jdbcResult = jdbcNotWorking(jdbcUri);
        if (Str.isEmpty(jdbcResult)) {
            // Must run before createCustomTpfProperties, which writes licenseFromDb into
            // tpf.properties.
            loadLicenseFromDb(jdbcUri);
        }
        info("Starting", "QueueMetrics - 26.10.3 11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m");
        info(" License", describeLicenses(licenseFromDb, licenseCmdLine));
        info(" JDBC", hidePassword(jdbcUri));
        if (Str.some(jdbcResult))  info("", jdbcResult);
        info(" Logging", logLevel + " at '" + realLogDir + "'");

        info("JVM", "");
        infoProp(" Name","java.vm.name");
        infoProp(" Vendor", "jdk.vendor.version");
        infoProp(" RT", "java.runtime.version");
        infoProp(" TZ","user.timezone");
        info(" Memory", memory());

        // t0 covers extraction, file writing, the connectivity check and tomcat.start, which is
        // the time reported as "Startup".
        long t0 = System.currentTimeMillis();

        // Estrae la webapp dalle risorse del classpath in una cartella temporanea
        Path tmpWebapp = extractWebapp();
        info("Webapp", tmpWebapp.toString());

        // Written after extraction, so it replaces any tpf.properties packaged in the webapp.
        createCustomTpfProperties(tmpWebapp.toString());

        // Crea una cartella temporanea come tomcat base dir per evitare conflitti
        Path tmpBaseDir = Files.createTempDirectory("qm-tomcat-base-");
        // Creates the webapps and logs subfolders in the fresh base directory before Tomcat is
        // pointed at it.
        new java.io.File(tmpBaseDir.toFile(), "webapps").mkdirs();
        new java.io.File(tmpBaseDir.toFile(), "logs").mkdirs();
        info(" Tomcat base", tmpBaseDir.toString());

        // Throws an unchecked IllegalArgumentException that startTomcat does not catch, so startup
        // stops here before any Tomcat object exists.
        checkConnectivity();

        // Configura e avvia Tomcat embedded
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(port);
        tomcat.setBaseDir(tmpBaseDir.toAbsolutePath().toString());

        Connector connector = tomcat.getConnector();
        connector.setProperty("address", address);
        // 8388608 bytes = 8 * 1024 * 1024, an 8 MiB limit on POST bodies.
        connector.setProperty("maxPostSize", "8388608");

        // Applied after address and maxPostSize, so a custom entry with the same key overrides
        // them; "server" is set afterwards and always wins.
        Map<String, String> customArgs = JvmProps.getStandaloneConnectorSettings();
        if (!customArgs.isEmpty()) {
            info("Connector settings", "");
            for (Map.Entry<String, String> r : customArgs.entrySet()) {
                info("  " + r.getKey(), r.getValue());
                connector.setProperty(r.getKey(), r.getValue());
            }
        }
        connector.setProperty("server", "QueueMetrics/Burrito 26.10.3-11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m");

        // Examples: "queuemetrics" becomes "/queuemetrics", "/qm" stays "/qm", and MOUNT_AS_ROOT
        // becomes "".
        String ctxPath = webapp.equals(CmdRun.ROOT_WEBAPP)
                ? ""
                : Str.ensureStartsWith(webapp, "/");
        Context ctx = tomcat.addWebapp(
                ctxPath,
                tmpWebapp.toAbsolutePath().toString()
        );

        // Set the resources
        StandardRoot resources = new StandardRoot(ctx);
        // The context is served from the extracted directory with reloading disabled, so Tomcat
        // does not watch it for changes.
        ctx.setResources(resources);
        ctx.setReloadable(false);

        // Registers the JSP factory
        JspFactory.setDefaultFactory(new JspFactoryImpl());

        // The logger file goes into the temporary base dir, so the shutdown hook deletes it; logs
        // themselves go to realLogDir, which is kept.
        setLogging(
                tmpBaseDir.toString(),
                realLogDir
        );

        // ACCESS LOG
        if (logLevel != TomcatLogLevel.OFF) {
            // Appender
            AccessLogValve accessLogValve = new AccessLogValve();
            accessLogValve.setDirectory(realLogDir);
            accessLogValve.setPrefix("access");
            accessLogValve.setSuffix(".log");
            // Fields: remote host, identity, user, time, request line, status, bytes sent,
            // Referer, User-Agent, %I, and %D for request time.
            accessLogValve.setPattern("%h %l %u %t \"%r\" %s %B \"%{Referer}i\" \"%{User-Agent}i\" %I %D");
            tomcat.getHost().getPipeline().addValve(accessLogValve);
        }

        tomcat.start();

        info("Startup", (System.currentTimeMillis() - t0) + "ms");

        infoNow();

        info("Connect to",
                Str.ensureEndsWith("http://" + address + ":" + port + ctxPath, "/")
        );

        // Shutdown hook per pulire i file temporanei
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            logger("Shutting down...");
            try {
                tomcat.stop();
                tomcat.destroy();
            }
            catch (Exception e) {
                logger("Error stopping Tomcat: " + U.stringifyException(e));
            }
            try {
                deleteRecursively(tmpWebapp);
                deleteRecursively(tmpBaseDir);
            }
            catch (Exception e) {
                logger("Error cleaning temp dirs: " + U.stringifyException(e));
            }
            logger("Cleanup complete.");
        }));

        // Blocca il thread principale
        tomcat.getServer().await();
    }

    // ================================================================

    // --------------------------------------------------------
    // UTILS
    // --------------------------------------------------------

    /**
     * Estrae la webapp dal classpath in una cartella temporanea.
     * Supporta sia l'esecuzione da JAR sia da directory sul filesystem (IDE).
     */
    private static Path extractWebapp() throws IOException {

        Path tmpDir = Files.createTempDirectory("qm-webapp-");

        // Looked up through Main's class loader. The protocol tells apart a packaged jar ("jar")
        // from an unpacked directory ("file"); any other protocol is rejected.
        URL resourceUrl = Main.class.getClassLoader().getResource(WEBAPP_RESOURCE_PATH);
        if (resourceUrl == null) {
            throw new RuntimeException(
                    "Cannot find '" + WEBAPP_RESOURCE_PATH + "' on the classpath. " +
                            "Make sure the webapp directory is packaged inside the JAR."
            );
        }

        String protocol = resourceUrl.getProtocol();

        if ("jar".equals(protocol)) {
            extractFromJar(resourceUrl, tmpDir);
        } else if ("file".equals(protocol)) {
            // Esecuzione da IDE / directory extracted
            File srcDir = new File(URLDecoder.decode(resourceUrl.getPath(), "UTF-8"));
            copyDirectory(srcDir.toPath(), tmpDir);
        } else {
            throw new RuntimeException("Unsupported resource protocol: " + protocol);
        }

        return tmpDir;
    }

    /**
     * Walks every entry of the jar behind the URL and keeps only those under "webapp/", with the
     * prefix removed. For example, "webapp/WEB-INF/web.xml" becomes targetDir/WEB-INF/web.xml. The
     * bare "webapp/" entry gives an empty path and is skipped. Parent directories are created for
     * each file because a file entry may come before its directory entry. Returns the number of
     * files copied, not counting directories.
     */
    private static int extractFromJar(URL jarUrl, Path targetDir) throws IOException {

        JarURLConnection jarConnection = (JarURLConnection) jarUrl.openConnection();
        JarFile jarFile = jarConnection.getJarFile();

        String prefix = WEBAPP_RESOURCE_PATH + "/";
        Enumeration<JarEntry> entries = jarFile.entries();

        int extracted = 0;
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();

            if (!name.startsWith(prefix)) continue;

            String relativePath = name.substring(prefix.length());
            if (relativePath.isEmpty()) continue;

            Path targetPath = targetDir.resolve(relativePath);

            if (entry.isDirectory()) {
                Files.createDirectories(targetPath);
            } else {
                Files.createDirectories(targetPath.getParent());
                try (InputStream is = jarFile.getInputStream(entry)) {
                    Files.copy(is, targetPath, StandardCopyOption.REPLACE_EXISTING);
                }
                extracted++;
            }
        }
        return extracted;
    }

    private static void copyDirectory(Path source, Path target) throws IOException {
        try (Stream<Path> walk = Files.walk(source)) {
            walk.forEach(src -> {
                try {
                    // Files.walk yields source itself first; relativize then gives an empty path,
                    // which resolves to target itself.
                    Path dest = target.resolve(source.relativize(src));
                    if (Files.isDirectory(src)) {
                        Files.createDirectories(dest);
                    } else {
                        Files.createDirectories(dest.getParent());
                        Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    // Wrapped because the forEach lambda cannot throw the checked IOException; the
                    // first failure aborts the whole copy.
                    throw new RuntimeException("Failed to copy: " + src, e);
                }
            });
        }
    }

    /** Pulizia della cartella temporanea */
    private static void deleteRecursively(Path dir) throws IOException {
        if (dir == null || !Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // In reverse order a child path sorts before its parent, so each directory is already
            // empty when its own delete runs.
            walk.sorted(Comparator.reverseOrder())
                    .forEach(p -> {
                        try {
                            Files.deleteIfExists(p);
                        } catch (IOException e) {
                            // Non fatale
                            System.err.println("Could not delete: " + p);
                        }
                    });
        }
    }

    // --------------------------------------------------------
    // PROPERTIES
    // --------------------------------------------------------

    public void createCustomTpfProperties(String dir) throws IOException {

        // Depends on the licenseCmdLine, licenseFromDb and jdbcUri fields, so it must be called
        // after they are final.
        writeTextFile(new File(dir, "WEB-INF/tpf.properties"),
                "# Created on " + now(),
                "",
                "# Licenza da parm CLI - se fallisce quella prima",
                "LICENZA_ARCHITETTURA=" + Str.s(licenseCmdLine),
                "# Licenza da datbase - quella preferita - valutata per prima",
                "LICENZA_ARCHITETTURA_DB=" + Str.s(licenseFromDb),
                "START_TRANSACTION=qm_start",
                "JDBC_DRIVER=org.mariadb.jdbc.Driver",
                "JDBC_URL=" + jdbcUri,
                "SMTP_HOST=",
                "SMTP_AUTH=false",
                "SMTP_USER=",
                "SMTP_PASSWORD=",
                ""
        );

    }

    // --------------------------------------------------------
    // LOGGING
    // --------------------------------------------------------

    private void setLogging(String cfgDir, String logDir) throws IOException {
        // Stored in the Tomcat base dir; fileLevel is the enum name, for example "INFO".
        String loggerFileName = cfgDir + "/qm-logger.properties";

        String fileLevel = String.valueOf(logLevel);
        writeTextFile(new File(loggerFileName),
                "",
                "handlers = org.apache.juli.FileHandler, java.util.logging.ConsoleHandler",
                "",
                "org.apache.juli.FileHandler.level = " + fileLevel,
                "org.apache.juli.FileHandler.directory = " + logDir,
                "org.apache.juli.FileHandler.prefix = queuemetrics.",
                "",
                "java.util.logging.ConsoleHandler.level = OFF",
                "java.util.logging.ConsoleHandler.formatter = java.util.logging.SimpleFormatter",
                ""
        );

        // readConfiguration reloads JUL from this file and replaces the existing handlers. With
        // the console handler at OFF, Tomcat log output goes only to files in logDir whose names
        // begin with "queuemetrics.".
        System.setProperty("java.util.logging.config.file", loggerFileName);
        LogManager lm = LogManager.getLogManager();
        lm.readConfiguration();

    }

    // ---------------------------------
    // HELPERS
    // ---------------------------------

    private void checkConnectivity() {

        try {
            GarlevanHttpClient httpClient = new GarlevanHttpClient();
            // Sends a GET with the product and version as parameters. The answer, after Str.uc,
            // must contain a fixed token; otherwise startup is refused.
            String response = httpClient
                    .setUrl("https://licence.vendor.example/licence/tester-tpf.jsp", GarlevanHttpClient.Request.GET)
                    .addParm("product", "QueueMetrics")
                    .addParm("version", "26.10.3/11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m")
                    .setVerbose(false)
                    .connect();

            if (!Str.uc(response).contains("SUPERZEBRA")) {
                throw new IllegalArgumentException("Issue connecting to licensing server - invalid answer.");
            }
        }
        catch (TechException e) {
            // Every TechException from the HTTP call maps to the same message, and the original
            // exception is not attached.
            throw new IllegalArgumentException("Issue connecting to licensing server - connection  failed.");
        }
    }

    private void writeTextFile(File dest, String... lines) throws IOException {
        // Lines are joined with "\n" and no newline is added at the end; callers pass "" last so
        // the file ends with one. Files.write truncates any existing file.
        String s = String.join("\n", lines);
        dest.getParentFile().mkdirs();
        Files.write(Paths.get(dest.toURI()), s.getBytes(StandardCharsets.UTF_8));
    }

    private void info(String key, String value) {
        // Left-aligns the key in 15 columns, so " JDBC" is padded with 10 spaces; longer keys are
        // not cut.
        System.out.println(String.format("%-15s", key) + ": " + value);
    }

    private static String hidePassword(String uri) {
        // The password value in the URI is replaced by asterisks before it is printed.
        if (uri == null) return null;
        // Case-insensitive; "user=qm&password=abc&x=1" becomes "user=qm&password=****&x=1". Only
        // the text up to the next "&" is masked.
        return uri.replaceAll("(?i)(password=)[^&]*", "$1****");
    }

    private void infoProp(String label, String prop) {
        String propValue = Str.s(System.getProperty(prop));
        info(label, propValue);
    }

    private void infoNow() {
        System.out.println("------ [" + now() + "] ------------------");
    }

    private void logger(String msg) {
        infoNow();
        System.out.println(msg);
    }

    private String memory() {
        Runtime rt = Runtime.getRuntime();
        // Integer division truncates; for example 536870912 bytes gives 512.
        long maxMb = rt.maxMemory() / (1024 * 1024);
        long totalMb = rt.totalMemory() / (1024 * 1024);
        return totalMb + "Mb (max: " + maxMb + "Mb)";
    }

    private String now() {
        return LocalDateTime.now(ZoneId.systemDefault()).toString();
    }

    // --------------------------------------------------------
    // LICENSE LOADER
    // --------------------------------------------------------

    /** Format the list of licenses in a nice way */
    public static String describeLicenses(String license1, String license2) {
        // Both present gives "db / cli" abridged keys; with neither, the label is "Demo".
        boolean l1 = Str.notEmpty(license1);
        boolean l2 = Str.notEmpty(license2);

        if (l1 && l2) {
            return FA.abridgeLicenseKey(license1) + " / " + FA.abridgeLicenseKey(license2);
        }
        else if (l1) {
            return FA.abridgeLicenseKey(license1);
        }
        else if (l2) {
            return FA.abridgeLicenseKey(license2);
        }
        return "Demo";
    }

    /** Handle DB not starting or issues */
    private String jdbcNotWorking(String jdbcUri) {
        Connection c = null;
        try {
            // Any Throwable, including driver or class loading errors, turns into the warning
            // message; finally passes c, possibly still null, to closeConnection.
            c = SQL.openConnection("", jdbcUri);
            SQL.execSql(c, "SELECT 1");
            return "";
        }
        catch (Throwable e) {
            return " **** Database connection not working - check logs for details **** ";
        }
        finally {
            SQL.closeConnection(c);
        }
    }

    /** Load the license from the database - takes the preference */
    private void loadLicenseFromDb(String jdbcUri) {
        try {
            // Any Throwable while loading resets the field to "", so startup continues with the
            // command-line license or the demo label.
            licenseFromDb = Props.qmLicense(PropsCache.loadActiveFromDb(jdbcUri));
        }
        catch (Throwable e) {
            licenseFromDb = "";
        }
    }

}
