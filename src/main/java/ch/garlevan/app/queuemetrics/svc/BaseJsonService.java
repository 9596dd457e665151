package ch.garlevan.app.queuemetrics.svc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * This is the base service for Ajax operations, handling security and
 * building up common structures. It also handles beans transformation
 * and static error handling.
 * 
 * All Views providing data should use this class as a prototype.
 * 
 */
public abstract class BaseJsonService implements TpfProcessorInterface {

    public LContext oC = null;
    public LUser oU = null;
    public LDecoder oDec = null;
    public HttpServletRequest request = null;
    public ServletContext context = null;
    public Connection conn = null;
    private LProperties props = null;
    /** Logging stuff */
    static final private Logger loggerBase = LoggerFactory.getLogger(BaseJsonService.class);
    /** Performance counting */
    private long startTime = 0;

    /** Main processor */
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection cn) throws UserException, OptiLockException, TechException {
        request = req;
        context = ctx;
        conn = cn;

        // Retrieve the session objects we need to use
        HttpSession sess = req.getSession();
        // The session must already hold these three objects; isSessionOk rejects the call if any
        // of them is missing.
        oC = (LContext) sess.getAttribute("TPF_CONTESTO");
        oDec = (LDecoder) sess.getAttribute("TPF_DECODER");
        oU = (LUser) sess.getAttribute("TPF_USER");

        // Set before the session check, so serviceDuration also covers rejected calls.
        startTime = System.currentTimeMillis();

        // If there were issues, we set this
        Object ret = null;
        boolean hadErrors = false;
        boolean isUnauthorized = false;
        try {
            // If everything is fine, we call then main processor
            if (isSessionOk()) {
                // perform runs only when the session passed every check; otherwise nothing is
                // computed and the result stays null.
                ret = perform();
            } else {
                hadErrors = true;
                isUnauthorized = true;
            }
        } catch (Throwable t) {
            // If we come here, a bad exception reaches us...
            loggerBase.error(U.stringifyException(t));
            // Subclasses may return a body to send along with the error; the base version returns
            // null, which prints as "{}".
            ret = errorHandler(t);
            hadErrors = true;
        } finally {
            // Release the references held for this request
            oU = null;
            oDec = null;
            request = null;
            context = null;
            conn = null;
        }

        // If the user wants a redirection we accomplish it
        if (ret instanceof Forward) {
            Forward f = (Forward) ret;
            oC.putS("SYS_DESTINAZIONE", f.getLabel());
        } else {
            // ...otherwise we just print the JSON
            String res = "{}";
            if (ret != null) {
                res = toJson(ret);
            }
            oC.putS("SYS_DIRECT_PRINT", res);
            oC.putI("SYS_DIRECT_PRINT_RCODE", responseCode(hadErrors, isUnauthorized));
            oC.putS("SYS_MIME_TYPE", "application/json;charset=UTF-8");
            oC.putS("SYS_ENCODING", "UTF-8");
        }
    }

    /** Get the status code for the given case */
    private int responseCode(boolean hadErrors, boolean isUnathorized) {
        // Unauthorized takes priority: a failed session check gives 542, any other error gives
        // 500, and success gives 200.
        if (hadErrors) {
            if (isUnathorized) {
                return 542;
            } else {
                return 500;
            }
        } else {
            return 200;
        }
    }

    /** Allows derived objects to handle more specific error cases */
    public Object errorHandler(Throwable t) {
        return null;
    }

    /** Checks that the session is valid, to make sure the request is correct. */
    private boolean isSessionOk() {

        int errUser = 0;
        int errUserId = 0;
        int errDecoder = 0;
        int errContext = 0;

        String remoteIp = getRemoteIP();
        String sessionId = getSessionIdClient();
        String error = "";
        String verbo = "";

        // Without a context there is no service name to log, so the user and decoder checks are
        // skipped altogether.
        if (oC == null) {
            errContext = 1;
            error += "User Session Context missing - ";
        } else {

            verbo = oC.getS("TPF_VERBO");

            // Check the session is fine
            if (oU == null) {
                errUser = 1;
                error += "User ID is missing - ";
            } else if (oU.getNumericUserId() == 0) {
                errUserId = 1;
                error += "UserID is zero - ";
            }

            // Check decoder is fine
            if (oDec == null) {
                errDecoder = 1;
                error += "User session decoder missing - ";
            }
        }


        // All problems found are collected into a single log line before the call is rejected.
        if (errUser != 0 || errUserId != 0 || errDecoder != 0 || errContext != 0) {
            loggerBase.error(Str.str("Exception: User [ip:", remoteIp, ",sess:", sessionId, "] ", "requested service '", verbo, "' but: ", error));
            return false;
        } else {
            return true;
        }
    }

    /** Gets the session ID */
    private String getSessionIdClient() {
        // Used only for logging, so any failure is reduced to "?" instead of aborting the check.
        try {
            return request.getRequestedSessionId();
        } catch (Throwable t) {
            return "?";
        }
    }

    /** Gets the remote IP address */
    private String getRemoteIP() {
        try {
            return Web.getRealRemoteIp(request);
        } catch (Throwable t) {
            return "?";
        }
    }

    /** Converts the input into JSON */
    public static String toJson(Object b) throws TechException {
        // Null gives an empty string here, whereas doRun never passes null and prints "{}" itself.
        if (b == null) {
            return "";
        }
        try {
            ObjectMapper o = new ObjectMapper();
            // The output is pretty-printed, so responses span several lines.
            return o.writer().withDefaultPrettyPrinter().writeValueAsString(b);
        } catch (JsonProcessingException e) {
            throw new TechException(U.stringifyException(e));
        }
    }

    /** Gets the global properties used for this servlet context */
    public LProperties getProps() throws TechException {
        if (props == null) {
            // Loaded once per service instance and reused by later calls, including getPbxConsole.
            props = FA.props(context);
        }
        return props;
    }

    // --------------------------------------------------------------------------------------
    // Utility methods to access request parameters
    // --------------------------------------------------------------------------------------
    /** Get the string content of a parameter */
    public String getS(String key) {
        return FA.getSafeParameter(request, key);
    }

    /** Get the integer content of a parameter */
    public int getI(String key) {
        // The conversion is done by U.cint on the raw string parameter.
        return U.cint(getS(key));
    }
    
    /** Get the boolean content of a parameter */
    public boolean getB(String key) {
        String s = getS(key);
        
        // Only the exact string "1" counts as true; "true", "yes" or "0" all give false.
        if ( s.equals("1")) {
            return true;
        } else {
            return false;
        }

    }

    /** Expects an array under the key, converts to list */
    public List<?> getJson(String key, TypeReference<List<?>> ref) {
        String content = getS(key);
        List<?> ret = Collections.emptyList();
        // An empty parameter skips parsing; a parse failure is logged and also yields the empty
        // list.
        if (content.length() > 0) {
            try {
                ObjectMapper o = new ObjectMapper();
                ret = o.readValue(content, ref);
            } catch (Throwable t) {
                getLogger().error("Error decoding JSON fragment: \"" + content + "\"");
                getLogger().error(U.stringifyException(t));
            }
        }
        return ret;
    }

    /** Expects an object under the key */
    public Object getJsonObject(String key, Class c) {
        String content = getS(key);
        Object ret = null;
        // Unlike getJson, there is no empty check: failed or empty input is logged and null is
        // returned.
        try {
            ObjectMapper o = new ObjectMapper();
            ret = o.readValue(content, c);
        } catch (Throwable t) {
            getLogger().error("Error decoding JSON fragment: \"" + content + "\"");
            getLogger().error(U.stringifyException(t));
        }
        return ret;
    }

    /** Get the duration of this service for performance tuning... */
    public int serviceDuration() {
        // Elapsed milliseconds since doRun started, cast to int.
        return (int) (System.currentTimeMillis() - startTime);
    }

    // Abstract methods
    /** Actual processor */
    public abstract Object perform() throws TechException;

    /** The logger to use: each class should set up this for effective error detection */
    public abstract Logger getLogger();

    /** Redirection proxy object */
    public static class Forward {

        private String forwardLabel = "";

        /**
         * Private constructor: instances can only be created through toLabel.
         */
        private Forward() {
        }

        public static Forward toLabel(String ret) {
            Forward f = new Forward();
            f.forwardLabel = ret;
            return f;
        }

        public String getLabel() {
            return forwardLabel;
        }
    }
}
