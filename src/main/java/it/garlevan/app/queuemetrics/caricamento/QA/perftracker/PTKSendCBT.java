/*
 * Sends a training task to the agent named in the task form, then empties the form fields. The
 * agent code is first turned into a user id. When no course id is given, a plain training task is
 * built from the free text; otherwise the task factory builds one from that course id. Nothing is
 * sent unless the factory returns a task of training type, but the form fields are cleared on
 * every run that reaches the end.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.TrainingTask;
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

public class PTKSendCBT implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest r, ServletContext c, Connection db)
			throws UserException, OptiLockException, TechException
	{

		HttpSession s = r.getSession();
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		int target = FA.fromAgentCodeToUserId(db, ctx.getS("QA_TASK_CBTAgentCode"));
		String crsId = ctx.getS("QA_TASK_CBTName");
		String crsText = ctx.getS("QA_TASK_CBTText");
		String notes = ctx.getS("QA_TASK_CBTNote");
		String reason = ctx.getS("QA_TASK_reason");
		String callid = ctx.getS("QA_TASK_CBTCallId");

		// 102 = training task type
		TrainingTask task = null;
		if (crsId.isEmpty()) {
			BasicTask b = TaskFactory.buildTask(TaskFactory.TASK_TYPE_TRAINING);
			// The type check guards the cast: a missing task or one of another type leaves task
			// null, and nothing is sent.
			if (b != null && b.getTypeId() == TaskFactory.TASK_TYPE_TRAINING) {
				task = (TrainingTask) b;
				// Without a course id, the free text serves as both the link and the title of the
				// task.
				task.setUrl(crsText);
				task.setTitle(crsText);
			}
		}
		else {
			BasicTask b = TaskFactory.buildCBTTask(crsId, db, user, true);
			if (b != null && b.getTypeId() == TaskFactory.TASK_TYPE_TRAINING) {
				task = (TrainingTask) b;
			}
		}

		if (task != null) {
			// Notes are passed to the task only when the form holds some.
			if (!notes.isEmpty()) {
				task.setNotes(notes);
			}
			task.setCallId(callid);

			task.sendToUser(target, null, null, db, user, reason);
		}

		// pulizia form
		ctx.putS("QA_TASK_reason", "");
		ctx.putS("QA_TASK_CBTText", "");
		ctx.putS("QA_TASK_CBTName", "");
		ctx.putS("QA_TASK_CBTNote", "");
		ctx.putS("QA_TASK_CBTCallId", "");
	}

}
