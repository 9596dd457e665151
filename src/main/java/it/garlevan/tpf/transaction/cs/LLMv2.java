/*
 * Servlet context listener that reads WEB-INF/tpf.properties at web-app startup and fills the
 * SysProps singleton, then runs the customInit hook. SysProps receives JDBC and SMTP settings,
 * host network identity, product info and the licences that pass verification. performInitSequence
 * works in order: settings first, then the LLHandler database step and plex id, then system and
 * product info. Last, it loads the licence list through LicVer over a fresh connection. refreshLix
 * repeats only the licence step, using the JDBC settings stored by an earlier performInitSequence.
 * The verified flag is true only when at least one licence comes back.
 */
package it.garlevan.tpf.transaction.cs;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.LicEntry;
import it.garlevan.tpf.transaction.cs.pub.LicVer;
import it.garlevan.tpf.transaction.cs.pub.LicVerDbConnector;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.transaction.db.LLHandler;
import it.garlevan.tpf.transaction.servlets.ParamList;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Life cycle manager, which checks the license validity at startup of the servlet container.
 */
// This listener is activated when the web app starts and stops.
public class LLMv2 implements ServletContextListener
{
    final static Logger logger = LoggerFactory.getLogger(LLMv2.class);

    private ServletContext currentServletContext = null;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        System.out.println("Servlet Context created "+sce.getServletContext().getServletContextName()+" TPF 518p/P B:518p - 2026.10.01-16:40 - 614449cb1b9@master");
        try {
            // Stored before the init sequence, so getCurrentServletContext returns it even when
            // init later fails.
            currentServletContext = sce.getServletContext();

            // Load and set the TPF properties and connect the database if defined
            performInitSequence(currentServletContext);

            // Calls the customizable code during init
            customInit();
        }
        catch(Throwable t) {
            // Any Throwable from the init sequence or customInit is logged and marks the system
            // unverified. The listener then returns normally instead of failing deployment.
            logger.error("Cannot init", t);
            SysProps.getInstance().setVerified(false);
        }
    }

    private void performInitSequence(ServletContext context) throws TechException {
        ParamList params = new ParamList();
        // getRealPath resolves the properties file inside the deployed web application's
        // directory.
        params.loadFromFile(context.getRealPath("/WEB-INF/tpf.properties"));

        performInitSequence(params);
    }

    public void performInitSequence(ParamList pl) throws TechException {
        SysProps props = SysProps.getInstance();

        String jdbcDriver = pl.getS("JDBC_DRIVER");
        String jdbcUri = pl.getS("JDBC_URL");

        // An empty JDBC_DRIVER falls back to a driver class chosen from the JDBC URL, so a
        // properties file may set only JDBC_URL.
        if (jdbcDriver.isEmpty())
            jdbcDriver = SQL.getDriverClassFromUri(jdbcUri);

        String smtpHost = pl.getS("SMTP_HOST");
        // When absent, SMTP settings default to port 25, no authentication, no SSL and empty user,
        // password and sender. SMTP_HOST is read without a default.
        int smtpPort = pl.getI("SMTP_PORT", 25);
        boolean smtpAuth = pl.getB("SMTP_AUTH", false);
        String smtpUser = pl.getS("SMTP_USER", "");
        String smtpPass = pl.getS("SMTP_PASSWORD", "");
        boolean smtpUseSsl = pl.getB("SMTP_USE_SSL", false);
        boolean smtpDebug = pl.getB("SMTP_DEBUG", false);
        String smtpFrom = pl.getS("SMTP_FROM", "");

        SysProps.TpfInfo tpfInfo = new SysProps.TpfInfo();
        logger.info("{} Setting jdbc URI: {}", "[TPFInfo-6927] ", jdbcUri);
        tpfInfo.jdbcDriver = jdbcDriver;
        tpfInfo.jdbcUri = jdbcUri;
        tpfInfo.smtpHost = smtpHost;
        tpfInfo.smtpPort = smtpPort;
        tpfInfo.smtpAuth = smtpAuth;
        tpfInfo.smtpUser = smtpUser;
        tpfInfo.smtpPass = smtpPass;
        tpfInfo.smtpUseSsl = smtpUseSsl;
        tpfInfo.smtpDebug = smtpDebug;
        tpfInfo.smtpFrom = smtpFrom;
        // TpfInfo is published before the database step, so its values are in place even if
        // LLHandler or licence loading throws, and refreshLix can read them back.
        props.setTpfInfo(tpfInfo);

        // If defined, attempts a connection to the DB
        LLHandler lh = new LLHandler();
        lh.process(jdbcDriver, jdbcUri);

        // The plex id is read from the handler after process has run against the database.
        String plexId = lh.getPlexId();

        SysProps.SystemInfo systemInfo = determineLocalAddress();
        systemInfo.plexId = plexId;

        props.setSystemInfo(systemInfo);

        SysProps.ProductInfo productInfo = new SysProps.ProductInfo();
        productInfo.productName = getProductName();
        productInfo.productBuild = getProductBuild();
        productInfo.productVersion = getProductVersion();
        props.setProductInfo(productInfo);

        // Loads the licences
        List<LicEntry> validLicences = vrfyLix(jdbcDriver, jdbcUri);
        props.setLicenses(validLicences);
        props.setVerified(validLicences.size() > 0);
    }

    private List<LicEntry> vrfyLix(String jdbcDriver, String jdbcUri) throws TechException {

        List<LicEntry> out = Collections.emptyList();
        Connection conn = null;
        // The test loop runs first, so a database that is still starting gets up to three tries
        // with 2000 ms pauses before the real connection is opened.
        testAndWaitForConnection(jdbcDriver, jdbcUri, 2000);
        try {
            conn = SQL.openConnection(jdbcDriver, jdbcUri);
            LicVerDbConnector lvdbc = new LicVerDbConnector();
            lvdbc.conn = conn;
            LicVer lv = new LicVer();
            lv.setConnector(lvdbc);
            out = lv.check();
        }
        catch (Throwable t) {
            logger.error("In verification phase", t);
            // Any failure, licence-check errors included, is rethrown as a TechException carrying
            // the stringified cause. The finally block closes the connection in every case.
            throw new TechException(U.stringifyException(t));
        }
        finally {
            SQL.closeConnection(conn);
        }
        return out;
    }

    /**
     * Opens a test connection to the database three times, waiting after
     * each failed attempt, so that the database has time to become available.
     */
    private void testAndWaitForConnection(String jdbcDriver, String jdbcUri, int waitMillis) {
        int attempts = 3;
        for (int i=0; i<attempts; i++) {
            Connection conn = null;
            try {
                // A successful test connection is closed at once in the finally block. Each failed
                // one waits waitMillis, so three failures at 2000 ms add up to 6000 ms.
                conn = SQL.openConnection(jdbcDriver, jdbcUri);
            }
            catch (Throwable t) {
                logger.error("Error opening database. Attempt #"+i);
                U.waitMs(waitMillis);
            }
            finally {
                if (conn != null)
                    SQL.closeConnection(conn);
            }
        }
    }

    public void refreshLix() {
        SysProps props = SysProps.getInstance();
        String jdbcDriver = props.getTpfInfo().jdbcDriver;
        String jdbcUri = props.getTpfInfo().jdbcUri;

        try {
            List<LicEntry> validLicences = vrfyLix(jdbcDriver, jdbcUri);
            props.setLicenses(validLicences);
            // On TechException the previous licence list and verified flag stay as they were,
            // because both setters run only after vrfyLix returns.
            props.setVerified(validLicences.size() > 0);
        }
        catch (TechException e) {
            logger.error("Veryfing licenses: "+e);
        }
    }

    private static SysProps.SystemInfo determineLocalAddress() {
        SysProps.SystemInfo ret = new SysProps.SystemInfo();
        // These fallback values remain if the local host cannot be resolved or the interface
        // lookup throws.
        ret.ipAddress = "0.0.0.0";
        ret.macAddress = "DEADBEEF";
        InetAddress addr;
        try {
            addr = InetAddress.getLocalHost();
            // The IP address comes from local host resolution, independently of which interface
            // supplies the MAC.
            ret.ipAddress = addr.getHostAddress();
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

            // Uses the first interface that has a hardware address
            while (nets.hasMoreElements()) {
                NetworkInterface nif = nets.nextElement();
                byte[] mac = nif.getHardwareAddress();
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        // Each byte becomes two uppercase hex digits, joined by dashes: bytes
                        // 0x00, 0x1A and 0xFF give 00-1A-FF.
                        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                    }
                    ret.macAddress = sb.toString();
                    break;
                }
            }
        }
        catch (UnknownHostException ex) {
            System.out.println("No way of finding out local host name.");
        } catch (Throwable t) {
            System.out.println("Network detection"+t.getMessage());
        }
        return ret;
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce)
    {
        System.out.println("Servlet Context destroyed");
    }

    /**
     * These fixed values are copied into ProductInfo during init. Being public, they can be
     * overridden in a subclass.
     */
    public String getProductName(){return "GarlevanTPF";}
    public String getProductVersion(){return "0.0.0";}
    public String getProductBuild(){return "b000";}

    /**
     * customInit runs only after performInitSequence completes without throwing. Its exceptions
     * are caught by contextInitialized.
     */
    public void customInit() { }

    public void customDispose() { }

    public ServletContext getCurrentServletContext() {
        return currentServletContext;
    }
}
