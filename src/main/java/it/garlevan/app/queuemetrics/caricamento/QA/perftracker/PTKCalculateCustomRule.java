/*
 * Works out the Y and R rule expressions for a custom PerfTracker rule from the session context.
 * Queue, filter, date and licence values are handed to an internalDataAnalysis run, which produces
 * call and agent tables. Those tables, the call outcome map and the pause codes then go into a
 * PTKEngine. The engine finds Y and R bounds for the requested percentages, and each pair of
 * bounds becomes an expression. The expressions, the evaluated call count and the raw bounds table
 * are written back to the context.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.OutcomesDO;
import it.garlevan.app.queuemetrics.configurazione.QAPerfTrackRules;
import it.garlevan.app.queuemetrics.payroll.internalDataAnalysis;
import it.garlevan.tpf.Web;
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
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
* Calculate the Y-R result based on a Custom Rule definition
*
 */
public class PTKCalculateCustomRule implements TpfProcessorInterface {

    /**
     * Reads its inputs from the context, decoder and user objects stored in the HTTP session, and
     * returns nothing. The results are stored back into that same context.
     */
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        LContext ctx = (LContext)ses.getAttribute("TPF_CONTESTO");
        LDecoder ld = (LDecoder)ses.getAttribute("TPF_DECODER");
        LUser user = (LUser)ses.getAttribute("TPF_USER");
        LProperties lp = FA.props(sc);

        /*
        Get parameters from context
        */
        String qe = ctx.getS("CODA_input");
        // queuesIn comes from the CODA_input value and the DATI_code table. It feeds both the
        // analysis run and the wildcard expansion of queue names before the engine runs.
        String queuesIn = FA.decodificaDaLTable(qe, ctx.getLt("DATI_code"),2,1, true);

        /*
        input parameters
        */
        int rpt_minscore = 0;
        // The minimum score, minimum calls and days-per-group thresholds stay at 0 here, so the
        // engine gets no such limits for this calculation.
        int rpt_mincalls = 0;
        int daysInGroup = 0;
        String dtFrom = ctx.getS("QA_PERFTRACK_dtFrom");
        String dtTo = ctx.getS("QA_PERFTRACK_dtTo");
        // Get the form and the rule ID
        int form = ctx.getI("QA_PERFTRACK_form");
        int rule = ctx.getI("QA_PERFTRACK_ruleId");
        // get parameters for rules calculation
        int yPerc = ctx.getI("QA_PERFTRACK_Y_Perc");
        // Each interval type flag is true only when its stored value is 0. Each extremes-included
        // flag is true when its text equals "true" in any letter case, e.g. "TRUE" or "True".
        boolean yIntvType = ctx.getI("QA_PERFTRACK_Y_IntvType") == 0;
        boolean yExtrIncl = ctx.getS("QA_PERFTRACK_Y_ExtrIncl").compareToIgnoreCase("true") == 0;
        int rPerc = ctx.getI("QA_PERFTRACK_R_Perc");
        boolean rIntvType = ctx.getI("QA_PERFTRACK_R_IntvType") == 0;
        boolean rExtrIncl = ctx.getS("QA_PERFTRACK_R_ExtrIncl").compareToIgnoreCase("true") == 0;
        
        /*
        Load the rule definition
        */
        QAPerfTrackRules rules = new QAPerfTrackRules(conn, user);
        // The rule definition is loaded before the analysis and is only used later, as the last
        // argument to engine.init.
        LTable rvDef = rules.loadRuleDefinition(rule, ld);

        /*
        Extract the info
        */
        internalDataAnalysis ida = new internalDataAnalysis(conn, req, sc);        
        // All values and context items must be set on ida before runAnalysis. Items whose names
        // differ, like QA_PERFTRACK_idLocation and CODA_F_idLocation, are copied under the
        // analysis's own key.
        ida.addStringValueOnContext(queuesIn, "CODA_queuesIn");

