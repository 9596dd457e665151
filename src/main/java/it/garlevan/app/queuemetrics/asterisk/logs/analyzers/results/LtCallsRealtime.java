/*
 * Shows calls that are still in progress, read from BasicCall objects, across indexes 0 to 29,
 * with the event object at 30. Numeric columns include entry time, a connect time derived from
 * entry plus wait, hold-music counters and 1/0 flags. Column 4 is always an empty string, and 7
 * and 13 both show the attempted agent. nCols ends at 31 because index 31 is the first to reach
 * mkInt's default.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;

import java.io.Serializable;

public class LtCallsRealtime extends BasicLtEmulator implements Serializable {

	@Override
	public int mkInt(Object oRow, int col) {
		BasicCall bc = (BasicCall) oRow;

		switch (col) {
			case 2:
			{
				return bc.getTstEnter();
			}
			case 3:
			{
				// Connect time is the entry time plus the wait length, for example 1000 + 25 =
				// 1025. It is 0 while the call is not connected.
				if (bc.isIsConnected()) {
					return bc.getTstEnter() + bc.getWaitLen();
				}
				else  {
					return 0;
				}
			}
			case 8:
			{
				return bc.getLastAtt();
			}
			case 9:
			{
				return bc.getAttempts();
			}
			case 14:
				return bc.haveAttempts() ? 1 : 0;
			case 15:
				return bc.lastAttIsAA() ? 1 : 0;
				
			case 17:
				return bc.nMohEvents();
				
			case 18:
				return bc.totalMohTime();
				
			case 19:
				return bc.onMohSince();
				
			case 21:
				return bc.getoPos();
				
			case 23:
				//This corresponds to when the call has entered the system
				return bc.getTstStart();
				
			case 24:
				// Seconds from start to queue entry, for example 1000 - 990 = 10.
				return bc.getTstEnter() - bc.getTstStart();
				
			case 26:
				return bc.getNVars();
			case 27:
				return bc.getNFeatures();
				
			case 28:
				return (bc.isOutbound() ? 1 : 0);
				
			case 29:
				return bc.getNSkills();
				
			default:
				this.boColonnaAssente = true;
				return 0;
		}
	}


	@Override
	public String mkString(Object oRow, int col) {
		BasicCall bc = (BasicCall) oRow;

		switch (col) {
			case 0:
			{
				return bc.getQueue();
			}
			case 1:
			{
				return bc.getAstCallId();
			}
			case 4:
			{
				// Holds the column position open with a constant empty value; it never reaches
				// mkInt, so the nCols probe keeps going past it.
				return "";
			}
			case 5:
			{
				return bc.getAgent();
			}
			case 6:
			{
				return bc.getCaller();
			}
			case 7:
			{
				return bc.getAgentAtt();
			}
			case 10:
			{
				return bc.getUrl();
			}
			case 11:
			{
				return bc.getComplCode();
			}
			case 12:
			{
				return bc.getServerId();
			}
			case 13:
			{
				// Duplicates column 7.
				return bc.getAgentAtt();
			}
			
			case 16:
				return bc.getBridgedChannel();
				
			case 20:
				return bc.getDnis();
				
			case 22:
				return bc.ivrChoice();
				
			case 25:
				return bc.getCallTag();
				
			default:
				return Integer.toString(mkInt(bc, col));
		}
	}


	@Override
	public Object getObject(int row, int col) {
		BasicCall bc = (BasicCall) fetchRow(row);

		switch (col) {
			case 30:
			{
				// Only this index returns a non-string object; every other index is read through
				// getS.
				return bc.getCallEvents();
			}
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
			// An out-of-range index yields a blank BasicCall, so empty tables can still be probed.
			return new BasicCall();
		}
	}


	@Override
	public BasicLtEmulator buildNew() {
		return new LtCallsRealtime();
	}

}
