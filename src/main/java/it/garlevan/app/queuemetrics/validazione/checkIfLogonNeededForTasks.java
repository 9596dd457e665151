/*
 * Guards access to one task. The user must hold the TASKS key and must also be tied to the task
 * loaded for TASK_tskid: either as its sender or recipient, or because the task is addressed to no
 * user or to the user's class. Otherwise it throws a RedirectingException to a login URL. That URL
 * comes from createRequestedUrl, which rebuilds the current verb and parameters so the same
 * request can be repeated after login.
 */
package it.garlevan.app.queuemetrics.validazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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

public class checkIfLogonNeededForTasks implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest r, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {

        HttpSession s = r.getSession();
        LContext c = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");

        boolean hasKey = user.hasKey("TASKS");
        boolean iCanAccess = false;

        // A zero id is rejected with a TechException before TaskFactory is ever called.
        int tskid = c.getI("TASK_tskid");
        if (tskid == 0) {
            throw new TechException("Specified task ID not valid");
        }
        int uIntId = user.getNumericUserId();
        int cUserClass = U.cint(user.getIdClasse());

        BasicTask bt = TaskFactory.loadTask(con, decoder, user, tskid);
        // Example: a task with userTo 0 is open to anyone holding TASKS. A task with userTo 7 and
        // classTo 3 is open to user 7, to its sender, or to any user of class 3.
        if ((bt.getUserTo() == uIntId) || (bt.getUserFrom() == uIntId)) {
            iCanAccess = true;
        } else if ((bt.getUserTo() == 0) || (bt.getClassTo() == cUserClass)) {
            iCanAccess = true;
        }

        U.log(r, ctx, "HasKey: " + hasKey + " ICanAccess:" + iCanAccess);

        if (!hasKey || !iCanAccess) {
            String myUrlAfterLogin = createRequestedUrl(c, r);
            String addr = UrlSignature.createRedirectingLoginUrl(myUrlAfterLogin);
            throw new RedirectingException(addr);
        }
    }

    /**
     * Builds a relative URL from the verb followed by .do? and then "&name=value" for each request
     * parameter. Each name and value is passed through FA.noXss and then URL-encoded, so verb qm_x
     * with parameter a=1 yields qm_x.do?&a=1.
     */
    protected String createRequestedUrl(LContext c, HttpServletRequest r) {
        StringBuilder sb = new StringBuilder();
        sb.append(c.getS("TPF_VERBO")).append(".do?");

        for (String n : r.getParameterMap().keySet()) {
            String v = FA.getSafeParameter(r, n);
            String n1 = Str.urlencode(FA.noXss(n));
            String v1 = Str.urlencode(FA.noXss(v));
            sb.append("&").append(n1).append("=").append(v1);
        }

        return sb.toString();
    }

}
