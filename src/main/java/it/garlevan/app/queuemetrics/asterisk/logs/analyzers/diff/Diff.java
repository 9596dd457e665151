package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Compares two sequences through their longest common subsequence and returns the blocks that
 * differ, in order. Elements are compared with equals.
 */
public class Diff
{
	private final Object[] a;
	private final Object[] b;

	public Diff(Object[] a, Object[] b)
	{
		this.a = a;
		this.b = b;
	}

	public List<Difference> diff()
	{
		List<Difference> out = new ArrayList<Difference>();
		// Common head and tail are skipped, so the table only covers the part that changed.
		int lo = 0;
		while (lo < a.length && lo < b.length && Objects.equals(a[lo], b[lo])) lo++;
		int ae = a.length, be = b.length;
		// Both loops stop at lo, so head and tail never overlap: a=[x,x], b=[x] trims only the
		// head.
		while (ae > lo && be > lo && Objects.equals(a[ae - 1], b[be - 1])) { ae--; be--; }

		// lcs[i][j]: length of the common subsequence of a[lo+i..ae) and b[lo+j..be)
		int n = ae - lo, m = be - lo;
		int[][] lcs = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--)
			for (int j = m - 1; j >= 0; j--)
				lcs[i][j] = Objects.equals(a[lo + i], b[lo + j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);

		int i = 0, j = 0;
		// ds >= 0 means a block is open; de or ad stays NONE when the block deletes or adds
		// nothing.
		int ds = -1, de = Difference.NONE, as = -1, ad = Difference.NONE;
		while (i < n || j < m)
		{
			if (i < n && j < m && Objects.equals(a[lo + i], b[lo + j]))
			{
				// A matching pair closes the open block.
				if (ds >= 0) { out.add(new Difference(ds, de, as, ad)); ds = -1; de = ad = Difference.NONE; }
				i++; j++;
				continue;
			}
			// A block's starts are the absolute positions of its first change on each side.
			if (ds < 0) { ds = lo + i; as = lo + j; }
			// On ties the element of a is taken as deleted, so a block's deletions come before its
			// additions.
			if (j >= m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) { de = lo + i; i++; }
			else { ad = lo + j; j++; }
		}
		if (ds >= 0) out.add(new Difference(ds, de, as, ad));
		return out;
	}
}
