/*
 * Seeds a performance-tracker rule group PT51, tied to queue q51 and form 5, with one averaged
 * avgscore rule. Its y range 50–79 gives score 1 and its r range 0–49 gives score 5. Two calls on
 * q51 are graded at 100 and 20 for two agents. The test then runs the tracker's search, compute,
 * agent-detail and move-to-group verbs and checks the ranking, the detail rows, the new group and
 * its history.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LTable;


import org.junit.jupiter.api.Test;

/** The performance tracker: agents scored by the rules of a rule group. */
class PerfTrackerTest {

    @Test
    void performanceTracker() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        queueAndAgent("q51", "Agent/511");
        // The second agent is set up with another queue, yet its graded call below is on q51, the
        // queue the rule group names.
        queueAndAgent("q51x", "Agent/512");
        String q = one("SELECT id_coda FROM code_possibili WHERE composizione_coda = 'q51'");
        sql("INSERT INTO qa_perftrack_rulegroups (rule_name, rule_description, queue_id, form_id, visibility_key) VALUES ('PT51', '', " + q + ", 5, '')");
        String rg = one("SELECT id_rulegroup FROM qa_perftrack_rulegroups WHERE rule_name = 'PT51'");
        // One rule on the average score, with 1 in the averaged column.
        sql("INSERT INTO qa_perftrack_rules (id_rulegroup, rule_target, averaged, y_rule, y_score, r_rule, r_score) VALUES (" + rg + ", 'avgscore', 1, '50<=<=79', 1, '0<=<=49', 5)");
        String[][] agents = {{"Agent/511", "100"}, {"Agent/512", "20"}};
        for (int i = 0; i < 2; i++) {
            String id = "qa51-" + i + "-" + t;
            call(t + i * 100, id, "q51", agents[i][0]);
            StringBuilder c = new StringBuilder(), v = new StringBuilder();
            for (int k = 1; k <= 15; k++) {
                c.append(", itemval_").append(k);
                v.append(", ").append(agents[i][1]);
            }
            // Only score_1 and sectionweight_1 are filled, so each grade's score equals its item
            // value: 100 for Agent/511 and 20 for Agent/512.
            sql("INSERT INTO qa_data (call_id, call_tst, call_caller, call_agent, call_queue, form_id, grader_type, form_comment" + c
                    + ", score_1, sectionweight_1, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES ('" + id + "', "
                    + (t + i * 100) + ", '555', '" + agents[i][0] + "', 'q51', 5, 'grader', ''" + v + ", " + agents[i][1] + ", 1, NOW(), 1, NOW(), 1, 1)");
        }
        QmRun r = QmRun.signIn("admin", "admin");
        assertEquals("$WEBAPP/qa/qaPerfTrackerSearch.jsp", r.verb("qm_qa_perftrack_search"));
        assertTrue(r.page("/qa/qaPerfTrackerSearch.jsp").contains("PT51"));
        assertEquals(rg + "|PT51||§", r.ctx().getLt("QAR_ltRulesSelect").microdump());
        period(r, "QA_PERFTRACK_dtFrom", "QA_PERFTRACK_dtTo", t).param("QA_PERFTRACK_ruleId", rg);
        assertEquals("$WEBAPP/qa/qaPerfTrackerResultList.jsp", r.verb("qm_qa_perftrack_compute"), r.error());
        // the queue and form come from the rule group; the agent under 50 takes the red score, and comes first
        LTable list = r.ctx().getLt("QA_PERFTRACK_resultList");
        // Columns 2, 9 and 13 hold the agent, the average score and the rule score. 20.0 falls in
        // 0–49 and takes 5; 100.0 matches neither range and gets 0.
        assertEquals("agent/512|20.0|5|agent/511|100.0|0", list.getS(0, 2) + "|" + list.getS(0, 9) + "|" + list.getS(0, 13) + "|" + list.getS(1, 2) + "|" + list.getS(1, 9) + "|" + list.getS(1, 13));
        assertTrue(r.page("/qa/qaPerfTrackerResultList.jsp").contains("agent/512"));
        r.param("QA_PERFTRACK_AgentCode", "Agent/512");
        assertEquals("$WEBAPP/qa/qaPerfTrackerResultDetails.jsp", r.verb("qm_qa_perftrack_agent_detail"));
        // The detail's first row names the call graded at 20, the one made with i = 1.
        assertEquals("qa51-1-" + t, r.ctx().getLt("QA_PERFTRACK_AgentDetails").getS(0, 1));
        assertTrue(r.page("/qa/qaPerfTrackerResultDetails.jsp").contains("qa51-1-" + t));
        // the agent moved to another group, the change kept in its history
        r.param("QA_PERFTRACK_AgentCode", "Agent/512").param("QA_TASK_newAgentGroup", "1").param("QA_TASK_reason", "low score");
        r.verb("qm_qa_perftrack_movetogroup");
        // group_by now holds the group posted in QA_TASK_newAgentGroup.
        assertEquals("1|§", rows("SELECT group_by FROM agenti_noti WHERE nome_agente = 'Agent/512'"));
        assertTrue(r.ctx().getLt("QA_PERFTRACK_AgentHistory").microdump().contains("low score"));
    }
}
