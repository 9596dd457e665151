/*
 * Maps TakenCall objects onto a table of answered calls. mkInt supplies timestamps, lengths,
 * attempt and stint counts, hold-music figures and 1/0 flags, and mkString supplies identifiers,
 * agent, queue and labels for the remaining indexes up to 31. getObject returns the stint and
 * event objects at 32 and 33. nCols therefore stops at 34.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

import java.io.Serializable;

public class LtCallsOK extends BasicLtEmulator implements Serializable {

	@Override
	public int mkInt(Object oRow, int col) {
		TakenCall lc = (TakenCall) oRow;

		switch (col) {
			case 2:
				return lc.getTstEnd();
			case 3:
				return lc.getWaitLen();
			case 4:
				return lc.getCallLen();
			case 9:
				return lc.getTstEnter();
			case 10:
				return lc.getAttempts();
			case 14:
			{
				// Missing stint data is counted as a single stint rather than zero.
				if (lc.getStints() == null) {
					return 1;
				}
				else {
					return lc.getStints().getNStints();
				}
			}
			case 15:
				return lc.getoPos();
			case 19:
				// Flags are shown as 1 or 0 so they sort numerically with sortI.
				return lc.haveAttempts() ? 1 : 0;
			case 20:
				return lc.lastAttIsAA() ? 1 : 0;
				
			case 22:
				return lc.nMohEvents();
			case 23:
				return lc.totalMohTime();
				
			case 24:
				return lc.ivrWait();
				
			case 25:
				return lc.getTstStart();
			case 26:
				return lc.getTstEnter() - lc.getTstStart();
				
			case 27:
				return (lc.isOutbound() ? 1 : 0);
				
			case 29:
				return lc.getNVars();
			// Time from start to queue entry; a start of 990 and an entry of 1000 give 10.
			case 30:
				return lc.getNFeatures();
				
			case 31:
				return lc.getNSkills();
				
			default:
				this.boColonnaAssente = true;
				return 0;
		}
	}


	@Override
	public String mkString(Object oRow, int col) {
		TakenCall lc = (TakenCall) oRow;

		switch (col) {
			case 0:
				return lc.getAstCallId();
			case 1:
				return lc.getCaller();
			case 5:
				return lc.getReasonOk();
			case 6:
				return lc.getAgent();
			case 7:
				return lc.getTransfer();
			case 8:
				return lc.getQueue();
			case 11:
				return lc.getUrl();
			case 12:
				return lc.getComplCode();
			case 16:
				return lc.getDnis();
			case 17:
				return lc.ivrChoice();
			case 18:
				return lc.getAgentAtt();
				
			case 21:
				return lc.getBridgedChannel();
				
			case 28:
				return lc.getCallTag();
				
			case 13:
			{
				return lc.getServerId();
			}
			
			default:
				// Any index without a string case is read through mkInt and shown as a decimal
				// number.
				return Integer.toString(mkInt(lc, col));
		}
	}


	@Override
	public Object getObject(int row, int col) {
		TakenCall lc = (TakenCall) fetchRow(row);

		switch (col) {
			case 32:
				// The column order here is stints then events, the reverse of the lost-calls
				// table.
				return lc.getStints();
			case 33:
				return lc.getCallEvents();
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
			// Reads past the end return an empty TakenCall, so cells show default values.
			return new TakenCall();
		}
	}


	@Override
	public BasicLtEmulator buildNew() {
		return new LtCallsOK();
	}

}
