/*
 * Drives the REST configuration editor end to end through QmRun's HTTP client and checks both the
 * reply text and the database rows behind it. A one-time setup creates the REST user whose
 * "e17rest:r" credentials rest passes on every call, while restAs lets a test use other
 * credentials. Each reply is compared as one string: the HTTP status, a space, then the JSON, so
 * "200 [" marks a listing and "200 {" a single record. The create, read, update and delete test
 * chains its calls: the id taken from the create reply builds the later paths, and the lock read
 * by a GET goes back with the update.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LVerbChosen;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.GarlevanTransactionController;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The REST configuration editor: GET/POST/DELETE /<editor>/<id>/jsonEditorApi.do (the *.do mapping;
 * the webapp at the root here), HTTP basic credentials, the record as JSON body.
 */
class JsonEditorTest {

    /** An administrator of the REST API: the class ADMIN's keys and ROBOT. */
    @BeforeAll
    static void restUser() throws Exception {
        // Runs once for the whole class, so every test shares this login; the password "r" must
        // match the "e17rest:r" pair that rest sends.
        user("e17rest", "r", 1, "ROBOT");
    }

    /** Calls the editor as a new REST client with these credentials; returns "HTTP code + JSON". */
    static String restAs(String user, String method, String path, String body, String... params) throws Exception {
        // A new client is built per call from the "login:password" string; "/jsonEditorApi.do" is
        // appended to the path, so callers pass only "/editor" or "/editor/id", and params go
        // through as name, value pairs.
        return QmRun.client(user).api("jsonEditorApi", method, path + "/jsonEditorApi.do", body, params).toString();
    }

    /**
     * Shorthand for calls made as the REST user created before all tests.
     */
    static String rest(String method, String path, String body, String... params) throws Exception {
        return restAs("e17rest:r", method, path, body, params);
    }

    @Test
    void everyEditorLists() throws Exception {
        // The generated id of this outbound, amo_enabled campaign becomes the list's queue_id
        // below and the parent filter of the amolist query.
        int camp = insert("INSERT INTO code_possibili (nome_coda, composizione_coda, q_direction, amo_enabled) VALUES ('e17camp','e17camp','outbound',1)");
        // The list's own id is the parent filter for the amonumber listing at the end.
        int list = insert("INSERT INTO amo_lists (queue_id, list_name, dlr_numbers_added, dlr_numbers_completed, dlr_numbers_pulled, dlr_last_pull_user) VALUES (" + camp + ", 'e17list', 0,0,0,0)");
        // an export of a report over fixed dates: its period is shown with the client's (bundle-less) decoder
        int rep = insert("INSERT INTO qm_reports (parent, item_type, title, parameters) VALUES ('0', 'rep', 'e17rep', 'DATETYPE=DATETIME\nDATEFROM=1700000000000\nDATETO=1700003600000')");
        // The export points at the report through report_id; the exportReport listing must render
        // that report's fixed period, which the assertion below checks by its year text.
        sql("INSERT INTO export_reports (name, period, queue_id, report_id, email_list, export_type, orientation, security_key) VALUES ('e17exp', '', 0, " + rep + ", '', 'XLS', 'PORTRAIT', '')");
        // Each editor name here must answer a bare GET with a JSON array; the assertion message
        // carries the name and the reply, so a failure shows which editor broke.
        for (String ed : ("user class queue agent agentGroup location outcome feature calltag pause dnis ivr skill knownnumber customblock"
                + " cbt client case qaForm qaItem perftrackRule exportReport exportJob exportCall cronJob cfgProp").split(" ")) {
            String out = rest("GET", "/" + ed, "");
            assertTrue(out.startsWith("200 ["), ed + ": " + out);
        }
        assertTrue(rest("GET", "/class", "").contains("\"nome_classe\":\"ROBOTS\""));
        String exp = rest("GET", "/exportReport", "");
        assertTrue(exp.contains("\"name\":\"e17exp\"") && exp.contains("/2023"), exp);
        // amolist and amonumber are child editors: they list only with a parent parameter, the
        // campaign id for lists and the list id for numbers.
        assertTrue(rest("GET", "/amolist", "", "parent", "" + camp).contains("\"list_name\":\"e17list\""));
        assertTrue(rest("GET", "/amonumber", "", "parent", "" + list).startsWith("200 ["));
    }

