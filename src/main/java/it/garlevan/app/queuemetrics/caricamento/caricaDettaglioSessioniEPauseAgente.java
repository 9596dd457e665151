/*
 * Builds the session-and-pause detail for one agent, taken from the agent code stored in the
 * context by a popup. cmpSessioniEPause walks the agent table and writes one "S" row per matching
 * session, then one "P" row per pause of that session. Each pause carries the overlap with that
 * agent's calls, which getCallsForAgentAsOverlaps collects from the OK-calls table.
 * computeReportHeader then totals those rows into labelled header lines, and doRun stores both
 * tables back into the context.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class caricaDettaglioSessioniEPauseAgente implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession sess=req.getSession();
		LContext oCtx=(LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder oDec=(LDecoder)sess.getAttribute("TPF_DECODER");
		LUser oUSR=(LUser)sess.getAttribute("TPF_USER");
		
		String agentCode=oCtx.getS("POPUP_agentcode");
		LTable ltAgenti=oCtx.getLt("CODA_ltAgenti");
		LTable ltOk=oCtx.getLt("CODA_ltOK");
		LTable ltPauseCodes=oCtx.getLt("DATI_pause_codes");
		
		// The header is computed from the detail rows, so the detail must be built first.
		LTable risultato=cmpSessioniEPause(ltOk, ltAgenti, agentCode);
		LTable hdr=computeReportHeader(risultato, ltPauseCodes, oDec);
		
		oCtx.putLt("CODA_ltPausePerAgenteHdr", hdr);
		oCtx.putLt("CODA_ltPausePerAgente", risultato);
	}

	private LTable cmpSessioniEPause(LTable ltOk, LTable ltAgenti, String agentCode) {
		// Calls are gathered once, before the loop, and reused for every pause of every matching
		// session.
		Overlaps ol=getCallsForAgentAsOverlaps(ltOk, agentCode);
		
		LTable risultato=new LTable();
		for (int i=0; i<ltAgenti.numRows(); i++) {
			String agtCode=ltAgenti.getS(i, 0);
			// The match ignores case, and every matching row is kept, so one agent can produce
			// several sessions, each followed by its pauses, in the order of the agent table.
			if (!agtCode.equalsIgnoreCase(agentCode)) continue;
			
			// Agent session
			addAgent(risultato, agtCode, ltAgenti.getS(i, 4),
					ltAgenti.getI(i, 1), ltAgenti.getI(i, 2));
		
			// Now handle pauses
			Pauses pausa=(Pauses)ltAgenti.getObject(i, 9);
			// A session with no Pauses object in column 9 contributes only its "S" row.
			if (null!=pausa) {
				List l=pausa.getPauseList();
				for (int j=0; j<l.size(); j++) {
					AgentPause ap=(AgentPause)l.get(j);
					String pc= ap.getPauseCode();
					// A pause with no code is stored as "-", so the header lookup and the report
					// never see a null code.
					if (pc==null) pc="-";
					
					int totOL=logCodeLib.computeTotalOverlapping(ol, ap);
					addPause(risultato, pc, ap.getTstStart(), ap.getTstEnd(), totOL);
				}
			}
		}
		
		return risultato;
	}

	/**
	 * Rows of ltOk whose column 6 equals the agent, ignoring case, are fed to AgentOverlaps, and
	 * the result for that agent is returned.
	 */
	public Overlaps getCallsForAgentAsOverlaps(LTable ltOk, String agent) {		
		AgentOverlaps ao=new AgentOverlaps();
		for (int i=0; i<ltOk.numRows(); i++) {
			String agLog=ltOk.getS(i, 6);
			if (agLog.equalsIgnoreCase(agent)) {
				ao.addCallByAgent(ltOk, i);
			}
		}
		
		// Now, retrieve the results
		return ao.byAgent(agent);
	}
	
	/**
	 * Computes the header rows (label, total) for the session/pause detail.
	 */
	private LTable computeReportHeader(LTable ltResult, LTable ltPauseCodes, LDecoder oDec) {
		// Durations are end minus start of each row, in the same units as the stored timestamps.
		int totPause=0;
		int totSes=0;
		int totPBreak=0;
		int totBreak=0;
		int totOverlaps=0;
		
		for (int i=0; i<ltResult.numRows(); i++) {
			int tstStart= ltResult.getI(i, 4);
			int tstEnd= ltResult.getI(i, 5);
			int tiempo=tstEnd-tstStart;
			
			// Any row whose type is not "P", ignoring case, counts as session time.
			boolean esSesion=ltResult.getS(i, 0).compareToIgnoreCase("P")!=0;
			if (!esSesion) {
				String pcLog=ltResult.getS(i, 3);
				// The pause code is looked up in ltPauseCodes twice, for columns 3 and 2. U.cint
				// turns each result into an int, and any nonzero value sets the flag.
				int isBreak=U.cint(FA.decodificaDaLTable(pcLog, ltPauseCodes, 0, 3, false));
				boolean pauseBreak=(isBreak!=0);
				isBreak=U.cint(FA.decodificaDaLTable(pcLog, ltPauseCodes, 0, 2, false));
				boolean breakIn=(isBreak!=0);
				
				totPause+=tiempo;
				if (pauseBreak) totPBreak+=tiempo;
				if (breakIn) totBreak+=tiempo;
			}
			else {
				totSes+=tiempo;				
			}
			
			// Session rows always add 0 here, because addAgent writes 0 in column 6.
			totOverlaps+= ltResult.getI(i, 6);			
		} // for each row
		
		// Work time is session time minus pause time, floored at 0: 3600 and 900 give 2700, while
		// 3600 and 4000 give 0.
		int totLavoro=(totSes-totPause>0)?(totSes-totPause):0;
		
		LTable oDest=new LTable();
		int row=0; int col=0;
		// Each header row puts the decoded label in column 0 and the total in column 1.
		oDest.putI(row, col+1, totSes);
		oDest.putS(row, col, oDec.k("cld_session_pause_detail_hdr_totalt"));
		row++;

		oDest.putI(row, col+1, totPause);
		oDest.putS(row, col, oDec.k("cld_session_pause_detail_hdr_totalp"));
		row++;
		
		oDest.putI(row, col+1, totOverlaps);
		oDest.putS(row, col, oDec.k("cld_session_pause_detail_hdr_totaloverlaps"));
		row++;
		
		// This adds column-2 pause time back onto work time: with work 2700 and such pauses 300,
		// it shows 3000.
		oDest.putI(row, col+1, totLavoro+totBreak);
		oDest.putS(row, col, oDec.k("cld_session_pause_detail_hdr_totalb"));
		row++;
		
		oDest.putI(row, col+1, totBreak);
		oDest.putS(row, col, oDec.k("cld_session_pause_detail_hdr_totalpb"));
		row++;
		
		oDest.putI(row, col+1, totLavoro+totPBreak);
		oDest.putS(row, col, oDec.k("cld_session_pause_detail_hdr_totalpt"));
		row++;
		
		oDest.putI(row, col+1, totPBreak);
		oDest.putS(row, col, oDec.k("cld_session_pause_detail_hdr_totalpp"));

		return oDest;
	}
	
	/**
	 * The column layout is shared with addPause (type, code, name, pause code, start, end,
	 * overlap), because computeReportHeader reads columns 0, 3, 4, 5 and 6 from both kinds of row.
	 */
	private void addAgent(LTable dest, String code, String name, int tstStart, int tstEnd) {
		int row=dest.numRows();
		int c=0;
		dest.putS(row, c++, "S");
		dest.putS(row, c++, code);
		dest.putS(row, c++, name);
		dest.putS(row, c++, ""); // pausecode
		dest.putI(row, c++, tstStart);
		dest.putI(row, c++, tstEnd);
		dest.putI(row, c++, 0); // overlap
	}
	
	/**
	 * Columns 1 and 2 are left empty so the pause code stays in column 3, where
	 * computeReportHeader reads it.
	 */
	private void addPause(LTable dest, String pc, int tstStart, int tstEnd, int overlaps) {
		int row=dest.numRows();
		int c=0;
		dest.putS(row, c++, "P");
		dest.putS(row, c++, ""); // call#
		dest.putS(row, c++, ""); // NA
		dest.putS(row, c++, pc); // pause code
		dest.putI(row, c++, tstStart);
		dest.putI(row, c++, tstEnd);
		dest.putI(row, c++, overlaps);
	}
}
