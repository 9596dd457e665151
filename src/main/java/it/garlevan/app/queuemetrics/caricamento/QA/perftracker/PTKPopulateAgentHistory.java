package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.configurazione.AgentHistory;
import it.garlevan.app.queuemetrics.tasks.CBTPersister;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Populates the history for the given agent
 *	Input params:
 *	QA_PERFTRACK_AgentCode	The agent code
 *
 *  Output params:
 *  QA_PERFTRACK_AgentHistory The agent history with the specified code
 *  DATI_CBTList_selectable The list of selectable CBTs
 *
 */
public class PTKPopulateAgentHistory implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException, TechException
	{

		HttpSession s = request.getSession();
		
		LContext context = (LContext)s.getAttribute("TPF_CONTESTO");
		LDecoder ld = (LDecoder)s.getAttribute("TPF_DECODER");
		LUser usr = (LUser)s.getAttribute("TPF_USER");
		
		String agentCode = context.getS("QA_PERFTRACK_AgentCode");

		// Static history for the agent
		context.putLt("QA_PERFTRACK_AgentHistory", (new AgentHistory(conn, usr, ld)).getAgentHistory(agentCode, null, null, true));
		// The selectable CBT list is refreshed on every run, alongside the history.
		context.putLt("DATI_CBTList_selectable", CBTPersister.getSelectableCBTs(conn,usr,true));
	}
}
