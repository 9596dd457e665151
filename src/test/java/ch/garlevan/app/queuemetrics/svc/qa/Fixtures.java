package ch.garlevan.app.queuemetrics.svc.qa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Test support for the QA, task, payroll and recording tests: a session logged on through the logon
 * verb (so the data loaded at logon is there), webservice verbs run through TpfSvcExecutor, and
 * the rows the tests write (queues, calls in queue_log, settings, recordings).
 */
public class Fixtures {

    public static final ObjectMapper JSON = new ObjectMapper();

    /** What a service wrote back. */
    public int status = 200;
    public final Map<String, String> headers = new HashMap<>();
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();

    /** A session logged on as a browser does: qm_start, then the logon verb qm_autentica. */
    public static QmRun session(String user, String pwd) throws Exception {
        QmRun r = QmRun.logon(user, pwd);
        r.param("AUTH_logon", user).param("AUTH_password", pwd).verb("qm_autentica");
        return r;
    }

    /** Runs a webservice verb on the session with the given request parameters (name, value, ...). */
    public static Fixtures run(QmRun r, String verb, String... params) throws Exception {
        Fixtures c = new Fixtures();
        ServletOutputStream sos = new ServletOutputStream() {
            public void write(int b) { c.body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(Fixtures.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> switch (m.getName()) {
                    case "getOutputStream" -> sos;
                    case "setStatus", "sendError" -> { c.status = (Integer) a[0]; yield null; }
                    case "setHeader", "addHeader" -> { c.headers.put((String) a[0], (String) a[1]); yield null; }
                    case "setContentType" -> { c.headers.put("Content-Type", (String) a[0]); yield null; }
                    default -> null;
                });
        CR_FakeRequest rq = new CR_FakeRequest();
        rq.setSession(r.session());
        for (int i = 0; i < params.length; i += 2) {
            rq.setParameter(params[i], params[i + 1]);
        }
        TpfSvcExecutor.runService(QmRun.verbs().get(verb), rq, res, r.session(), r.context(), "", QmRun.db(), 0, "test");
        return c;
    }

    /** Runs a JSON service with its "parameters" input (a JSON string or an object to write as JSON). */
    public static JsonNode json(QmRun r, String verb, Object in) throws Exception {
        Fixtures c = run(r, verb, "parameters", in instanceof String s ? s : JSON.writeValueAsString(in));
        return JSON.readTree(c.body.toByteArray());
    }

    /** Fills a search page's period fields (date, hour, minute): from the day of t to the end of today. */
    public static QmRun period(QmRun r, String from, String to, long t) {
        return r.param(from + "_date", U.gtData("yyyy-MM-dd", new Date(t * 1000))).param(from + "_hh", "00").param(from + "_mm", "00")
                .param(to + "_date", U.gtData("yyyy-MM-dd", new Date())).param(to + "_hh", "23").param(to + "_mm", "59");
    }

    /** Runs SQL on a new connection. */
    public static void sql(String... sql) throws Exception {
        try (Connection c = QmRun.conn()) {
            for (String q : sql) {
                SQL.execSql(c, q);
            }
        }
    }

    /** The first column of the first row (or ""). */
    public static String one(String sql) throws Exception {
        try (Connection c = QmRun.conn()) {
            return SQL.selectScalare(c, sql);
        }
    }

    /** The rows as "a|b|§c|d|§". */
    public static String rows(String sql) throws Exception {
        try (Connection c = QmRun.conn()) {
            return SQL.selectLt(c, sql).microdump();
        }
    }

    /** A queue, an agent and its user (password "pw", key TASKS), as the editors save them (clearing the caches as they do). */
    public static void queueAndAgent(String queue, String agent) throws Exception {
        sql("INSERT INTO code_possibili (nome_coda, composizione_coda, report_to, chat_group, agaw_lookback_min, agaw_enabled, queue_url, req_sla,"
                + " wb_campaigns, wb_recallmaxdays) VALUES ('" + queue + "', '" + queue + "', '', '', 0, 0, '', 0, '', 0)",
            "INSERT INTO agenti_noti (nome_agente, descr_agente, aliases, xmpp_address, payroll_code, chiave_agente) VALUES ('" + agent + "', '" + agent + "', '', '', '', '')",
            "INSERT INTO arch_users (login, PASSWORD, pversion, real_name, abilitato, classe, chiavi_utente, sys_dt_creazione, sys_user_creazione,"
                + " sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES ('" + agent + "', 'pw', 1, '" + agent + "', 1, 2, 'TASKS', NOW(), 1, NOW(), 1, 1)");
        SqlCache.getInstance().reset();
    }

    /** A copy of the seeded QA form 5 named name, changed by the SET clause, as the form editor saves it; returns its id. */
    public static int form(String name, String set) throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "CREATE TEMPORARY TABLE tf AS SELECT * FROM qa_forms WHERE form_id = 5");
            SQL.execSql(c, "UPDATE tf SET form_id = 0, nome_form = '" + name + "'" + (set.isEmpty() ? "" : ", " + set));
            SQL.execSql(c, "INSERT INTO qa_forms SELECT * FROM tf");
            SqlCache.getInstance().reset();
            return SQL.selectInt(c, "SELECT form_id FROM qa_forms WHERE nome_form = '" + name + "'");
        }
    }

    /** queue_log rows (partition P001): time, call id, queue, agent, verb, data1.. */
    public static void ql(long t, String call, String queue, String agent, String verb, String... data) throws Exception {
        String[] d = {"", "", "", "", ""};
        System.arraycopy(data, 0, d, 0, data.length);
        sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3, data4, data5, serverid) VALUES ('P001', "
                + t + ", '" + call + "', '" + queue + "', '" + agent + "', '" + verb + "', '" + String.join("', '", d) + "', '')");
    }

    /** An answered call: waits 10 s, talks 60 s. */
    public static void call(long t, String call, String queue, String agent) throws Exception {
        ql(t, call, queue, "NONE", "ENTERQUEUE", "", "5551234", "1");
        ql(t + 10, call, queue, agent, "CONNECT", "10", "", "3");
        ql(t + 70, call, queue, agent, "COMPLETECALLER", "10", "60", "1");
    }

    /** Sets a configuration property as the properties editor does. */
    public static void prop(String name, String value) throws Exception {
        sql("DELETE FROM arch_properties WHERE prop_name = '" + name + "'",
            "INSERT INTO arch_properties (is_active, prop_name, prop_value, prop_comment) VALUES (1, '" + name + "', '" + value.replace("\\", "\\\\") + "', '')");
        PropsCache.getInstance().reset();
    }

    private static Path audio;

    /** The folder the recordings are read from (default.monitored_calls), made once per run. */
    public static synchronized Path audioDir() throws Exception {
        if (audio == null) {
            audio = Files.createTempDirectory("qm-audio");
            prop("default.monitored_calls", audio.toString());
        }
        return audio;
    }
}
