/*
 * Produces the per-agent detail for the QA module without runQAHelper. It resolves the queue list
 * itself and reads a single agent and the added-by filter from the context. It builds a
 * QAQueryBuilder with the queues, period and form, and stores the result of runAgentDetails in
 * QAR_ltAgentDetail, together with the form's ratings. No filter header is built, and the agent
 * group, grader, outcome, caller and id filters that the other QA runners set are not applied
 * here.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.SQL;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Query for the QA module (DETAILED VERSION)
 * 
 */
public class runQaReportDetail implements TpfProcessorInterface {
		
	
    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException,
    		OptiLockException, TechException {
        HttpSession s = request.getSession();
        LContext context = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");
        
        /**
         * First of all, we sanitize the arguments
         */
        // Expand the queue list: this will be put in the context as QAR_composizione
        String composition ="";
        
        int idCoda=0;
		idCoda=context.getI("QAR_inputQ");
		// A positive QAR_inputQ selects a stored queue, and its composizione_coda (first column of
		// the first row) becomes the composition; otherwise the raw QAR_queuesIn string is used.
		// Either value is then wildcard-expanded and saved as QAR_composizione.
		if(idCoda >0) {
			// calcola coda a partire da ID coda
			composition=SQL.selectLt(conn, " SELECT composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2, " +
					"        wrapuptime, announcement_duration " +
					"        FROM code_possibili WHERE id_coda = '"+idCoda+"'").getS(0, 0);

		} else {
			// decodifica da stringa di composizione
			composition=context.getS("QAR_queuesIn");
		}
		composition=BasicSettings.espansioneWildcardNomiCodaAsString(conn, composition, user);
        context.putS("QAR_composizione", composition);
        
        // Extract the agent
        String ag = context.getS("QAR_agenteFiltro");
        
        // Extract all the other information
        String userAddedBy = context.getS("QAR_stAddedBy");
        
        // If the expanded composition splits into no queue names, the run stops with a
        // UserException before any query.
        ArrayList queueList = U.split(composition, "|");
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
        // The agent filter is added only when QAR_agenteFiltro is non-empty; this key differs from
        // the QAR_queryAgenteFiltro that the helper reads.
        if (ag.length()>0) {
        	qa.addAgent(ag);
        }
        qa.addFormAddedByFilter(userAddedBy);
        qa.setPeriod(dtInizio, dtFine, date_cf_type);
        qa.loadForm(idForm);
        
        // Load the form
        QAFormInfo.persistRatingsInfoInContext(QAFormInfo.loadRatings(conn, idForm), context);

        //
        // Agent detail!
        //
        U.log(request, servletContext, ag);
        // The same agent string is passed to runAgentDetails, even when it is empty and was not
        // added as a filter.
        LTable qaAgentDetail = qa.runAgentDetails(ag);
        
        // Add the result data to the context
        context.putLt("QAR_ltAgentDetail", qaAgentDetail);
        
        // That's it!
    }    
}
