package it.garlevan.app.queuemetrics.autenticazione;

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
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4, 6-9: log on (form, signed URL, robot key, JSON and LDAP sources), log off and restart,
 * user page and password change, password reset by token, licence page and agreement.
 */
class AutenticazioneTest {

    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A user of the given class, with its own keys; returns its login. */
    static String newUser(String password, int classId, String keys, int enabled) throws Exception {
        String login = "au" + System.nanoTime() % 1000000000L + "_" + SEQ.incrementAndGet();
        try (Connection c = QmRun.conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users"
                + " (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES (?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, login);
            ps.setString(2, password);
            ps.setString(3, "Real " + login);
            ps.setInt(4, enabled);
            ps.setInt(5, classId);
            ps.setString(6, keys);
            ps.executeUpdate();
        }
        return login;
    }

    /** A session where nobody is logged on yet. */
    static QmRun anonymous() throws Exception {
        QmRun r = QmRun.admin();
        r.session().setAttribute("TPF_USER", new LUser());
        return r;
    }

    static String err(QmRun r) {
        LErrors e = (LErrors) r.session().getAttribute("TPF_ERRORI");
        return e == null ? "" : e.getError();
    }

    static String logon(QmRun r, String login, String password) throws Exception {
        return r.param("AUTH_logon", login).param("AUTH_password", password).verb("qm_autentica");
    }

    static int syslog(int action, String text1) throws Exception {
        try (Connection c = QmRun.conn()) {
            return SQL.selectInt(c, "SELECT COUNT(*) FROM arch_syslog WHERE action = " + action + " AND text1 = " + SQL.qq(text1));
        }
    }

    static void setProps(Map<String, String> props) throws Exception {
        try (Connection c = QmRun.conn()) {
            for (Map.Entry<String, String> e : props.entrySet()) {
                PropsCache.commitProperty(c, e.getValue() == null ? "#" + e.getKey() : e.getKey(), Str.s(e.getValue()), "", null);
            }
        }
        PropsCache.getInstance().reset();
    }

    @Test
    void formLogonOpensTheSessionWithClassAndKeys() throws Exception {
        String agent = newUser("pw1", 2, "REALTIME", 1);
        QmRun r = anonymous();
        r.param("TPF_XPAR1", "YES").verb("qm_licence_agree");
        assertEquals("$WEBAPP/autenticazione.jsp", r.verb("qm_start"));
        assertTrue(r.page("/autenticazione.jsp").contains("AUTH_password"));

        logon(r, agent, "nope");
        assertTrue(err(r).contains("logon_ErrWrongPassword"), err(r));
        assertFalse(r.user().userLoggedOn());
        assertEquals(1, syslog(SysLog.LOGON_UNS, agent));

        // an agent goes straight to the agent page
        assertEquals("$WEBAPP/qm_qap_load.do", logon(r, agent, "pw1"));
        assertEquals("", err(r));
        assertEquals(agent, r.user().getLogin());
        assertEquals("AGENTS", r.user().getNomeClasse());
        assertTrue(r.user().hasKey("AGENT") && r.user().hasKey("REALTIME") && !r.user().hasKey("USRADMIN"));
        assertEquals(1, syslog(SysLog.LOGON, agent));
        assertTrue(r.ctx().defined("CODA_dtInizioDefault"));
    }

    @Test
    void disabledOrUnknownUsersAndEmptyFieldsAreRefused() throws Exception {
        String off = newUser("pw1", 1, "", 0);
        QmRun r = anonymous();
        logon(r, off, "pw1");
        assertTrue(err(r).contains("logon_ErrUserDisabled"), err(r));
        logon(r, "nobody-" + off, "pw1");
        assertTrue(err(r).contains("logon_ErrUserNotFound"), err(r));
        r.param("AUTH_logon", off).param("AUTH_password", "").verb("qm_autentica");
        assertTrue(err(r).contains("mandatory to enter a password"), err(r));
        assertFalse(r.user().userLoggedOn());
    }

