/*
 * Holds an ordered pair of day times and tests whether a time falls between them, both ends
 * included; setup swaps reversed bounds, and when both are equal it leaves the interval invalid.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import java.util.Calendar;

public class FDayTimeInterval 
{
	FDayTime from=null;
	FDayTime to=null;
	
	public void setup (FDayTime from, FDayTime to)
	{
		if (from.eq(to)) {
			this.from=null;
			this.to=null;
		} else if (from.le(to)) {
			this.from=from;
			this.to=to;
		} else {
			// invert
			this.from=to;
			this.to=from;			
		}
	}
	
	public boolean isInvalid ()
	{
		if (from==null) return true;
		else return false;
	}
	
	public boolean isWithin (Calendar c)
	{
		return isWithin(FDayTime.build(c));
	}
	
	/**
	 * Needs setup to have produced a valid interval, because from and to are read directly.
	 */
	public boolean isWithin (FDayTime what)
	{
		if (from.le(what) && what.le(to)) return true; else return false;
	}

	public String toString ()
	{
		if (this.isInvalid()) return "--";
		else return from.toString()+"-"+to.toString();
	}
}
