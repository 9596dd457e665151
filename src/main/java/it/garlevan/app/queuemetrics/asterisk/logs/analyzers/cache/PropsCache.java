/*
 * Keeps one cached copy of the active rows of arch_properties, loaded on first use. It also offers
 * static helpers to read, list and write those rows, and to find a configuration.properties file
 * next to the deployed classes. load fills the cache through the JDBC URI from SysProps and
 * returns a duplicate each time; reset clears the cache, and loadEmptyForTests replaces it with
 * empty properties. commitProperty never edits a stored value in place: it deactivates the current
 * row under optimistic locking and inserts a new one, so older values stay in the table as
 * history. A fixed set of key names, extended from JvmProps, is treated as hidden.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.JvmProps;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Caches the configuration properties loaded from the database. */

public class PropsCache {

    static final Logger logger = LoggerFactory.getLogger(PropsCache.class);

    private static PropsCache INSTANCE = new PropsCache();

    protected PropsCache() {}

    public static PropsCache getInstance() { return INSTANCE; }

    /**
     * Built once when the class is initialized, so JvmProps.qmHiddenProps is read only once.
     */
    private static final Set<String> HIDDEN_KEYS = buildHiddenKeys();

    /**
     * Null means not loaded yet, or that the last database load failed.
     */
    private LProperties props = null;

    public synchronized void reset() {
        logger.warn("Cache cleaned for configuration.properties");
        props = null;
    }

    /** Forces an empty configuration properties, for use when running tests */
    public synchronized void loadEmptyForTests() {
        logger.error("Loaded empty configuration.properties because we are running tests");
        // The cache is now non-null, so load returns copies of these empty properties without
        // touching the database until reset.
        props = new LProperties();
    }


    /**
     * Returning props.duplicate() keeps callers from changing the shared cache. When the database
     * load fails the cache stays null, so each later call tries the database again and meanwhile
     * gets empty properties.
     */
    public synchronized LProperties load(ServletContext con) throws TechException {

        if (props==null) {
            long start = System.currentTimeMillis();
            props = loadConfigurationPropertiesFromDb();
            long end = System.currentTimeMillis();
            long elapsed = end - start;
            logger.warn("Loaded configuration.properties in {} ms", elapsed);
        }

        // If we don't have properties, we cannot call props.duplicate()
        // and return an empty properties, to avoid a NPE
        if (props==null) {
            logger.warn("Returning empty configuration.properties");
            return new LProperties();
        } else {
            return props.duplicate();
        }
    }

    /** Loads the configuration.properties from the database */
    protected LProperties loadConfigurationPropertiesFromDb() throws TechException {
        // A TechException from the database is logged and turned into null instead of being
        // thrown, which load treats as not loaded.
        try {
            String jdbcUri = SysProps.getInstance().getTpfInfo().jdbcUri;
            return loadActiveFromDb(jdbcUri);
        } catch (TechException t) {
            logger.error("Loading empty LProperties because of DB issue", t);
            return null;
        }
    }

    public static URL localUrlForPresentClass() {
        // Asks the class loader for this class's own .class resource, giving a URL inside the jar
        // or classes directory the class was loaded from.
        URL url = PropsCache.class.getClassLoader().getResource(
                PropsCache.class.getName().replace('.', '/') + ".class");
        return url;
    }

    /** Loads the configuration.properties looking at our own path */
    public static LProperties loadFileByJarPath() throws TechException {
        URL url = localUrlForPresentClass();
        return loadFileByJarPath(url);
    }

    /** This method checks the URL to load the configuration.properties file
     * If this file is not present, empty properties are returned. */
    protected static LProperties loadFileByJarPath(URL u) throws TechException {

        // Each failure path returns empty properties instead of throwing: no URL, an unrecognised
        // path, or a missing file.
        if (u==null) {
            logger.error("Could not load file by class path: null - {}", u);
            return new LProperties();
        }

        String fileName = translateClasspath(u);

        if (fileName==null) {
            logger.error("Could not load file by class path: {}", u);
            return new LProperties();
        }

        if (!fileExists(fileName)) {
            logger.error("Could not load file by class path: no WEB-INF - {} - file not existing {}", u, fileName);
            return new LProperties();
        }

        LProperties p = new LProperties();
        p.load( new File(fileName));

        return p;

    }

