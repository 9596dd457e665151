/*
 * Keeps call rows whose timestamp, read as seconds since the epoch, falls inside any interval in a
 * list of day-time intervals. init must be called before filtering, because the calendar it
 * creates is reused for every row. addRange then appends intervals and silently skips bounds that
 * cannot be parsed and intervals of zero length. With no intervals the filter reports itself
 * invalid.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MultipleTimeRangeFilter extends BasicCallFilter 
{
	ArrayList arTimeIntervals = new ArrayList ();
	
	Calendar cal=null;

	public MultipleTimeRangeFilter init (LDecoder ld)
	{
		cal = new GregorianCalendar(ld.getLocale());
		return this;
	}
	
	public MultipleTimeRangeFilter addRange (String from, String to)
	{
		FDayTime ff = FDayTime.build (from);
		FDayTime tt = FDayTime.build (to);
		if (ff==null || tt==null) return this;
		
		FDayTimeInterval fti = new FDayTimeInterval ();
		fti.setup(ff, tt);
		if (! fti.isInvalid()) arTimeIntervals.add(fti);
		return this;
	}
	
	@Override
	public boolean isValidFilter() {
		return (arTimeIntervals.size()>0);
	}

	@Override
	public boolean filterOk(LTable t, int r)  {
		return filterRanges(t, r, 25);
	}

	@Override
	public boolean filterKo(LTable t, int r)  {
		return filterRanges(t, r, 22);
	}
	
	@Override
	public String getFilterParams() {
		String rv="";
		for (int i=0; i<arTimeIntervals.size(); i++) {
			rv+=((FDayTimeInterval)arTimeIntervals.get(i)).toString()+" ";
		}
		return rv;
	}

	private boolean filterRanges (LTable t, int r, int what_column) {
		int ts = t.getI(r, what_column);
		// The long cast keeps the millisecond product from overflowing int for any timestamp above
		// 2,147,483 seconds.
		Date dd = new Date (ts*(long)1000);

		cal.setTime(dd);
		
		for (int i=0; i<arTimeIntervals.size(); i++) {
			FDayTimeInterval fti = (FDayTimeInterval)arTimeIntervals.get(i);
			if (fti.isWithin(cal)) return true;
		}
		
		return false;
	}	
}
