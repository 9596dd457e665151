/*
 * Shows live agent sessions, read from AgentSession objects, for a real-time view. It joins the
 * agent's queues into one field, reports the current pause only while the agent is paused, and
 * adds login, pause totals and last-call details. Column 10 returns the pause collection object.
 * Index 7 has no case in either switch, so nCols stops there.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.Str;

import java.io.Serializable;

public class LtLiveAgents extends BasicLtEmulator implements Serializable {

	@Override
	public int mkInt(Object oRow, int col) {
		AgentSession al = (AgentSession) oRow;

		switch (col) {
			case 2:
				return al.getTstStart();
			case 6:
			{
				// The start time of the current pause is 0 when the agent is not paused, which
				// keeps stale pause data out of the row.
				if (al.isOnPause()) {
					return al.getCurrentPauseTimestampStart();
				}
				else {
					return 0;
				}
			}
			case 8:
				return al.getSecPauses();
			case 9:
				return al.getNPauses();
				
			case 12:
				return al.getLstCallsTst();
				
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
				// All queue names go into one cell, separated by ":".
				return Str.join(al.getAllQueues(), ":");
			case 1:
				return al.getAgent();
			case 3:
				return al.getExtension();
			case 4:
				return al.onPause();
			case 5:
			{
				// The pause code is blanked unless the agent is currently paused, matching column
				// 6.
				if (al.isOnPause()) {
					return al.getCurrentPauseCode();
				}
				else {
					return "";
				}
			}
			
			case 11:
				return al.getServerId();
				
			case 13:
				return al.getLstCallsQueue();
				
			default:
				return Integer.toString(mkInt(al, col));
		}
	}


	@Override
	public Object getObject(int row, int col) {
		AgentSession al = (AgentSession) fetchRow(row);

		switch (col) {
			case 10:
				// Returns the pause collection itself; other indexes, including 11 to 13, are read
				// as strings through getS.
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
		return new LtLiveAgents();
	}

}
