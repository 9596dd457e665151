/*
 * Exercises logon and session flows through QmRun request runs: form logon, signed return URLs,
 * external JSON and LDAP sources, log off and restart, the user page and password change, key
 * checks on verbs and services, reset tokens, and the licence agreement and key pages. Each test
 * makes its own users through newUser so runs do not share logins, and audit rows are counted in
 * arch_syslog through syslog. External sources run locally: a JDK HttpServer and an in-memory
 * directory, both on a loopback port chosen by the system, with props setting configuration keys
 * for the length of a try block. Outcomes are read from the verb's destination, the error text and
 * the session's user.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Log on (form, signed URL, JSON and LDAP sources), log off and restart,
 * user page and password change, password reset by token, licence page and agreement.
 */
class AutenticazioneTest {

    /**
     * The counter keeps logins distinct when two calls get the same nanoTime digits.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A new user of the given class, with its own keys; returns its login. */
    static String newUser(String password, int classId, String keys) throws Exception {
        // The login is "au", the last nine digits of nanoTime, an underscore and the counter, such
        // as au123456789_3.
        return user("au" + System.nanoTime() % 1000000000L + "_" + SEQ.incrementAndGet(), password, classId, keys);
    }

    static int syslog(int action, String text1) throws Exception {
        // Counts audit rows of one action whose text1 is the given login; qq quotes the text for
        // SQL.
        return Integer.parseInt(one("SELECT COUNT(*) FROM arch_syslog WHERE action = " + action + " AND text1 = " + SQL.qq(text1)));
    }

    @Test
    void formLogonOpensTheSessionWithClassAndKeys() throws Exception {
        // Class 2 with the REALTIME key, which on logon reads as the AGENTS class.
        String agent = newUser("pw1", 2, "REALTIME");
        QmRun r = QmRun.anonymous();
        // Agreeing to the licence first makes qm_start lead to the logon page rather than the
        // agreement page.
        r.param("TPF_XPAR1", "YES").verb("qm_licence_agree");
        assertEquals("$WEBAPP/autenticazione.jsp", r.verb("qm_start"));
        assertTrue(r.page("/autenticazione.jsp").contains("AUTH_password"));

        // A wrong password leaves the user off, with no keys, and writes one LOGON_UNS row.
        r.autentica(agent, "nope");
        assertTrue(r.error().contains("logon_ErrWrongPassword"), r.error());
        assertFalse(r.user().userLoggedOn());
        assertEquals("", r.user().getSetOfActiveKeys()); // a user not signed on holds no keys
        assertEquals(1, syslog(SysLog.LOGON_UNS, agent));

        // an agent goes straight to the agent page
        assertEquals("$WEBAPP/qm_qap_load.do", r.autentica(agent, "pw1"));
        assertEquals("", r.error());
        assertEquals(agent, r.user().getLogin());
        // The class adds AGENT to the user's own REALTIME, and USRADMIN is not held.
        assertEquals("AGENTS", r.user().getNomeClasse());
        assertTrue(r.user().hasKey("AGENT") && r.user().hasKey("REALTIME") && !r.user().hasKey("USRADMIN"));
        assertEquals(1, syslog(SysLog.LOGON, agent));
        // Logon puts the default start date into the context.
        assertTrue(r.ctx().defined("CODA_dtInizioDefault"));
        // a printed user shows neither password nor token; a masterkey user whose keys were never
        // set holds every key, with no value
        LUser master = new LUser();
        master.setPassword("pw-secret");
        master.setToken("tk-secret");
        assertFalse(master.toString().contains("-secret"), master.toString());
        // With masterkey set and no keys stored, getKeyValue falls back to the given default.
        master.setMasterkey("1");
        assertEquals("none", master.getKeyValue("REALTIME", "none"));
    }

    @Test
    void disabledOrUnknownUsersAndEmptyFieldsAreRefused() throws Exception {
        String off = newUser("pw1", 1, "");
        // abilitato = 0 disables the user while leaving the password valid.
        sql("UPDATE arch_users SET abilitato = 0 WHERE login = " + SQL.qq(off));
        QmRun r = QmRun.anonymous();
        r.autentica(off, "pw1");
        assertTrue(r.error().contains("logon_ErrUserDisabled"), r.error());
        // The nobody- prefix makes a login that does not exist.
        r.autentica("nobody-" + off, "pw1");
        assertTrue(r.error().contains("logon_ErrUserNotFound"), r.error());
        // An empty password is posted directly and refused before logon, with the user still off.
        r.param("AUTH_logon", off).param("AUTH_password", "").verb("qm_autentica");
        assertTrue(r.error().contains("mandatory to enter a password"), r.error());
        assertFalse(r.user().userLoggedOn());
    }

