/*
 * Answers an HTTP lookup for a phone number. It checks a "login:password" token from the user
 * parameter, then looks up unexpired known-number rows matching the normalized number. When
 * exactly one row matches, its hit counter is increased. The result is handed back through the
 * session context for direct printing rather than written to the response. The mode parameter
 * picks the output: the action, affinity or name alone, a JSON payload, or the hash-encoded map,
 * which is the default. Any exception becomes a 500 response carrying the exception text.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.lookup;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.AsteriskHashEncoder;
import it.garlevan.app.queuemetrics.xmlrpc.QuickUserLogin;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberLookupSvc implements TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(NumberLookupSvc.class);
    /**
     * The lazy first group stops at the first colon, so "bob:pa:ss" gives login "bob" and password
     * "pa:ss"; both parts must be non-empty or the match fails.
     */
    private static final Pattern patLoginPass = Pattern.compile("^(.+?):(.+?)$");

    /**
     * Nothing is written to the response here; the outcome travels through the context keys set at
     * the end, so all work sits inside the try and the catch only adjusts status and text, letting
     * those keys be set on every path.
     */
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
    throws UserException, OptiLockException, TechException {
        HttpSession ses = request.getSession();
        LContext oc = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser us = (LUser) ses.getAttribute("TPF_USER");
        LProperties props = FA.props(context);
        // Starting at "?" with status 500 means an unrecognized mode still answers 500, with its
        // error text replacing the "?".
        String msg = "?";
        int rcode = 500;
        String mime = "text/plain";

        String user = Web.get(request, "user", "");
        String number = Web.get(request, "number", "");
        // Without a mode parameter the hash encoding is returned.
        String mode = Web.get(request, "mode", "hash");

        try {
            // - 1 - authenticate
            assertUserOkay(conn, props, user);

            // - 2 - response
            LTitledTable res = fetchData(conn, number);
            JsonPayload jp = new JsonPayload();

            // Only a single match counts as a hit; zero or several rows both answer UNKNOWN with
            // empty affinity and name, and the several-rows case is also logged with the rows
            // found.
            if (res.numRows() == 1) {
                String action = res.getS(0, "action");
                String affinity = res.getS(0, "affinity");
                String name = res.getS(0, "name");

                // valueOf throws when the upper-cased stored text names no NumAction constant;
                // that lands in the catch as a 500, and the hit below is then not counted.
                jp.action = NumAction.valueOf(action.toUpperCase());
                jp.name = name;
                jp.affinity = affinity;

                incrementHits(conn, res.getI(0, "number_id"));
            } else {
                jp.action = NumAction.UNKNOWN;
                if (res.numRows() > 1) {
                    logger.error("Found more than one row for number: " + number + " Result: " + res.dump(""));
                }
            }

            // Matching ignores case, so "JSON" and "json" both select the JSON output.
            if (mode.equalsIgnoreCase("action")) {
                rcode = 200;
                msg = jp.action.toString();
            } else if (mode.equalsIgnoreCase("affinity")) {
                rcode = 200;
                msg = jp.affinity;
            } else if (mode.equalsIgnoreCase("name")) {
                rcode = 200;
                msg = jp.name;
            } else if (mode.equalsIgnoreCase("json")) {
                rcode = 200;
                msg = BaseJsonService.toJson(jp);
                mime = "application/json";
            } else if (mode.equalsIgnoreCase("hash")) {
                rcode = 200;
                msg = jp.asteriskEncode();
            } else {
                // rcode is left at 500 for an unknown mode.
                msg = "Unknown mode: " + mode;
                logger.error(msg);
            }
        } catch (Exception e) {
            rcode = 500;
            msg = "Exception: " + e.toString();
            logger.error("Exception in API call", e);
        }

        // Do not store
        oc.putS("SYS_SESSION_ABANDON", "1");
        // Interfaccia
        oc.putS("SYS_DIRECT_PRINT", msg);
        oc.putI("SYS_DIRECT_PRINT_RCODE", rcode);
        oc.putS("SYS_MIME_TYPE", mime);
        oc.putS("SYS_ENCODING", "UTF-8");
    }

    /**
     * The number is normalized before quoting, so differently formatted inputs meet the same
     * normalized_number; a zero expires_on never expires, any other value only matches while it is
     * still in the future.
     */
    private LTitledTable fetchData(Connection conn, String number) throws TechException {
        String sql = "" +
                "SELECT `number_id`, `action`, `affinity`, `name`\n" +
                "  FROM `known_numbers`\n" +
                " WHERE `normalized_number` = " + SQL.qq(NumberNormalizer.normalize(number)) +
                "   AND (expires_on = '0000-00-00 00:00:00' \n    OR expires_on > NOW() )";

        return SQL.selectLtt(conn, sql);
    }

    /**
     * Adds one to n_hits and stamps last_hit with the current time as yyyy-MM-dd HH:mm:ss; the id
     * is an int, so it is appended as a plain numeric literal.
     */
    private void incrementHits(Connection conn, int hit) throws TechException {
        String sql = "" +
                "UPDATE `known_numbers` " +
                "   SET n_hits = n_hits+1, " +
                "last_hit="+ SQL.qq(U.gtDataOdierna("yyyy-MM-dd HH:mm:ss")) +
                " WHERE `number_id` = " + hit;

        SQL.execSql(conn, sql);
    }

    /**
     * An empty token fails at once, a token without a colon fails as a wrong format, and otherwise
     * the split login and password go to QuickUserLogin with the array holding "PBXAPI"; any
     * thrown exception reaches doRun's catch and yields a 500.
     */
    private void assertUserOkay(Connection conn, LProperties props, String s) throws TechException {
        if (s.isEmpty())
            throw new TechException("An auth token is required.");

        Matcher m = patLoginPass.matcher(s);
        if (m.matches()) {
            String login = m.group(1);
            String pass = m.group(2);

            QuickUserLogin qul = new QuickUserLogin();
            qul.assertLogin(conn, props, login, pass, new String[] { "PBXAPI" });
        } else {
            logger.error("Unknown token format");
            throw new TechException("Wrong token format");
        }
    }

    /**
     * A stored action, upper-cased, must equal one of these names to parse; UNKNOWN is also what
     * any lookup without exactly one match reports.
     */
    public enum NumAction {
        ERROR,
        UNKNOWN,
        NONE,
        VIP,
        BLACKLIST
    }

    /**
     * The constructor defaults let an unmatched lookup produce UNKNOWN with empty strings in every
     * output mode.
     */
    public static class JsonPayload {
        public NumAction action;
        public String affinity;
        public String name;

        public JsonPayload() {
            action = NumAction.UNKNOWN;
            affinity = "";
            name = "";
        }

        /**
         * The TreeMap sorts its keys, so the encoder always receives action, affinity, name in
         * that order whatever the insertion order.
         */
        public String asteriskEncode() {
            Map<String, String> m = new TreeMap<>();
            m.put("action", action.toString());
            m.put("affinity", affinity);
            m.put("name", name);

            AsteriskHashEncoder ahe = new AsteriskHashEncoder();
            return ahe.encode(m);
        }
    }
}
