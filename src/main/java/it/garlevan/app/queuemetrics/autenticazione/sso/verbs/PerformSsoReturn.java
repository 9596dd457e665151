package it.garlevan.app.queuemetrics.autenticazione.sso.verbs;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.autenticazione.sso.AuthBase;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoDriver;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.Tuple2;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOff;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the return from the SSO provider: checks the nonce, validates the
 * token and logs the matching user on. On any failure the session is logged
 * off and the request is redirected to the error page with a message.
 */
public class PerformSsoReturn implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(PerformSsoReturn.class);

    /**
     * Set as the LogOn "user not found" message, so that a LogonException containing it can be
     * told apart from other logon errors.
     */
    final String USER_NOT_FOUND = "**UNF**";
    /**
     * Returned by logSsoUserOn when no account matches and matched by the switch in doRun, so it
     * must differ from "" and from every localized error text.
     */
    final String USER_TO_BE_CREATED = "**USERR_TO_BR_KREATED**";
    
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {

        // Prepare references
        HttpSession sess = request.getSession();
        LContext obC = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder obD = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser obU = (LUser) sess.getAttribute("TPF_USER");
        LProperties props = FA.props(context);
        String driverName = obC.getS("SSO_driver");
        SsoDriver driver = SsoFactory.build(driverName, props, request);
        SsoDriver.SsoReturnVals returnVars = driver.getReturnVariables(request);

        // The nonce that PerformSsoStart stored in SSO_secret must match the secret the provider
        // sends back, ignoring case. This runs before anything else, so a mismatched return never
        // reaches token validation.
        if (!returnVars.knownSecret.equalsIgnoreCase(obC.getS("SSO_secret"))) {
            logoffAndRedirectWithMessage(obC, obD.k("logon_ErrIllegalSsoSecret"), props, obD, request);
            return;
        }

        // Prepare the logon
        SysLog slog = new SysLog();
        // No user is known yet, so the syslog starts from an empty LUser.
        slog.init(new LUser(), request, context);
        LogOn lo = FA.buildLogOnLocalized(conn, props, obD);

        // Error condition
        if (returnVars.inError()) {
            // An error reported by the provider is logged as a failed consent, and the session is
            // abandoned before any token is checked.
            slog.logSsoAuthConsentFailed(conn, returnVars.error, driverName);
            logoffAndRedirectWithMessage(obC, "Error: " + returnVars.error, props, obD, request);
            return;
        }

        SsoDriver.AuthResult loginResult;
        try {
            loginResult = driver.validateToken(returnVars.accessToken, slog);
            // Consent is logged only after validateToken has returned without throwing.
            slog.logSsoAuthConsent(conn, loginResult.qmEmail, driverName);

        } catch (AuthBase.ProfileFailedTechException e) {
            // something wrong with the profile
            slog.logSsoAuthProfileFailed(conn, "", driverName);
            logoffAndRedirectWithMessage(obC, e.getMessage(), props, obD, request);
            return;

        } catch (AuthBase.ConsentFailedTechException e) {
            // user consent failed
            slog.logSsoAuthConsentFailed(conn, "", driverName);
            logoffAndRedirectWithMessage(obC, e.getMessage(), props, obD, request);
            return;
        }

        // Try to log on, and then see what we get back
        Tuple2 t2 = logSsoUserOn(lo, loginResult, obD, slog, conn);
        
        // An empty message means the logon succeeded and the tuple carries the user.
        // USER_TO_BE_CREATED means there is no account. Any other text is shown as the error.
        switch ((String) t2.first) {
            case "":
                obU = (LUser) t2.last;
                sess.setAttribute("TPF_USER", obU);
                slog.logLogin(conn, obU, context, loginResult.qmEmail);
                // Marks the current session as authenticated through SSO.
                obC.putS("SSO_auth_current", "1");
                break;

            case USER_TO_BE_CREATED:
                // An account is created only when a placeholder class is configured. Either way
                // the logon is refused, because any new account is locked.
                if( !Props.ssoPlaceholderClass(props).isEmpty() ) {
                    createNewLockedUser(lo, conn, loginResult, Props.ssoPlaceholderClass(props));
                    slog.logSsoNewUserCreated(conn, loginResult.qmEmail, driverName, loginResult.remoteId);
                }
                logoffAndRedirectWithMessage(obC, obD.k("logon_ErrUserDisabled"), props, obD, request);
                break;

            default:
                logoffAndRedirectWithMessage(obC, (String) t2.first, props, obD, request);
                break;
        }

    }

    /**
     * Logs the SSO user on by e-mail, without a password.
     * @param lo
     * @param loginResult
     * @param obD
     * @param slog
     * @param conn
     * @return an empty message and the user on success, otherwise the error message
     * @throws TechException 
     */
    private Tuple2<String, LUser> logSsoUserOn(LogOn lo, SsoDriver.AuthResult loginResult, LDecoder obD, SysLog slog, Connection conn) throws TechException {
        LUser obU;
        try {
            // marker message, so that a missing user can be recognized
            lo.stErrUserNotFound = USER_NOT_FOUND;
            obU = lo.autenticaUser(loginResult.qmEmail, "-nopass-", false, true);
            
            // Only an enabled value of 1 lets the user in. Anything else is refused as disabled.
            if (U.cint(obU.getAbilitato()) != 1) {
                slog.logSsoUserLocked(conn, loginResult.qmEmail, loginResult.driverName);
                return t2msg(obD.k("logon_ErrUserDisabled"));
            }
            
            // finally, check if we need to enforce
            // a particular SSO token
            if (! loginResult.isEnabledFor(obU.getToken()) ) {
                // The account exists and is enabled, but its stored token does not allow this SSO
                // login.
                slog.logSsoUserNotEnabled(conn, loginResult.qmEmail, loginResult.driverName);
                return t2msg(obD.k("logon_ErrWrongSsoToken"));
            }
            
            // An empty message is the success signal checked by doRun.
            return new Tuple2("", obU);
        } catch (LogonException ex) {
            // error autenticating
            if (ex.toString().contains(USER_NOT_FOUND)) {
                return t2msg(USER_TO_BE_CREATED);
            } else {
                return t2msg(ex.toString());
            }
        }
    }

    /**
     * Creates a new user in LOCKED status, with a placeholder password.
     * 
     * @param lo
     * @param conn
     * @param loginData
     * @param placeholderClass 
     * @throws TechException 
     */
    private void createNewLockedUser(
            LogOn lo, 
            Connection conn, SsoDriver.AuthResult loginData, String placeholderClass) throws TechException {

        try {
            // The account is registered with an empty password, then the UPDATE below overwrites
            // the password with a lock marker and a random 10-character salt, and stores the
            // driver's token.
            lo.censisciUtenteRpcSeNecessario(
                    loginData.qmUser, loginData.fullName, 
                    loginData.qmEmail, placeholderClass, "");
            
            SQL.execSql(conn,
                    Str.str(
                    "UPDATE arch_users ",
                    "SET commento = ", SQL.qq("SSO"),
                    ", pversion= 2",
                    ", `password`= ", SQL.qq("-LOCKED-"),
                    ", psalt= ", SQL.qq(U.getRandomString(10)),
                    ", token=", SQL.qq(loginData.asDriversToken()),
                    " WHERE login = ", SQL.qq(loginData.qmUser)));
            logger.warn("User " + loginData.qmUser + " created locked for " + loginData.asDriversToken());
        } catch (LogonException e) {
            logger.error("Cannot create " + loginData, e);
            // A failed registration becomes a TechException, so doRun aborts instead of reporting
            // a disabled user.
            throw new TechException("Cannot create user:" + loginData.qmUser);
        }
    }
    
    /**
     * Pairs the message with a null user. Callers may read the user only when the message is
     * empty.
     */
    private Tuple2<String, LUser> t2msg(String ex) {
        return new Tuple2<String, LUser>(ex, null);
    }

    /**
     * This utility is used when we must not logon. The web will be redirected to
     * the error page with the logoff message
     * 
     * @param obC
     * @param pWizardError
     * @param props
     * @param obD
     * @param request 
     */
    private void logoffAndRedirectWithMessage(LContext obC, String pWizardError, LProperties props, LDecoder obD, HttpServletRequest request) {
        logger.warn("Redirecting to error page: '" + pWizardError + "'");
        logger.error("Abandoning current session");

        LogOff lo = new LogOff();
        // The session is logged off first. The context is then read again from the session, so the
        // message is written into the context the session holds after logoff.
        lo.logOff(request);

        LContext obC2 = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        obC2.putS("LOGOFF_message", FA.logonMessageInSecureMode(pWizardError, props, obD));

        // SYS_DESTINAZIONE is set on the context of the current request, which sends it to the
        // error page.
        obC.putS("SYS_DESTINAZIONE", "ERROR");
    }
}
