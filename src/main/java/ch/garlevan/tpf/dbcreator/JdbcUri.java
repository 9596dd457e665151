package ch.garlevan.tpf.dbcreator;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A JDBC URI: built from its parts, or read from the web application's own configuration
 * files (WEB-INF/tpf.properties, then the JDBC_URL init-param of WEB-INF/web.xml).
 */
public class JdbcUri {

    private static final Logger logger = LoggerFactory.getLogger(JdbcUri.class);

    private static final Pattern URI = Pattern.compile("^jdbc:[a-z]+://([^/?]*)/?([^?]*)\\??(.*)$", Pattern.CASE_INSENSITIVE);

    /** The URI as built or as read; "" when none was found. */
    public final String sourceUri;
    private String address = "";
    private String db = "";
    private String user = "";
    private String password = "";
    /** For a URI built from its parts, the same URI without the user and the password. */
    private String uriWithoutLogin = "";

    /**
     * Takes apart a URI like jdbc:mariadb://host:port/db?user=u&password=p.
     */
    private JdbcUri(String uri) {
        sourceUri = uri == null ? "" : uri.trim();
        Matcher m = URI.matcher(sourceUri);
        if (m.matches()) {
            address = m.group(1);
            db = m.group(2);
            for (String kv : m.group(3).split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq);
                if (k.equalsIgnoreCase("user")) {
                    user = kv.substring(eq + 1);
                } else if (k.equalsIgnoreCase("password")) {
                    password = kv.substring(eq + 1);
                }
            }
        }
    }

    /**
     * A MariaDB URI for database db on address (host or host:port), logging in as user. The
     * driver reads no escapes in a URI, so a '&' in the user or the password would cut it there:
     * they are kept as given, and the connection passes them apart from the URI.
     */
    public static JdbcUri build(String address, String db, String user, String password) {
        JdbcUri u = new JdbcUri("jdbc:mariadb://" + address + "/" + db + "?user=" + user + "&password=" + password
                + "&sessionVariables=sql_mode=''");
        u.user = user;
        u.password = password;
        u.uriWithoutLogin = "jdbc:mariadb://" + address + "/" + db + "?sessionVariables=sql_mode=''";
        return u;
    }

    /**
     * Reads the JDBC_URL the web application is configured with. Errors are logged and give an
     * empty URI.
     */
    public static JdbcUri buildFromSystemFiles(ServletContext sc) {
        String uri = "";
        try {
            uri = fromProperties(sc.getRealPath("/WEB-INF/tpf.properties"));
            if (uri.isEmpty()) {
                uri = fromWebXml(sc.getRealPath("/WEB-INF/web.xml"));
            }
        } catch (Exception e) {
            logger.error("Cannot read the JDBC URI from the system files", e);
        }
        return new JdbcUri(uri);
    }

    private static String fromProperties(String path) throws Exception {
        if (path != null && new File(path).isFile()) {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (!line.trim().startsWith("#") && eq > 0 && line.substring(0, eq).trim().equals("JDBC_URL")) {
                    return line.substring(eq + 1).trim();
                }
            }
        }
        return "";
    }

    private static String fromWebXml(String path) throws Exception {
        if (path != null && new File(path).isFile()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            NodeList params = dbf.newDocumentBuilder().parse(new File(path)).getElementsByTagName("init-param");
            for (int i = 0; i < params.getLength(); i++) {
                Element p = (Element) params.item(i);
                if (text(p, "param-name").equals("JDBC_URL")) {
                    return text(p, "param-value");
                }
            }
        }
        return "";
    }

    private static String text(Element e, String tag) {
        NodeList nl = e.getElementsByTagName(tag);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
    }

    /**
     * The address, database, user and password as URL-encoded parameters of the database
     * creation page.
     */
    public String asParms() {
        return "CDB_address=" + enc(address) + "&CDB_qmDb=" + enc(db) + "&CDB_qmUser=" + enc(user)
                + "&CDB_qmPass=" + enc(password);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Opens a new connection on this URI.
     */
    public Connection getConnection() throws TechException {
        if (uriWithoutLogin.isEmpty()) {
            return SQL.openConnection("", sourceUri);
        }
        try {
            return DriverManager.getConnection(uriWithoutLogin, user, password);
        } catch (Exception e) {
            throw new TechException("When opening " + uriWithoutLogin + " got error: " + U.stringifyException(e));
        }
    }
}
