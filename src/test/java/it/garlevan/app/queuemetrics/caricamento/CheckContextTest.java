/*
 * Checks qm_keepalive, which forwards to check_context.jsp with CHKCONTEXT_Result "1" while the
 * session holds its user and "0" once TPF_USER is gone. It also checks the error page, which shows
 * an exception forwarded by the container or the error of a verb that failed.
 */
package it.garlevan.app.queuemetrics.caricamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import org.junit.jupiter.api.Test;

/**
 * Keep-alive with its context check, and the error pages.
 */
class CheckContextTest {

    @Test
    void keepAliveChecksTheSessionAndErrorPageShowsTheLastError() throws Exception {
        QmRun r = QmRun.admin();
        assertEquals("$WEBAPP/qm/check_context.jsp", r.verb("qm_keepalive"));
        assertEquals("1", r.ctx().getS("CHKCONTEXT_Result"));
        assertTrue(r.page("/qm/check_context.jsp").contains("All Is Ok"));

        // a session that lost its user is reported
        r.session().removeAttribute("TPF_USER");
        r.verb("qm_keepalive");
        assertEquals("0", r.ctx().getS("CHKCONTEXT_Result"));

        QmRun e = QmRun.admin();
        assertEquals("$WEBAPP/sys_errore.jsp", e.verb("qm_error_page"));
        // a failing page is forwarded here with its exception
        e.request().setAttribute("javax.servlet.error.exception", new IllegalStateException("Disk on fire 42"));
        String html = e.page("/sys_errore_jsp.jsp");
        assertTrue(html.contains("IllegalStateException") && html.contains("Disk on fire 42"), html);
    }

    @Test
    void errorPageShowsTheErrorOfAFailedVerb() throws Exception {
        QmRun r = QmRun.anonymous();
        assertEquals("$WEBAPP/sys_errore.jsp", r.param("SSO_driver", "nosuch").verb("qm_sso_start"));
        String html = r.page("/sys_errore_jsp.jsp");
        // The driver name appears with its quotes HTML-escaped as &#39;.
        assertTrue(html.contains("Unknown SSO driver: &#39;nosuch&#39;"), html);
    }
}
