/*
 * Guards a request by checking the session's user: when that user is not logged on, it logs an
 * error and throws a RedirectingException aimed at qm_start.do under the current web app, so no
 * later step of the request runs.
 */
package it.garlevan.app.queuemetrics.validazione;

import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class assertUserIsLoggedOn implements TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(assertUserIsLoggedOn.class);

    @Override
    public void doRun(HttpServletRequest r, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession s = r.getSession();
        LUser user =(LUser) s.getAttribute("TPF_USER");
        if (!user.userLoggedOn()) {
            String webApp = Web.getWebApp(r);
            // The target keeps the web app prefix returned by Web.getWebApp, so a prefix of /qm
            // gives /qm/qm_start.do.
            String destPath = webApp + "/qm_start.do";
            logger.error("Current user is not logged on - they should not be here - redirecting to '{}'", destPath);
            // Throwing is what ends the request here; a logged-on user falls through with no
            // effect.
            throw new RedirectingException(destPath);
        }
    }
}