    @Test
    void knownNumberCreateReadUpdateDelete() throws Exception {
        // the controller's own verb choice for such a URI (the *.do mapping reaches it)
        Method choose = GarlevanTransactionController.class.getDeclaredMethod("getVerboEParam", HttpServletRequest.class);
        // getVerboEParam is private, so setAccessible lifts the access check; the assertion proves
        // that a URI ending in /<editor>/<id>/jsonEditorApi.do resolves to the jsonEditorApi verb.
        choose.setAccessible(true);
        CR_FakeRequest req = new CR_FakeRequest();
        req.setCall("GET", "/QueueMetrics/knownnumber/12/jsonEditorApi.do", "");
        assertEquals("jsonEditorApi", ((LVerbChosen) choose.invoke(new GarlevanTransactionController(), req)).getVerbo());
        // Id 0 in the path creates a new record; the reply must carry the number reduced to
        // digits, "+41 91 555 0199" becoming "41915550199".
        String out = rest("POST", "/knownnumber/0", "{\"number\":\"+41 91 555 0199\",\"action\":\"vip\",\"name\":\"Rest VIP\"}");
        assertTrue(out.startsWith("200 {") && out.contains("\"normalized_number\":\"41915550199\""), out);
        // The regex keeps only the digits of number_id; if the field were absent, replaceAll would
        // return the whole reply unchanged and the later paths would be wrong.
        String id = out.replaceAll(".*\"number_id\":\"(\\d+)\".*", "$1");
        out = rest("GET", "/knownnumber/" + id, "");
        // The expected texts in this test carry no spaces ("Rest VIP" is matched as "RestVIP",
        // errors as run-together words), so they rely on the reply text as the client renders it.
        assertTrue(out.contains("\"name\":\"RestVIP\""), out);
        // an update sends back the optimistic lock it read
        String lock = out.replaceAll(".*\"sys_optilock\":\"(\\d+)\".*", "$1");
        // The update goes to the same id and carries the sys_optilock digits just pulled from the
        // GET reply.
        out = rest("POST", "/knownnumber/" + id, "{\"number\":\"+41 91 555 0199\",\"action\":\"blacklist\",\"name\":\"Rest Ban\",\"sys_optilock\":\"" + lock + "\"}");
        assertTrue(out.contains("\"action\":\"blacklist\""), out);
        // The list endpoint searched with q must return the updated record, keyed by PK_ID.
        out = rest("GET", "/knownnumber/list", "", "q", "Rest");
        assertTrue(out.contains("\"PK_ID\":\"" + id + "\"") && out.contains("\"name\":\"RestBan\""), out);
        // The DELETE reply echoes the removed record; afterwards a GET must give 404, and
        // known_numbers must hold no row for the id.
        assertTrue(rest("DELETE", "/knownnumber/" + id, "").contains("\"name\":\"RestBan\""));
        assertEquals("404 JsonRenderException404:Element#" + id + "notfound", rest("GET", "/knownnumber/" + id, ""));
        assertEquals("0", one("SELECT count(*) FROM known_numbers WHERE number_id=" + id));
        // refused: an editor not named, wrong credentials, a delete without id
        assertEquals("500 JsonRenderException500:Unknowntransactor:nosuch", rest("GET", "/nosuch", ""));
        assertTrue(restAs("e17rest:wrong", "GET", "/knownnumber", "").startsWith("501 JsonRenderException501:"));
        assertEquals("500 JsonRenderException500:DeletewithID0", rest("DELETE", "/knownnumber/0", ""));
    }

    @Test
    void aDecimalInTheBodyIsWritten() throws Exception {
        // A JSON number sent for the name field comes back stored as the string "2.5"; the record
        // is then deleted by its number_id.
        String out = rest("POST", "/knownnumber/0", "{\"number\":\"+41 91 555 0188\",\"action\":\"vip\",\"name\":2.5}");
        assertTrue(out.startsWith("200 {") && out.contains("\"name\":\"2.5\""), out);
        rest("DELETE", "/knownnumber/" + out.replaceAll(".*\"number_id\":\"(\\d+)\".*", "$1"), "");
    }
}