    @Test
    void signedUrlIsFollowedAfterLogon() throws Exception {
        String grader = newUser("pw1", 1, "QA_TRACK", 1);
        QmRun r = anonymous();
        // a grading link opened without a session sends to a signed logon
        String call = "1700000000.1", form = "5", start = "2024-01-01 10:00:00", queue = "q1";
        String dest = r.param("QAE_astclid", call).param("QAE_formId", form).param("QAE_CallStartDate", start)
                .param("QAE_queue", queue).param("QAE_ID", "" + call.hashCode() + form.hashCode() + start.hashCode() + queue.hashCode())
                .verb("qm_qa_gradecall");
        assertTrue(dest.startsWith("qm_start.do?AUTH_url="), dest);
        String url = "", sig = "";
        for (String kv : dest.substring(dest.indexOf('?') + 1).split("&")) {
            String v = URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (kv.startsWith("AUTH_url=")) url = v;
            if (kv.startsWith("AUTH_url_sig=")) sig = v;
        }
        assertTrue(url.startsWith("qm_qa_gradecall.do?") && url.contains("QAE_formId=5"), url);
        r.param("AUTH_url", url).param("AUTH_url_sig", sig).verb("qm_start");
        assertTrue(r.page("/autenticazione.jsp").contains(sig));

        r.param("AUTH_url", url).param("AUTH_url_sig", "0" + sig);
        assertEquals("$WEBAPP/qm_homepage_load.do", logon(r, grader, "pw1"));
        r.session().setAttribute("TPF_USER", new LUser());
        r.param("AUTH_url", url).param("AUTH_url_sig", sig);
        assertEquals(url, logon(r, grader, "pw1"));
    }

    @Test
    void keyApiNeedsTheRobotKeyAndRefusesAKeyThatDoesNotValidate() throws Exception {
        String plain = newUser("pw1", 1, "KEYUPDATE", 1);
        String robot = newUser("pw2", 3, "KEYUPDATE", 1);
        assertTrue(setKey(plain, "pw1").contains("ROBOT"));
        String out = setKey(robot, "pw2");
        assertTrue(out.contains("\"OK\"") && out.contains("\"KEY_status\", \"ERROR\""), out);
        try (Connection c = QmRun.conn()) {
            assertEquals(0, SQL.selectInt(c, "SELECT COUNT(*) FROM arch_properties WHERE prop_name = 'qm.license' AND is_active > 0"));
        }
    }

    /** QmSetActivationKey as its JSON API is called, with HTTP basic credentials. */
    private static String setKey(String login, String password) throws Exception {
        QmRun r = anonymous();
        r.request().setCall("POST", "/queuemetrics/QmSetActivationKey/jsonStatsApi.do", "");
        r.request().setHeader("authorization", "Basic " + Str.b64encodeStr(login + ":" + password));
        r.param("key", "NOT-A-KEY-" + login).verb("jsonStatsApi");
        return r.ctx().getS("SYS_DIRECT_PRINT");
    }

