package it.garlevan.app.queuemetrics.autenticazione.sso;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import sso.SsoProviderStandIn;

/**
 * Single sign-on start and return, against the sign-in provider stand-in of stubs/sso.
 */
class SsoTest {

    /**
     * Counts syslog rows of one action. The tests compare counts taken before and after a step, so
     * rows left by earlier runs do not matter.
     */
    static int syslog(int action) throws Exception {
        return Integer.parseInt(one("SELECT COUNT(*) FROM arch_syslog WHERE action = " + action));
    }

    /** What the browser does with a redirect: the query of the address it is sent to. */
    static Map<String, String> follow(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
        // Redirects are not followed, so the provider's own 302 is returned and its Location can
        // be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String loc = c.getHeaderField("Location");
        assertTrue(loc.startsWith("http://localhost/qm_sso_return.do?"), loc);
        Map<String, String> m = new HashMap<>();
        // Splits the query on '&' and each pair at its first '='. Only values are URL-decoded:
        // "code=a%2Bb&state=s" gives code "a+b" and state "s". A pair without '=' throws, because
        // substring gets an end index of -1.
        for (String kv : loc.substring(loc.indexOf('?') + 1).split("&")) {
            m.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * Returns the run still open, so the same session and context carry SSO_secret into the return
     * step.
     */
    static QmRun start(String driver) throws Exception {
        QmRun r = QmRun.anonymous();
        assertEquals("$WEBAPP/qm/sso_redirect.jsp", r.param("SSO_driver", driver).verb("qm_sso_start"));
        return r;
    }

    @Test
    void signInStartsAtTheProviderAndRefusesWhatDoesNotMatch() throws Exception {
        // Port 0 lets the system choose a free port, and the base address is built from the port
        // actually bound.
        HttpServer idp = SsoProviderStandIn.start(0);
        String base = "http://127.0.0.1:" + idp.getAddress().getPort();
        try (var p = props("sso.driver", "google", "sso.google.authUri", base + "/auth", "sso.google.tokenUri", base + "/token")) {
            QmRun r = QmRun.anonymous();
            r.verb("qm_start");
            // Once sso.driver is set, the logon page offers the start link for that driver.
            assertTrue(r.page("/autenticazione.jsp").contains("qm_sso_start.do?SSO_driver=google"));

            r = start("google");
            String to = r.ctx().getS("SSO_redirect_to");
            assertTrue(to.startsWith(base + "/auth?") && to.contains("redirect_uri="), to);
            Map<String, String> back = follow(to);
            // The state echoed by the provider must be the secret this session stored, which is
            // what makes a forged state detectable.
            assertEquals(r.ctx().getS("SSO_secret"), back.get("state"));

            // a return whose state is not the one handed out is refused, and the session logged off
            r.param("code", back.get("code")).param("state", "forged");
            assertEquals("$WEBAPP/qm/logoff_slow.jsp", r.verb("qm_sso_return"));
            assertFalse(r.user().userLoggedOn());
            assertTrue(r.page("/qm/logoff_slow.jsp").contains("logon_ErrIllegalSsoSecret"));

            // a code the provider did not issue is refused by its token exchange
            r = start("google");
            back = follow(r.ctx().getS("SSO_redirect_to"));
            // Counters are read before the return, so the assertions measure only this attempt:
            // one more failed consent and no new consent.
            int failed = syslog(SysLog.SSO_OAUTH_CONSENT_FAILED), consents = syslog(SysLog.SSO_OAUTH_CONSENT);
            // Prefixing "x" gives a code the provider never issued while the state stays valid, so
            // the refusal must come from the token exchange.
            r.param("code", "x" + back.get("code")).param("state", back.get("state"));
            assertEquals("$WEBAPP/qm/logoff_slow.jsp", r.verb("qm_sso_return"));
            assertFalse(r.user().userLoggedOn());
            assertEquals(failed + 1, syslog(SysLog.SSO_OAUTH_CONSENT_FAILED));
            assertEquals(consents, syslog(SysLog.SSO_OAUTH_CONSENT));

            // the provider reports that the user declined
            r = start("microsoft");
            r.param("state", r.ctx().getS("SSO_secret")).param("error", "access_denied").param("error_description", "User declined");
            assertEquals("$WEBAPP/qm/logoff_slow.jsp", r.verb("qm_sso_return"));
            assertTrue(r.page("/qm/logoff_slow.jsp").contains("User declined"));
        } finally {
            idp.stop(0);
        }
    }

    @Test
    void signInThroughTheProviderLogsTheMatchingUserOn() throws Exception {
        HttpServer idp = SsoProviderStandIn.start(0);
        String base = "http://127.0.0.1:" + idp.getAddress().getPort();
        user("sso21", "x", 2, "");
        sql("UPDATE arch_users SET email = '" + SsoProviderStandIn.EMAIL + "', token = 'google:*' WHERE login = 'sso21'");
        try (var p = props("sso.driver", "google", "sso.google.authUri", base + "/auth", "sso.google.tokenUri", base + "/token",
                "sso.google.profileUri", base + "/profile")) {
            QmRun r = start("google");
            Map<String, String> back = follow(r.ctx().getS("SSO_redirect_to"));
            r.param("code", back.get("code")).param("state", back.get("state")).verb("qm_sso_return");
            assertTrue(r.user().userLoggedOn());
            assertEquals("sso21", r.user().getLogin());
        } finally {
            idp.stop(0);
        }
    }
}
