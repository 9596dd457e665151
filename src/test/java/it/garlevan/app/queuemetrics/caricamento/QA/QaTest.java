package it.garlevan.app.queuemetrics.caricamento.QA;

import static org.junit.jupiter.api.Assertions.*;

import ch.garlevan.app.queuemetrics.svc.qa.SvcCall;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.ExternalGraderURLHelper;
import it.garlevan.tpf.SQL;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** The legacy QA popup, the external grading link and the QA reports. */
class QaTest {

    /** One answered call in queue_log (partition P001). */
    static void call(Connection c, long t, String id, String queue, String agent) throws Exception {
        String[][] rows = {{"" + t, "NONE", "ENTERQUEUE", "", "5551234", "1"}, {"" + (t + 10), agent, "CONNECT", "10", "", "3"},
                {"" + (t + 70), agent, "COMPLETECALLER", "10", "60", "1"}};
        for (String[] w : rows) {
            SQL.execSql(c, "INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3, serverid) VALUES ('P001', "
                    + w[0] + ", '" + id + "', '" + queue + "', '" + w[1] + "', '" + w[2] + "', '" + w[3] + "', '" + w[4] + "', '" + w[5] + "', '')");
        }
    }

    @Test
    void legacyPopupAndGradingLink() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        String id = "qa47-" + System.nanoTime();
        try (Connection c = QmRun.conn()) {
            call(c, t, id, "q47", "Agent/47");
        }
        QmRun r = SvcCall.session("admin", "admin");
        String url = ExternalGraderURLHelper.generateURLForGrading(r.request(), FA.props(r.context()), id, "5", "" + t, "q47");
        System.out.println(url);
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
            r.param(kv.split("=")[0], kv.split("=")[1]);
        }
        assertEquals("$WEBAPP/qa.jsp", r.verb("qm_qa_gradecall"));
        String cfg = r.ctx().getS("QA_cfg");
        assertTrue(cfg.contains("\"interactionId\" : \"OK-" + t + "-" + id + "\"") && cfg.contains("agent/47") && cfg.contains("\"formId\" : \"5\""), cfg);
        assertTrue(r.page("/qa.jsp").contains(id));
        // a link whose parameters were changed is refused
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
            r.param(kv.split("=")[0], kv.split("=")[1]);
        }
        r.param("QAE_formId", "6");
        r.verb("qm_qa_gradecall");
        assertTrue(r.error().contains("qagrader_wrongurl"), r.error());
        // the call popup's QA tab
        r.param("QAE_mode", "I").param("QAE_astclid", id).param("QAE_queue", "q47").param("QAE_agent", "Agent/47").param("QAE_call_tst", "" + t);
        assertEquals("$WEBAPP/qa.jsp", r.verb("qm_qa_popup"), r.error());
        System.out.println(r.ctx().getS("QA_cfg"));
    }
}
