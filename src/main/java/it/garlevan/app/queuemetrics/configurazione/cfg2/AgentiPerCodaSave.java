package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.tpf.SQL;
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
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Save the agents of a queue
 */
public class AgentiPerCodaSave implements TpfProcessorInterface {

	/**
	 * Set a local logger for this class
	 */
	static final Logger logger = LoggerFactory.getLogger(AgentiPerCodaSave.class);

	@Override
	public void doRun(HttpServletRequest request, ServletContext pu_oS, Connection pu_conn) throws UserException,
			OptiLockException, TechException {

		HttpSession session = request.getSession();

		/* Si recuperano gli oggetti fondamentali dalla sessione */
		LContext pu_oC = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder pu_oD = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser pu_oU = (LUser) session.getAttribute("TPF_USER");
		doRunExternal(pu_oC, pu_conn, pu_oU, pu_oD);
	}
	
	/**
	 * Externally callable version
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

		// These values were stored by AgentiPerCodaLoad and must still be in the context.
		int idCoda = pu_oC.getI("DATI_id_coda_ms1s2");
		String optilock = pu_oC.getS("DATI_optilock_coda_ms1s2");
		LTable avM = pu_oC.getLt("DATI_ag_membri");
		
		List<String> memberSet 	= new ArrayList<String>();
		List<String> spillSet1	= new ArrayList<String>();
		List<String> spillSet2	= new ArrayList<String>();
		
		// Collect agent ID info
		for (int cnt = 0; cnt < avM.numRows(); cnt++) {
			// Each form field carries the agent id when checked, otherwise 0. An agent lands in
			// only one list, with member taking precedence over spill 1, and spill 1 over spill 2.
			int isM = pu_oC.getI("I_m;" + cnt);
			int isW = pu_oC.getI("I_w;" + cnt);
			int isS = pu_oC.getI("I_s;" + cnt);
			if( isM > 0 ){
				memberSet.add(Integer.toString(isM));
			} else if( isW > 0 ){
				spillSet1.add(Integer.toString(isW));
			} else if( isS > 0 ){
				spillSet2.add(Integer.toString(isS));
			}
		}

		// extract the "key/value" info from the agent subsets
		String elAM = getAgentiStringa(pu_conn, memberSet);
		String elAW = getAgentiStringa(pu_conn, spillSet1);
		String elAS = getAgentiStringa(pu_conn, spillSet2);
		
		// The optilock read at load time guards against a concurrent edit of the same queue, which
		// surfaces as OptiLockException.
		SQL.updateSql(pu_conn, "UPDATE code_possibili " + "   SET agenti_membri = '" + SQL.quoteString(elAM) + "', "
				+ "       agenti_spilloff_1 = '" + SQL.quoteString(elAW) + "', " + "       agenti_spilloff_2 = '"
				+ SQL.quoteString(elAS) + "' " + " WHERE id_coda = " + SQL.qq(idCoda) + " AND #OPTILOCK# ",
				pu_oU, optilock);

		// Cleans up context (so that the "forward" jump is clean)
		pu_oC.eliminaPrefisso("I_");
		// Sets TPF_XPAR1 back, so the load step can reopen the same queue.
		pu_oC.putI("TPF_XPAR1", idCoda);
		
	}
	

	/**
	 * given a list of agent ids returns the equivalent list of 
	 * agent names
	 * 
	 * @param pu_conn db connection
	 * @param setAgentsId list of agent ids
	 * @return the lowercase agent names, separated by '|'
	 * @throws TechException
	 */
	private String getAgentiStringa(Connection pu_conn, List<String> setAgentsId )
			throws TechException {
		// An empty set returns "" without querying, so no empty IN clause is ever built.
		if (setAgentsId.size() == 0)	return "";
		
		LTable elAG = SQL.selectLt(pu_conn, " SELECT LCASE(nome_agente) " + "   FROM agenti_noti "
				+ "  WHERE  "+
				 SQL.clauseIn("id_agente", new ArrayList<String>(setAgentsId))+
				"  ORDER BY nome_agente ASC");

		// Example: names "bob" and "Ann" give "ann|bob", sorted and lowercased, which is the
		// format the load step splits on '|'.
		StringBuffer elAGs = new StringBuffer();
		for (int i = 0; i < elAG.numRows(); i++) {
			if (elAGs.length() > 0)
				elAGs.append('|');
			elAGs.append(elAG.getS(i, 0).toLowerCase());
		}
		return elAGs.toString();
	}


}
