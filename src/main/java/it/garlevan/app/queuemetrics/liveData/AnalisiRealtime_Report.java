/*
 * Static helpers that build realtime queue and agent report tables. Per-queue summary tables from
 * logCodeLib get each row tagged with a direction and a display name looked up in the
 * code_possibili rows from getDettaglioCode, then are sorted on that name column.
 * sintesiInboundOutbound then splits the rows into inbound, outbound and other groups, and
 * addRigheSintesi puts a total row before each group. The remaining methods feed taken, lost and
 * agent tables into calculator objects and return their calcReport output, and
 * aggregateAgentSessions merges live and past agent sessions into one list.
 */
package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.realtime.AgentAndOutcomeView;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgLoggedInCalc;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.AggregatedByQueue;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.AggregatedByTag;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalisiRealtime_Report {

	/**
	 * Permette di attribuire la direction alla coda e di
	 * impostarne il nome (o, se non trovata, il codice della coda)
	 * nella colonna di descrizione.
	 * @param input
	 * @param code_possibili
	 * @return
	 */
	public static LTable attribuisciDirezioneCoda ( LTable input, LTitledTable code_possibili ) {

		// Column 0 must hold the queue code; column 1 is overwritten with the direction and column
		// 5 with the label, and the same table is returned.
		for ( int r=0; r<input.numRows(); r++ ) {
			String coda = input.getS(r, 0);

			// These defaults stay when no code_possibili row matches. Because "U" is neither
			// "inbound" nor "outbound", such rows land in the third group of
			// sintesiInboundOutbound.
			String q_dir = "U";
			String q_name = coda;
			for ( int j=0; j<code_possibili.numRows(); j++ ) {
				// The match ignores case, and the break makes the first matching row win if
				// several share a composition.
				if ( coda.equalsIgnoreCase ( code_possibili.getS(j, "composizione_coda") ) ) {
					q_dir  = code_possibili.getS(j, "q_direction");
					q_name = code_possibili.getS(j, "nome_coda");
					break;
				}
			}
			input.putS ( r, 1, q_dir );
			// The prefix indents queue names under the group label, which addRigheSintesi writes
			// to the same column without it.
			input.putS ( r, 5, "&nbsp; &nbsp; " + q_name );
		}

		return input;
	}


	/**
	 * Somma i valori di una cella in tutte le righe
	 * @param lt
	 * @param col
	 * @return
	 */
	private static int ltSum ( LTable lt, int col ) {

		int sum = 0;
		for ( int r=0; r<lt.numRows(); r++ ) {
			// Used by addRigheSintesi for columns 2 to 4; an empty table gives 0.
			sum += lt.getI(r, col);
		}

		return sum;
	}


	/**
	 * Permette di aggiungere righe di sintesi alla tabella dei risultati.
	 * In pratica, permette di suddividere la tabella dei risultati in 
	 * tre sezioni : una con le inbound, una con le outbound e una con le
	 * altre. Prima di ogni sezione mette una riga di sintesi che dice il 
	 * totale.
	 *     
	 * @param ltInput
	 * @param header
	 * @param name_inbound
	 * @param name_outbound
	 * @param name_unknown
	 * @return
	 */
	public static LTable sintesiInboundOutbound ( LTable ltInput, String header, String name_inbound, String name_outbound, String name_unknown ) {

		LTable ltList = new LTable();

		LTable inb = new LTable();
		LTable outb = new LTable();
		LTable famixt = new LTable();

		// Each row goes to exactly one group by a case-insensitive test on column 1, and any other
		// value goes to famixt.
		for ( int r=0; r<ltInput.numRows(); r++ ) {
			String q_dir = ltInput.getS(r, 1);
			if ( q_dir.equalsIgnoreCase("inbound") ) {
				inb.addLtRow(ltInput, r);
			} else if ( q_dir.equalsIgnoreCase("outbound") ) {
				outb.addLtRow(ltInput, r);
			} else {
				famixt.addLtRow(ltInput, r);
			}
		}

		// The call order fixes the section order: inbound, outbound, then the rest. For example,
		// header "Totale" and name_inbound "In" give the label "Totale In".
		ltList = addRigheSintesi ( ltList, inb, header + " " + name_inbound );
		ltList = addRigheSintesi ( ltList, outb, header + " " + name_outbound );
		ltList = addRigheSintesi ( ltList, famixt, header + " " + name_unknown );

		return ltList;
	}


	public static LTable agentsCallbackExtendedInfo ( LTable agentsLoggedInQueue, LTable callbackLoggedAgents, LTable realtimeCalls ) {
		AgLoggedInCalc ag = new AgLoggedInCalc();
		ag.init(agentsLoggedInQueue, null, null);
		ag.setCallbackLoggedAgents( callbackLoggedAgents );
		ag.setRealtimeCalls( realtimeCalls );
		return ag.calcReport();
	}

	public static LTable aggregatedByQueueView ( LTable taken, LTable lost, LTable qstatus, LTable outcomes, LTable agentsLoggedInSlot, LTable agentsFeatures, String callbackQueue ) {
		AggregatedByQueue a = new AggregatedByQueue();
		// Taken and lost tables are turned into lists by FA before init. All three views run init,
		// then their setters, then calcReport.
		a.init( FA.takenAsList(taken), FA.lostAsList(lost), null );
		a.initQueueInfo(qstatus, callbackQueue);
		a.setOutcomes(outcomes);
		a.setAgentsInfo(agentsLoggedInSlot);
		a.setFeaturesInfo(agentsFeatures);
		LTable report = a.calcReport();
		return report;
	}


	public static LTable aggregatedByTagView ( LTable taken, LTable lost, LTable outcomes, LTable agentsLoggedInSlot, LTable agentsFeatures ) {
		AggregatedByTag a = new AggregatedByTag();
		a.init( FA.takenAsList(taken), FA.lostAsList(lost), null );
		a.setOutcomes(outcomes);
		a.setAgentsInfo(agentsLoggedInSlot);
		a.setFeaturesInfo(agentsFeatures);
		LTable report = a.calcReport();
		return report;
	}



	public static LTable agentAndOutcomeView ( LTable taken, LTable lost, LTable outcomes, LTable agentsLoggedInSlot, LTable agentSessions, LTable agentsFeatures ) {
		AgentAndOutcomeView av = new AgentAndOutcomeView();
		av.init( FA.takenAsList(taken), FA.lostAsList(lost), null );
		av.setOutcomes(outcomes);
		av.setAgentsInfo(agentsLoggedInSlot, agentSessions);
		av.setFeaturesInfo(agentsFeatures);
		LTable report = av.calcReport();
		return report;
	}






	/**
	 * Aggiunge alla tabella le righe di sintesi
	 * @param ltSintesi
	 * @param ltRighe
	 * @param name
	 * @return
	 */
	public static LTable addRigheSintesi ( LTable ltSintesi, LTable ltRighe, String name ) {

		// An empty group adds neither a total row nor any detail rows.
		if ( ltRighe.numRows() > 0 ) {

			// The total row is written at the current end, and the group's rows are concatenated
			// after it, so each section reads total first. For example, rows with 3 and 5 in
			// column 2 give a total of 8 there.
			int r = ltSintesi.numRows();
			// A "-" in the code and direction columns marks the row as a total and not a queue.
			ltSintesi.putS ( r, 0, "-" );
			ltSintesi.putS ( r, 1, "-" );

			ltSintesi.putI ( r, 2, ltSum(ltRighe, 2) );
			ltSintesi.putI ( r, 3, ltSum(ltRighe, 3) );
			ltSintesi.putI ( r, 4, ltSum(ltRighe, 4) );

			ltSintesi.putS ( r, 5, name );

			ltSintesi.concat( ltRighe );
		}

		return ltSintesi;

	}


	/**
	 * Returns the code_possibili row for id_coda, plus every row whose composizione_coda is in
	 * coda, as the union of two selects. The composition and agent columns come back lowercased.
	 */
	public static LTitledTable getDettaglioCode ( int id_coda, ArrayList coda, Connection conn ) throws TechException {
		String s_campi = 
				"id_coda , " +
						"nome_coda , " +
						" LCASE(composizione_coda) AS composizione_coda, " +
						" LCASE(agenti_membri) AS agenti_membri , " +
						" LCASE(agenti_spilloff_1) AS agenti_spilloff_1 , " +
						" LCASE(agenti_spilloff_2) AS agenti_spilloff_2 , " +
						"wrapuptime , " +
						"announcement_duration , " +
						"visibility_key , " +
						"q_direction , " +
						"sl_calls_y , " +
						"sl_calls_r , " +
						"sl_ag_calls_y , " +
						"sl_ag_calls_r , " +
						"sl_ag_wait_y , " +
						"sl_ag_wait_r , " +
						"sl_ag_pause_y , " +
						"sl_ag_pause_r , " +
						"sl_waittime_y , " +
						"sl_waittime_r , " +
						"sl_talktime_y , " +
						"sl_talktime_r ";

		StringBuilder sb_coda_secondarie = new StringBuilder ();
		sb_coda_secondarie.append( "  composizione_coda IN ( ");
		for ( int i=0; i<coda.size(); i++ ) {
			sb_coda_secondarie.append( "'" ).append( SQL.quoteString( (String) coda.get(i) )).append( "', " );
		}
		// The closing literal takes the trailing comma and keeps the IN list non-empty when coda
		// is empty. For example, ["q1","q2"] gives IN ( 'q1', 'q2',  'dummy-close-list' ).
		sb_coda_secondarie.append( " 'dummy-close-list' ) " );
		
		String qs_id_coda = " id_coda = '" +	id_coda + "' ";

		// Cerchiamo la coda master e tutte le possibili code
		// secondarie implicate
		LTitledTable ltQ = SqlCache.selectLttUnion_30s( conn, 
				new String[] { 
						"SELECT " + s_campi + " FROM code_possibili WHERE " + qs_id_coda,
						"SELECT " + s_campi + " FROM code_possibili WHERE " + sb_coda_secondarie.toString()
				}, "");
		return ltQ;
	}




	public static LTable calcolaSintesiOk ( LTable ltOk, LTitledTable code_possibili ) {
		LTable ltSintesi = logCodeLib.calcolaSintesiOk ( ltOk );
		ltSintesi = attribuisciDirezioneCoda ( ltSintesi, code_possibili );
		// Sorts on column 5, the label just written, so rows are ordered by display name rather
		// than raw code.
		ltSintesi.sort(5, true );
		return ltSintesi;
	}


	public static LTable calcolaSintesiKo ( LTable ltKo, LTitledTable code_possibili ) {
		LTable ltSintesi = logCodeLib.calcolaSintesiKo ( ltKo );
		ltSintesi = attribuisciDirezioneCoda ( ltSintesi, code_possibili );
		ltSintesi.sort(5, true );
		return ltSintesi;
	}



	/**
	 * ltLive must be an LtLiveAgents and ltFull an LtAgents; otherwise the casts below throw
	 * ClassCastException.
	 */
	public static LTable aggregateAgentSessions ( LTable ltLive, LTable ltFull ) {
		LtAgents ltEntries = new LtAgents();

		// At first, finish all the currently active
		// agent sessions using the current time
		//
		int now = (int) ( new Date().getTime() / 1000L );
		List<AgentSession> liveAgentSessions = ( (LtLiveAgents) ltLive).getArrayList();
		// Each still-open session is closed at the current time in epoch seconds (milliseconds
		// divided by 1000, truncated to int). This changes the session objects held by ltLive
		// itself.
		for ( AgentSession ags : liveAgentSessions ) {
			ags.setTstEnd(now);
		}

		// Add those sessions to the final list of
		// agent sessions.
		//
		ltEntries.getArrayList().addAll( liveAgentSessions );

		// Add the old sessions.
		List<AgentSession> oldAgentSessions = ( (LtAgents) ltFull).getArrayList();
		// Live sessions come first in the result and past ones after them. Both are added as the
		// same objects, not copies.
		ltEntries.getArrayList().addAll( oldAgentSessions );
		return ltEntries;


	}

}