    /** Transforms the path of the classpath to the configuration path,
     * adding WEB-INF if needed */
    protected static String translateClasspath(URL u) {

        String WEB_INF = File.separator + "WEB-INF";
        String BUILD_CLASSES = "/build/classes";
        String fileName = u.toString();

        // The jar: and file: prefixes are removed in that order, so a jar:file: URL loses both and
        // leaves a plain path.
        fileName = Str.ensureDoesntStartWith(fileName, "jar:");
        fileName = Str.ensureDoesntStartWith(fileName, "file:");

        String fn = null;

        // Example, with '/' as the separator: a class under /x/WEB-INF/classes/... gives
        // /x/WEB-INF/configuration.properties. A class under /x/build/classes/... gives
        // /x/src/main/webapp/WEB-INF/configuration.properties. WEB-INF is checked first, and a
        // path containing neither marker gives null.
        if (fileName.contains(WEB_INF)) {
            fn = Str.splitInTwo(fileName, WEB_INF).first + WEB_INF + "/configuration.properties";
        } else if (fileName.contains(BUILD_CLASSES)) {
            fn = Str.splitInTwo(fileName, BUILD_CLASSES).first + "/src/main/webapp/WEB-INF/configuration.properties";
        }

        return fn;
    }

    private static boolean fileExists(String s) {
        File f = new File(s);
        return f.exists();
    }

    /** Commits a new property, with value/comment, operated by user/optilock */
    public static void commitProperty(Connection c, String propName, String propValue, String propComment, LUser u) throws TechException {

        boolean askRemove = false;

        // A leading # means the property is retired rather than set. The name is then used without
        // the # and without surrounding spaces.
        if (propName.startsWith("#")) {
            // We are commenting the property out. This is a special case
            askRemove = true;
            propName = Str.ensureDoesntStartWith(propName, "#").trim();
        }

        // Reads the row currently in force (is_active above 0). Its prop_id, value and
        // sys_optilock token drive the choice below.
        String q = "   SELECT prop_id, prop_value, sys_optilock, is_active "+
                "   FROM arch_properties "+
                "  WHERE is_active > 0 "+
                "    AND prop_name = "+SQL.qq(propName)
                ;

        LTitledTable ltt = SQL.selectLtt(c, q);

        int propId = ltt.getI(0, "prop_id");
        String val = ltt.getS(0, "prop_value");
        String opt = ltt.getS(0, "sys_optilock");
        // is_active 2 marks a locked property, which this method refuses to change.
        boolean isLocked = (ltt.getI(0, "is_active") == 2);

        // A missing user is replaced by an empty LUser before it is passed to the SQL helpers.
        if (u==null) {
            u = new LUser();
        }

        // The #INS_COLS# and #INS_VALS# markers stay in the text handed to SQL.insertSql together
        // with the user.
        String insertQuery =
                "INSERT INTO arch_properties "+
                        " ( is_active, prop_name, prop_value, prop_comment, #INS_COLS# ) "+
                        " VALUES ( 1, "+SQL.qq(propName)+", "+SQL.qq(propValue)+", "+SQL.qq(propComment)+",  #INS_VALS#) ";

            // The retirement row keeps the name, with is_active 0, an empty value and the comment
            // --DEFAULT--, so the removal appears in the history.
            String insertQueryRemoved = "INSERT INTO arch_properties "+
                    " ( is_active, prop_name, prop_value, prop_comment, #INS_COLS# ) "+
                    " VALUES ( 0, "+SQL.qq(propName)+", "+SQL.qq("")+", "+SQL.qq("--DEFAULT--")+",  #INS_VALS#) ";

            // Targets exactly the row read above. The #OPTILOCK# condition goes to SQL.updateSql
            // along with the sys_optilock value read earlier, and an OptiLockException from this
            // call is caught below.
            String updateQuery =
                    "UPDATE arch_properties "+
                            "   SET is_active=0 "+
                            " WHERE prop_id = "+SQL.qq(propId)+
                            " AND #OPTILOCK# ";

        try {

            // The cases are as follows. An existing locked property throws. An existing property
            // with # is deactivated and gets a retirement row. An existing property with a
            // different value is deactivated and the new value is inserted. An existing property
            // with the same value is left alone. An absent property with # does nothing, and any
            // other absent property is inserted.
            if (propId > 0) {
                // This property exists

                if (isLocked)
                    throw new TechException("Property '"+propName+"' is locked on this system.");

                if (askRemove) {
                    // We are commenting the property out. This is a special case
                    SQL.updateSql(c, updateQuery, u, opt);
                    SQL.insertSql(c, insertQueryRemoved, u);
                } else {
                    // Only when the value differs
                    if (!val.equals(propValue)) {
                        // The old row is deactivated before the new one is inserted, so if the
                        // update throws, no second active row is added.
                        SQL.updateSql(c, updateQuery, u, opt);
                            SQL.insertSql(c, insertQuery, u);
                    }
                }
            } else {
                // No property exists yet
                if (!askRemove) {
                    SQL.insertSql(c, insertQuery, u);
                }
            }

        } catch (OptiLockException ole) {
            logger.error("Optilock exception", ole);
            throw new TechException("OptiLock failed for property '"+propName+"'");
        }
    }


