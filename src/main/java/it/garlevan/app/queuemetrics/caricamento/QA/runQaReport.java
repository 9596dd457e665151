/*
 * Runs the main QA report. The filters saved in the session context are resolved into queues,
 * agents and a header, then loaded into a QAQueryBuilder together with the period and form. A
 * series of tracked-call, call-tracker and per-item average queries is run on that builder. Each
 * resulting table, plus the form's item names, info, attributes and ratings, is stored in the
 * context under a QAR_ key, and QAR_RUNNED is set to 1 at the end. The helper steps must keep
 * their order, since the header reads the queue list that getQueueList leaves in the helper.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Query for the QA module
 * 
 */
public class runQaReport implements TpfProcessorInterface {
	private static Logger startupLog = LoggerFactory.getLogger(runQaReport.class);
	public static final String EMPTY_SET = "#/empty/set/#";
	

    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException,
    		OptiLockException, TechException {
        HttpSession s = request.getSession();
        LContext context = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");
        runQAHelper r = new runQAHelper();
              
        /**
         * First of all, we sanitize the arguments
         */
        // Expand the queue list: this will be put in the context as QAR_composizione
        String composition =  r.getQueueList(context, conn, user);
        
        // Expand the list of agents to include (may be an empty set)
        ArrayList agenti=r.ExpandAgentFilterSelection(conn, context, dec);
        
        // Generate the header of the report
        LTable header = r.GenerateReportHeader(context, user, dec);
        // The header is stored before any query runs, so it is already in the context even if a
        // later query throws.
        context.putLt("QAR_FilterBySpec", header);
        
        // Extract all the other information
        int idAgentGroupFiltro = context.getI("QAR_idAgentGroupFiltro");
        int idGrFiltro = context.getI("QAR_idGraderFiltro");
        String outFiltro = context.getS("QAR_stOutcomeFiltro");
        String userAddedBy = context.getS("QAR_stAddedBy");
        String caller = context.getS("QAR_caller");
        String asterisk_id = context.getS("QAR_asterisk_id");
        
        // Splitting on "|" turns "sales|support" into two queues. A composition that yields none
        // stops the run with a UserException before the builder is created.
        List queueList = U.split(composition, "|");
        if (queueList.size() == 0) {
            throw new UserException("The requested query contains no Asterisk queues.");
        }
        Date dtInizio = U.stringToDate(context.getS("QAR_dtInizio"), "yyyy-MM-dd HH:mm:ss");
        Date dtFine = U.stringToDate(context.getS("QAR_dtFine"), "yyyy-MM-dd HH:mm:ss");
        int date_cf_type = context.getI("QAR_date_cftype");        
        int idForm=context.getI("QAR_form");


        
        ///////////////////////////////////////////////////////////////
        
        QAQueryBuilder qa = new QAQueryBuilder();
        qa.setConnection(conn);
        
        for(int i=0; i<queueList.size(); i++) {
    		qa.addQueue((String)queueList.get(i));
        }
        qa.addAgents(agenti);
        qa.addAgentGroupFilterId(idAgentGroupFiltro);
        qa.addGraderFilterId(idGrFiltro);
        qa.addOutcomeFilterCode(outFiltro);
        qa.addFormAddedByFilter(userAddedBy);
        qa.addCaller(caller);
		qa.addAsteriskId(asterisk_id);
        // The period type is the same QAR_date_cftype value the header labels: 1 is shown as call
        // date, and any other value as form date.
        qa.setPeriod(dtInizio, dtFine, date_cf_type);
        qa.loadForm(idForm);
        
        // DUMP the query, only for debugging
        startupLog.warn(qa.dump());
        
        // The query for the data section
        startupLog.warn("Tracked calls");
        LTable qaTrackedCalls = qa.runQueryTrackedCallsByAgent();
        startupLog.warn("Tracked calls");
        LTable qaTrackedCallsQ = qa.runQueryTrackedCallsByQueue();
        startupLog.warn("Tracked calls by Agent Group");
        // Unlike the other queries, this one also takes the selectable agent groups table from the
        // context.
        LTable qaTrackedCallsAG = qa.runQueryTrackedCallsByAgentGroup(context.getLt("DATI_agentgroups_selectable"));
        startupLog.warn("Call trackers");
        LTable qaCallTrackers = qa.runQueryCallTrackers();  
        
        // Averages by item
        startupLog.warn("AvgByItems_perAgent");
        // Averages per item are computed twice, grouped by agent and by queue, into separate
        // tables.
        LTable qaAvgByItems = qa.runQueryAveragesByItem_perAgent();
        startupLog.warn("AvgByItems_perQueue");
        LTable qaAvgByItemsQ = qa.runQueryAveragesByItem_perQueue();
        
        // Section and item names, info and attributes are read from the builder after the form has
        // been loaded and the queries have run.
        LTable qaItemsNames=qa.getQASectionsAndItemsNames();
        LTable qaItemsInfo=qa.getQAItemsInfo();
        LTable qaItemsAttributes=qa.getQAItemsAttributes();
        
        // Load the ratings of the form
        QAFormInfo.persistRatingsInfoInContext(QAFormInfo.loadRatings(conn, idForm), context);
        
        // Set only after every query above has returned, so a run that throws does not set this
        // flag.
        context.putI("QAR_RUNNED", 1);
        
        // Add the result data to the context
        context.putLt("QAR_ltTrackedCalls", qaTrackedCalls);
        context.putLt("QAR_ltTrackedCallsQ", qaTrackedCallsQ);
        context.putLt("QAR_ltTrackedCallsByAgentGroup", qaTrackedCallsAG);
        context.putLt("QAR_ltCallTrackers", qaCallTrackers);
        context.putLt("QAR_ltAvgByItems", qaAvgByItems);
        context.putLt("QAR_ltAvgByItemsQ", qaAvgByItemsQ);
        // The descriptor is read from the builder after all queries have run, and it is stored
        // next to the average tables.
        context.putLt("QAR_Avg_descriptor", qa.getDescriptor());
        context.putLt("QAR_ltQAItemsNames", qaItemsNames);
        context.putLt("QAR_ltQAItemsInfo", qaItemsInfo);
        context.putLt("QAR_ltQAItemsAttributes", qaItemsAttributes);
        
        // That's it!
    }    
}