    @Test
    void signedUrlIsFollowedAfterLogon() throws Exception {
        String grader = newUser("pw1", 1, "QA_TRACK");
        QmRun r = QmRun.anonymous();
        // a grading link opened without a session sends to a signed logon
        String call = "1700000000.1", form = "5", start = "2024-01-01 10:00:00", queue = "q1";
        // QAE_ID is the four values' hashCode numbers joined as text, the check value the grading
        // verb is given here.
        String dest = r.param("QAE_astclid", call).param("QAE_formId", form).param("QAE_CallStartDate", start)
                .param("QAE_queue", queue).param("QAE_ID", "" + call.hashCode() + form.hashCode() + start.hashCode() + queue.hashCode())
                .verb("qm_qa_gradecall");
        // Without a session the verb sends to qm_start.do with the target in AUTH_url and its
        // signature in AUTH_url_sig.
        assertTrue(dest.startsWith("qm_start.do?AUTH_url="), dest);
        String url = "", sig = "";
        // Each parameter is split at its first = and its value URL-decoded, so the URL keeps its
        // own query intact.
        for (String kv : dest.substring(dest.indexOf('?') + 1).split("&")) {
            String v = URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (kv.startsWith("AUTH_url=")) url = v;
            if (kv.startsWith("AUTH_url_sig=")) sig = v;
        }
        assertTrue(url.startsWith("qm_qa_gradecall.do?") && url.contains("QAE_formId=5"), url);
        // Starting with the signed URL, the logon page carries the signature forward.
        r.param("AUTH_url", url).param("AUTH_url_sig", sig).verb("qm_start");
        assertTrue(r.page("/autenticazione.jsp").contains(sig));

        // A signature changed by a leading 0 still lets the user log on, but the URL is ignored
        // and the homepage follows.
        r.param("AUTH_url", url).param("AUTH_url_sig", "0" + sig);
        assertEquals("$WEBAPP/qm_homepage_load.do", r.autentica(grader, "pw1"));
        // A blank LUser replaces the session's user, so the next call runs a fresh logon.
        r.session().setAttribute("TPF_USER", new LUser());
        r.param("AUTH_url", url).param("AUTH_url_sig", sig);
        // With the intact signature the logon ends at the URL itself.
        assertEquals(url, r.autentica(grader, "pw1"));
    }

