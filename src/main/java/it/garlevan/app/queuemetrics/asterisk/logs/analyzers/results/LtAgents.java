/*
 * Shows AgentSession objects as agent sessions: timestamps, a derived duration and pause totals
 * are ints, and agent, extension and identifiers are strings. Column 9 returns the pause
 * collection object itself. Indexes 0 to 10 are handled, so nCols stops at 11.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.io.Serializable;

public class LtAgents extends BasicLtEmulator implements Serializable {

	@Override
	public int mkInt(Object oRow, int col) {
		AgentSession al = (AgentSession) oRow;

		switch (col) {
			case 1:
				return al.getTstStart();
			case 2:
				return al.getTstEnd();
			case 3:
			{
				// Duration is end minus start, for example start 100 and end 160 give 60. An end
				// at or before the start gives 0 instead of a negative value.
				if (al.getTstEnd() > al.getTstStart()) {
					return al.getTstEnd() - al.getTstStart();
				}
				else {
					return 0;
				}
			}
			case 6:
				return al.getSecPauses();
			case 7:
				return al.getNPauses();
			default:
				this.boColonnaAssente = true;
				return 0;
		}
	}


	@Override
	public String mkString(Object oRow, int col) {
		AgentSession al = (AgentSession) oRow;

		switch (col) {
			case 0:
				return al.getAgent();
			case 4:
				return al.getExtension();
			case 5:
				return al.getReasonOff();
			case 8:
				return al.getCurrentPauseCode();
			case 10:
				return al.getServerId();
			default:
				// Indexes 1 to 3, 6 and 7 come through here as decimal text.
				return Integer.toString(mkInt(al, col));
		}
	}


	@Override
	public Object getObject(int row, int col) {
		AgentSession al = (AgentSession) fetchRow(row);

		switch (col) {
			case 9:
				// Returns the object itself rather than text, so callers must cast it. Sorting on
				// this column still goes through mkString, which reads it as a missing int.
				return al.getPauses();
			default:
				return getS(row, col);
		}
	}


	@Override
	public Object fetchRow(int row) {
		try {
			return arRowsEmulated.get(row);
		}
		catch (IndexOutOfBoundsException e) {
			return new AgentSession();
		}
	}


	@Override
	public BasicLtEmulator buildNew() {
		return new LtAgents();
	}

}
