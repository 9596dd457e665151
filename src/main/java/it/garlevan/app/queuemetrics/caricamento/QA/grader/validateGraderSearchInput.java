/*
 * Validates the grader search form before the search runs. It first rebuilds the start and end
 * timestamps from the date-picker fields, if those fields are present. It then rejects a start
 * that is later than the end. Finally it checks every "_min" percentage field: the two fixed ones,
 * plus one per row of the agent-group and outcome tables. Each percentage may be blank, or a
 * locale-formatted number from 0 to 100.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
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
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class validateGraderSearchInput implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext ctx    = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser user    = (LUser)session.getAttribute("TPF_USER");

		// When the date picker fields are present, rebuild the full
		// start/end date+time values from them
		if (ctx.defined("QAG_dtInizio_date")) {
			// Both bounds are rebuilt whenever the start picker field exists. The end picker is
			// assumed to be present with it.
			FA.getJQueryComboDataOra("QAG_dtInizio", ctx);
			FA.getJQueryComboDataOra("QAG_dtFine", ctx);
		}
		
		
		Date dtInizio = U.stringToDate(ctx.getS("QAG_dtInizio"), "yyyy-MM-dd HH:mm:ss");
		Date dtFine = U.stringToDate(ctx.getS("QAG_dtFine"), "yyyy-MM-dd HH:mm:ss");
		
		// A start equal to the end passes. Only a strictly later start is refused.
		if (dtInizio.getTime()>dtFine.getTime()) {
			throw new UserException("End date should be after start date");
		}
		
		// check fields
		checkFields(ctx, decoder, decoder.k("qa_individual_agents"), "QAG_AGX");
		// The label is the decoded text, and the field read is "QAG_AC_min".
		checkFields(ctx, decoder, decoder.k("qa_all_calls"), "QAG_AC");
		// For agent groups, column 1 gives the label and column 0 gives the field suffix. A row
		// with suffix "5" checks "QAG_val_5_min".
		checkFields(ctx, decoder, "QAG_ltAgentGroups", 1,0, "QAG_val_");
		// Outcomes swap the columns: column 0 gives the label and column 1 gives the suffix, so
		// the checked field is "QAG_outcome_<suffix>_min".
		checkFields(ctx, decoder, "QAG_ltOutcomes", 0,1, "QAG_outcome_");
	}

	/**
	 * Validazione modulo
	 * @throws UserException 
	 */
	private void checkFields(LContext ctx, LDecoder decoder, String labelKey, int kColumn, int vColumn, String fieldPre) throws UserException {
		LTable tab = ctx.getLt(labelKey);
		
		for (int i=0; i<tab.numRows(); i++) {
			String key = tab.getS(i, kColumn);
			// Each row yields one label and field prefix. The two-argument overload then appends
			// "_min" to the prefix.
			String fld = fieldPre+tab.getS(i, vColumn);
			checkFields(ctx, decoder, key, fld);
		}
	}

	private void checkFields(LContext ctx, LDecoder decoder, String labelKey, String fieldPrefix) throws UserException {
		// Only the minimum field is checked. The label gets " - %" appended for the error text.
		String minValueKey = fieldPrefix+"_min";
		checkField(decoder, labelKey + " - %", ctx.getS(minValueKey));
	}

	private void checkField(LDecoder decoder, String labelKey, String fld) throws UserException {
		
		// After trimming, a blank field means no minimum was set, so it is accepted.
		fld = fld.trim();
		if (fld.length()==0) {
			return;
		}
		
		
		float fltNume = FA.getFloatNum(fld,decoder.getLocale());
		// The bounds are inclusive, so 0 and 100 pass, while -1 or 100.5 raise a UserException.
		if (fltNume<0 || fltNume>100) {
			throw new UserException("Invalid field: "+labelKey);
		}
	}

}
