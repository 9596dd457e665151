/*
 * Logs the current user off. It runs the framework's LogOff on the request and flags the session
 * for abandonment through the context entry SYS_SESSION_ABANDON. It then records the logoff in the
 * database syslog, the security log and the application log.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOff;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class effettuaLogOff implements TpfProcessorInterface
{
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
        throws UserException, OptiLockException, TechException
    {
        HttpSession session = request.getSession();

        // The context carries the abandonment flag set below; it must be in the session or the
        // putS call fails.
        LContext contesto= (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");

        // recupero l'utente
        LUser user= (LUser) session.getAttribute("TPF_USER");

        // inizializzo la syslog di sistema
        SysLog sl= new SysLog();
        sl.init(user, request, context);
        
        // --- log off dal servizio
        String login = user.getLogin();
        // The login was copied into a local before this call, and all later logging uses that copy
        // rather than the user object.
        LogOff obj= new LogOff();
        obj.logOff(request);

        // vado in abbandon
        contesto.putS("SYS_SESSION_ABANDON", "1");
        
        // scrivo il log su DB
        sl.logLogoff(conn);

        // registro i log
        it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn.SecurityLogger.logoff(request, login);
        // Writes the disconnect message to the application log with the login captured earlier.
        U.log(request, context, "Utente " + login + " sconnesso. ");
    } // end doRun
} // end class
