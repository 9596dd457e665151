/*
 * Prepares the session context for the QA report search page. It seeds a default date range and a
 * default date-type choice only when they are absent, so filters a user already set are kept on
 * later visits. The lookup tables that fill the search form's selectors are rebuilt on every run:
 * date types, supervisors, graders, outcomes and grader types.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class initQaReportSearch implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext ctx, Connection con)
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext Cnt = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder Dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser User = (LUser) session.getAttribute("TPF_USER");
        LProperties props = FA.props(ctx);

        // Creo il range di default di DEFAULT_REPORT_DAYS giorni fino ad oggi
        int DEFAULT_REPORT_DAYS = 30;
        // The start date alone decides whether defaults are needed; if it is set, the end date is
        // left as it is. With DEFAULT_REPORT_DAYS = 30 the range runs from 30 days before today at
        // 00:00:00 to today at 23:59:00.
        if (!Cnt.defined("QAR_dtInizio")) {
            Date ora = new Date();
            Date ieri = FA.dateAdd(ora, Calendar.DAY_OF_MONTH, -DEFAULT_REPORT_DAYS);
            // An offset of zero keeps the end of the range on the current day.
            Date domani = FA.dateAdd(ora, Calendar.DAY_OF_MONTH, 0);
            String dtInizio = U.gtData("yyyy-MM-dd", ieri) + " 00:00:00";
            // Both bounds use the "yyyy-MM-dd HH:mm:ss" layout that runQAFormReport parses back
            // into dates.
            String dtFine = U.gtData("yyyy-MM-dd", domani) + " 23:59:00";

            Cnt.putS("QAR_dtInizio", dtInizio);
            Cnt.putS("QAR_dtFine", dtFine);
        }

        // Column 0 holds the numeric date-type code and column 1 the localized label: row 0 is
        // code 2 (form date) and row 1 is code 1 (call date).
        LTable ltDST = new LTable();
        ltDST.putI(0, 0, 2);
        ltDST.putS(0, 1, Dec.k("custrep_date_form"));

        ltDST.putI(1, 0, 1);
        ltDST.putS(1, 1, Dec.k("custrep_date_call"));

        Cnt.putLt("DATI_date_cftype", ltDST);

        if (!Cnt.defined("QAR_date_cftype")) {
            // The default is "1" (call date) when the property is true or missing, and "2" (form
            // date) only when it is explicitly false; both codes match the rows built above.
            if (props.getB("default.searchQA_byCallDate", true)) {
                Cnt.putS("QAR_date_cftype", "1");
            } else {
                Cnt.putS("QAR_date_cftype", "2");
            }
        }


        Cnt.putLt("DATI_supervisors", FA.caricaSupervisori(con));
        Cnt.putLt("DATI_graders", FA.caricaUtentiConChiave(con, "QA_GRADER"));
        Cnt.putLt("DATI_outcomes", FA.loadOutcomes(con));

        final LTable dati_grader_types = initializeGraderTypes(Dec);
        
        Cnt.putLt("DATI_graderTypes", dati_grader_types);
    }

    /**
     * Builds five rows with the localized label in column 0 and the database value in column 1,
     * the reverse of the date-type table. Row 0, "-" with UNKNOWN's value, works as "any":
     * runQAFormReport adds no grader_type filter when that value is selected.
     */
    private LTable initializeGraderTypes(LDecoder decoder) {
        LTable ltGraderTypes = new LTable();
        ltGraderTypes.putS(0, 0, "-");
        ltGraderTypes.putS(0, 1, GraderType.UNKNOWN.toDatabaseValue());
        ltGraderTypes.putS(1, 0, decoder.k("qa_gtype_grader"));
        ltGraderTypes.putS(1, 1, GraderType.GRADER.toDatabaseValue());
        ltGraderTypes.putS(2, 0, decoder.k("qa_gtype_agent"));
        ltGraderTypes.putS(2, 1, GraderType.AGENT.toDatabaseValue());
        ltGraderTypes.putS(3, 0, decoder.k("qa_gtype_caller"));
        ltGraderTypes.putS(3, 1, GraderType.CALLER.toDatabaseValue());
        ltGraderTypes.putS(4, 0, decoder.k("qa_gtype_llm"));
        ltGraderTypes.putS(4, 1, GraderType.LLM.toDatabaseValue());
        return ltGraderTypes;
    }
}
