package it.garlevan.app.queuemetrics.agaw.classRunner;

import ch.garlevan.app.queuemetrics.reports.live.Presentialist;

import com.sun.net.httpserver.HttpServer;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support: the rows the tests write in the shared test database (users, queues, agents,
 * queue_log, QA forms), queries on it, and configuration properties set and put back. Rows are
 * written as the editors save them: the SQL cache is cleared after each write, as they do.
 */
public class Fixtures {

    /** Runs SQL on a new connection. */
    public static void sql(String... sql) throws Exception {
        try (Connection c = QmRun.conn()) {
            for (String q : sql) {
                SQL.execSql(c, q);
            }
        }
        // The cache is cleared after the connection is closed, so a later read cannot get rows
        // cached before this write.
        SqlCache.getInstance().reset();
    }

    /** Runs an INSERT; returns the id it made. */
    public static int insert(String sql) throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, sql);
            SqlCache.getInstance().reset();
            // LAST_INSERT_ID() is kept per connection, so it must be read on c, the one that ran
            // the INSERT.
            return SQL.selectInt(c, "SELECT LAST_INSERT_ID()");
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

    /** A user with a class and keys of its own; returns its login. */
    public static String user(String login, String password, int classId, String keys) throws Exception {
        // Parameters are used here, so quotes in a login, password or keys need no escaping; the
        // user is made enabled (abilitato = 1).
        try (Connection c = QmRun.conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users"
                + " (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES (?, ?, ?, 1, ?, ?)")) {
            ps.setString(1, login);
            ps.setString(2, password);
            ps.setString(3, "Real " + login);
            ps.setInt(4, classId);
            ps.setString(5, keys);
            ps.executeUpdate();
        }
        SqlCache.getInstance().reset();
        return login;
    }

    /** A queue (name and composition); returns its id. */
    public static int queue(String name, String composition) throws Exception {
        return insert("INSERT INTO code_possibili (nome_coda, composizione_coda) VALUES (" + SQL.qq(name) + ", " + SQL.qq(composition) + ")");
    }

    /** A queue, an agent and its user (password "pw", key TASKS). */
    public static void queueAndAgent(String queue, String agent) throws Exception {
        sql("INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES (" + SQL.qq(agent) + ", " + SQL.qq(agent) + ")");
        user(agent, "pw", 2, "TASKS");
        queue(queue, queue);
    }

    /** A copy of the seeded QA form 5 named name, changed by the SET clause, as the form editor saves it; returns its id. */
    public static int form(String name, String set) throws Exception {
        try (Connection c = QmRun.conn()) {
            // The temporary table lives only on this connection and goes with it, so every call
            // can create tf again.
            SQL.execSql(c, "CREATE TEMPORARY TABLE tf AS SELECT * FROM qa_forms WHERE form_id = 5");
            // form_id 0 lets the INSERT take a new auto-increment id. The name goes in unquoted:
            // it must hold no single quote, and must be new so the SELECT finds this copy.
            SQL.execSql(c, "UPDATE tf SET form_id = 0, nome_form = '" + name + "'" + (set.isEmpty() ? "" : ", " + set));
            SQL.execSql(c, "INSERT INTO qa_forms SELECT * FROM tf");
            SqlCache.getInstance().reset();
            return SQL.selectInt(c, "SELECT form_id FROM qa_forms WHERE nome_form = '" + name + "'");
        }
    }

    /** A queue_log row of partition P001: time, call id, queue, agent, verb, data1.. data5. */
    public static void qlog(long t, String call, String queue, String agent, String verb, String... data) throws Exception {
        try (Connection c = QmRun.conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id, call_id,"
                + " queue, agent, verb, data1, data2, data3, data4, data5, serverid) VALUES ('P001', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '')")) {
            ps.setLong(1, t);
            ps.setString(2, call);
            ps.setString(3, queue);
            ps.setString(4, agent);
            ps.setString(5, verb);
            for (int i = 0; i < 5; i++) {
                // Missing data fields are written as "", and fields past the fifth are ignored.
                ps.setString(6 + i, i < data.length ? data[i] : "");
            }
            ps.executeUpdate();
        }
        // the live views read the partition again: rows here are not written in time order as a PBX writes them
        QlogSingletonHandler.getInstance().reset();
        Presentialist.getInstance().reset();
    }

    /** An answered call: waits 10 s, talks 60 s. */
    public static void call(long t, String call, String queue, String agent) throws Exception {
        qlog(t, call, queue, "NONE", "ENTERQUEUE", "", "5551234", "1");
        qlog(t + 10, call, queue, agent, "CONNECT", "10", "", "3");
        qlog(t + 70, call, queue, agent, "COMPLETECALLER", "10", "60", "1");
    }

    /** Fills a search page's period fields (date, hour, minute): from the day of t to the end of today. */
    public static QmRun period(QmRun r, String from, String to, long t) {
        // t is in seconds; its day is taken in the JVM's time zone.
        return r.param(from + "_date", U.gtData("yyyy-MM-dd", new Date(t * 1000))).param(from + "_hh", "00").param(from + "_mm", "00")
                .param(to + "_date", U.gtData("yyyy-MM-dd", new Date())).param(to + "_hh", "23").param(to + "_mm", "59");
    }

    /** Sets configuration properties (name, value, ...; a null or "" value takes one out); closing puts back what they were. */
    public static Props props(String... kv) throws Exception {
        return new Props().set(kv);
    }

    /** Configuration properties committed as the properties editor does; close() puts back the values they had before. */
    public static class Props implements AutoCloseable {
        /**
         * Insertion order is kept so that close() can put values back in the reverse of the order
         * they were first changed.
         */
        private final Map<String, String> before = new LinkedHashMap<>();

        public Props set(String... kv) throws Exception {
            try (Connection c = QmRun.conn()) {
                // kv goes in pairs; an odd count fails on its last name with an index error.
                for (int i = 0; i < kv.length; i += 2) {
                    // The value is kept before the commit, and only the first time a name is seen.
                    // Setting a property twice therefore still puts back the value it had at the
                    // start.
                    keep(c, kv[i]);
                    commit(c, kv[i], kv[i + 1]);
                }
            }
            PropsCache.getInstance().reset();
            return this;
        }

        /** Notes what these properties are now, to put it back when closed (for a page under test that changes them). */
        public Props keep(String... names) throws Exception {
            try (Connection c = QmRun.conn()) {
                for (String n : names) {
                    keep(c, n);
                }
            }
            return this;
        }

        private void keep(Connection c, String name) throws Exception {
            if (!before.containsKey(name)) {
                LProperties now = PropsCache.loadActiveFromDb(c);
                // null notes a property that was not set, which close() takes out again.
                before.put(name, now.keySet().contains(name) ? now.getS(name) : null);
            }
        }

        private static void commit(Connection c, String name, String value) throws Exception {
            // A null or "" value is committed as "#" + name with an empty value, the form that
            // takes the property out.
            PropsCache.commitProperty(c, value == null || value.isEmpty() ? "#" + name : name, value == null ? "" : value, "test", null);
        }

        @Override
        public void close() throws Exception {
            List<String> names = new ArrayList<>(before.keySet());
            try (Connection c = QmRun.conn()) {
                for (int i = names.size() - 1; i >= 0; i--) {
                    commit(c, names.get(i), before.get(names.get(i)));
                }
            }
            PropsCache.getInstance().reset();
        }
    }

    /**
     * A call recorder on 127.0.0.1 as the JSON listener reaches it: its /find answers one MP3 recording
     * named name, served as /media/name.mp3 with these bytes.
     */
    public static HttpServer recorder(String name, byte[] mp3) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the URLs the /find
        // answer gives.
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + h.getAddress().getPort();
        h.createContext("/", x -> {
            boolean find = x.getRequestURI().getPath().equals("/find");
            // Any path other than /find answers with the MP3 bytes.
            byte[] b = find ? ("[{\"name\":\"" + name + "\",\"url\":\"" + base + "/media/" + name + ".mp3\",\"type\":\"MP3\"}]").getBytes() : mp3;
            x.getResponseHeaders().set("Content-Type", find ? "application/json" : "audio/mpeg");
            // With HttpServer a length of 0 means a chunked body, so an empty mp3 is still ended
            // by close().
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        h.start();
        return h;
    }
}
