/*
 * Builds the data for the PerfTracker ranking list. It reads thresholds, dates, form and rule set
 * from the session context and resolves readable names for the report header. It runs an
 * internalDataAnalysis over the chosen queues and filters. The resulting call and agent tables,
 * call outcome map and pause codes initialise a PTKEngine. The engine's header, aggregated result
 * list and deleted agent list are written back to the context.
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
 *
 * Calculate the score for the Ranking list of the PerfTracker
 * 
 */
public class PTKCalculateListResult implements TpfProcessorInterface {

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
        String queuesIn = FA.decodificaDaLTable(qe, ctx.getLt("DATI_code"),2,1, true);

        /*
        input parameters
        */
        int rpt_minscore = ctx.getI("QA_PERFTRACK_minscore");
        // Unlike the custom-rule calculation, the minimum score, minimum calls and days-per-group
        // values come from the context and are passed straight to engine.init.
        int rpt_mincalls = ctx.getI("QA_PERFTRACK_mincalls");        
        int daysInGroup = ctx.getI("QA_PERFTRACK_daysingroup");
        String dtFrom = ctx.getS("QA_PERFTRACK_dtFrom");
        String dtTo = ctx.getS("QA_PERFTRACK_dtTo");
        // Get the form and the rule ID
        int form = ctx.getI("QA_PERFTRACK_form");
        int rule = ctx.getI("QA_PERFTRACK_ruleId");

        // Get the strings to display in the header of the report
        String form_name = FA.decodificaDaLTable("" + form, 
                ctx.getLt("QAR_ltFormsReports"), 0, 1, true);
        // rule_name uses the rule id turned into text with the QAR_ltRulesSelect table, columns 0
        // and 1, in the same way form_name uses the form id with QAR_ltFormsReports.
        String rule_name = FA.decodificaDaLTable("" + rule, 
                ctx.getLt("QAR_ltRulesSelect"), 0, 1, true);
        // target uses the same key and table as queuesIn but column 0 instead of 1. It is only
        // used in the report header.
        String target  = FA.decodificaDaLTable(qe, ctx.getLt("DATI_code"),2,0, true);        

        /*
        Load the rule definition
        */
        QAPerfTrackRules rules = new QAPerfTrackRules(conn, user);
        // The ranking list loads a whole rule set with loadRuleSetDefinition, not one rule
        // definition.
        LTable rvDef = rules.loadRuleSetDefinition(rule, ld);

        /*
        Extract the info
        */
        internalDataAnalysis ida = new internalDataAnalysis(conn, req, sc);        
        // Every value and item must be set before runAnalysis, whose result tables are read
        // afterwards.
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

        ida.runAnalysis();

        LTable ltOK = ida.getLtResult("CODA_ltOK");
        LTable ltAgenti = ida.getLtResult("CODA_ltAgenti");

        /* Initialize the OutcomesDO to get the call outcomes,
        then pass them to the PTKEngine */
        OutcomesDO ddt = new OutcomesDO();
        // Call order matters: init, then loadHashMapSalesContacts, then getCallOutcomesHash.
        ddt.init(ctx, ld, user, lp, Web.getWebApp(req), SearchQuery.build(ctx), conn);
        // load up the infos
        ddt.loadHashMapSalesContacts(ctx.getLt("DATI_call_status"));
        Map states = ddt.getCallOutcomesHash();
        LTable pauseCodes = ctx.getLt("DATI_pause_codes");

        // Run the engine
        String queueList = BasicSettings.espansioneWildcardNomiCodaAsString(conn, queuesIn, user);
        PTKEngine engine = new PTKEngine();
        // The engine must be initialised before the header, aggregated list and deleted agent list
        // are requested.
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

        ctx.putLt("QA_PERFTRACK_reportHeader", engine.getReportHeader(ld, target, rule_name, form_name));
        // These calls run in order, so runAggregated has already run when getDeletedAgentList is
        // read.
        ctx.putLt("QA_PERFTRACK_resultList", engine.runAggregated());
        ctx.putLt("QA_PERFTRACK_deletedAgents", engine.getDeletedAgentList());
    }
}
