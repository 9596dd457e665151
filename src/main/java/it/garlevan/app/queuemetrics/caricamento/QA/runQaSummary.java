/*
 * Builds the QA summary report. Filters from the session context are resolved through runQAHelper
 * into queues, agents and a header, then applied to a QAQueryBuilder with the period and form.
 * Three form reports are run on it: overall average, scoring items and non-scoring items. Each
 * table goes into the context as soon as it is computed, and the form's ratings are stored last.
 * The helper calls must keep their order, because the header reads the queue list saved by
 * getQueueList.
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
 * Quality Assurance SUMMARY report.
 * 
 */
public class runQaSummary implements TpfProcessorInterface {
	private static Logger startupLog = LoggerFactory.getLogger(runQaSummary.class);
	
	 @Override
	 public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException,
	    	OptiLockException, TechException {
	        HttpSession s = request.getSession();
	        LContext context = (LContext) s.getAttribute("TPF_CONTESTO");
	        LDecoder dec = (LDecoder)s.getAttribute("TPF_DECODER");
	        LUser user = (LUser) s.getAttribute("TPF_USER");
	        // One helper per request: getQueueList fills the queue list that GenerateReportHeader
	        // then prints.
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
	        // If more than one of the agent, location, agent group or supervisor filters is set,
	        // ExpandAgentFilterSelection has already thrown a UserException, so a header is stored
	        // only for a selection with at most one of them.
	        context.putLt("QAR_FilterBySpec", header);
	        
	        // Extract all the other information
	        int idAgentGroupFiltro = context.getI("QAR_idAgentGroupFiltro");
	        int idGrFiltro = context.getI("QAR_idGraderFiltro");
	        String outFiltro = context.getS("QAR_stOutcomeFiltro");
	        String userAddedBy = context.getS("QAR_stAddedBy");
	        String caller = context.getS("QAR_caller");
            String asterisk_id = context.getS("QAR_asterisk_id");
	        
	        // The composition is split on "|", so "sales|support" adds two queues to the builder.
	        List queueList = U.split(composition, "|");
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
	        // The agent list is empty when no agent, location or supervisor filter was set; an
	        // agent group filter is applied separately by the next call.
	        qa.addAgents(agenti);
	        qa.addAgentGroupFilterId(idAgentGroupFiltro);
	        qa.addGraderFilterId(idGrFiltro);
	        qa.addOutcomeFilterCode(outFiltro);
	        qa.addFormAddedByFilter(userAddedBy);
	        qa.addCaller(caller);
            qa.addAsteriskId(asterisk_id);
	        qa.setPeriod(dtInizio, dtFine, date_cf_type);
	        qa.loadForm(idForm);

	        startupLog.warn(qa.dump());
	        
	        /**
	         * Everything is now set. We can actually run the report
	         */
	        
	        LTable qaOverallAverage = qa.runFormReportOverallAverage(context.getS("filter"));
	        // Each table is stored right after its query, so if a later query throws, the earlier
	        // tables stay in the context.
	        context.putLt("QAR_ltOverallAverageFormReport", qaOverallAverage);
	        LTable qaScoringItemsFormReport = qa.runFormReportForScoringItems();
	        context.putLt("QAR_ltScoringItemsFormReport", qaScoringItemsFormReport);
	        LTable qaNonScoringItemsFormForm = qa.runFormReportForNonScoringItems();
	        context.putLt("QAR_lTNonScoringsItemFormReport", qaNonScoringItemsFormForm);
	        
	        // we have rendered the report. Load the ratings table and place it in the context
	        QAFormInfo.persistRatingsInfoInContext(QAFormInfo.loadRatings(conn, idForm), context);
	      
	        // That's it!
	    }    

}
