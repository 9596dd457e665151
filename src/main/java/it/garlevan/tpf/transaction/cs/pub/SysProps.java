/*
 * Holds process-wide state in one eagerly created singleton: the startup time, a verification
 * flag, product and system details, database and mail settings, and the licence list. The
 * synchronized accessors guard only the swap of each reference. The ProductInfo, SystemInfo and
 * TpfInfo objects have public mutable fields and are handed out as is, so a change made through a
 * getter's result is seen by every other reader. TpfInfo.load fills the database and SMTP settings
 * from servlet context attributes. isDummy then reports whether the database settings are
 * incomplete. LicVerDbConnector reads SystemInfo and ProductInfo from here to build its request
 * parameters.
 */
package it.garlevan.tpf.transaction.cs.pub;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysProps {

    private static final Logger logger = LoggerFactory.getLogger(SysProps.class);
    public static final String BUG6927 = "[TPFInfo-6927] ";


    /**
     * Created when the class is initialized, so getInstance never returns null and needs no
     * locking.
     */
    private static final SysProps instance = new SysProps();

    private SysProps() {
    }

    public static SysProps getInstance() {
        return instance;
    }

    /**
     * Captured when the singleton is built and never reassigned in this class, which is why
     * getStartup is not synchronized.
     */
    private Date startupDate = new Date(); // System startup date

    private boolean verificationOk = false;
    private ProductInfo productInfo = new ProductInfo();
    private SystemInfo systemInfo = new SystemInfo();
    private TpfInfo tpfInfo = new TpfInfo();
    /**
     * Starts as an empty immutable list, so getLicenses returns a non-null list before the first
     * setLicenses call.
     */
    private List<LicEntry> licenses = Collections.emptyList();

    public synchronized void setLicenses(List<LicEntry> licenses) {
        // Wraps the given list in a read-only view, not a copy. Later changes to the caller's list
        // still show through, but holders of the view can't modify it.
        this.licenses = Collections.unmodifiableList(licenses);
    }

    public synchronized List<LicEntry> getLicenses() {
        return licenses;
    }

    public Date getStartup() {
        return startupDate;
    }

    public synchronized boolean isVerified() {
        return verificationOk;
    }

    public synchronized void setVerified(boolean verificationOk) {
        this.verificationOk = verificationOk;
    }

    /**
     * Returns the shared object itself, not a copy.
     */
    public synchronized ProductInfo getProductInfo() {
        return productInfo;
    }

    public synchronized void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public synchronized SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public synchronized void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public synchronized TpfInfo getTpfInfo() {
        return tpfInfo;
    }

    public synchronized void setTpfInfo(TpfInfo tpfInfo) {
        this.tpfInfo = tpfInfo;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, so the SMTP password stays masked here
        // too.
        final StringBuilder sb = new StringBuilder("SysProps{");
        sb.append("startupDate=").append(startupDate);
        sb.append(", verificationOk=").append(verificationOk);
        sb.append(", productInfo=").append(productInfo);
        sb.append(", systemInfo=").append(systemInfo);
        sb.append(", tpfInfo=").append(tpfInfo);
        sb.append(", licenses=").append(licenses);
        sb.append('}');
        return sb.toString();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Productinfo

    public static class ProductInfo {
        /**
         * Empty defaults mean the connector's "prod" parameter is a single space until real values
         * are set. With name "X" and version "1" it becomes "X 1".
         */
        public String productName = "";
        public String productVersion = "";
        public String productBuild = "";

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ProductInfo{");
            sb.append("productName='").append(productName).append('\'');
            sb.append(", productVersion='").append(productVersion).append('\'');
            sb.append(", productBuild='").append(productBuild).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // SysInfo

    public static class SystemInfo {

        public String macAddress = "";
        public String ipAddress = "";
        public String plexId = "";

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SystemInfo{");
            sb.append("macAddress='").append(macAddress).append('\'');
            sb.append(", ipAddress='").append(ipAddress).append('\'');
            sb.append(", plexId='").append(plexId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // tpf info

    public static class TpfInfo {
        public String jdbcDriver = "";
        public String jdbcUri = "";

        public String smtpHost = "";
        /**
         * The usual SMTP port; load keeps this value when SMTP_PORT is missing or resolves to 0.
         */
        public int smtpPort = 25;
        public boolean smtpAuth = false;
        public String smtpUser = "";
        public String smtpPass = "";
        public boolean smtpUseSsl = false;
        public boolean smtpDebug = false;
        public String smtpSender = "";
        public String smtpFrom = "";


        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("TpfInfo{");
            sb.append("jdbcDriver='").append(jdbcDriver).append('\'');
            sb.append(", jdbcUri='").append(jdbcUri).append('\'');
            sb.append(", smtpHost='").append(smtpHost).append('\'');
            sb.append(", smtpPort=").append(smtpPort);
            sb.append(", smtpAuth=").append(smtpAuth);
            sb.append(", smtpUser='").append(smtpUser).append('\'');
            // A non-null password, even an empty one, prints as ****. A null one prints as null
            // inside the quotes.
            sb.append(", smtpPass='").append(smtpPass == null ? null : "****").append('\'');
            sb.append(", smtpUseSsl=").append(smtpUseSsl);
            sb.append(", smtpDebug=").append(smtpDebug);
            sb.append(", smtpSender='").append(smtpSender).append('\'');
            sb.append(", smtpFrom='").append(smtpFrom).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * Reads every attribute into locals first, then assigns the fields. smtpSender is not read
         * here and keeps its previous value.
         */
        public void load(ServletContext sc) {
            String jdbcDriver = getS(sc, "JDBC_DRIVER");
            String jdbcUri = getS(sc, "JDBC_URL");

            String smtpHost = getS(sc, "SMTP_HOST");
            int smtpPort = getI(sc, "SMTP_PORT", 25);
            boolean smtpAuth = getB(sc, "SMTP_AUTH", false);
            String smtpUser = getS(sc, "SMTP_USER");
            String smtpPass = getS(sc, "SMTP_PASSWORD");
            boolean smtpUseSsl = getB(sc, "SMTP_USE_SSL", false);
            boolean smtpDebug = getB(sc, "SMTP_DEBUG", false);
            String smtpFrom = getS(sc, "SMTP_FROM");

            // An empty JDBC_DRIVER is derived from the URI, so configuring only JDBC_URL is
            // enough.
            if (jdbcDriver.isEmpty()) {

                jdbcDriver = SQL.getDriverClassFromUri(jdbcUri);
            }
            // The URI is logged at info level on each load.
            logger.info("{} Setting jdbc URI: {}", BUG6927, jdbcUri);

            this.jdbcDriver = jdbcDriver;
            this.jdbcUri = jdbcUri;


            this.smtpHost = smtpHost;
            this.smtpPort = smtpPort;
            this.smtpAuth = smtpAuth;
            this.smtpUser = smtpUser;
            this.smtpPass = smtpPass;
            this.smtpUseSsl = smtpUseSsl;
            this.smtpDebug = smtpDebug;

            this.smtpFrom = smtpFrom;

        }

        /**
         * True when either the driver or the URI is empty. It logs both values on every call.
         */
        public boolean isDummy() {
            boolean res = jdbcDriver.isEmpty() || jdbcUri.isEmpty();
            logger.info("{} isDummy: {} - Driver: {} URI: {} ", BUG6927, res, jdbcDriver, jdbcUri);
            return res;
        }

        private String getS(ServletContext sc, String key) {
            String res = "";
            Object tmp = sc.getAttribute(key);
            // A missing attribute (null) or a non-String value fails this test, so callers get ""
            // rather than null.
            if (tmp instanceof  String) {
                res = (String)tmp;
            }
            return res;
        }
        private int getI(ServletContext sc, String key, int defVal) {
            String tmp = getS(sc, key);
            int x = U.cint(tmp);
            // Zero doubles as "not set". A value that U.cint turns into 0 is replaced by defVal,
            // so a port of 0 can't be configured. For example "587" gives 587, while "0" gives 25.
            if (x == 0) {
                x = defVal;
            }
            return x;
        }
        private boolean getB(ServletContext sc, String key, boolean defVal) {
            String tmp = getS(sc, key);

            // The match ignores case, so "TRUE" gives true. Any other text, such as "yes" or "",
            // falls back to defVal.
            if (tmp.equalsIgnoreCase("true"))  {
                return true;
            }
            else if (tmp.equalsIgnoreCase("false")) {
                return false;
            }
            else {
                return defVal;
            }
        }
    }
}
