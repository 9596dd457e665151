package it.garlevan.app.queuemetrics.caricamento.QA;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Common functionalities shared by more of the QA reports, used to make the code
 * much more readable.
 *
 */
public class runQAHelper {

	// --- Sub-items ---
	private String selectedQueue = "";

	// --- API ---
	
	/**
	 * Provocative name: this code expands the queue name in the query passed in in the context
	 * and returns a String with the Queue names, separated by the "|" character.
	 * 
	 * The string will also be put in the context as QAR_composizione.
	 * 
	 * @param context
	 * @param conn
	 * @param user
	 * @return
	 * @throws TechException
	 */
	public String getQueueList(LContext context, Connection conn, LUser user) throws TechException {
		// Holds either the raw composition string from the context or the first column of the
		// queue lookup; both go through the same wildcard expansion below.
		String tmp="";
		String composizioneCoda="";
		int idCoda=0;
		idCoda=context.getI("QAR_inputQ");
		// Only a positive queue id selects the stored queue; zero or negative falls back to the
		// free-text composition in QAR_queuesIn.
		if(idCoda >0) {
			// calcola coda a partire da ID coda
			tmp=SQL.selectLt(conn, " SELECT composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2, " +
					"        wrapuptime, announcement_duration " +
					"        FROM code_possibili WHERE id_coda = '"+idCoda+"'").getS(0, 0);
			
		} else {
			// decodifica da stringa di composizione
			tmp=context.getS("QAR_queuesIn");
		}			
		// Expansion runs on both paths, so a stored composition may also carry wildcards.
		composizioneCoda=BasicSettings.espansioneWildcardNomiCodaAsString(conn, tmp, user);		
		// Kept on the instance because GenerateReportHeader reads it, so getQueueList must run
		// first on the same helper or the header has no queue row.
		selectedQueue = composizioneCoda;
		context.putS("QAR_composizione", composizioneCoda);
		
		return composizioneCoda;
	}
	
	/**
	 * Sentinel put in place of an agent list that expanded to nothing, so a location or supervisor
	 * filter with no agents still yields a non-empty list.
	 */
	public static final String EMPTY_SET = "#/empty/set/#";
	
	/**
	 * Given a series of input agent filters,
	 * expand them to a single filter. We also check for
	 * and handle inconsistencies
	 * 
	 * @param conn
	 * @param context
	 * @param dec
	 * @return an ArrayList containing the agent list to use
	 * @throws UserException
	 */
	public ArrayList ExpandAgentFilterSelection(Connection conn, LContext context, LDecoder dec) throws UserException, TechException {
		ArrayList ret=new ArrayList();
		
		String agenteFiltro=context.getS("QAR_queryAgenteFiltro");
		int idLocFiltro=context.getI("QAR_idLocationFiltro");
		int idAgentGroupFiltro=context.getI("QAR_idAgentGroupFiltro");
		int idSupervisoreFiltro=context.getI("QAR_idSupervisoreFiltro");
		
		// Sanity check
		int sz=0;
		// Counts how many of the four agent filters are set; an empty string or a zero id counts
		// as unset.
		if (agenteFiltro.length() != 0) sz++;
		if (idLocFiltro != 0 ) sz++;
		if (idAgentGroupFiltro != 0) sz++;
		if (idSupervisoreFiltro != 0) sz++;
		
		// At most one agent filter may be active at a time; two or more are rejected before any
		// lookup is done.
		if (sz > 1 ) {
			throw new UserException(dec.k("qa_queryfilterwarn"));
		}
		
		if (agenteFiltro.length() != 0) {
			ret.add(agenteFiltro);
		}
		
		// The agent group filter is counted in the check above but adds nothing here; the callers
		// read it from the context themselves.
		if (idLocFiltro != 0) {
			ret.addAll(nonEmpty(BasicSettings.caricaAgentiPerLocation(conn, idLocFiltro)));
		}

		if (idSupervisoreFiltro != 0) {
			ret.addAll(nonEmpty(BasicSettings.caricaAgentiPerSupervision(conn, idSupervisoreFiltro)));
		}

		return ret;
	}
	
	public LTable GenerateReportHeaderForCalibrationReport(LContext context, LUser user, LDecoder dec) {
		LTable filtri=GenerateReportHeader(context, user, dec);
		int cfgMinCallThreshold = context.getI("QAR_mincallth");
		// A zero threshold adds no row; the row goes after everything GenerateReportHeader already
		// wrote.
		if (cfgMinCallThreshold != 0) {
			int r = filtri.numRows();
			filtri.putS(r, 0, dec.k("qa_reports_mcr_calltreshold")+":");
			filtri.putS(r, 1,""+cfgMinCallThreshold);
		}
		return filtri;
	}
	
