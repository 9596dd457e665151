/*
 * Maps LostCall objects onto a table of lost calls. Indexes 0 to 28 are spread between mkInt for
 * times, counts and flags and mkString for identifiers and labels, while getObject returns the
 * event and stint objects at 29 and 30. mkString hands any index it lacks to mkInt, so probing
 * ends at 31.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;

import java.io.Serializable;

/**
 * This class extends LTable by providing all the talk table format for lost calls. 
 */
public class LtCallsKO extends BasicLtEmulator implements Serializable {

	@Override
	public int mkInt(Object oRow, int col) {
		LostCall lc = (LostCall) oRow;

		switch (col) {
			case 2:
				return lc.getTstEnd();
			case 4:
				return lc.getQueuePos();
			case 5:
				return lc.getWaitLen();
			case 7:
				return lc.getTstEnter();
			case 8:
				return lc.getAttempts();
			case 13:
			{
				// A call with no stint data counts as one stint.
				if (lc.getStints() == null) {
					return 1;
				}
				else {
					return lc.getStints().getNStints();
				}
			}
			case 14:
				return lc.getoPos();
			case 19:
				// Boolean tests are shown as 1 or 0, which lets IntSorter order them.
				return lc.haveAttempts() ? 1 : 0;
			case 20:
				return lc.lastAttIsAA() ? 1 : 0;
				
			case 21:
				return lc.ivrWait();
				
			case 22:
				return lc.getTstStart();
			case 23:
				// Time between start and queue entry, for example start 990 and enter 1000 give
				// 10.
				return lc.getTstEnter() - lc.getTstStart();
				
			case 24:
				return (lc.isOutbound() ? 1 : 0);
				
			case 26:
				return lc.getNVars();
			case 27:
				return lc.getNFeatures();
				
			case 28:
				return lc.getNSkills();
				
			default:
				this.boColonnaAssente = true;
				return 0;
		}
	}


	@Override
	public String mkString(Object oRow, int col) {
		LostCall lc = (LostCall) oRow;

		switch (col) {
			case 0:
				return lc.getAstCallId();
			case 1:
				return lc.getCaller();
			case 3:
				return lc.getReasonKo();
			case 6:
				return lc.getQueue();
			case 9:
				return lc.getUrl();
			case 10:
				return lc.getComplCode();
			case 11:
				return lc.getKeyPressed();
			case 15:
				return lc.getDnis();
			case 16:
				return lc.ivrChoice();
			case 17:
				return lc.getAgent();
			case 18:
				return lc.getAgentAtt();
				
			case 25:
				return lc.getCallTag();
				
			case 12:
			{
				return lc.getServerId();
			}
			default:
				// Numeric columns become decimal strings here, so getS and getObject show every
				// column as text unless overridden.
				return Integer.toString(mkInt(lc, col));
		}
	}


	@Override
	public Object getObject(int row, int col) {
		LostCall lc = (LostCall) fetchRow(row);

		switch (col) {
			case 29:
				// Both 29 and 30 bypass mkString, so text-based sorting on them hits mkInt's
				// default and compares "0" with "0".
				return lc.getCallEvents();
			case 30:
				return lc.getStints();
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
			// A blank LostCall is read for an index out of range, so reads past the end return
			// empty values rather than failing.
			return new LostCall();
		}
	}


	@Override
	public BasicLtEmulator buildNew() {
		return new LtCallsKO();
	}

}
