package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Validazione parametri per query di ricerca.
 * <br>In caso di valori incongruenti o settaggi errati lancia una UserException
 */
public class PTKSearchQueryValidation implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest r, ServletContext c,
					  Connection db) throws TechException, UserException {

		HttpSession s = r.getSession();
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		int idrule = ctx.getI("QA_PERFTRACK_ruleId");

		// Rule id 0 means no rule was chosen, so the search is refused before any rule group
		// lookup runs.
		if (idrule == 0) {
			throw new UserException(decoder.k("qa_perftrack_noruleselected"));
		}

		// unless the rule link is overridden, queue and form come from the rule group
		int linkSpec = ctx.getI("QA_PERFTRACK_override_rule_link");
		if (linkSpec == 0) {
			// Unless the override flag is set, the queue and form inputs are overwritten from the
			// rule group row, so values the user picked are discarded.
			ctx.putI("CODA_input", U.cint(SQL.selectScalare(db, "SELECT queue_id FROM `qa_perftrack_rulegroups` WHERE id_rulegroup = "
							+ idrule)));
		}

		if (linkSpec == 0) {
			ctx.putI("QA_PERFTRACK_form", U.cint( SQL.selectScalare(db,
							"SELECT form_id FROM `qa_perftrack_rulegroups` WHERE id_rulegroup = " + idrule)));
		}

		// metto le date al posto giusto

		String shortCutTime = ctx.getS("TPF_XPAR1");

		// time shortcut, if given
		if (shortCutTime.length() != 0) {
			// A non-empty shortcut overwrites both date fields, and the combo date/time inputs are
			// not read at all.
			parseTimeShortcut(shortCutTime, ctx);
		}
		else {
			FA.getJQueryComboDataOra("QA_PERFTRACK_dtFrom", ctx);
			FA.getJQueryComboDataOra("QA_PERFTRACK_dtTo", ctx);
		}

		// validazioni personalizzate

		if (!ctx.defined("QA_PERFTRACK_dtFrom")) {
			throw new UserException("It is mandatory to enter a start date");
		}

		if (!ctx.defined("QA_PERFTRACK_dtTo")) {
			throw new UserException("It is mandatory to enter a final date");
		}


	}

	/**
	 * Expects at least one character; the first character picks the mode and the rest is the day
	 * count. For example "t1" gives yesterday from 00:00:00 to 23:59:59.
	 */
	private void parseTimeShortcut(String key, LContext ctx) {

		// First char: "d" = from nn days ago up to now,
		// "t" = the whole day (0:00:00 - 23:59:59) nn days ago.
		// The rest of the key is the number of days nn.

		String from_ = key.substring(0,1);
		String dleta = key.substring(1);

		Date oggi30 = new Date();
		Date dfrom = null;
		Date dto = new Date();

		if ( from_.equalsIgnoreCase("d")) {
			// "d7" gives a range from exactly 7 days before now up to now, at the current time of
			// day.
			dfrom =  FA.dateAdd(oggi30, Calendar.DATE, -1*U.cint(dleta));
		}
		else if ( from_.equalsIgnoreCase("t")) {

			Calendar calFrom = new GregorianCalendar();
			calFrom.set(Calendar.HOUR_OF_DAY, 0);
			calFrom.set(Calendar.MINUTE, 0);
			calFrom.set(Calendar.SECOND, 0);
			Date from = calFrom.getTime();

			Calendar calTo = new GregorianCalendar();
			calTo.set(Calendar.HOUR_OF_DAY, 23);
			calTo.set(Calendar.MINUTE, 59);
			calTo.set(Calendar.SECOND, 59);
			Date to = calTo.getTime();

			dfrom =  FA.dateAdd(from, Calendar.DATE, -1 * U.cint(dleta));
			dto   =  FA.dateAdd(to, Calendar.DATE, -1 * U.cint(dleta));
		}
		else {
			// An unknown first letter writes nothing, so whatever dates were already in the
			// context stay in place.
			return;
		}

		ctx.putS("QA_PERFTRACK_dtFrom", U.gtData("yyyy-MM-dd HH:mm:ss",dfrom));
		ctx.putS("QA_PERFTRACK_dtTo",   U.gtData("yyyy-MM-dd HH:mm:ss",dto));

	}

}
