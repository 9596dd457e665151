/*
 * Loads the agent membership of one queue for an editor page. doRun takes the context, user and
 * decoder from the session and hands them to doRunExternal, which can also be called directly
 * without a request. The queue id comes from TPF_XPAR1. handleAgents reads every known agent and
 * the queue's three '|'-separated agent lists, then marks each agent with 1 or 0 in three columns.
 * It stores that table, together with the queue id, optilock and name, under the DATI_ keys that
 * AgentiPerCodaSave reads back.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.tpf.SQL;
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
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load agents for a queue
 */
public class AgentiPerCodaLoad implements TpfProcessorInterface {

	/**
	 * Used by impostaAgenti to log each agent list and the column it fills.
	 */
	private static final Logger logger = LoggerFactory.getLogger(AgentiPerCodaLoad.class);

	@SuppressWarnings("unchecked")
	@Override
	public void doRun(HttpServletRequest request, ServletContext pu_oS,
			Connection pu_conn) throws UserException, OptiLockException,
			TechException {

		HttpSession session = request.getSession();

		/* Si recuperano gli oggetti fondamentali dalla sessione */
		LContext pu_oC = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder pu_oD = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser pu_oU = (LUser) session.getAttribute("TPF_USER");

		// Keeps the servlet entry point thin, so the same loading can run outside a request.
		doRunExternal(pu_oC, pu_conn, pu_oU, pu_oD);
	}

	/**
	 * Externally callable version
	 * 
	 * @param pu_oC
	 * @param pu_conn
	 * @param pu_oU
	 * @param pu_oD
	 * @throws TechException
	 * @throws UserException
	 * @throws OptiLockException
	 */
	public void doRunExternal(LContext pu_oC, Connection pu_conn, LUser pu_oU, LDecoder pu_oD)
			throws TechException, UserException, OptiLockException {

		// Get the queue id
		String idCoda = pu_oC.getS("TPF_XPAR1");
		
		// The agents
		handleAgents(pu_conn, idCoda, pu_oC);
		
		// The groups
		handleGroups(pu_conn, idCoda, pu_oC);
		
	}

	/** Load info about agents
	 * 
	 * @param pu_conn
	 * @param idCoda
	 * @param pu_oC
	 * @throws TechException
	 */
	private void handleAgents(Connection pu_conn, String idCoda,
			LContext pu_oC) throws TechException {
		String sql_province1 = "";
		String sql_province2 = "";

		// Load all agents
		LTable avAG = SQL.selectLt(pu_conn,
					"SELECT A.descr_agente, LCASE(A.nome_agente), A.id_agente,  "
											+ "      '' as v_main, '' as v_wrap, '' as v_spill "
											+ "  FROM agenti_noti As A " + sql_province1
											+ sql_province2
											+ " ORDER BY A.descr_agente");
		// Select the members and the wrap agents
		LTable elM = SQL.selectLt(pu_conn,
					" SELECT agenti_membri, agenti_spilloff_1, agenti_spilloff_2, "
					+ "        id_coda, sys_optilock, nome_coda "
					+ "    FROM code_possibili WHERE id_coda = " + SQL.qq(idCoda));

		// Only row 0 is read; columns follow the SELECT order: members, spill-off 1, spill-off 2,
		// id, optilock, name.
		String v_am = elM.getS(0, 0);
		String v_aw = elM.getS(0, 1);
		String v_as = elM.getS(0, 2);
		String idcoda = elM.getS(0, 3);
		// Kept in the context so the save step can pass it with its #OPTILOCK# clause.
		String optilock = elM.getS(0, 4);
		String nomecoda = elM.getS(0, 5);

		// Fills columns 3, 4 and 5, the v_main, v_wrap and v_spill columns selected as empty
		// strings, with 1 or 0 for each agent.
		impostaAgenti(avAG, v_am, 3);
		impostaAgenti(avAG, v_aw, 4);
		impostaAgenti(avAG, v_as, 5);

		// Stores context infos
		pu_oC.putLt("DATI_ag_membri", avAG);
		pu_oC.putS("DATI_id_coda_ms1s2", idcoda);
		pu_oC.putS("DATI_optilock_coda_ms1s2", optilock);
		pu_oC.putS("STAMPA_coda_scelta", nomecoda);
		
	}

	private void handleGroups(Connection pu_conn, String idCoda, LContext pu_oC) throws TechException {
	}

	/**
	 * Lowercases cosa and splits it at '|'. For each row, column qualeLivello gets 1 if the name
	 * in column 1 is in that list, otherwise 0. Example: cosa "A|b" gives [a, b], so a row named
	 * "b" gets 1 and a row named "c" gets 0.
	 */
	private void impostaAgenti(LTable avG, String cosa, int qualeLivello) {
		logger.info("ImpostaAgenti: " + cosa + " #livello " + qualeLivello);
		ArrayList<String> avAgenti = U.split(cosa.toLowerCase(), "|");
		for (int i = 0; i < avG.numRows(); i++) {
			// contains compares whole strings, so only exact names match; both sides are
			// lowercased, so case does not matter.
			if (avAgenti.contains(avG.getS(i, 1).toLowerCase()))
				avG.putI(i, qualeLivello, 1);
			else
				avG.putI(i, qualeLivello, 0);
		}
	}

}
