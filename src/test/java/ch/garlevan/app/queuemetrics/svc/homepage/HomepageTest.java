package ch.garlevan.app.queuemetrics.svc.homepage;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The home page and its info boxes, for the keys of the user logged on.
 */
class HomepageTest {

    /** A user of class AGENTS (USER AGENT) with these keys of its own, logged on. */
    static QmRun agentWith(String keys) throws Exception {
        // Each call makes a new class-2 user named from the nanosecond clock, so tests do not
        // share saved box choices.
        return QmRun.logon(user("hp" + System.nanoTime() % 1000000000L, "pw", 2, keys), "pw");
    }

    static List<String> ids(JsonNode boxes) {
        List<String> l = new ArrayList<>();
        // Every box must carry an "id"; a box without one fails here.
        boxes.forEach(b -> l.add(b.get("id").asText()));
        return l;
    }

    static List<String> grid(QmRun r, String location) throws Exception {
        // The location is put into the JSON unescaped, so it must not hold quotes.
        QmRun.Reply out = r.svc("GetInfoBoxesFor", "parameters", "{\"location\":\"" + location + "\",\"query\":\"\"}");
        assertEquals(200, out.status, out.text());
        return ids(out.json().get("infoBoxes"));
    }

    @Test
    void homePageShowsTheBoxesOfTheUsersKeys() throws Exception {
        QmRun r = agentWith("REALTIME");
        String wb = "wb" + System.nanoTime();
        // A public wallboard with a unique title, looked for in the WALLBOARDS box below.
        sql("INSERT INTO rt3_wallboards (title, description, seckey, is_public) VALUES (" + SQL.qq(wb) + ", '', '', 1)");
        assertEquals("$WEBAPP/homepage.jsp", r.verb("qm_homepage_load"));
        JsonNode cfg = QmRun.JSON.readTree(r.ctx().getS("HOME_cfg"));
        assertEquals(List.of("WALLBOARDS", "REALTIME", "ICON", "NEWS"), ids(cfg.get("infoBoxes")));
        assertTrue(cfg.get("infoBoxes").get(0).toString().contains(wb));
        assertEquals(List.of(), ids(cfg.get("administrationInfoBoxes")));
        assertTrue(r.page("/homepage.jsp").contains("Real " + r.user().getLogin()));
    }

    @Test
    void infoBoxServicesListAndSaveTheUsersChoice() throws Exception {
        QmRun r = agentWith("QUEUE_AN");
        // Only the first three boxes are pinned; later ones may vary.
        assertEquals(List.of("REPORTS", "ICON", "NEWS"), grid(r, "INFOBOX_GRID").subList(0, 3));
        assertEquals(List.of(), grid(r, "ADMIN_MENU"));

        // a box the user may not see is dropped from the saved list
        QmRun.Reply saved = r.svc("SaveInfoBoxData", "parameters", "{\"infoBoxData\":\"NEWS,PAYROLL,REPORTS\"}");
        assertEquals(200, saved.status, saved.text());
        assertEquals(List.of("NEWS", "REPORTS"), grid(r, "INFOBOX_GRID"));
        // Reloading the page shows that the saved order also reaches the page config.
        r.verb("qm_homepage_load");
        assertEquals(List.of("NEWS", "REPORTS"), ids(QmRun.JSON.readTree(r.ctx().getS("HOME_cfg")).get("infoBoxes")));

        assertEquals(List.of("CONFIGURATION", "SYSADMIN", "DIAGNOSTICS"), grid(QmRun.admin(), "ADMIN_MENU"));

        // without a logged-on user the services answer with an error, and the page sends to the start
        r.session().setAttribute("TPF_USER", new LUser());
        assertTrue(r.svc("GetInfoBoxesFor", "parameters", "{\"location\":\"INFOBOX_GRID\"}").status != 200);
        assertTrue(r.verb("qm_homepage_load").endsWith("/qm_start.do"));
    }
}
