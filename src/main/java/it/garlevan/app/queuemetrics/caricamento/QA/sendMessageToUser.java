package it.garlevan.app.queuemetrics.caricamento.QA;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Send a message to the graded agent (and to their supervisor when the score is
 * at or below the form threshold), with the gathered statistics
 */
public class sendMessageToUser implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws UserException, OptiLockException, TechException {
		HttpSession ses = request.getSession();
		
		// Cache local variables for convenience
		LContext cx = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser usr =(LUser) ses.getAttribute("TPF_USER");
		
		// Should never send notification to user if option to disable task on qa grading is selected
		boolean disableNotification = Props.skipTaskOnQaGrading(FA.props(application));
		// Force disabling notification also when saving a draft
		if (cx.getS("QAE_mode").equalsIgnoreCase("D")) {
			disableNotification = true;
		}
		
		// Who has been graded?
		int idAgent = U.cint(FA.decodificaDaLTable(cx.getS("QAE_agent"), cx.getLt("DATI_users"), 1, 0, true));
		
		if (idAgent != 0 && !disableNotification) {
			
			// Compute scores
			String call_id = cx.getS("QAE_astclid");
			String call_tst = cx.getS("QAE_call_tst");
			int form_id = cx.getI("QAE_formId");
			String queue = cx.getS("QAE_queue");
			String tot_avg = cx.getS("QAE_tot_avg");
			
			LTable ltForm = SQL.selectLt(con, "SELECT nome_form, rating_2 FROM `qa_forms` WHERE form_id = '" + form_id + "'");
			// If the form row is missing, the form id is used as its name and the threshold stays
			// 0, so only averages of 0 or less count as reached.
			String form_name = ""+form_id;
			int rating2 = 0;
			if (ltForm.numRows() != 0) {
				form_name = ltForm.getS(0, 0);
				rating2 = ltForm.getI(0, 1);
			}
			
			// A comma decimal separator is turned into a dot before parsing, e.g. "72,5" becomes
			// 72.5.
			float pavg = U.cfloat(tot_avg.replace(",", "."));
			// The threshold counts as reached when the average is equal to rating_2 as well as
			// below it.
			boolean thresholdReached = pavg <= rating2;
			
			String avg = U.formattaNumero(pavg, 2, dec);
			
			// 101 is the QA task type
			BasicTask tt = TaskFactory.buildTask(TaskFactory.TASK_TYPE_QA);
			// The task is only filled and sent when the factory really returned type 101;
			// otherwise no message goes out.
			if ( tt.getTypeId() == TaskFactory.TASK_TYPE_QA ) {
				((QATask) tt).setTaskInfo(form_id, form_name, call_tst, call_id, queue, avg, thresholdReached);
				((QATask) tt).sendToUser(idAgent, null, null, con, usr, "");
			}
			
			// Send to supervisor, when rating below threshold
			if (thresholdReached) {
				int idSupervisor = FA.retrieveUsersSupervisor(idAgent, con);
				// A supervisor id of 0 means none is found, so only the agent is told.
				if (idSupervisor != 0) {
					tt = TaskFactory.buildTask(TaskFactory.TASK_TYPE_QA);
					if ( tt.getTypeId() == TaskFactory.TASK_TYPE_QA) {
						((QATask) tt).setTaskInfo(form_id, form_name, call_tst, call_id, queue, avg, thresholdReached);
						((QATask) tt).sendToUser(idSupervisor, null, null, con, usr, "");
					}
				}
			}
		}
	}

}