    @Test
    void jsonSourceAcceptsRefusesOrDelegates() throws Exception {
        String local = newUser("pw1", 1, "");
        String created = "js" + local;
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.createContext("/auth", x -> {
            // The decoded query picks the answer: remote-ok gives A, remote-ko gives F, anything
            // else gives D, which the tests below see as accepted, refused and left to the local
            // password.
            String q = URLDecoder.decode(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String resp = q.contains("remote-ok") ? "A" : q.contains("remote-ko") ? "F" : "D";
            byte[] b = ("{\"response\":\"" + resp + "\",\"realname\":\"From Json\",\"classname\":\"AGENTS\",\"keys\":\"REALTIME\"}").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        srv.start();
        // props sets these keys for the try block and p can change more of them inside it.
        try (var p = props("auth.externalSource", "json", "auth.jsonServerUrl", "http://127.0.0.1:" + srv.getAddress().getPort() + "/auth")) {
            QmRun r = QmRun.anonymous();
            // A login unknown locally is accepted from the reply, taking its realname, class and
            // keys, so it reaches the agent page.
            assertEquals("$WEBAPP/qm_qap_load.do", r.autentica(created, "remote-ok"), r.error());
            assertEquals("From Json", r.user().getRealName());
            assertTrue(r.user().hasKey("REALTIME") && r.user().hasKey("AGENT"));
            r.session().setAttribute("TPF_USER", new LUser());
            // A refusal from the source bars even a local user; an answer of D falls back to the
            // local password, which fails with wrong and succeeds with pw1.
            r.autentica(local, "remote-ko");
            assertTrue(r.error().contains("logon_ErrXmlForbid"), r.error());
            r.autentica(local, "wrong");
            assertTrue(r.error().contains("logon_ErrWrongPassword"), r.error());
            assertEquals("$WEBAPP/qm_homepage_load.do", r.autentica(local, "pw1"));
        } finally {
            srv.stop(0);
        }
    }

    @Test
    void ldapSourceBindsTheUserAndMapsItsLogin() throws Exception {
        String login = newUser("local-pw", 1, "");
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=qm,dc=test");
        // The listener takes a free loopback port.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
        ldap.add("dn: dc=qm,dc=test", "objectClass: domain", "dc: qm");
        // The entry's description holds the local login, which the ldapLoginAttr setting below
        // maps to.
        ldap.add("dn: uid=l" + login + ",dc=qm,dc=test", "objectClass: inetOrgPerson", "uid: l" + login, "cn: x", "sn: x",
                "description: " + login, "userPassword: ldap-pw");
        ldap.startListening();
        try (var p = props("auth.externalSource", "ldap", "auth.ldapServerUrl", "ldap://127.0.0.1:" + ldap.getListenPort(),
                "auth.ldapBase", "dc=qm,dc=test", "auth.ldapQuery", "(uid=${login})", "auth.ldapLoginAttr", "description")) {
            QmRun r = QmRun.anonymous();
            // without a bind pattern the source is refused as set up wrongly
            r.autentica("l" + login, "ldap-pw");
            // Without auth.ldapBind the error names that key.
            assertTrue(r.error().contains("auth.ldapBind"), r.error());

            p.set("auth.ldapBind", "uid=${login},dc=qm,dc=test");
            // The local password fails to bind against the directory, so logon is refused as by
            // the source.
            r.autentica("l" + login, "local-pw");
            assertTrue(r.error().contains("logon_ErrXmlForbid"), r.error());
            // the directory's login is mapped to the user here through the login attribute
            assertEquals("$WEBAPP/qm_homepage_load.do", r.autentica("l" + login, "ldap-pw"));
            // The directory login l-prefixed becomes the local login read from description.
            assertEquals(login, r.user().getLogin());

            // a search that matches two entries does not log on as either of their logins
            ldap.add("dn: uid=m" + login + ",dc=qm,dc=test", "objectClass: inetOrgPerson", "uid: m" + login, "cn: x", "sn: x",
                    "description: " + newUser("other-pw", 1, ""), "userPassword: other-pw");
            // (cn=x) matches both entries, and with two matches nobody is logged on.
            p.set("auth.ldapQuery", "(cn=x)");
            QmRun r2 = QmRun.anonymous();
            r2.autentica("l" + login, "ldap-pw");
            assertFalse(r2.user().userLoggedOn(), r2.user().getLogin());
        } finally {
            ldap.shutDown(true);
        }
    }

    @Test
    void logOffAndRestart() throws Exception {
        String login = newUser("pw1", 1, "");
        QmRun r = QmRun.logon(login, "pw1");
        r.ctx().putS("CODA_input", "q1");
        try (Connection c = QmRun.conn()) {
            // The user's own hourly slot is stored so the restart can be seen clearing it.
            new PreferencePersister().quickUpdateUserPreference(c, r.user(), "default.hourly_slot", "15");
            assertEquals("$WEBAPP/qm_start2.do", r.verb("qm_user_restart"));
            // the query and the user's own hourly slot go back to the defaults
            assertFalse(r.ctx().defined("CODA_input"));
            assertEquals(0, SQL.selectInt(c, "SELECT COUNT(*) FROM user_prefs WHERE preference = 'default.hourly_slot'"
                    + " AND entity_identifier = " + r.user().getNumericUserId()));
        }
        // After the restart qm_start2 leads to the homepage as the user is still logged on.
        assertEquals("$WEBAPP/qm_homepage_load.do", r.verb("qm_start2"));

        // Log off ends at a page that offers qm_start, writes one LOGOFF row, and afterwards
        // qm_start2 and the user page send back to qm_start.do.
        assertEquals("$WEBAPP/qm/logoff_slow.jsp", r.verb("qm_logoff"));
        assertFalse(r.user().userLoggedOn());
        assertEquals(1, syslog(SysLog.LOGOFF, login));
        assertTrue(r.page("/qm/logoff_slow.jsp").contains("data-verb=\"qm_start\""));
        assertEquals("$WEBAPP/qm_start.do", r.verb("qm_start2"));
        assertTrue(r.verb("qm_user_page").endsWith("/qm_start.do"));
    }

    @Test
    void userPageAndPasswordChange() throws Exception {
        String login = newUser("old-pw", 2, "CHPASSWD");
        QmRun r = QmRun.logon(login, "old-pw");
        assertEquals("$WEBAPP/qm_adm/users_page.jsp", r.verb("qm_user_page"));
        // Row 1, column 1 of AUTH_infoUser holds the login.
        assertEquals(login, r.ctx().getLt("AUTH_infoUser").getS(1, 1));
        assertTrue(r.page("/qm_adm/users_page.jsp").contains("Real " + login));

        // A wrong old password and, next, mismatched new ones are each refused with the same error
        // key.
        r.param("USRPASS_oldp", "bad").param("USRPASS_newp1", "new-pw").param("USRPASS_newp2", "new-pw").verb("qm_user_change_password");
        assertTrue(r.error().contains("userpage_err_password"), r.error());
        r.param("USRPASS_oldp", "old-pw").param("USRPASS_newp1", "new-pw").param("USRPASS_newp2", "other").verb("qm_user_change_password");
        assertTrue(r.error().contains("userpage_err_password"), r.error());
        // the new password is stored at the configured level, salted and hashed
        try (var p = props("pwd.defaultLevel", "2")) {
            // The change is made while pwd.defaultLevel is 2, the level the stored row must show.
            r.param("USRPASS_oldp", "old-pw").param("USRPASS_newp1", "new-pw").param("USRPASS_newp2", "new-pw").verb("qm_user_change_password");
        }
        assertTrue(r.error().contains("userpage_msg_password"), r.error());
        // The new password is removed from the context after the change.
        assertFalse(r.ctx().defined("USRPASS_newp1"));
        assertEquals(1, syslog(SysLog.PASSW_CHANGE, login));
        try (Connection c = QmRun.conn()) {
            // The stored row must have pversion 2, a non-empty salt and no plain new password.
            assertEquals(1, SQL.selectInt(c, "SELECT COUNT(*) FROM arch_users WHERE pversion = 2 AND psalt <> ''"
                    + " AND PASSWORD NOT LIKE '%new-pw%' AND login = " + SQL.qq(login)));
            // Direct logons show only the new password is accepted.
            assertEquals(login, FA.logOn(c, new LProperties(), login, "new-pw").getLogin());
            assertThrows(LogonException.class, () -> FA.logOn(c, new LProperties(), login, "old-pw"));
        }
    }

    /** Actions the pages offer only with a key are refused to a user without it when posted directly. */
    @Test
    void keyedActionsAreRefusedWithoutTheirKey() throws Exception {
        QmRun r = QmRun.logon(newUser("pw1", 2, ""), "pw1");
        // Each of these four verbs needs a key that a keyless class-2 user lacks.
        for (String verb : new String[]{"qm_user_change_password", "qm_broadcast_input_delete", "SvcSaveWallboard", "qm_realtime3_delete"}) {
            // the controller runs a verb only for a user holding the key of its verb file
            assertFalse(r.user().hasKey(QmRun.verbs().get(verb).getChiaveRichiesta()), verb);
        }
        // Services refuse with 412 followed by MISSING_KEY and the key's name.
        assertEquals("412 MISSING_KEYWALLBOARD_ADD", r.svc("SaveWallboardSchema", "parameters", "{}").toString());
        assertEquals("412 MISSING_KEYWALLBOARD_ADD", r.svc("Rt3DeleteWallboard", "parameters", "{}").toString());
    }

    @Test
    void passwordResetByToken() throws Exception {
        // The stored password value carries the reset token, and pversion 2 is set on the row.
        String login = newUser("reset:tk1-20991231", 1, "");
        sql("UPDATE arch_users SET pversion = 2 WHERE login = " + SQL.qq(login));
        QmRun r = QmRun.anonymous();
        r.param("AUTH_user", login).param("AUTH_token", "tk1-20991231");
        // A valid token opens the reset page with no error and the login shown.
        assertEquals("$WEBAPP/qm/reset_password.jsp", r.verb("qm_password_reset"));
        assertEquals("", r.ctx().getS("AUTH_error"));
        assertTrue(r.page("/qm/reset_password.jsp").contains(login));

        // Two different new passwords are refused, and the reset page stays.
        r.param("AUTH_op", "change").param("AUTH_user", login).param("AUTH_token", "tk1-20991231").param("AUTH_pass", "abcd").param("AUTH_pass_2", "abce");
        r.verb("qm_password_reset");
        assertTrue(r.ctx().getS("AUTH_error").contains("pwres_passwords_dont_match"));
        r.param("AUTH_op", "change").param("AUTH_user", login).param("AUTH_token", "tk1-20991231").param("AUTH_pass", "abcd").param("AUTH_pass_2", "abcd");
        // Matching passwords change it, end at the log-off page with a success message, and the
        // new password then logs on.
        assertEquals("$WEBAPP/qm/logoff_slow.jsp", r.verb("qm_password_reset"));
        assertTrue(r.page("/qm/logoff_slow.jsp").contains("pwres_changed_successfully"));
        assertEquals("$WEBAPP/qm_homepage_load.do", r.autentica(login, "abcd"));

        // the token is used up; expired and malformed ones are refused
        r.param("AUTH_user", login).param("AUTH_token", "tk1-20991231").verb("qm_password_reset");
        assertTrue(r.ctx().getS("AUTH_error").contains("pwres_no_resettable_user"));
        r.param("AUTH_user", login).param("AUTH_token", "tk1-20000101").verb("qm_password_reset");
        assertTrue(r.ctx().getS("AUTH_error").contains("pwres_expired_link"));
        r.param("AUTH_user", login).param("AUTH_token", "tk1").verb("qm_password_reset");
        assertTrue(r.ctx().getS("AUTH_error").contains("pwres_unknown_link"));
    }

    @Test
    void licenceAgreementPageAndKeyInstall() throws Exception {
        QmRun r = QmRun.admin();
        try {
            // NO sends qm_start to the agreement page; the finally block agrees again even when an
            // assertion fails, so qm_start leads to logon once more.
            r.param("TPF_XPAR1", "NO").verb("qm_licence_agree");
            assertEquals("$WEBAPP/licence_agreement.jsp", r.verb("qm_start"));
            assertTrue(r.page("/licence_agreement.jsp").contains("Please close this web application"));
        } finally {
            assertEquals("$WEBAPP/qm_start.do", r.param("TPF_XPAR1", "YES").verb("qm_licence_agree"));
        }
        assertEquals("$WEBAPP/autenticazione.jsp", r.verb("qm_start"));
        // a key past its five days of grace sends to the licence page
        r.ctx().putS("SYS_LIC_scad", "2020-01-01");
        assertEquals("$WEBAPP/licence.jsp", r.verb("qm_start"));
        // A far expiry lets the remaining steps run.
        r.ctx().putS("SYS_LIC_scad", "9999-12-31");

        assertEquals("$WEBAPP/licence.jsp", r.verb("qm_licence"));
        assertTrue(r.page("/licence.jsp").contains("MySQL Time"));
        // A malformed key gives status ERROR and a wrong-code message, and no active qm.license
        // row is written.
        r.param("KEY_value", "ABCD-1234\nEFGH").verb("qm_licence_update");
        assertEquals("ERROR", r.ctx().getS("KEY_status"));
        assertTrue(r.ctx().getS("KEY_message").contains("keyinstall_err_wrongcode"));
        assertEquals("0", one("SELECT COUNT(*) FROM arch_properties WHERE prop_name = 'qm.license' AND is_active > 0"));
        // a user whose class holds no KEYUPDATE may not install a key
        QmRun u = QmRun.logon(newUser("pw1", 2, ""), "pw1");
        // The user posts a key with no KEYUPDATE key and is refused before the key is checked.
        u.param("KEY_value", "ABCD").verb("qm_licence_update");
        assertTrue(u.error().contains("keyinstall_err_nokey"), u.error());
    }
}
