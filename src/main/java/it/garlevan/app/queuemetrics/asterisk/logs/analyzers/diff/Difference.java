package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.diff;

/**
 * One block of changes between two sequences. Ranges are 0-based and inclusive; an end of
 * {@link #NONE} marks an empty side, whose start is then the position where the other side's
 * lines belong (e.g. an addition after line 3 of the old text has deleted start 3, end NONE).
 */
public class Difference
{
	/**
	 * Below any valid index, so it cannot be mistaken for a real end.
	 */
	public static final int NONE = -1;

	private final int deletedStart;
	private final int deletedEnd;
	private final int addedStart;
	private final int addedEnd;

	/**
	 * All four are absolute indexes into the full sequences, as Diff passes them.
	 */
	public Difference(int deletedStart, int deletedEnd, int addedStart, int addedEnd)
	{
		this.deletedStart = deletedStart;
		this.deletedEnd = deletedEnd;
		this.addedStart = addedStart;
		this.addedEnd = addedEnd;
	}

	public int getDeletedStart()
	{
		return deletedStart;
	}

	public int getDeletedEnd()
	{
		return deletedEnd;
	}

	public int getAddedStart()
	{
		return addedStart;
	}

	public int getAddedEnd()
	{
		return addedEnd;
	}

	@Override
	public String toString()
	{
		// A pure addition at position 3 of two elements prints "del: [3, -1] add: [3, 4]".
		return "del: [" + deletedStart + ", " + deletedEnd + "] add: [" + addedStart + ", " + addedEnd + "]";
	}
}