        ida.addStringItemOnContext("QA_PERFTRACK_idLocation","CODA_F_idLocation");
        ida.addStringItemOnContext("QA_PERFTRACK_agenteFiltro", "CODA_F_agenteFiltro");
        ida.addStringItemOnContext("QA_PERFTRACK_idAgentGroup", "CODA_F_idAgentGroup");
        ida.addStringValueOnContext(dtFrom, "CODA_dtInizio");
        ida.addStringValueOnContext(dtTo, "CODA_dtFine");
        ida.addStringItemOnContext("CODA_offset_orario","CODA_offset_orario");
        ida.addStringItemOnContext("CODA_file", "CODA_file");
        ida.addStringItemOnContext("SYS_LIC_appl", "SYS_LIC_appl");
        ida.addStringItemOnContext("SYS_LIC_keys", "SYS_LIC_keys");
        ida.forceUseAgentRawSessions();
        ida.setSupervisorFilterId("QA_PERFTRACK_idSupervisor");
        ida.addLtItemOnContext("DATI_agenti", "DATI_agenti");
        ida.addLtItemOnContext("DATI_aliases", "DATI_aliases");

        // CODA_ltOK and CODA_ltAgenti can only be read after this call.
        ida.runAnalysis();

        LTable ltOK = ida.getLtResult("CODA_ltOK");
        LTable ltAgenti = ida.getLtResult("CODA_ltAgenti");

        /* Initialize the OutcomesDO to get the call outcomes,
        then pass them to the PTKEngine */
        OutcomesDO ddt = new OutcomesDO();
        // init must come before loadHashMapSalesContacts, which must come before
        // getCallOutcomesHash. The resulting map gives the call states passed to the engine.
        ddt.init(ctx, ld, user, lp, Web.getWebApp(req), SearchQuery.build(ctx), conn);
        // load up the infos
        ddt.loadHashMapSalesContacts(ctx.getLt("DATI_call_status"));
        Map states = ddt.getCallOutcomesHash();
        
        LTable pauseCodes = ctx.getLt("DATI_pause_codes");

        // Run the engine
        String queueList = BasicSettings.espansioneWildcardNomiCodaAsString(conn, queuesIn, user);
        PTKEngine engine = new PTKEngine();
        // engine.init must run before calculateCustomRule and getNumCallsEvaluated.
        engine.init(conn, ltOK, ltAgenti, states, 
                pauseCodes, 
                rpt_minscore, 
                rpt_mincalls, 
                dtFrom, 
                dtTo, 
                daysInGroup, 
                queueList, 
                form, 
                rvDef);
        // In the returned table, row 0 holds the Y bounds and row 1 the R bounds, each as lower
        // and upper values in columns 0 and 1.
        LTable ranges = engine.calculateCustomRule(yPerc, rPerc);
        String yExpression = "", rExpression = "";
        int evaluatedCallsNumber = engine.getNumCallsEvaluated();
        // With zero evaluated calls, both expressions stay empty strings, but the ranges table and
        // the count of 0 are still stored.
        if (evaluatedCallsNumber != 0) {
            yExpression = PTKRuleAlgExpression.generateExpr(
                    ranges.getI(0, 0) /*inf*/, 
                    ranges.getI(0, 1) /*sup*/, 
                    yIntvType, 
                    yExtrIncl);
            rExpression = PTKRuleAlgExpression.generateExpr(
                    ranges.getI(1, 0) /*inf*/, 
                    ranges.getI(1, 1) /*sup*/, 
                    rIntvType, 
                    rExtrIncl);
        }
        // These four context entries are the only output of the run.
        ctx.putS("QA_PERFTRACK_YExpressionRule", yExpression);
        ctx.putS("QA_PERFTRACK_RExpressionRule", rExpression);
        ctx.putI("QA_PERFTACK_evaluatedCallsNumber", evaluatedCallsNumber);
        ctx.putLt("QA_PERFTRACK_CustomRuleResultRanges", ranges);
    }
}
