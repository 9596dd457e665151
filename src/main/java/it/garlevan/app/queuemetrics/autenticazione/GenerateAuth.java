package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Esegue il logon dell'utente */
public class GenerateAuth implements TpfProcessorInterface 
{    
    private static final Logger logger = LoggerFactory.getLogger(GenerateAuth.class);

    /** 
    * Log the user on with the username and password found in the context
    * and store the resulting user in the session.
    */
    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection c) throws UserException,OptiLockException,TechException
    {   
        // The context, decoder and user are expected in the session already; a missing context or
        // user throws on first use.
        HttpSession session = req.getSession();
        LContext cx = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder dex = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser luser = (LUser)session.getAttribute("TPF_USER");
        LProperties props = FA.props(ctx);

        // Already logged on and no credentials given: keep the current user
        int userid = luser.getNumericUserId();
        String username = cx.getS("username");
        String password = cx.getS("password");

        // A user already logged on who submits no credentials keeps the current session and needs
        // no external authentication.
        if (userid!=0 && username.length() == 0 && password.length() == 0)
        {
            cx.putS("AUTH_fromexternal_was_required","0");
            return;                
        }

        // The submitted credentials are stored in the context before logon, so they remain there
        // even if logon fails.
        cx.putS("AUTH_logon",username);
        cx.putS("AUTH_password",password);

        // A failed logon surfaces as TechException, and the session user is left unchanged.
        LUser logged = logonUser(c, props, username, password);
        session.setAttribute("TPF_USER",logged);

        // if user was logged on via OTP, no external authentication is required
        if (logged.isLoggedOnViaOTP())
        {
            cx.putS("AUTH_fromexternal_was_required","0");
        }
        else // if not, we record when it was required
        {
            // The timestamp records when external authentication became required; OTP logons store
            // "0" instead.
            cx.putS("AUTH_fromexternal_was_required", Long.toString(System.currentTimeMillis()));
        }
        cx.putS("SYS_SESSION_ABANDON", "1");
    }
    
    private LUser logonUser(Connection c, LProperties props, String username, String password) throws TechException
    {
        try {
            return FA.logOn(c, props, username, password);
        } catch (LogonException e) {
            logger.error("Error loggin in: ",e);
            throw new TechException(e.getMessage());
        }
    }
}
