package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.diff;

import it.garlevan.tpf.U;

import java.util.List;

/**
 * Produces a line-based textual diff of two strings, in a format similar to GNU diff.
 *
 */
public class TextDiffer 
{
	public String diff(final String os, final String ns)
	{
		StringBuffer sb = new StringBuffer();
		final Object[] o = U.split(os,"\n").toArray();
		final Object[] n = U.split(ns,"\n").toArray();

		Diff df = new Diff(o,n);
		List<Difference> l = df.diff();
		for(Difference d : l)
		{
			final int ds = d.getDeletedStart();
			final int de = d.getDeletedEnd();
			final int as = d.getAddedStart();
			final int ae = d.getAddedEnd();
			
			// The letter is "c" when both sides have lines, "a" when nothing was deleted,
			// otherwise "d".
			sb.append("\n==== DIFF " + this.toString(ds,de) + (
					de!=Difference.NONE && ae!=Difference.NONE ? "c" : (de == Difference.NONE) ? "a" : "d"
			) + this.toString(as,ae) + "\n");
			
			if(de!=Difference.NONE)
			{
				sb.append(this.printLines(ds, de, "<", o));
				if(ae!=Difference.NONE) sb.append("---\n");
			}
			
			if(ae!=Difference.NONE)
			{
				sb.append(this.printLines(as, ae, ">", n));				
			}
		}
		return sb.toString();
	}
	
	
	private StringBuffer printLines(int start, int end, String ind, Object o[])
	{
		StringBuffer sb = new StringBuffer();
		// end is inclusive, so start == end prints one line.
		for(int i=start;i<=end;i++) {
			sb.append(ind + " " + (String) o[i] + "\n");
		}
		return sb;
	}
	
	/**
	 * Prints a 0-based range as 1-based; end == Difference.NONE marks an empty side and prints start as is,
	 * e.g. (2,4) gives "3,5" and (3,3) gives "4".
	 */
	private String toString(int start, int end)
	{
		final StringBuffer buffer = new StringBuffer();
		buffer.append((end == Difference.NONE) ? start : start + 1);
		if ((end != Difference.NONE) && (start != end))
		{
			buffer.append(",").append(end + 1);
		}
		return buffer.toString();
	}
}