	/**
	 * Generate a nice picture of the filter specification for the header of a report
	 * @param context
	 * @param user
	 * @param dec
	 * @return
	 */
	public LTable GenerateReportHeader(LContext context, LUser user, LDecoder dec) {
		LTable spec=new LTable();
		
		DateTimeLocalizer dtLoc= new DateTimeLocalizer(dec);
		// Print the Filters
		String agenteFiltro=context.getS("QAR_queryAgenteFiltro");
		int idLocFiltro=context.getI("QAR_idLocationFiltro");
		int idAgentGroupFiltro=context.getI("QAR_idAgentGroupFiltro");
		int idSupervFiltro=context.getI("QAR_idSupervisoreFiltro");
		int idGrFiltro=context.getI("QAR_idGraderFiltro");
		String outFiltro=context.getS("QAR_stOutcomeFiltro");
		String dtInizio=context.getS("QAR_dtInizio");
		String dtFine=context.getS("QAR_dtFine");
		int date_cf_type=context.getI("QAR_date_cftype");
		int idForm=context.getI("QAR_form");
		
		// If we have a form, use it!
		int r=0;
		// The lookup falls back to the id itself when no form matches, so a description equal to
		// the id means no form was found and the row is skipped.
		String fDescr=FA.decodificaDaLTable(""+idForm, context.getLt("QAR_ltFormsReports"), 0, 1, true);
		if (fDescr.length()!=0 && fDescr.compareTo(""+idForm)!=0) {
			spec.putS(r, 0, dec.k("qa_summary_detail")+":");
			spec.putS(r, 1, fDescr);
			r++;
		}
		
		// Queue name
		if (selectedQueue.length()!=0) {
            // Rewrites selectedQueue in place, so calling this method twice decodes an already
            // decoded value.
            if(context.defined("DATI_showQueueComposition")) {
                selectedQueue=FA.decodificaNomiCode(selectedQueue, context.getLt("DATI_code"));
            } else {
                selectedQueue = FA.trovaNomeCoda(selectedQueue, context.getLt("DATI_code"));
            }
			spec.putS(r, 0, dec.k("qa_summary_queue"));
			spec.putS(r, 1, selectedQueue);
			r++;
		}
		
		// Parameters
		if (dtInizio.length() != 0) {
			// Dates must be in "yyyy-MM-dd HH:mm:ss" form; an empty string skips the row instead
			// of parsing.
			String dtInizioStr=dtLoc.getDateComplete(U.stringToDate(dtInizio, "yyyy-MM-dd HH:mm:ss"));
			spec.putS(r, 0, dec.k("qa_report_header_startdate"));
			spec.putS(r, 1, dtInizioStr);
			r++;
		}
		
		if (dtFine.length() != 0) {
			String dtFineStr=dtLoc.getDateComplete(U.stringToDate(dtFine, "yyyy-MM-dd HH:mm:ss"));
			spec.putS(r, 0, dec.k("qa_report_header_enddate"));
			spec.putS(r, 1, dtFineStr);
			r++;
		}
		
		spec.putS(r, 0, dec.k("custrep_date_callorform"));
		// Only type 1 means call date; any other value, including zero, is shown as form date.
		if (date_cf_type==1) {
			spec.putS(r, 1, dec.k("custrep_date_call"));
		} else {
			spec.putS(r, 1, dec.k("custrep_date_form"));
		}
		r++;
		
		// The date-type and timestamp rows are always written, so the table is never empty.
		spec.putS(r, 0, dec.k("qa_report_header_timestamp"));
		spec.putS(r, 1, FA.getReportTimeStamp(user, dec));
		r++;
		
		//
		// Filters
		//
		if (agenteFiltro.length() !=0) {
			spec.putS(r, 0, dec.k("qa_report_filterby")+" "+dec.k("custrep_agent"));
			spec.putS(r, 1, FA.decodificaAgenteWithIcon(agenteFiltro, FA.FilterSelectableAgents(user, context.getLt("DATI_agenti"))));
			r++;
		}
		
		if (idLocFiltro !=0) {
			spec.putS(r, 0, dec.k("qa_report_filterby")+" "+dec.k("custrep_location"));
			spec.putS(r, 1, FA.decodificaDaLTable(idLocFiltro+"",  context.getLt("DATI_locations_selectable"), 0, 1, true));
			r++;
		}
		
		if (idAgentGroupFiltro !=0) {
			spec.putS(r, 0, dec.k("qa_report_filterby")+" "+dec.k("custrep_agentgroup"));
			spec.putS(r, 1, FA.renderAgentGroupNameAndIconFromId(context.getLt("DATI_agentgroups_selectable"), idAgentGroupFiltro));
			r++;
		}
		
		if (idSupervFiltro != 0) {
			spec.putS(r, 0, dec.k("qa_report_filterby")+" "+dec.k("custrep_supervision"));
			spec.putS(r, 1, FA.decodificaSupervisorName(idSupervFiltro+"", context.getLt("DATI_supervisors")));
			r++;
		}
		
		if (idGrFiltro !=0) {
			spec.putS(r, 0, dec.k("qa_report_filterby")+" "+dec.k("custrep_grader"));
			spec.putS(r, 1, FA.decodificaDaLTable(idGrFiltro+"",  context.getLt("DATI_graders"), 0, 2, true));
			r++;
		}
		
		if (outFiltro.length() !=0) {
			spec.putS(r, 0, dec.k("qa_report_filterby")+" "+dec.k("custrep_outcome")+":");
			spec.putS(r, 1, FA.decodificaDaLTable(outFiltro,  context.getLt("DATI_outcomes"), 1, 2, true));
			r++;
		}
		
		return spec;
	}
	
	/**
	 * Replaces an empty list with a one-element list holding EMPTY_SET; a non-empty list is
	 * returned as is.
	 */
	private ArrayList nonEmpty(ArrayList c) {
		if (c.size()==0) {
			ArrayList t=new ArrayList();
			t.add(EMPTY_SET);
			return t;
		} else {
			return c;
		}
	}
}
