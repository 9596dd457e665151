/*
 * Tests grading a call in the QA app while signed in as admin. A form and its weighted items are
 * written straight into the tables, and then the JSON services are called in turn: LoadQAData,
 * UpdateQAForm, CommitQAForm, the comment services, EditQaForm and DeleteQaForm. Results are
 * checked both in the answers and in the qa_data, qa_comments and qm_tasks tables. Call ids carry
 * System.nanoTime(), so each run grades a call with no earlier grade. The later tests cover which
 * form a commit stores, an untitled first section, how a QA item's status is serialized, and a
 * form that cannot be loaded.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import ch.garlevan.app.queuemetrics.svc.qa.dto.QAItemDTO;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** Grading a call in the QA app: the page verb, then its JSON services. */
class QaAppTest {

    @Test
    void gradeACall() throws Exception {
        String call = "qa46-" + System.nanoTime(), agent = "Agent/46";
        queueAndAgent("q46", agent);
        // a one-section form of three items weighted 1, 2 and 3
        int formId = form("WA", "section_1_len = 3, section_2_len = 0, section_3_len = 0, "
                + IntStream.rangeClosed(1, 15).mapToObj(i -> "item_" + i + " = '" + (i <= 3 ? "WA" + i : "") + "'").collect(Collectors.joining(", ")));
        // The form written above names WA1 to WA3 in item_1 to item_3 and leaves item_4 to item_15
        // blank. Each of those codes gets a row whose weight equals its index, so the weights 1, 2
        // and 3 line up with the values set below.
        for (int w = 1; w <= 3; w++) {
            sql("INSERT INTO qa_forms_items (item_code, item_desc, weight, mandatory, sys_dt_creazione, sys_user_creazione,"
                    + " sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES ('WA" + w + "', 'Item " + w + "', " + w + ", 0, NOW(), 1, NOW(), 1, 1)");
        }
        QmRun r = QmRun.signIn("admin", "admin");
        // The interaction id given to qm_qa_load carries the call id after a prefix and a
        // timestamp, and the page check below looks for the bare call id.
        r.param("QAENV_interactionId", "OK-1700000000-" + call).param("QAENV_agent", agent).param("QAENV_queue", "q46")
                .param("QAENV_callTst", "1700000000").param("QAENV_formId", "" + formId);
        assertEquals("$WEBAPP/qa.jsp", r.verb("qm_qa_load"));
        assertTrue(r.page("/qa.jsp").contains(call));

        // the chosen form comes first; values are scored by UpdateQAForm, then committed
        JsonNode form = r.json("LoadQAData", "{\"callId\":\"" + call + "\",\"agent\":\"" + agent + "\",\"queue\":\"q46\",\"tstEnter\":\"1700000000\",\"formId\":\"" + formId + "\"}")
                .get("forms").get(0);
        assertEquals("" + formId, form.get("formId").asText());
        // The values 100, 50 and 0 go to the items weighted 1, 2 and 3, so the weighted sum is 200
        // over a total weight of 6.
        int[] vals = {100, 50, 0};
        for (int i = 0; i < 3; i++) {
            ((ObjectNode) form.get("items").get(i)).put("value", "" + vals[i]);
        }
        // This one in node is reused for every update and commit below, and its form field is
        // replaced each time.
        ObjectNode in = QmRun.JSON.createObjectNode().put("callIdWithServerInfo", call);
        in.set("form", form);
        JsonNode upd = r.json("UpdateQAForm", in).get("form");
        assertEquals("33.3", upd.get("average").asText()); // (100*1 + 50*2 + 0*3) / 6
        // The scored form returned by UpdateQAForm, not the raw one sent to it, is what gets
        // committed.
        in.set("form", upd);
        assertEquals("OK", r.json("CommitQAForm", in).get("status").asText());
        // score_1 holds the weighted sum 200 and sectionweight_1 the total weight 6, the two
        // numbers behind the 33.3 average.
        assertEquals("100|50|0|200|6|§", rows("SELECT itemval_1, itemval_2, itemval_3, score_1, sectionweight_1 FROM qa_data WHERE call_id = '" + call + "'"));
        // the graded agent gets a QA task (type 101)
        assertEquals("1|§", rows("SELECT COUNT(*) FROM qm_tasks T, arch_users U WHERE T.to_user = U.user_id AND U.login = '" + agent + "' AND T.task_type = 101 AND T.data1 = '" + call + "'"));
        // A second commit for a call that is already graded is refused through a message in the
        // answer.
        assertTrue(r.json("CommitQAForm", in).get("message").asText().contains("already present"));
        assertEquals("1|§", rows("SELECT COUNT(*) FROM qm_tasks WHERE task_type = 101 AND data1 = '" + call + "'")); // no task for the refused grade

        // comments: two added, one deleted
        r.json("AddQaComment", "{\"callId\":\"" + call + "\",\"comment\":\"well done\"}");
        r.json("AddQaComment", "{\"callId\":\"" + call + "\",\"comment\":\"to drop\"}");
        // The id of the comment to drop is read back from the table, since the answers of
        // AddQaComment are not kept.
        String drop = one("SELECT comment_id FROM qa_comments WHERE form_comment = 'to drop' AND call_id = '" + call + "'");
        r.json("DeleteQAComment", "{\"callId\":\"" + call + "\",\"commentIds\":[\"" + drop + "\"]}");
        // The reload passes neither an agent nor a formId, yet it still finds the grade's
        // comments: of the two added, only one remains after the delete.
        assertEquals(1, r.json("LoadQAData", "{\"callId\":\"" + call + "\",\"queue\":\"q46\"}").get("forms").get(0).get("comments").size());

        // edit: the form reloads in edit mode, a changed value replaces the old grade
        String id = one("SELECT qadata_id FROM qa_data WHERE call_id = '" + call + "'");
        r.json("EditQaForm", "{\"formDataId\":\"" + id + "\"}");
        // Passing qaFormDataId together with formId loads the stored grade for editing instead of
        // a fresh form.
        form = r.json("LoadQAData", "{\"callId\":\"" + call + "\",\"queue\":\"q46\",\"formId\":\"" + formId + "\",\"qaFormDataId\":\"" + id + "\"}").get("forms").get(0);
        assertTrue(form.get("isEditing").asBoolean());
        ((ObjectNode) form.get("items").get(2)).put("value", "100");
        in.set("form", form);
        // The edited form is rescored first, and that answer replaces the form in in before the
        // commit.
        in.set("form", r.json("UpdateQAForm", in).get("form"));
        assertEquals("OK", r.json("CommitQAForm", in).get("status").asText());
        // With the third item now at 100, the weighted sum is 100*1 + 50*2 + 100*3 = 500.
        assertEquals("100|50|100|500|§", rows("SELECT itemval_1, itemval_2, itemval_3, score_1 FROM qa_data WHERE call_id = '" + call + "'"));
        String newId = one("SELECT qadata_id FROM qa_data WHERE call_id = '" + call + "'");
        // The edit writes a new qa_data row instead of changing the old one, so the id changes
        // while the call still has one row.
        assertNotEquals(id, newId);
        assertEquals("1|§", rows("SELECT COUNT(*) FROM qa_comments WHERE qaform_id = " + formId + " AND call_id = '" + call + "'")); // the edit noted

        r.json("DeleteQaForm", "{\"formDataId\":\"" + newId + "\"}");
        // DeleteQaForm takes the id of the new row, after which no grade remains for the call.
        assertEquals("0|§", rows("SELECT COUNT(*) FROM qa_data WHERE call_id = '" + call + "'"));
    }

