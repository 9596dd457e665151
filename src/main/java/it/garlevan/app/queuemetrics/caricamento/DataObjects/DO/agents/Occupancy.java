/*
 * Builds an agent occupancy report. calculate_old adds up call records and agent session rows from
 * an AgentsDO into per-agent counters and merges them into one table indexed by the C_ column
 * constants. It then derives pause, available time and occupancy for each agent, sorts the rows
 * and puts a totals row in front. calcReport evaluates each user-defined arithmetic expression
 * from the block parameters once per row of that table, binding the VAR_ names to the row's
 * values, and stores the results in a separate titled table read through getExtraColumns. The
 * agentsDO and parms fields are shared state, so calculate must set them before calcReport runs.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.AgentsDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ArithmeticExpression;
import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.HashMap;
import java.util.Iterator;

public class Occupancy implements DOItem {
	/**
	 * Column indexes of the table returned by calcReport: row 0 is the totals row and each
	 * following row is one agent, with the agent id in C_agente.
	 */
	public static final int C_agente = 0;
	public static final int C_durSessioni = 1;
	public static final int C_durPauseBill = 2;
	public static final int C_durPauseNBill = 3;
	public static final int C_durChiamate = 4;
	public static final int C_livelloAgente = 5;
	public static final int C_durPause = 6;
	public static final int C_occupancy_perc = 7;
	public static final int C_availTime = 8;
	public static final int C_durPauseOverlap = 9;
	public static final int C_inSessionTalk = 10;
	public static final int C_outSessionTalk = 11;
	public static final int C_durPausePay = 12;
	public static final int C_durPauseNPay = 13;
	public static final int C_nCallsIn = 14;
	public static final int C_nCallsOut = 15;

	/**
	 * Variable names an expression may use; each is bound per row from the table columns, with
	 * NCALLS bound to inbound plus outbound call counts, and PAUSETIME also registered as a
	 * function that takes a pause code.
	 */
	public final static String VAR_TALKTIME = "TALKTIME";
	public final static String VAR_SESSION = "SESSION";
	public final static String VAR_OVERLAPPING = "OVERLAPPING";
	public final static String VAR_OOSCALL = "OOSCALL";
	public final static String VAR_PAUSETIME = "PAUSETIME";
	public final static String VAR_PAUSEBILL = "PAUSEBILL";
	public final static String VAR_PAUSENBILL = "PAUSENBILL";
	public final static String VAR_PAUSEPAY = "PAUSEPAY";
	public final static String VAR_PAUSENPAY = "PAUSENPAY";
	public final static String VAR_NCALLS = "NCALLS";
	public final static String VAR_NCALLSIN = "NCALLSIN";
	public final static String VAR_NCALLSOUT = "NCALLSOUT";
	
	// external routines can use these tags for bold
	public final static String OPEN_BOLD_TAG = "** ";
	public final static String CLOSE_BOLD_TAG = " **";
        
	// custom parameter column
	private LTitledTable lttCustom = null;
	
	/**
	 * Input data and expression parameters kept between calculate and calcReport; calcReport reads
	 * both without checking them.
	 */
	AgentsDO agentsDO = null;
	BlockParms parms = null;
	
	/**
	 * Stores the inputs in the fields calcReport reads, then builds the report.
	 */
	public LTable calculate(AgentsDO ado, BlockParms prms) {
		agentsDO = ado;
		parms = prms;
		return calcReport();
	}
	
	@Override
	public LTable calcReport() {
		LTable ltRet = this.calculate_old(agentsDO);
		
		// A new table is made on every call, so extra columns from an earlier report do not carry
		// over; its row numbers match those of ltRet.
		lttCustom = new LTitledTable();
		
		// Pause time function: seconds of pause for a specific pause code
		Func_PAUSETIME fpt = new Func_PAUSETIME(agentsDO.ltAgenti);
		
		// One pass per parameter key: the key becomes the column title and its value is parsed as
		// an expression over the VAR_ names.
		for(Iterator it = parms.keys().iterator(); it.hasNext(); ) {
			String k = (String)it.next();
			ArithmeticExpression ae = ArithmeticExpression.build(parms.get(k))
					.var( Occupancy.VAR_TALKTIME).var(Occupancy.VAR_SESSION).var(Occupancy.VAR_OVERLAPPING)
					.var(Occupancy.VAR_OOSCALL).var(Occupancy.VAR_PAUSETIME).var(Occupancy.VAR_PAUSEBILL)
					.var(Occupancy.VAR_PAUSENBILL).var(Occupancy.VAR_PAUSEPAY).var(Occupancy.VAR_PAUSENPAY)
					.var(Occupancy.VAR_NCALLS).var(Occupancy.VAR_NCALLSIN).var(Occupancy.VAR_NCALLSOUT)
					.setFunction(Occupancy.VAR_PAUSETIME, fpt)
					.build();
			
			// row 0 holds the totals, so no agent filter is applied there
			for(int ii = 0; ii<ltRet.numRows();ii++) {
				fpt.setAgentFilter(ii==0?null:ltRet.getS(ii,Occupancy.C_agente));
				
				// Every variable is rebound on every row before compute, and the shared fpt filter
				// is switched just above, so an expression always sees the current row only.
				ae.setVar(Occupancy.VAR_TALKTIME,ltRet.getI(ii,Occupancy.C_inSessionTalk)).setVar(Occupancy.VAR_SESSION,ltRet.getI(ii,Occupancy.C_durSessioni));
				ae.setVar(Occupancy.VAR_OVERLAPPING,ltRet.getI(ii,Occupancy.C_durPauseOverlap)).setVar(Occupancy.VAR_OOSCALL,ltRet.getI(ii,Occupancy.C_outSessionTalk));
				ae.setVar(Occupancy.VAR_PAUSETIME,ltRet.getI(ii,Occupancy.C_durPause)).setVar(Occupancy.VAR_PAUSEBILL,ltRet.getI(ii,Occupancy.C_durPauseBill));
				ae.setVar(Occupancy.VAR_PAUSENBILL,ltRet.getI(ii,Occupancy.C_durPauseNBill)).setVar(Occupancy.VAR_PAUSEPAY,ltRet.getI(ii,Occupancy.C_durPausePay));
				ae.setVar(Occupancy.VAR_PAUSENPAY,ltRet.getI(ii,Occupancy.C_durPauseNPay)).setVar(Occupancy.VAR_NCALLS,ltRet.getI(ii,Occupancy.C_nCallsIn)+ltRet.getI(ii,Occupancy.C_nCallsOut));
				ae.setVar(Occupancy.VAR_NCALLSIN,ltRet.getI(ii,Occupancy.C_nCallsIn)).setVar(Occupancy.VAR_NCALLSOUT,ltRet.getI(ii,Occupancy.C_nCallsOut));
				
				// Example: with expression TALKTIME/SESSION and a row holding 1350 in-session talk
				// seconds and 3600 session seconds, rv is 0.375, stored as the string "0.375".
				double rv = ae.compute();
				lttCustom.putS(ii, k, Double.toString(rv));
			}
		}
		
		return ltRet;
	}
	
	public LTitledTable getExtraColumns() {
		return lttCustom;
	}
	
	/**
	 * Expression function that sums the durations of pauses whose code matches its argument,
	 * ignoring case, over every agent row matching the current filter, or over all agents when the
	 * filter is null.
	 */
	public static class Func_PAUSETIME extends ArithmeticExpression.Func {
		LTable ltAgents = null;
		String agentFilter = null;
		
		public Func_PAUSETIME(LTable lt) {
			super();
			ltAgents = lt;
		}
		
		public void setAgentFilter(String ag) {
			agentFilter = ag;
		}

		@Override
		public double f(String par) {
			int ret = 0;
			String agentName;
			
			// Go thru agent list
			for(int rr=0; rr<ltAgents.numRows(); rr++) {
				// Column 0 holds the agent id and column 9 the agent's Pauses; a row with no
				// Pauses object adds nothing.
				agentName = ltAgents.getS(rr,0);
				
				// in case agent filter is active, apply it
				if (agentFilter==null || agentFilter.equals(agentName)) {
					
					// get pauses
					Pauses pauses = (Pauses)ltAgents.getObject(rr,9);
					if (pauses!=null) {

						// Add up pauses
						Iterator<AgentPause> liter = pauses.getPauseList().iterator();
						while(liter.hasNext()) {
							AgentPause agPau = liter.next();
						
							if (agPau.getPauseCode().equalsIgnoreCase(par)) {
								ret += agPau.getDuration(); 
							}
						}
					}
				}
			}
			// Example: pauses coded "LUNCH" of 600 and "lunch" of 300 for the filtered agent give
			// f("Lunch") = 900.0.
			return (double) ret;
		}

	}
	
	
	
	/**
	 * Builds the base occupancy table: a totals row followed by one row per agent
	 **/
	private LTable calculate_old(AgentsDO ado) {
		LTable ltOK2 = ado.ltOK2;
		LTable ltAgenti = ado.ltAgenti;
		AgentOverlaps agentOverlaps = ado.agentOverlaps;
		HashMap hmBillable = ado.hmBillable;
		HashMap hmPayable = ado.hmPayable;
		LDecoder oDec = ado.oDec;
		LivelloAgenti obLA = ado.obLA;
		
		// One counter per measure, each keyed by agent id; they are later merged by agent into the
		// sessions table.
		LCounterHash lchDurataChiamate = new LCounterHash();
		LCounterHash lchSessioni = new LCounterHash();
		LCounterHash lchPauseBill = new LCounterHash();
		LCounterHash lchPauseNBill = new LCounterHash();
		LCounterHash lchOverlap = new LCounterHash();
		LCounterHash lchInSessionTalk = new LCounterHash();
		LCounterHash lchPausePay = new LCounterHash();
		LCounterHash lchPauseNPay = new LCounterHash();
		LCounterHash lchCallIn = new LCounterHash();
		LCounterHash lchCallOut = new LCounterHash();
					
		// Fill up major counters
		for(int ii=0; ii<ltOK2.numRows(); ii++) {
			// Each ltOK2 row is a call: column 6 is the agent and column 4 the duration added to
			// call time; a value of 1 in column 27 counts the call as outbound, any other value as
			// inbound.
			String agent = ltOK2.getS(ii, 6);
			lchDurataChiamate.add(agent, ltOK2.getI(ii, 4));
			
			if (ltOK2.getI(ii, 27)==1) {
				lchCallOut.increment(agent);
			} else {
				lchCallIn.increment(agent);
			}
		}
		
		// Read times
		for(int ii=0; ii<ltAgenti.numRows(); ii++) {
			String uid = ltAgenti.getS(ii, 0);
			int iLogin = ltAgenti.getI(ii, 1);
			int iLogout = ltAgenti.getI(ii, 2);
			Overlaps overlaps = agentOverlaps.byAgent(uid);
			
			// Session length is logout minus login; talk inside the session and net pause times
			// come from logCodeLib using that agent's overlaps.
			int session = iLogout-iLogin;
			int talkTime = logCodeLib.computeTalkInSession(overlaps, iLogin, iLogout);
			
			logCodeLib.PauseTimes pt = logCodeLib.computePauseTimes((Pauses)ltAgenti.getObject(ii, 9), hmBillable, hmPayable, overlaps);
			
			lchSessioni.add(uid, session);
			
			lchPauseBill.add(uid, pt.getNetBillableTime());
			lchPauseNBill.add(uid, pt.getNetNonBillableTime());
			
			lchPausePay.add(uid, pt.getNetPayableTime());
			lchPauseNPay.add(uid, pt.getNetNonPayableTime());
			
			// Pause time overlapping calls, billable and non-billable together.
			lchOverlap.add(uid, pt.billableCallOverlapping+pt.nonBillableCallOverlapping);
			
			// inside session talk
			lchInSessionTalk.add(uid, talkTime);
		}
		
		// puts all together
		LTable ltRet = lchSessioni.getTable();
		mixLch(ltRet, lchPauseBill, Occupancy.C_durPauseBill, false);
		mixLch(ltRet, lchPauseNBill, Occupancy.C_durPauseNBill, false);
		mixLch(ltRet, lchDurataChiamate, Occupancy.C_durChiamate, false);
		mixLch(ltRet, lchOverlap, Occupancy.C_durPauseOverlap, false);
		mixLch(ltRet, lchInSessionTalk, Occupancy.C_inSessionTalk, false);
		mixLch(ltRet, lchPausePay, Occupancy.C_durPausePay, false);
		mixLch(ltRet, lchPauseNPay, Occupancy.C_durPauseNPay, false);
		mixLch(ltRet, lchCallIn, Occupancy.C_nCallsIn, false);
		mixLch(ltRet, lchCallOut, Occupancy.C_nCallsOut, false);
	
		// Calculates derived parameters: session time must exclude pauses
		for(int ii=0; ii<ltRet.numRows(); ii++) {
			String uid = ltRet.getS(ii,0);
			int session = ltRet.getI(ii,Occupancy.C_durSessioni);
			int billPause = ltRet.getI(ii,Occupancy.C_durPauseBill);
			int nBillPause = ltRet.getI(ii,Occupancy.C_durPauseNBill);
			int call = ltRet.getI(ii, Occupancy.C_durChiamate);
			int talkTime = ltRet.getI(ii, Occupancy.C_inSessionTalk);
			
			int ipause = billPause+nBillPause;
			// Pause is capped at session length so available time cannot go negative; example: a
			// 3600 session with 2500 billable and 1500 non-billable pause gives ipause 3600,
			// availTime 0 and occupancy 0.
			if (ipause>session) ipause = session;
			
			int availTime = session-ipause;
			float occupancy = 0F;
			// Occupancy is a ratio, not a percentage: 1350 talk over 2700 available gives 0.5,
			// stored as the string "0.5".
			if (availTime>0) occupancy = (float)talkTime/(float)availTime;
			
			if (obLA!=null) ltRet.putI(ii,Occupancy.C_livelloAgente,obLA.getLivello(uid));
			ltRet.putI(ii,Occupancy.C_durPause,ipause);
			ltRet.putS(ii, Occupancy.C_occupancy_perc, ""+occupancy);
			ltRet.putI(ii, Occupancy.C_availTime, availTime);
			ltRet.putI(ii, Occupancy.C_inSessionTalk, talkTime);
			// Talk outside the session is total call time minus in-session talk.
			ltRet.putI(ii, Occupancy.C_outSessionTalk, call-talkTime);
		}
		
		// sorts results
		ltRet.sort(Occupancy.C_agente, true);
		
		// Prepare summary
		int tot_session = 0, 
			tot_pauseBill = 0, 
			tot_pauseNBill = 0, 
			tot_chiamate = 0, 
			tot_pause = 0,
			tot_avail = 0,
			tot_overlap = 0,
			tot_inSessionTalk = 0,
			tot_outSessionTalk = 0,
			tot_pausePay = 0,
			tot_pauseNPay = 0,
			tot_callIn = 0,
			tot_callOut = 0;
		
		// These sums cover agent rows only, since the totals row is not yet in ltRet.
		for(int ii=0; ii<ltRet.numRows();ii++) {
			tot_session += ltRet.getI(ii,Occupancy.C_durSessioni);
			tot_pauseBill += ltRet.getI(ii,Occupancy.C_durPauseBill);
			tot_pauseNBill += ltRet.getI(ii,Occupancy.C_durPauseNBill);
			tot_chiamate += ltRet.getI(ii, Occupancy.C_durChiamate);
			tot_pause += ltRet.getI(ii, Occupancy.C_durPause);
			tot_avail += ltRet.getI(ii, Occupancy.C_availTime);
			tot_overlap += ltRet.getI(ii, Occupancy.C_durPauseOverlap);
			tot_inSessionTalk += ltRet.getI(ii, Occupancy.C_inSessionTalk);
			tot_outSessionTalk += ltRet.getI(ii, Occupancy.C_outSessionTalk);
			
			tot_pausePay += ltRet.getI(ii, Occupancy.C_durPausePay);
			tot_pauseNPay += ltRet.getI(ii, Occupancy.C_durPauseNPay);
			
			tot_callIn += ltRet.getI(ii, Occupancy.C_nCallsIn);
			tot_callOut += ltRet.getI(ii, Occupancy.C_nCallsOut);
		}
		
		LTable ltTotal = new LTable();
		
		// The totals label is set only when a decoder is present, wrapped in the bold markers.
		if (oDec!=null)	ltTotal.putS(0,Occupancy.C_agente,Occupancy.OPEN_BOLD_TAG+oDec.k("hdr_all")+Occupancy.CLOSE_BOLD_TAG);
		ltTotal.putI(0, Occupancy.C_durSessioni, tot_session);
		ltTotal.putI(0,Occupancy.C_durPauseBill,tot_pauseBill);
		ltTotal.putI(0,Occupancy.C_durPauseNBill,tot_pauseNBill);
		ltTotal.putI(0,Occupancy.C_durChiamate,tot_chiamate);
		ltTotal.putI(0,Occupancy.C_livelloAgente,998);
		ltTotal.putI(0,Occupancy.C_durPause,tot_pause);
				
		float occupancy = 0F;
		// Overall occupancy is total in-session talk over total available time, not an average of
		// the agents' ratios: agents at 100/200 and 900/1000 give 1000/1200, about 0.833.
		if (tot_avail>0) occupancy = (float)tot_inSessionTalk/(float)tot_avail;
		ltTotal.putS(0, Occupancy.C_occupancy_perc, ""+occupancy);
		ltTotal.putI(0, Occupancy.C_availTime, tot_avail);
		ltTotal.putI(0, Occupancy.C_durPauseOverlap, tot_overlap);
		ltTotal.putI(0, Occupancy.C_inSessionTalk, tot_inSessionTalk);
		ltTotal.putI(0, Occupancy.C_outSessionTalk, tot_outSessionTalk);
		ltTotal.putI(0,Occupancy.C_durPausePay,tot_pausePay);
		ltTotal.putI(0,Occupancy.C_durPauseNPay,tot_pauseNPay);
		ltTotal.putI(0,Occupancy.C_nCallsIn,tot_callIn);
		ltTotal.putI(0,Occupancy.C_nCallsOut,tot_callOut);
		
		// Agent rows are appended after row 0, giving the layout that calcReport and its per-row
		// filter rely on.
		ltTotal.concat(ltRet);
		ltRet = ltTotal;
		ltTotal = null;
		return ltRet;
	}
	
	/**
	 * Copies each agent's counter value into the given column of the row whose column 0 holds the
	 * same id; with addNew true an unknown agent gets a new row at the end, otherwise it is
	 * skipped.
	 */
	private void mixLch(LTable ltDest, LCounterHash lch, int column, boolean addNew) {
		LTable lt = lch.getTable();
		for(int ii=0; ii<lt.numRows(); ii++) {
			String agent = lt.getS(ii, 0);
			int value = lt.getI(ii, 1);

			int pos = ltDest.find(0, agent);
			if (pos>=0) {
				ltDest.putI(pos, column, value);
			} else {
				if (addNew) {
					pos = ltDest.numRows();
					ltDest.putS(pos, 0, agent);
					ltDest.putI(pos, column, value);
				}
			}
		}
	}
}
