package it.garlevan.tpf.transaction.user;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Logs the current user off: the session gets an anonymous user and an empty context.
 */
public class LogOff {

    public void logOff(HttpServletRequest request) {
        // getSession() creates a session when there is none, so logging off never fails for lack
        // of one.
        HttpSession session = request.getSession();
        // The decoder attribute is left in place. Only the user and the context are replaced.
        session.setAttribute("TPF_USER", new LUser());
        session.setAttribute("TPF_CONTESTO", new LContext());
    }
}
