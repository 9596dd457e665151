/*
 * Authenticates the login and password posted in the session context, unless the session already
 * holds a logged-on user for the same login or an SSO login is in progress. doRun prepares the
 * session objects, reads the credentials and hands them to doLogon. doLogon authenticates through
 * a localized LogOn, stores the resulting user in the session as TPF_USER, and records success or
 * failure both in SysLog and through SecurityLogger. Any failure puts the SSO homepage markup in
 * the context before the exception propagates, so the login page can be redrawn with it.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoFactory;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esegue effettivamente l&#39;autenticazione.
 *****************************************************************************/
public class effettuaLogOn implements TpfProcessorInterface
{

    private static final Logger logger = LoggerFactory.getLogger(effettuaLogOn.class);

    /**
     * System id sent with the authentication call when the default.authSystemId property is not
     * set.
     */
    private static String DEFAULT_SYSTEM_ID = Str.str("QueueMetrics", " ", "26.10.3");

    /***************************************************************************
     * @throws UserException
     * @throws OptiLockException
     * @throws TechException
     **************************************************************************/

    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException
    {

        HttpSession session = request.getSession();
        // Must run before the session attributes are read below.
        start.initOggettiContesto(session, context, request.getHeader("Accept-Language")); // IMPORTANTE - fa scattare il set di tutti i parametri!!!!!!!

        LContext oCont = (LContext) session.getAttribute("TPF_CONTESTO");

        LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser oUser = (LUser) session.getAttribute("TPF_USER");

        // A missing decoder aborts the logon with a TechException.
        if(oDec == null) throw new TechException("Autenticazione: login senza oDec.");

        String logon = oCont.getS("AUTH_logon");
        String password = oCont.getS("AUTH_password");

        if (oUser.userLoggedOn()) {

            // Example: the session is logged on as user1, the form posts user2, and
            // SSO_auth_current is not in the context, so the condition holds and a fresh
            // authentication follows. With the same login, or with any login while
            // SSO_auth_current is defined, doRun returns at once without touching the session.
            if (!oUser.getLogin().equals(logon) && !oCont.defined("SSO_auth_current")) {
                // login successivo con un utente differente:
                // si procede con una nuova autenticazione
            } else {
                // ho gia` fatto logon... dico semplicemente che tutto va bene
                logger.warn("User {} already logged on", logon);
                return;
            }
        }

        try
        {
            doLogon(logon, password, conn, oDec, context, session, request);

        }
        catch (Exception ex){
            // The original exception is rethrown unchanged after the SSO markup is stored.
            oCont.putS("AUTH_sso_html", SsoFactory.getHomepageHtml(oDec, FA.props(context), request));
            throw ex;
        }
    }

    private void doLogon(String logon, String password, Connection conn, LDecoder oDec, ServletContext context, HttpSession session, HttpServletRequest request )
            throws UserException, TechException {

        LProperties oProperties = FA.props(context);

        LogOn oLog = FA.buildLogOnLocalized(conn, oProperties, oDec);

        LUser oUser = null;

        String sysId = oProperties.getS("default.authSystemId", DEFAULT_SYSTEM_ID);

        // LogonException means rejected credentials and is caught first. Any other failure becomes
        // a UserException, and connection failures whose message mentions 'could not be parsed'
        // are mapped to the localized logon_ErrXmlConnect text.
        try {
            oUser = oLog.autenticaUserRpc(logon, password, sysId, oProperties);
            session.setAttribute("TPF_USER", oUser);
        } catch (LogonException lx) {


            // Log dell'operazione
            SysLog oSL = new SysLog();
            // A blank LUser is used for the failure record because no authenticated user exists
            // yet.
            oSL.init( new LUser(), request, context);
            oSL.logLoginUnsuccessful(conn, logon, lx.toString());

            SecurityLogger.logonFailed(request, logon);

            // The user sees the message that logonMessageInSecureMode builds from the exception
            // text, not the raw exception.
            String msg = FA.logonMessageInSecureMode(lx.toString(), oProperties, oDec);
            throw new UserException(msg);

        } catch (Exception x) {

            // fare in modo che in caso di errore di collegamento non
            // si mostri il messaggio di "xml could not be parsed"
            if (x.toString().toLowerCase().indexOf("could not be parsed") > 0)
                throw new UserException(oDec.k("logon_ErrXmlConnect"));

            throw new UserException("Tech exception: " + x.toString());

        } // catch di autenticazione

        // Reached only after autenticaUserRpc has returned, so oUser is set.
        logger.warn("User '" + logon + "' belongs to class '" + oUser.getClasse() + "' and  owns keys " +
                "'" + oUser.getChiavi() + "'");

        // log dell'evento
        SysLog oSL = new SysLog();
        oSL.init( new LUser(), request, context);
        oSL.logLogin(conn, oUser, context, logon);
        SecurityLogger.logonOk(request, logon);

    }

    /**
     * Writes one log line per logon event, tagged with SECINFO. Failures are logged at error
     * level; success and logoff are logged at warn level.
     */
    static public class SecurityLogger
    {

        private static final Logger logger = LoggerFactory.getLogger(SecurityLogger.class);


        public static final String SECINFO = "SECURITYALERT ";

        private void log(String type, HttpServletRequest request, boolean error, String text)
        {
            String fwd = FA.getSafeParameter(request, "X-Forwarded-For");

            String ip = Web.getRealRemoteIp(request);

            // Example: a failed logon for u1 gives 'SECURITYALERT USER:u1 IP:<ip> FWDIP:<fwd> -
            // LOGINFAILED'.
            String finalLog = Str.str(SECINFO, type, " IP:", ip, " FWDIP:", fwd, " - ", text);


            if (error)
               logger.error(finalLog);
            else
                logger.warn(finalLog);

        }

        public static void logonOk(HttpServletRequest request, String logon)
        {
            SecurityLogger s = new SecurityLogger();
            s.log("USER:" + logon, request, false, "LOGINOK");
        }

        public static void logonFailed(HttpServletRequest request, String logon)
        {
            SecurityLogger s = new SecurityLogger();
            s.log("USER:" + logon, request, true, "LOGINFAILED");
        }

        public static void logoff(HttpServletRequest request, String logon) {
            SecurityLogger s = new SecurityLogger();
            s.log("USER:" + logon, request, false, "LOGOFF");
        }

    }

}
