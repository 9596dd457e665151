package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import static ch.garlevan.app.queuemetrics.svc.qa.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.U;

import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The grader assistant and the AI grader. */
class GraderTest {

    @Test
    void graderAssistant() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        queueAndAgent("q49", "Agent/49");
        for (int i = 0; i < 3; i++) {
            call(t + i * 100, "qa49-" + i + "-" + t, "q49", "Agent/49");
        }
        Files.writeString(audioDir().resolve("qa49-1-" + t + ".wav"), "RIFF");
        QmRun r = session("admin", "admin");
        System.out.println(r.verb("qm_qa_grader_search") + r.error());
        String day = U.gtData("yyyy-MM-dd", new Date(t * 1000));
        r.param("QAG_dtInizio_date", day).param("QAG_dtInizio_hh", "00").param("QAG_dtInizio_mm", "00").param("QAG_dtFine_date", day)
                .param("QAG_dtFine_hh", "23").param("QAG_dtFine_mm", "59").param("QAG_queuesIn", "q49").param("QAG_form", "5").param("QAG_AC_num", "2");
        System.out.println(r.verb("qm_qa_grader_compute") + r.error());
        System.out.println(r.ctx().getLt("QAG_grading_proposals").microdump());
        System.out.println(r.ctx().getLt("QAG_grading_target_compliance").microdump());
        System.out.println(r.page("/qa/qaGrader.jsp").contains("qa49-1"));
    }
}
