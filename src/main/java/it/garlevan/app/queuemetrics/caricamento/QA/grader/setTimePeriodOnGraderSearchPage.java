/*
 * Turns a short period code from TPF_XPAR1 into the grader search's start and end timestamps in
 * the context. The first character picks the mode and the rest is an integer offset. "d" or "a"
 * gives a range ending now. "t" or "q" gives one whole-day range, 00:00:00 to 23:59:59, moved back
 * by the offset. Any other code leaves both bounds at the current instant. The result is written
 * in the same "yyyy-MM-dd HH:mm:ss" format that the grader search later parses back.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class setTimePeriodOnGraderSearchPage implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext ctx    = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser user    = (LUser)session.getAttribute("TPF_USER");
		
		Date dtInizio = new Date();
		Date dtFine = new Date();
		
		String xpar = ctx.getS("TPF_XPAR1");
		
		// Only the first character selects the mode. For "d7", period is "d" and the offset is 7.
		String period = xpar.substring(0,1);
		int period_param=0;
		int wrapCount=0;
		
		// Evaluates the parameters
		if (period.equalsIgnoreCase("d")|| period.equalsIgnoreCase("a")) {
			// U.cint turns the remainder after the first character into the offset.
			period_param = U.cint(xpar.substring(1));
			// The end is the current instant, and the start is moved back by the offset using
			// field 5 of FA.dateAdd.
			dtFine = dtInizio;
			dtInizio=FA.dateAdd(dtInizio, 5, -1*(period_param));
		} else if (period.equalsIgnoreCase("t") || period.equalsIgnoreCase("q")) {
			period_param = U.cint(xpar.substring(1));
				
			// Generate the min/max dates
			GregorianCalendar dtoffMin = new GregorianCalendar(); 
			// Hours, minutes and seconds are set, but milliseconds are left as they are.
			dtoffMin.set(GregorianCalendar.HOUR_OF_DAY, 0);
			dtoffMin.set(GregorianCalendar.MINUTE, 0);
			dtoffMin.set(GregorianCalendar.SECOND, 0);
			Date tsMin = dtoffMin.getTime();
			// The upper bound of the day is built the same way, on a separate calendar.
			GregorianCalendar dtoffMax = new GregorianCalendar(); 
			dtoffMax.set(GregorianCalendar.HOUR_OF_DAY, 23);
			dtoffMax.set(GregorianCalendar.MINUTE, 59);
			dtoffMax.set(GregorianCalendar.SECOND, 59);
			Date tsMax = dtoffMax.getTime();
			
			// And now subtract the requested period
			dtInizio=FA.dateAdd(tsMin, 5, -1*(period_param));
			// Both bounds move back by the same offset, so the range always stays one calendar day
			// long.
			dtFine=FA.dateAdd(tsMax, 5, -1*(period_param));
			
		}
		
		// These keys are the ones validateGraderSearchInput and performGraderSearch read back with
		// the same pattern.
		ctx.putS("QAG_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss",dtInizio));
		ctx.putS("QAG_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dtFine));
		
	}
}
