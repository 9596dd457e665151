/*
 * Shows AgentAttempt rows as a seven-column table: queue and agent as strings at 0 and 1, then
 * five success and failure counters and durations as ints at 2 to 6. An out-of-range row reads as
 * an empty AgentAttempt.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.AgentAttempt;

import java.io.Serializable;

public class LtAgentAttempts extends BasicLtEmulator implements Serializable {

	@Override
	public int mkInt(Object oRow, int col) {
		AgentAttempt al = (AgentAttempt) oRow;
		switch (col) {
			case 2:
				return al.okNum;
			case 3:
				return al.okSec;
			case 4:
				return al.koNum;
			case 5:
				return al.koSec;
			case 6:
				return al.koZeroNum;
			default:
				// Index 7 is the first to reach this branch, so nCols returns 7 for this table.
				this.boColonnaAssente = true;
				return 0;
		}
	}


	@Override
	public String mkString(Object oRow, int col) {
		AgentAttempt al = (AgentAttempt) oRow;
		switch (col) {
			case 0:
				return al.queue;
			case 1:
				return al.agent;
			default:
				return Integer.toString(mkInt(al, col));
		}
	}


	@Override
	public Object fetchRow(int row) {
		try {
			return arRowsEmulated.get(row);
		}
		catch (IndexOutOfBoundsException e) {
			// An empty attempt lets header and column probing work even when the table has no
			// rows.
			return new AgentAttempt();
		}
	}


	@Override
	public BasicLtEmulator buildNew() {
		return new LtAgentAttempts();
	}

}
