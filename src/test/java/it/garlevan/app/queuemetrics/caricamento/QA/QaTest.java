package it.garlevan.app.queuemetrics.caricamento.QA;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;


import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.ExternalGraderURLHelper;

import org.junit.jupiter.api.Test;

/** The legacy QA popup, the external grading link and the QA reports. */
class QaTest {

    @Test
    void legacyPopupAndGradingLink() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        String id = "qa47-" + System.nanoTime();
        call(t, id, "q47", "Agent/47");
        QmRun r = QmRun.signIn("admin", "admin");
        String url = ExternalGraderURLHelper.generateURLForGrading(r.request(), FA.props(r.context()), id, "5", "" + t, "q47");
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
        // the call popup's QA tab, on the call the popup has put in the context
        QmRun p = QmRun.signIn("admin", "admin");
        p.param("QAE_mode", "I").param("QAE_astclid", id).param("QAE_queue", "q47").param("QAE_agent", "Agent/47").param("QAE_call_tst", "" + t);
        assertEquals("$WEBAPP/qa.jsp", p.verb("qm_qa_popup"), p.error());
        assertTrue(p.ctx().getS("QA_cfg").contains("\"interactionId\" : \"OK-" + t + "-" + id + "\""));
    }

    /** A grade of the seeded form 5 (15 items in sections of 9, 5 and 1), all items at val, by a user. */
    static void grade(String call, long t, String agent, int val, int by) throws Exception {
        StringBuilder cols = new StringBuilder(), vals = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            cols.append(", itemval_").append(i);
            vals.append(", ").append(val);
        }
        sql("INSERT INTO qa_data (call_id, call_tst, call_caller, call_agent, call_queue, call_status_code, form_id, grader_type, form_comment"
                + cols + ", score_1, score_2, score_3, sectionweight_1, sectionweight_2, sectionweight_3, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock)"
                + " VALUES ('" + call + "', " + t + ", '555', '" + agent + "', 'q48', '', 5, 'grader', ''" + vals + ", " + (9 * val) + ", " + (5 * val) + ", " + val
                + ", 9, 5, 1, NOW(), " + by + ", NOW(), 1, 1)");
    }

    @Test
    void qaReports() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        grade("qa48-a" + t, t, "Agent/481", 100, 1);
        grade("qa48-b" + t, t + 60, "Agent/481", 50, 1);
        grade("qa48-c" + t, t + 120, "Agent/482", 20, 1);
        grade("qa48-c" + t, t + 120, "Agent/482", 40, 2); // a second grader on the same call
        QmRun r = QmRun.signIn("admin", "admin");
        assertEquals("$WEBAPP/qa/runQaReport.jsp", r.verb("qm_qa_report_input"));
        assertTrue(r.page("/qa/runQaReport.jsp").contains("QAR_form"));
        assertTrue(r.ctx().getLt("QAR_ltFormsReports").microdump().contains("5|Quality Assurance||§"));
        String[][] runs = {{"qm_qa_report_calc", "/qa/qaReportData.jsp"}, {"qm_qa_summary_calc", "/qa/qaSummaryData.jsp"},
                {"qm_qa_calib_report_calc", "/qa/qaMonitorCalibData.jsp"}, {"qm_qa_form_report_calc", "/qa/qaReportData.jsp"},
                {"qm_qa_report_detail", "/qa/qaReportDetail.jsp"}};
        for (String[] v : runs) {
            period(r, "QAR_dtInizio", "QAR_dtFine", t).param("QAR_queuesIn", "q48").param("QAR_form", "5")
                    .param("QAR_date_cftype", "1").param("QAR_agenteFiltro", "Agent/482");
            assertEquals("$WEBAPP" + v[1], r.verb(v[0]), r.error());
            assertFalse(r.page(v[1]).contains("error occurred"), v[0]);
            if (v[0].equals("qm_qa_report_calc")) {
                // per agent: calls graded and average
                assertEquals("Agent/481|agent/481|2|75|0|15|0|15|§Agent/482|agent/482|2|30|15|15|0|0|§", r.ctx().getLt("QAR_ltTrackedCalls").microdump());
            }
        }
        assertEquals("5|Quality Assurance|4|52.50|§", r.ctx().getLt("QAR_ltOverallAverageFormReport").microdump());
        // calibration: each grader's average against the overall one (53)
        assertEquals("Quality Assurance||4|53||§|1|3|57|8|§|2|1|40|-25|§", r.ctx().getLt("QAR_CalibrationFormReport").microdump());
        // detail of one agent: both grades of the call
        assertEquals(2, r.ctx().getLt("QAR_ltAgentDetail").numRows());
        // the form report's values exported: the ten section scores, then item 1 onwards
        r.param("TPF_XPAR1", "C.QualAssFormDO.SectionValues.1").verb("qm_export_table");
        String csv = r.ctx().getS("SYS_DIRECT_PRINT");
        assertTrue(csv.contains("\"Agent/482\";\"q48\";\"180\";\"100\";\"20\";\"0\";\"0\";\"0\";\"0\";\"0\";\"0\";\"0\";\"20\";\"20\";"), csv);
        // the form's structure exported: the ten sections, then the three rating levels and the items
        r.param("TPF_XPAR1", "C.QualAssFormDO.FormStructure.1").verb("qm_export_table");
        String form = r.ctx().getS("SYS_DIRECT_PRINT");
        assertTrue(form.contains("\"Business needs\";\"1\";" + "\"\";\"0\";".repeat(7) + "\"25\";\"50\";\"75\";\"SCG\";\"COU\";"), form);
    }
}
