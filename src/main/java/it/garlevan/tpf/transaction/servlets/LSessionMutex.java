package it.garlevan.tpf.transaction.servlets;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

/**
 * One lock object per HTTP session, kept in the session itself, so that the requests of a
 * session can be run one at a time.
 */
public class LSessionMutex implements Serializable {
    private static final String ATTR = "TPF_SESSION_MUTEX";

    /**
     * Callers synchronize on the returned object. It is created once per session.
     */
    public static Object forSession(HttpSession session) {
        Object m = session.getAttribute(ATTR);
        if (m == null) {
            // Created under a global lock, so two requests of a new session get the same object.
            synchronized (LSessionMutex.class) {
                // Read again under the lock, since another request may have stored one after the
                // first check.
                m = session.getAttribute(ATTR);
                if (m == null) {
                    m = new LSessionMutex();
                    session.setAttribute(ATTR, m);
                }
            }
        }
        return m;
    }
}
