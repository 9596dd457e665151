/*
 * Builds the QA calibration report. It reads the filter choices stored in the session's LContext
 * and resolves the queues and agent filters through runQAHelper. It then configures a
 * QAQueryBuilder with them and with the form, and stores a graded-call count and three calibration
 * tables (form, sections, items) back in the context. The helper calls must run in the order
 * shown, because the header reads the queue list that getQueueList keeps inside the helper.
 * Results travel only through the context; nothing is returned.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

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

/**
 * Quality Assurance CALIBRATION report.
 * 
 */
public class runQaCalibrationReport implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException,
    		OptiLockException, TechException {
        HttpSession s = request.getSession();
        LContext context = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");
        // A new helper for each request, so its stored queue list starts empty and is not carried
        // over from an earlier run.
        runQAHelper r = new runQAHelper();
        
        /**
         * First of all, we sanitize the arguments
         */
        // Expand the queue list: this will be put in the context as QAR_composizione
        String composition =  r.getQueueList(context, conn, user);
        
        // Expand the list of agents to include (may be an empty set)
        ArrayList agenti=r.ExpandAgentFilterSelection(conn, context, dec);
        
        // Generate the header of the report
        LTable header = r.GenerateReportHeaderForCalibrationReport(context, user, dec);
        // This header has a minimum call threshold row only when QAR_mincallth is non-zero, and it
        // shows the raw value: with -5 the header prints -5, while the queries below use 0.
        context.putLt("QAR_FilterBySpec", header);
        
        // Extract all the other information
        int idAgentGroupFiltro = context.getI("QAR_idAgentGroupFiltro");
        int idGrFiltro = context.getI("QAR_idGraderFiltro");
        String outFiltro = context.getS("QAR_stOutcomeFiltro");
        String userAddedBy = context.getS("QAR_stAddedBy");
        String caller = context.getS("QAR_caller");
        String asterisk_id = context.getS("QAR_asterisk_id");
        
        // Queue names arrive joined by "|", so "sales|support" gives two entries, and each one is
        // added to the builder.
        List queueList = U.split(composition, "|");
        Date dtInizio = U.stringToDate(context.getS("QAR_dtInizio"), "yyyy-MM-dd HH:mm:ss");
        Date dtFine = U.stringToDate(context.getS("QAR_dtFine"), "yyyy-MM-dd HH:mm:ss");
        int date_cf_type = context.getI("QAR_date_cftype");        
        int idForm=context.getI("QAR_form");
        
        int cfgMinCallThreshold = context.getI("QAR_mincallth");
        // Negative thresholds are clamped to zero, and this one value is then passed to all three
        // calibration queries.
        if (cfgMinCallThreshold < 0) cfgMinCallThreshold = 0;
        
        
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
        qa.setPeriod(dtInizio, dtFine, date_cf_type);
        
        // The form is loaded after every filter and the period have been set, and before any
        // report or count is run.
        qa.loadForm(idForm);
        
        int gradedCalls = qa.countGradedCalls();

        // The form, section and item tables are computed with the same threshold and the same
        // builder filters.
        LTable qaCalibrationFormReport = qa.runCalibrationFormReport(cfgMinCallThreshold);
        LTable qaCalibrationSectionsReport = qa.runCalibrationSectionsReport(cfgMinCallThreshold);
        LTable qaCalibrationItemsReport = qa.runCalibrationItemsReport(cfgMinCallThreshold);

        // Add some debug data to the context
        context.putS("QAR_gradedCallsNumber", ""+gradedCalls);
        
        // Add the result data to the context
        context.putLt("QAR_CalibrationFormReport", qaCalibrationFormReport);
        context.putLt("QAR_CalibrationSectionReport", qaCalibrationSectionsReport);
        context.putLt("QAR_CalibrationItemsReport", qaCalibrationItemsReport);
        
        // That's it!
    }    
}