    @Test
    void jsonSourceAcceptsRefusesOrDelegates() throws Exception {
        String local = newUser("pw1", 1, "", 1);
        String created = "js" + local;
        HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.createContext("/auth", x -> {
            String q = URLDecoder.decode(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String resp = q.contains("remote-ok") ? "A" : q.contains("remote-ko") ? "F" : "D";
            byte[] b = ("{\"response\":\"" + resp + "\",\"realname\":\"From Json\",\"classname\":\"AGENTS\",\"keys\":\"REALTIME\"}").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        srv.start();
        try {
            setProps(Map.of("auth.externalSource", "json", "auth.jsonServerUrl", "http://127.0.0.1:" + srv.getAddress().getPort() + "/auth"));
            QmRun r = anonymous();
            assertEquals("$WEBAPP/qm_qap_load.do", logon(r, created, "remote-ok"), err(r));
            assertEquals("From Json", r.user().getRealName());
            assertTrue(r.user().hasKey("REALTIME") && r.user().hasKey("AGENT"));
            r.session().setAttribute("TPF_USER", new LUser());
            logon(r, local, "remote-ko");
            assertTrue(err(r).contains("logon_ErrXmlForbid"), err(r));
            logon(r, local, "wrong");
            assertTrue(err(r).contains("logon_ErrWrongPassword"), err(r));
            assertEquals("$WEBAPP/qm_homepage_load.do", logon(r, local, "pw1"));
        } finally {
            setProps(java.util.Collections.singletonMap("auth.externalSource", null));
            srv.stop(0);
        }
    }

    @Test
    void ldapSourceBindsTheUserAndMapsItsLogin() throws Exception {
        String login = newUser("local-pw", 1, "", 1);
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=qm,dc=test");
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
        ldap.add("dn: dc=qm,dc=test", "objectClass: domain", "dc: qm");
        ldap.add("dn: uid=l" + login + ",dc=qm,dc=test", "objectClass: inetOrgPerson", "uid: l" + login, "cn: x", "sn: x",
                "description: " + login, "userPassword: ldap-pw");
        ldap.startListening();
        try {
            setProps(Map.of("auth.externalSource", "ldap", "auth.ldapServerUrl", "ldap://127.0.0.1:" + ldap.getListenPort(),
                    "auth.ldapBase", "dc=qm,dc=test", "auth.ldapQuery", "(uid=${login})", "auth.ldapLoginAttr", "description"));
            QmRun r = anonymous();
            // without a bind pattern the source is refused as set up wrongly
            logon(r, "l" + login, "ldap-pw");
            assertTrue(err(r).contains("auth.ldapBind"), err(r));

            setProps(Map.of("auth.ldapBind", "uid=${login},dc=qm,dc=test"));
            logon(r, "l" + login, "local-pw");
            assertTrue(err(r).contains("logon_ErrXmlForbid"), err(r));
            // the directory's login is mapped to the user here through the login attribute
            assertEquals("$WEBAPP/qm_homepage_load.do", logon(r, "l" + login, "ldap-pw"));
            assertEquals(login, r.user().getLogin());
        } finally {
            setProps(java.util.Collections.singletonMap("auth.externalSource", null));
            ldap.shutDown(true);
        }
    }

    @Test
    void logOffAndRestart() throws Exception {
        String login = newUser("pw1", 1, "", 1);
        QmRun r = QmRun.logon(login, "pw1");
        r.ctx().putS("CODA_input", "q1");
        try (Connection c = QmRun.conn()) {
            new PreferencePersister().quickUpdateUserPreference(c, r.user(), "default.hourly_slot", "15");
            assertEquals("$WEBAPP/qm_start2.do", r.verb("qm_user_restart"));
            // the query and the user's own hourly slot go back to the defaults
            assertFalse(r.ctx().defined("CODA_input"));
            assertEquals(0, SQL.selectInt(c, "SELECT COUNT(*) FROM user_prefs WHERE preference = 'default.hourly_slot'"
                    + " AND entity_identifier = " + r.user().getNumericUserId()));
        }
        assertEquals("$WEBAPP/qm_homepage_load.do", r.verb("qm_start2"));

        assertEquals("$WEBAPP/qm/logoff_slow.jsp", r.verb("qm_logoff"));
        assertFalse(r.user().userLoggedOn());
        assertEquals(1, syslog(SysLog.LOGOFF, login));
        assertTrue(r.page("/qm/logoff_slow.jsp").contains("data-verb=\"qm_start\""));
        assertEquals("$WEBAPP/qm_start.do", r.verb("qm_start2"));
        assertTrue(r.verb("qm_user_page").endsWith("/qm_start.do"));
    }

    @Test
    void userPageAndPasswordChange() throws Exception {
        String login = newUser("old-pw", 2, "", 1);
        QmRun r = QmRun.logon(login, "old-pw");
        assertEquals("$WEBAPP/qm_adm/users_page.jsp", r.verb("qm_user_page"));
        assertEquals(login, r.ctx().getLt("AUTH_infoUser").getS(1, 1));
        assertTrue(r.page("/qm_adm/users_page.jsp").contains("Real " + login));

        r.param("USRPASS_oldp", "bad").param("USRPASS_newp1", "new-pw").param("USRPASS_newp2", "new-pw").verb("qm_user_change_password");
        assertTrue(err(r).contains("userpage_err_password"), err(r));
        r.param("USRPASS_oldp", "old-pw").param("USRPASS_newp1", "new-pw").param("USRPASS_newp2", "other").verb("qm_user_change_password");
        assertTrue(err(r).contains("userpage_err_password"), err(r));
        try {
            // the new password is stored at the configured level, salted and hashed
            setProps(Map.of("pwd.defaultLevel", "2"));
            r.param("USRPASS_oldp", "old-pw").param("USRPASS_newp1", "new-pw").param("USRPASS_newp2", "new-pw").verb("qm_user_change_password");
        } finally {
            setProps(java.util.Collections.singletonMap("pwd.defaultLevel", null));
        }
        assertTrue(err(r).contains("userpage_msg_password"), err(r));
        assertFalse(r.ctx().defined("USRPASS_newp1"));
        assertEquals(1, syslog(SysLog.PASSW_CHANGE, login));
        try (Connection c = QmRun.conn()) {
            assertEquals(1, SQL.selectInt(c, "SELECT COUNT(*) FROM arch_users WHERE pversion = 2 AND psalt <> ''"
                    + " AND PASSWORD NOT LIKE '%new-pw%' AND login = " + SQL.qq(login)));
            assertEquals(login, FA.logOn(c, new LProperties(), login, "new-pw").getLogin());
            assertThrows(LogonException.class, () -> FA.logOn(c, new LProperties(), login, "old-pw"));
        }
    }

    @Test
    void passwordResetByToken() throws Exception {
        String login = newUser("reset:tk1-20991231", 1, "", 1);
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "UPDATE arch_users SET pversion = 2 WHERE login = " + SQL.qq(login));
        }
        QmRun r = anonymous();
        r.param("AUTH_user", login).param("AUTH_token", "tk1-20991231");
        assertEquals("$WEBAPP/qm/reset_password.jsp", r.verb("qm_password_reset"));
        assertEquals("", r.ctx().getS("AUTH_error"));
        assertTrue(r.page("/qm/reset_password.jsp").contains(login));

        r.param("AUTH_op", "change").param("AUTH_user", login).param("AUTH_token", "tk1-20991231").param("AUTH_pass", "abcd").param("AUTH_pass_2", "abce");
        r.verb("qm_password_reset");
        assertTrue(r.ctx().getS("AUTH_error").contains("pwres_passwords_dont_match"));
        r.param("AUTH_op", "change").param("AUTH_user", login).param("AUTH_token", "tk1-20991231").param("AUTH_pass", "abcd").param("AUTH_pass_2", "abcd");
        assertEquals("$WEBAPP/qm/logoff_slow.jsp", r.verb("qm_password_reset"));
        assertTrue(r.page("/qm/logoff_slow.jsp").contains("pwres_changed_successfully"));
        assertEquals("$WEBAPP/qm_homepage_load.do", logon(r, login, "abcd"));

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
        r.ctx().putS("SYS_LIC_scad", "9999-12-31");

        assertEquals("$WEBAPP/licence.jsp", r.verb("qm_licence"));
        assertTrue(r.page("/licence.jsp").contains("MySQL Time"));
        r.param("KEY_value", "ABCD-1234\nEFGH").verb("qm_licence_update");
        assertEquals("ERROR", r.ctx().getS("KEY_status"));
        assertTrue(r.ctx().getS("KEY_message").contains("keyinstall_err_wrongcode"));
        try (Connection c = QmRun.conn()) {
            assertEquals(0, SQL.selectInt(c, "SELECT COUNT(*) FROM arch_properties WHERE prop_name = 'qm.license' AND is_active > 0"));
        }
        QmRun u = QmRun.logon(newUser("pw1", 1, "", 1), "pw1");
        u.param("KEY_value", "ABCD").verb("qm_licence_update");
        assertTrue(err(u).contains("keyinstall_err_nokey"), err(u));
    }
}