    @Test
    void aCommitKeepsTheFormItGrades() throws Exception {
        String call = "qa46f-" + System.nanoTime(), agent = "Agent/46";
        queueAndAgent("q46", agent);
        int formId = form("WF", "section_1_len = 1, section_2_len = 0, section_3_len = 0, item_1 = 'WF1'");
        // A second form uses the same item WF1, so two forms are offered for the call, and the one
        // not chosen must not be the one stored.
        form("WG", "section_1_len = 1, section_2_len = 0, section_3_len = 0, item_1 = 'WF1'");
        sql("INSERT INTO qa_forms_items (item_code, item_desc, weight, mandatory, sys_dt_creazione, sys_user_creazione,"
                + " sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES ('WF1', 'Item', 1, 0, NOW(), 1, NOW(), 1, 1)");
        QmRun r = QmRun.signIn("admin", "admin");
        // every form offered for the call is scored; the chosen one comes first, another is scored last
        JsonNode form = r.json("LoadQAData", "{\"callId\":\"" + call + "\",\"agent\":\"" + agent + "\",\"queue\":\"q46\",\"tstEnter\":\"1700000000\",\"formId\":\"" + formId + "\"}")
                .get("forms").get(0);
        ((ObjectNode) form.get("items").get(0)).put("value", "100");
        ObjectNode in = QmRun.JSON.createObjectNode().put("callIdWithServerInfo", call);
        in.set("form", form);
        assertEquals("OK", r.json("CommitQAForm", in).get("status").asText());
        // The stored form_id must be the chosen form's, even though another form was also scored.
        assertEquals(formId + "|§", rows("SELECT form_id FROM qa_data WHERE call_id = '" + call + "'"));
    }

