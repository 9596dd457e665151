/*
 * Guards the QA call-grading page. It accepts only the qm_qa_gradecall verb with a grading URL
 * that ExternalGraderURLHelper approves, and fails with a translated user error otherwise. If the
 * user then lacks the QA_TRACK key, it redirects to a login URL that returns to the same request.
 * It reuses createRequestedUrl from checkIfLogonNeededForTasks, but its doRun replaces that
 * class's task checks entirely, because super.doRun is never called.
 */
package it.garlevan.app.queuemetrics.validazione;

import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.ExternalGraderURLHelper;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Controlla che l'URL di grading sia valido e che l'utente
 * abbia la chiave QA_TRACK; altrimenti rimanda al login
 * riusando la URL costruita da checkIfLogonNeededForTasks.
 *
 */
public class checkIfLogonNeededForQAGrade extends checkIfLogonNeededForTasks {

    @Override
    public void doRun(HttpServletRequest r, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession s = r.getSession();
        LContext c = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");

        // The flag starts false, so any other verb (compared ignoring case) fails with the same
        // message as a bad grading URL.
        boolean gradingUrlValid = false;
        if (c.getS("TPF_VERBO").compareToIgnoreCase("qm_qa_gradecall") == 0) {
            gradingUrlValid = ExternalGraderURLHelper.checkGradingURL(c);
        }
        if (!gradingUrlValid) {
            throw new UserException(decoder.k("qagrader_wrongurl"));
        }

        // The user needs the QA_TRACK key
        boolean iAmHere = user.hasKey("QA_TRACK");

        // The return URL holds the verb plus every request parameter, and UrlSignature wraps it
        // into the login redirect.
        if (!iAmHere) {
            String myUrlAfterLogin = createRequestedUrl(c, r);
            String addr = UrlSignature.createRedirectingLoginUrl(myUrlAfterLogin);
            throw new RedirectingException(addr);
        }
    }

}
