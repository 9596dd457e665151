package ch.garlevan.app.queuemetrics.svc.homepage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * Job 10: the home page and its info boxes, for the keys of the user logged on.
 */
class HomepageTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** A user of class AGENTS (USER AGENT) with these keys of its own, logged on. */
    static QmRun agentWith(String keys) throws Exception {
        String login = "hp" + System.nanoTime() % 1000000000L;
        try (Connection c = QmRun.conn(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES (?, 'pw', ?, 1, 2, ?)")) {
            ps.setString(1, login);
            ps.setString(2, "Home " + login);
            ps.setString(3, keys);
            ps.executeUpdate();
        }
        return QmRun.logon(login, "pw");
    }

    /** Runs a JSON service as the controller does, through TpfSvcExecutor; returns status and body. */
    static String[] svc(QmRun r, String verb, String parameters) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] status = {0};
        ServletOutputStream out = new ServletOutputStream() {
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener l) { }
            @Override public void write(int b) { body.write(b); }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(HomepageTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> switch (m.getName()) {
                    case "getOutputStream" -> out;
                    case "setStatus" -> { status[0] = (Integer) a[0]; yield null; }
                    default -> null;
                });
        r.param("parameters", parameters);
        TpfSvcExecutor.runService(QmRun.verbs().get(verb), r.request(), res, r.session(), r.context(), "", QmRun.db(), 0, "test");
        return new String[]{String.valueOf(status[0]), body.toString()};
    }

    static List<String> ids(JsonNode boxes) {
        List<String> l = new ArrayList<>();
        boxes.forEach(b -> l.add(b.get("id").asText()));
        return l;
    }

    static List<String> grid(QmRun r, String location) throws Exception {
        String[] out = svc(r, "GetInfoBoxesFor", "{\"location\":\"" + location + "\",\"query\":\"\"}");
        assertEquals("200", out[0], out[1]);
        return ids(JSON.readTree(out[1]).get("infoBoxes"));
    }

    @Test
    void homePageShowsTheBoxesOfTheUsersKeys() throws Exception {
        QmRun r = agentWith("REALTIME");
        String wb = "wb" + System.nanoTime();
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO rt3_wallboards (title, description, seckey, is_public) VALUES (" + SQL.qq(wb) + ", '', '', 1)");
        }
        assertEquals("$WEBAPP/homepage.jsp", r.verb("qm_homepage_load"));
        JsonNode cfg = JSON.readTree(r.ctx().getS("HOME_cfg"));
        assertEquals(List.of("WALLBOARDS", "REALTIME", "ICON", "NEWS"), ids(cfg.get("infoBoxes")));
        assertTrue(cfg.get("infoBoxes").get(0).toString().contains(wb));
        assertEquals(List.of(), ids(cfg.get("administrationInfoBoxes")));
        assertTrue(r.page("/homepage.jsp").contains("Home " + r.user().getLogin()));
    }

    @Test
    void infoBoxServicesListAndSaveTheUsersChoice() throws Exception {
        QmRun r = agentWith("QUEUE_AN");
        assertEquals(List.of("REPORTS", "ICON", "NEWS"), grid(r, "INFOBOX_GRID").subList(0, 3));
        assertEquals(List.of(), grid(r, "ADMIN_MENU"));

        // a box the user may not see is dropped from the saved list
        String[] saved = svc(r, "SaveInfoBoxData", "{\"infoBoxData\":\"NEWS,PAYROLL,REPORTS\"}");
        assertEquals("200", saved[0], saved[1]);
        assertEquals(List.of("NEWS", "REPORTS"), grid(r, "INFOBOX_GRID"));
        r.verb("qm_homepage_load");
        assertEquals(List.of("NEWS", "REPORTS"), ids(JSON.readTree(r.ctx().getS("HOME_cfg")).get("infoBoxes")));

        assertEquals(List.of("CONFIGURATION", "SYSADMIN", "DIAGNOSTICS"), grid(QmRun.admin(), "ADMIN_MENU"));

        // without a logged-on user the services answer with an error, and the page sends to the start
        r.session().setAttribute("TPF_USER", new LUser());
        assertTrue(!svc(r, "GetInfoBoxesFor", "{\"location\":\"INFOBOX_GRID\"}")[0].equals("200"));
        assertTrue(r.verb("qm_homepage_load").endsWith("/qm_start.do"));
    }
}