    /** A form whose first, untitled section holds an item: the titled section after it gets its own item. */
    @Test
    void anUntitledSectionKeepsItsItems() throws Exception {
        queueAndAgent("q46u", "Agent/46u");
        // The first section has an empty title and holds WU1, the second, titled Second, holds
        // WU2, and item_3 is blank.
        form("WU", "section_1 = '', section_1_len = 1, section_2 = 'Second', section_2_len = 1, section_3_len = 0, item_1 = 'WU1', item_2 = 'WU2', item_3 = ''");
        for (int i = 1; i <= 2; i++) {
            sql("INSERT INTO qa_forms_items (item_code, item_desc, weight, mandatory, sys_dt_creazione, sys_user_creazione,"
                    + " sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES ('WU" + i + "', 'Item " + i + "', 1, 0, NOW(), 1, NOW(), 1, 1)");
        }
        JsonNode wu = null;
        // The loop keeps the last form named WU among those returned for the queue.
        for (JsonNode f : QmRun.client("admin:admin").svc("LoadQaForm", "data", "{\"queue\":\"q46u\"}").json().get("forms")) {
            wu = f.get("formName").asText().equals("WU") ? f : wu;
        }
        // The first section listed is the titled one, and its first item is WU2, so WU1 from the
        // untitled section is not moved into it.
        assertEquals("Second: WU2", wu.at("/sections/0/title").asText() + ": " + wu.at("/sections/0/items/0/code").asText());
    }

    /** An item whose status is unset is written without it; a status of 0 is written. */
    @Test
    void anItemStatusIsLeftOutOnlyWhenUnset() {
        QAItemDTO item = new QAItemDTO();
        assertFalse(QmRun.JSON.valueToTree(item).has("status"));
        item.status = 0;
        // asInt(-1) separates a missing or non-numeric status from a written 0.
        assertEquals(0, QmRun.JSON.valueToTree(item).get("status").asInt(-1));
    }

    /** A form that cannot be filled in for the call (here one with more items than its sections hold) makes the answer an error. */
    @Test
    void aFormThatFailsToLoadIsAnError() throws Exception {
        queueAndAgent("q46e", "Agent/46e");
        form("WE", "section_1_len = 1, section_2_len = 0, section_3_len = 0");
        QmRun r = QmRun.signIn("admin", "admin");
        // Loading fails for this form, and the status of the whole answer must say ERROR.
        assertEquals("ERROR", r.json("LoadQAData", "{\"callId\":\"qa46e\",\"agent\":\"Agent/46e\",\"queue\":\"q46e\",\"tstEnter\":\"1700000000\"}").get("status").asText());
    }
}
