package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 provides:
 - DATI_configura_agenti  - id_agente, nome_agente, descr_agente, sys_optilock, location, vnc_url, current_terminal, supervised_by
 - DATI_locations_agenti  - all locations of this system
 - DATI_supervisors       - list of supervisors
 */
public class caricaConfiguraAgenti implements TpfProcessorInterface {

	public caricaConfiguraAgenti() {
	}

	public void doRun(HttpServletRequest req, ServletContext ctx,
			Connection myDbC) throws UserException, OptiLockException,
			TechException {
		HttpSession ses = req.getSession();
		LContext tpfc = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder tpfd = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser tpfu = (LUser) ses.getAttribute("TPF_USER");

		// Settiamo come varie variabili a partire dalla query

		LTable tt = SQL
				.selectLt(
						myDbC,
						"SELECT id_agente, LCASE(nome_agente), descr_agente, sys_optilock, " +
						"location, vnc_url, "+
						"current_terminal, supervised_by " +
						"  FROM agenti_noti "
								+ " ORDER BY nome_agente");
		tpfc.putLt("DATI_configura_agenti", tt);

		// get a list of locations if they exist
		String[] q = new String[] {
				"SELECT id_location, loc_name from locations WHERE id_location = -1 ",
				"SELECT 0 as id_location, '-' as loc_name  ",
				"SELECT id_location, loc_name from locations order by loc_name ", };
		tt = FA.makeSqlUnionLt(myDbC, q, "");
		tpfc.putLt("DATI_locations_agenti", tt);

		// Fill a list of those users defined as "supervisors"
		tpfc.putLt("DATI_supervisors", FA.caricaSupervisori(myDbC));

	}
}