    /** Given a string with the JDBC connection parameters, returns all
     * properties in the database that are active.
     */
    public static LProperties loadActiveFromDb(String jdbcUri) throws TechException {
        // Opens its own connection and always closes it in finally. Any Throwable, including a
        // TechException from the query, is wrapped into a new TechException.
        Connection c = null;
        try {
            c = SQL.openConnection("", jdbcUri);
            return loadActiveFromDb(c);
        } catch (Throwable t) {
            logger.error("Could not load LProps", t);
            throw new TechException(U.stringifyException(t));
        } finally {
            SQL.closeConnection(c);
        }
    }

    /** Returns all active properties, using a connection opened by the caller. */
    public static LProperties loadActiveFromDb(Connection c) throws TechException {

        // Both 1 (active) and 2 (locked) count as in force; rows with 0 are history.
        String where =
                "SELECT prop_name, prop_value "+
                        "   FROM arch_properties "+
                        "  WHERE is_active IN (1, 2)";
        LTitledTable ltt = SQL.selectLtt(c, where);

        LProperties p = new LProperties();
        for (int i=0; i<ltt.numRows(); i++) {
            p.putS(ltt.getS(i, "prop_name"), ltt.getS(i, "prop_value"));
        }

        logger.info("Props loaded from DB: {} items", p.keySet().size());
        return p;
    }


    /** Returns all the properties that are active and match the filter. The filter matches at the moment
     * name, value and comment. Sorting order can be specified */
    public static LTitledTable loadAllActiveProperties(Connection c, String filter, boolean sortByName) throws TechException {

        String f = " ";
        // Emptiness is judged on the trimmed filter. A non-empty filter becomes a %...% LIKE
        // pattern, quoted with SQL.quoteString, that is matched against the name, value or
        // comment.
        String ff = filter.trim();

        if (!ff.isEmpty()) {
            ff = " '%"+SQL.quoteString(filter)+"%' ";

            f = Str.str(" AND (prop_name like ",ff, " or prop_value like ", ff, " or prop_comment like ", ff, " ) ");
        }

        // Sorting by name is alphabetical. Otherwise the newest rows come first, with ties broken
        // by name.
        String sortingOrder = (sortByName) ? " ORDER BY prop_name ASC " : "ORDER BY sys_dt_creazione DESC, prop_name ASC";

        String q = Str.str(
                "SELECT prop_name, prop_value, prop_comment, prop_id\n"+
                "  FROM arch_properties\n"+
                " WHERE is_active IN (1, 2) ", f, sortingOrder);

        LTitledTable ltt = SQL.selectLtt(c, q);
        return ltt;
    }


    /**
     * Returns details about a property. It includes deactivated alternatives.
     */
    public static LTitledTable detailsForProperty(Connection c, String propName) throws TechException {
        // is_active DESC lists locked (2) rows, then active (1) rows, then deactivated (0) rows,
        // each group newest first. The LEFT JOIN keeps rows whose creator has no arch_users entry,
        // with a null login.
        String q = " SELECT P.prop_value, P.prop_comment, P.sys_user_creazione, "+
                "        P.sys_dt_creazione, U.login "+
                "   FROM arch_properties P "+
                "  LEFT JOIN arch_users U ON P.sys_user_creazione = U.user_id "+
                "  WHERE (is_active IN (1,2) AND prop_name = "+SQL.qq(propName)+") "+
                "     OR (is_active=0 and prop_name = "+SQL.qq(propName)+" ) "+
                "    ORDER BY is_active DESC, sys_dt_creazione DESC"
                ;

        LTitledTable t = SQL.selectLtt(c, q);
        return t;
    }

    /**
     * Null entries are dropped and each name is trimmed, so isHiddenProperty matches keys
     * regardless of surrounding spaces. The resulting set cannot be modified.
     */
    private static Set<String> buildHiddenKeys() {
        Set<String> base = new HashSet<>(Arrays.asList(
                "default.smtpassword",
                "platform.jsonapi.token",
                "platform.enswitch.http.password",
                "platform.mirtapbx.key",
                "wombat.password",
                "default.callcabinet.api_key",
                "audio.jsonlistener.searchtoken",
                "sso.microsoft.password",
                "sso.google.clientSecret",
                "default.wallboardphone.password",
                "synchronizer.default_password",
                "qm.jmx.token",
                "qm.license"
        ));
        base.addAll(JvmProps.qmHiddenProps());
        return Collections.unmodifiableSet(
                base.stream()
                        .filter(Objects::nonNull)
                        .map(String::trim)
                        .collect(Collectors.toSet())
        );
    }

    /**
     * Returns true if the supplied key is one of the hidden properties.
     */
    public static boolean isHiddenProperty(String key) {
        // A null key is never hidden. The key is trimmed first, so " qm.license " counts as
        // hidden.
        return key != null && HIDDEN_KEYS.contains(key.trim());
    }

}
