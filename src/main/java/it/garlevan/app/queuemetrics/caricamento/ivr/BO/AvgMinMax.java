/*
 * Keeps a running count, integer sum, minimum and maximum of the values passed to update, and
 * merges another instance into this one through add; the average is derived from the sum and count
 * only when asked.
 */
package it.garlevan.app.queuemetrics.caricamento.ivr.BO;

public class AvgMinMax {

	private int nHits = 0;
	private int total = 0;
	private int min = 0;
	private int max = 0;
	
	public void update( int v )
	{
		// The first value seeds both min and max, so the starting zeros never count as real
		// extremes.
		if ( nHits == 0 )
		{
			min = v;
			max = v;
		}
		
		nHits++;
		total += v;
		
		if ( v > max ) max = v;
		if ( v < min ) min = v;
	}
	
	public int getHits()
	{
		return nHits;
	}
	
	public int getTotal()
	{
		return total;
	}
	
	public int getMax()
	{
		return max;
	}
	public int getMin()
	{
		return min;
	}
	
	public int getAvg()
	{
		if ( nHits > 0 )
		{
			// Integer division truncates, so a total of 7 over 3 hits gives 2.
			return (total / nHits);
		}
		else
		{
			return 0;
		}
	}

	public void add(AvgMinMax ivrCase) 
	{
		// An empty instance takes the other's extremes outright instead of comparing them with its
		// placeholder zeros.
		if ( nHits == 0 )
		{
			min = ivrCase.min;
			max = ivrCase.max;
		}
		else
		{
			if ( min > ivrCase.min ) min = ivrCase.min;
			if ( max < ivrCase.max ) max = ivrCase.max;			
		}
		nHits += ivrCase.nHits;
		total += ivrCase.total;
	}
	
}
