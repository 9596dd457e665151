package it.garlevan.tpf.transaction.servlets.svc;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.auth.HttpAuth;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;
import it.garlevan.tpf.transaction.servlets.statuses.HttpError;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for service processors: keeps servlet context, session objects (user, context,
 * decoder), the database connection, and the input and output of the service.
 * @param <I> type of the input
 */
public abstract class BaseTpfSvcProcessor<I> implements TpfSvcProcessor {

    private static final Logger logger = LoggerFactory.getLogger(BaseTpfSvcProcessor.class);

    private ServletContext servletContext = null;
    private Connection connection = null;
    private LUser user = null;
    private LContext lContext = null;
    private LDecoder decoder = null;
    private I input = null;
    private Object output = null;

    /** Computes the output of the service; it is then stored by {@link #process()}. */
    public abstract Object processRequest() throws TechException;

    @Override
    public void setHttpContext(ServletContext context) {
        servletContext = context;
    }

    /** Reads the user, the context and the decoder the session holds. */
    @Override
    public void setHttpSession(HttpSession session, boolean isNew) {
        // Missing attributes leave the fields null. Without a session this method is not called,
        // so user stays null and the default authenticate() fails.
        user = (LUser) session.getAttribute("TPF_USER");
        lContext = (LContext) session.getAttribute("TPF_CONTESTO");
        decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    }

    /** Opens the connection the service works on; it is closed by {@link #dispose()}. */
    @Override
    public void setDatabaseConnectionInfo(String jdbcDriver, String jdbcUri) throws TechException {
        // With no URI no connection is opened, and getConnection() returns null.
        if (!Str.isEmpty(jdbcUri)) {
            connection = SQL.openConnection(jdbcDriver, jdbcUri);
        }
    }

    /** By default the service needs a logged-on user in the session. */
    @Override
    public void authenticate(HttpServletRequest request) throws TpfException {
        doAssertKey("");
    }

    @Override
    public void process() throws TpfException {
        // Whatever processRequest returns, null included, replaces the previous output.
        setOutput(processRequest());
    }

    @Override
    public void dispose() {
        // Input, output and servlet context are kept. Only the connection and the session objects
        // are released.
        SQL.closeConnection(connection);
        connection = null;
        user = null;
        lContext = null;
        decoder = null;
    }

    /**
     * Logs on with the HTTP credentials of the request: 401 when there are none, 403 when they
     * cannot be read or are refused. A context and a decoder are built if the session has none.
     */
    public void doAuth(HttpServletRequest request) throws TpfException {
        HttpCredentials cred = HttpAuth.getCredentials(request);
        // No logon is attempted unless a readable header is present.
        if (cred.type == HttpCredentials.AuthType.NONE) {
            throw HttpError.buildException(HttpError.CODE.LOGIN_REQD);
        }
        if (cred.type == HttpCredentials.AuthType.FAILED) {
            throw HttpError.buildException(HttpError.CODE.LOGIN_ERROR);
        }
        // The base doLogOn always throws LogonException, so only subclasses that override it get
        // past this line.
        LUser lu = doLogOn(request, cred);
        // A null user and a user not logged on are refused the same way as bad credentials.
        if (lu == null || !lu.userLoggedOn()) {
            throw HttpError.buildException(HttpError.CODE.LOGIN_ERROR);
        }
        // The user is set only on this processor. The session attribute is not updated here.
        user = lu;
        // A context or decoder taken from the session is kept. Only the missing ones are built.
        if (lContext == null) {
            lContext = new LContext();
        }
        if (decoder == null) {
            decoder = doBuildDecoder();
        }
    }

    /**
     * Checks the current user is logged on (542 otherwise) and holds the key (412 otherwise);
     * an empty key only needs the logon.
     */
    public void doAssertKey(String key) throws TechException {
        // Checked before the key, so a missing user gives NO_SESSION and never MISSING_KEY.
        if (user == null || !user.userLoggedOn()) {
            logger.error("No logged-on user for a service needing key '{}'", key);
            throw HttpError.buildException(HttpError.CODE.NO_SESSION);
        }
        if (!user.hasKey(key)) {
            logger.error("User {} does not hold key {}", user.getLogin(), key);
            throw HttpError.buildException(HttpError.CODE.MISSING_KEY, "MISSING_KEY\n\n" + key);
        }
    }

    /** Checks the credentials; this base refuses them all, services that accept a logon override it. */
    public LUser doLogOn(HttpServletRequest request, HttpCredentials cred) throws LogonException, TechException {
        throw new LogonException("This service does not accept a logon: " + cred.login);
    }

    /** Builds the decoder used when the session has none. */
    public LDecoder doBuildDecoder() throws TechException {
        // Gets the servlet context, which is still null if setHttpContext was not called first.
        return new LDecoder(servletContext, "");
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public Connection getConnection() {
        return connection;
    }

    public LUser getUser() {
        return user;
    }

    public LContext getLContext() {
        return lContext;
    }

    public LDecoder getDecoder() {
        return decoder;
    }

    public I getInput() {
        return input;
    }

    public void setInput(I input) {
        this.input = input;
    }

    public Object getOutput() {
        return output;
    }

    public void setOutput(Object output) {
        this.output = output;
    }
}
