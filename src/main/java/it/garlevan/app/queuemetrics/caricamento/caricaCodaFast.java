package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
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

/**
 * This processor is used to show the "per agent" and "per queue" reports.
 * These reports have the peculiarity of asking for a xpar1 value which is then converted to start and end
 * dates for the report to run on (e.g. the last day, or today).
 */
public class caricaCodaFast implements TpfProcessorInterface {

	public caricaCodaFast() {
	}

	public void doRun(HttpServletRequest req, ServletContext ctx, Connection myDbC) throws UserException,
		 OptiLockException, TechException {
		HttpSession ses = req.getSession();
		LContext tpfc = (LContext)ses.getAttribute("TPF_CONTESTO");
		LDecoder tpfd = (LDecoder)ses.getAttribute("TPF_DECODER");
		LUser tpfu = (LUser)ses.getAttribute("TPF_USER");

		
		LProperties props = FA.props( ctx);
		String agenteFiltro="";

		// Work out the xpar1.
		// xpar1 = "d1" is last 24 hours "t1" is the same day as the prev day.
		TimePeriod tp = solveTimePeriod(tpfc.getS("TPF_XPAR1"));

		// Non-agent modes overwrite the agent filter with "".
		if (tp.isAgentMode()) {
			agenteFiltro = tpfc.getS("CODA_F_agenteFiltro");
		}

		tpfc.putS("CODA_F_agenteFiltro",agenteFiltro );



		// The timezone offset defaults to "0".
		tpfc.putS("CODA_offset_orario",props.getS("default.timeZoneOffset","0"));
		tpfc.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss",tp.dtInizio));
		tpfc.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss",tp.dtFine));

	}



	/**
	 * This is a simple mini-decoder for syntax like today, yesterday and similar.
	 * <ul>
	 * <li><b>dnn</b>, <b>ann</b>: from nn days ago until now</li>
	 * <li><b>tnn</b>, <b>qnn</b>: the whole day nn days ago</li>
	 * <li><b>fnn</b>: from the start of the day nn days ago until the end of today</li>
	 * <li><b>a</b>, <b>q</b> and <b>f</b> keep the agent filter</li>
	 * </ul>
	 * 
	 * @param t		Input text
	 * @return		A TimePeriod simple struct
	 */
	public static TimePeriod solveTimePeriod(String t) {
		// Shorter input, such as "d", is rejected; the first character is the mode and the rest is
		// the day count.
		if (t.length() < 2) {
			throw new IllegalArgumentException("Date type should be at least 2 characters long");
		}

		int days = 0;
		int minutes = 0;
		Date dtFine = new Date();
		Date dtInizio = new Date();

		String mode = t.substring(0, 1);

		if (mode.equalsIgnoreCase("d") || mode.equalsIgnoreCase("a")) {
			// From x days ago until now
			days = U.cint(t.substring(1));
			dtInizio = FA.dateAdd(dtFine,GregorianCalendar.DAY_OF_MONTH, -1 * days);

		} else if (mode.equalsIgnoreCase("t") || mode.equalsIgnoreCase("q")) {
			// User selected the previous period
			days = U.cint(t.substring(1));

			// Today from 00:00:00 to 23:59:59, then both ends are moved back by days. For example,
			// "t1" is all of yesterday and "t0" is all of today.
			GregorianCalendar dt = new GregorianCalendar();
			dt.set(GregorianCalendar.HOUR_OF_DAY, 0);
			dt.set(GregorianCalendar.MINUTE, 0);
			dt.set(GregorianCalendar.SECOND, 0);
			dtInizio = dt.getTime();
			dt = new GregorianCalendar();
			dt.set(GregorianCalendar.HOUR_OF_DAY, 23);
			dt.set(GregorianCalendar.MINUTE, 59);
			dt.set(GregorianCalendar.SECOND, 59);
			dtFine = dt.getTime();

			dtInizio = FA.dateAdd(dtInizio,GregorianCalendar.DAY_OF_MONTH, -1 * days);
			dtFine = FA.dateAdd(dtFine,GregorianCalendar.DAY_OF_MONTH, -1 * days);
		} else if (mode.equalsIgnoreCase("f")) {
			days = U.cint(t.substring(1));

			GregorianCalendar dt = new GregorianCalendar();
			dt.set(GregorianCalendar.HOUR_OF_DAY, 0);
			dt.set(GregorianCalendar.MINUTE, 0);
			dt.set(GregorianCalendar.SECOND, 0);
			dtInizio = dt.getTime();

			dt = new GregorianCalendar();
			dt.set(GregorianCalendar.HOUR_OF_DAY, 23);
			dt.set(GregorianCalendar.MINUTE, 59);
			dt.set(GregorianCalendar.SECOND, 59);
			dtFine = dt.getTime();

			// Only the start moves back, so "f7" covers the start of the day 7 days ago through
			// the end of today.
			dtInizio = FA.dateAdd(dtInizio,GregorianCalendar.DAY_OF_MONTH, -1 * days);

		}

		// An unknown mode leaves both dates at now, giving an empty period with the mode kept.
		TimePeriod tp = new TimePeriod();
		tp.mode = mode;
		tp.dtInizio = dtInizio;
		tp.dtFine = dtFine;

		return tp;
	}

	/**
	 * Very simple struct used to hold the result of time period translation
	 */
	public static class TimePeriod {
		public String mode = "";
		public Date dtInizio = null;
		public Date dtFine = null;

		public boolean isAgentMode() {
			return (mode.equalsIgnoreCase("a") ||
					mode.equalsIgnoreCase("q") ||
					mode.equalsIgnoreCase("f"));
		}
	}



}
