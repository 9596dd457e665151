package it.garlevan.app.queuemetrics.xmlrpc.v2.amo;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import org.junit.jupiter.api.Test;

/**
 * The AMO lists and numbers API (svc AmoUpdateNumbers, AmoUpdateLists), called without a session
 * with the HTTP credentials of a USR_AMO user, as the controller runs it.
 */
class AmoApiTest {

    /** Runs the web service verb as a client with these credentials and "data"; returns "status body". */
    static String svc(String verb, String user, String data) throws Exception {
        // The JSON goes as the "data" parameter of the web service verb.
        return QmRun.client(user).svc(verb, "data", data).toString();
    }

    @Test
    void numbersAreUploadedAndListsUpdated() throws Exception {
        user("a17amo", "r", 3, "USR_AMO");
        user("a17plain", "p", 3, "");
        // The list is tied to the campaign through its id_coda, read by name.
        sql("INSERT INTO code_possibili (nome_coda, composizione_coda, q_direction, amo_enabled) VALUES ('a17camp','a17camp','outbound',1)",
            "INSERT INTO amo_lists (queue_id, list_name, dlr_numbers_added, dlr_numbers_completed, dlr_numbers_pulled, dlr_last_pull_user)"
                + " SELECT id_coda, 'a17list', 0,0,0,0 FROM code_possibili WHERE nome_coda='a17camp'");
        String out = svc("AmoUpdateNumbers", "a17amo:r", "{\"amoCampaignName\":\"a17camp\",\"listName\":\"a17list\",\"numbers\":["
                + "{\"number\":\"5551001\",\"attrs\":{\"name\":\"Ann\"}},{\"number\":\"5551002\",\"validFrom\":\"2026-01-01 00:00:00\"}]}");
        assertTrue(out.startsWith("200 {\"amoCampaignName\":\"a17camp\",\"amoListName\":\"a17list\",\"numbers\":[{\"numberId\":\"") && out.contains("\"errors\":[]"), out);
        out = svc("AmoUpdateLists", "a17amo:r", "{\"amoCampaignName\":\"a17camp\",\"listUpdates\":[{\"listName\":\"a17list\",\"weight\":7,\"paused\":true,\"notes\":\"busy\"}]}");
        // paused=true shows as campaignState "paused", and nNumbersAdded counts both uploaded
        // numbers.
        assertTrue(out.contains("{\"listName\":\"a17list\",\"listNotes\":\"busy\",\"weight\":7,\"campaignState\":\"paused\",\"dialerState\":\"open\",\"dialerCanReserve\":\"open\",\"nNumbersAdded\":2,"), out);
        assertEquals("5551001 name=Ann todo,5551002 & todo", one("SELECT group_concat(concat_ws(' ', n.number, n.attributes, n.state) ORDER BY n.number)"
                + " FROM amo_numbers n JOIN amo_lists l ON l.amo_list_id = n.amo_list_id WHERE l.list_name='a17list'"));
        // refused: a campaign that is not an AMO one, a list that is not there, a user without USR_AMO
        assertEquals("500 ERROR", svc("AmoUpdateLists", "a17amo:r", "{\"amoCampaignName\":\"nosuch\"}"));
        // An unknown list is refused rather than created, as the count below checks.
        assertEquals("500 ERROR", svc("AmoUpdateLists", "a17amo:r", "{\"amoCampaignName\":\"a17camp\",\"listUpdates\":[{\"listName\":\"nosuch\",\"weight\":1}]}"));
        assertEquals("0", one("SELECT count(*) FROM amo_lists WHERE list_name='nosuch'"));
        assertEquals("500 ERROR", svc("AmoUpdateNumbers", "a17amo:r", "{\"amoCampaignName\":\"a17camp\",\"listName\":\"nosuch\"}"));
        // A user without USR_AMO is refused with 412 whatever the data.
        assertEquals("412 MISSING_KEYUSR_AMO", svc("AmoUpdateNumbers", "a17plain:p", "{}"));
    }
}
