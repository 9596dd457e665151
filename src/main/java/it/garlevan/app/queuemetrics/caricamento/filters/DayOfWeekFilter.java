package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DayOfWeekFilter extends BasicCallFilter {

	/** Array of flags for the days */
	private boolean daysEnabled[]={false,false,false,false,false,false,false,false,false,false};
	
	/** user-selected days for string representation */
	private String whichDaysSelected=""; 
	
	Calendar cal=null;
	
	public DayOfWeekFilter setDays(LDecoder lg,String sDays) {
		// integer 1..7, must be smaller than 10 or indexing in the array might be wrong
		for (int i=1;i<=7;i++) {
			// Matching is by digit presence, so "135" enables days 1, 3 and 5; duplicated digits
			// are harmless.
			daysEnabled[i]= sDays.contains(i+"");
		}
				
		// The calendar is reused per row and is not thread-safe, so one instance must not filter
		// in parallel.
		cal=new GregorianCalendar(lg.getLocale());
		
		LTable ltShortDow=FA.generateTableOfShortDOW(lg);
		for (int i=0;i<7;i++) {
			int okDow=ltShortDow.getI(i, 0);
			// Builds the label in the locale's day order, e.g. days 2 and 3 can give "Mon Tue ".
			if (daysEnabled[okDow]) {
				whichDaysSelected+=ltShortDow.getS(i, 1)+" ";
			}
		}
		
		return this;
	}
	
	/**
	 * Check if this filter is valid, i.e. if at least one day is selected
	 */
	public boolean isValidFilter() {
		for (int i=1;i<=7;i++) {
			if (daysEnabled[i]) return true;
		}
		return false;
	}
	
	/**
	 * Execute filter for Ok table
	 */
	public boolean filterOk(LTable lt, int iRowNum) {
		return filterByDOW(lt, iRowNum, 25);
	}

	/**
	 * Execute filter for Ko table
	 */
	public boolean filterKo(LTable lt, int iRowNum) {
		return filterByDOW(lt, iRowNum, 22);
	}
	
	public String getFilterParams() {
		return whichDaysSelected;
	}
	
	private boolean filterByDOW(LTable lt, int iRowNum,int colpos) {
		int callStart=lt.getI(iRowNum,colpos);
		// The column holds seconds since epoch; the long literal avoids int overflow when
		// converting to milliseconds.
		Date d=new Date(callStart*1000l);
		cal.setTime(d);
		int dow=cal.get(Calendar.DAY_OF_WEEK);		
		return daysEnabled[dow];
	}
}
