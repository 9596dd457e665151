/*
 * Turns the period code in `TPF_XPAR1` into a start and end time and stores them as yyyy-MM-dd
 * HH:mm:ss in `QAR_dtInizio` and `QAR_dtFine`. The first letter picks the kind of period and the
 * rest is a day count. d or a means from N days ago at the current time until now. t or q means
 * the whole calendar day N days back. Any other letter gives both ends as now.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class setTimePeriodQAReportSearchPage implements TpfProcessorInterface{

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws UserException, OptiLockException, TechException {
		HttpSession ses = request.getSession();
		
		// Cache local variables for our convenience
		LContext cx = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser usr =(LUser) ses.getAttribute("TPF_USER");
		
		java.util.Date today = new java.util.Date();
		java.util.Date dtA, dtB;
		
		dtA = today;
		dtB = today;
		
		String v = cx.getS("TPF_XPAR1");
		// An empty parameter makes `substring` throw `StringIndexOutOfBoundsException`.
		String x = v.substring(0, 1);
		
		int difference = 0;
		int offset = 0;
		
		// For example, "d7" gives difference 7, so `dtB` is now minus 7 days and `dtA` is now.
		if ( x.equalsIgnoreCase("d") || x.equalsIgnoreCase("a") ) {
			
			// From N days ago up to now
			difference = U.cint(v.substring(1));
			dtB = FA.dateAdd(dtA, Calendar.DATE, -1 * difference);
		
		} else if ( x.equalsIgnoreCase("t") || x.equalsIgnoreCase("q")) {
	
			// The whole day N days ago, from midnight to 23:59:59
			offset = U.cint(v.substring(1));
			
			// Milliseconds are not cleared here, but the output format does not show them.
			GregorianCalendar gc = new GregorianCalendar();
			gc.set(Calendar.HOUR_OF_DAY, 0);
			gc.set(Calendar.MINUTE, 0);
			gc.set(Calendar.SECOND, 0);
			
			java.util.Date startDate = gc.getTime();
		
			gc = new GregorianCalendar();
			gc.set(Calendar.HOUR_OF_DAY, 23);
			gc.set(Calendar.MINUTE, 59);
			gc.set(Calendar.SECOND, 59);
			
			java.util.Date endDate = gc.getTime();
			
			// For example, "t1" gives yesterday 00:00:00 in `dtB` and yesterday 23:59:59 in `dtA`,
			// while "t0" gives today.
			dtB = FA.dateAdd(startDate, Calendar.DATE, -1 * offset);
			dtA = FA.dateAdd(endDate, Calendar.DATE, -1 * offset);
		}
		
		// `dtB` always holds the earlier bound, so it is stored as the start.
		cx.putS("QAR_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dtB));
		cx.putS("QAR_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dtA));
	}
}
