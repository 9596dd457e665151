package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.AgentHistory;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.NotesTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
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
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This action moves an agent to another agent group as defined by the Performance Tracker Report
 *	params are:
 *
 *	QA_PERFTRACK_AgentCode 			Agent code
 *	QA_TASK_newAgentGroup			New agent group
 *	QA_TASK_reason					Reason for the change
 *	QA_TASK_Remember				1 if we want to remember to change group after a while
 *	QA_TASK_RememberPeriod 			(optional) Number of day after wich we want to be reminded
 */
public class PTKMoveAgentToGroup implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException, TechException
	{
		HttpSession s = request.getSession();
		
		LContext context = (LContext)s.getAttribute("TPF_CONTESTO");
		LDecoder ld = (LDecoder)s.getAttribute("TPF_DECODER");
		LUser usr = (LUser)s.getAttribute("TPF_USER");
		
		// The parameters are read from the session context, which must already hold TPF_CONTESTO,
		// TPF_DECODER and TPF_USER.
		int newGroup = context.getI("QA_TASK_newAgentGroup");
		String agentCode = context.getS("QA_PERFTRACK_AgentCode");
		String moveReason = context.getS("QA_TASK_reason");
		boolean doRemember = (context.getI("QA_TASK_Remember") != 0) ? true: false;
		int remId = context.getI("QA_TASK_RememberPeriod");
		
		// Do the group change ============================================================================
		SQL.execSql(conn,
				"UPDATE `agenti_noti` SET `group_by` = '" + newGroup + "' " +
				"WHERE `nome_agente` = '" + SQL.quoteString(agentCode) + "'");
		// The group change is recorded in the agent history together with the reason, after the
		// update of agenti_noti.
		new AgentHistory(conn, usr, ld).addAgentGroupChange(agentCode, newGroup, moveReason);
		
		// Create task if requested
		if (doRemember) {
			// Reference table for decoding
			LTable ltGroups = context.getLt("DATI_agentgroups");
			// 100 is the notes task type
			BasicTask tkTask = TaskFactory.buildTask(TaskFactory.TASK_TYPE_NOTES);
			if (tkTask != null && tkTask.getTypeId() == TaskFactory.TASK_TYPE_NOTES) {
				NotesTask nt = (NotesTask)tkTask;
				// The group name comes from the DATI_agentgroups table, matching column 0 and
				// reading column 1.
				nt.setMessage(agentCode + " " + ld.k("qa_perftrack_agentmovedtogroup") + " " + FA.decodificaDaLTable("" + newGroup, ltGroups, 0, 1, false) + ". " + ld.k("qa_perftrack_reason") + ": " + moveReason);
				Date dtModificaPianificata = new Date();
				// The reminder goes to the user found from the current login, not to the agent
				// that was moved.
				int userId = FA.fromAgentCodeToUserId(conn, usr.getLogin());
				// Now, send to the person
				nt.sendToUser(userId, new Date(dtModificaPianificata.getTime() + (remId*24L*3600L*1000L)), null, conn, usr, moveReason);
			}
		}
		
		// Set values into context =======================
		context.putS("QA_TASK_newAgentGroup"						,"" );
		context.putS("QA_TASK_reason"								,"" );

	}
}
