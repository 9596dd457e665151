/*
 * Sends a meeting task to an agent from the task form and then blanks the form. Title, message,
 * duration and date come from the context. The date is parsed as yyyy-MM-dd HH:mm:ss after
 * FA.getJQueryComboDataOra has processed its context key. A task is built only when a title is
 * given, and sent only if the factory returns one of meeting type; the form fields are cleared
 * either way.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.MeetingTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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

public class PTKSendMeeting implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest r, ServletContext c, Connection db)
			throws UserException, OptiLockException, TechException {

		HttpSession s = r.getSession();
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		String title = ctx.getS("QA_TASK_CHCTitle");
		String message = ctx.getS("QA_TASK_CHCMessage");
		int duration = ctx.getI("QA_TASK_CHCDuration");
		// This must run before the parse on the next line, which reads the same QA_TASK_CHCDate
		// key after this call has handled it.
		FA.getJQueryComboDataOra("QA_TASK_CHCDate", ctx);
		Date dat = U.stringToDate(ctx.getS("QA_TASK_CHCDate"),"yyyy-MM-dd HH:mm:ss");

		String notes = ctx.getS("QA_TASK_CBTNote");
		String reason = ctx.getS("QA_TASK_reason");
		String agentCode = ctx.getS("QA_TASK_CBTAgentCode");
		String callid = ctx.getS("QA_TASK_CBTCallId");
		int target = FA.fromAgentCodeToUserId(db, agentCode);

		// An empty title means no meeting is built or sent; the clearing below still happens.
		if (!title.isEmpty()) {
			// 103 = meeting task type
			BasicTask b = TaskFactory.buildTask(TaskFactory.TASK_TYPE_MEETING);
			if (b != null && b.getTypeId() == TaskFactory.TASK_TYPE_MEETING) {
				MeetingTask mt = (MeetingTask) b;
				mt.setMeetingTitle(title);
				mt.setMessage(message);
				mt.setMeetingDate(dat);
				mt.setMeetingDuration(duration);
				// Unlike the training task sender, notes are set here even when empty.
				b.setNotes(notes);
				b.setCallId(callid);
				b.sendToUser(target, null, null, db, user, reason);
			}
		}

		// Pulisco form
		ctx.putS("QA_TASK_reason", "");
		ctx.putS("QA_TASK_CBTText", "");
		ctx.putS("QA_TASK_CBTName", "");
		ctx.putS("QA_TASK_CBTNote", "");
		ctx.putS("QA_TASK_CBTCallId", "");
		ctx.putS("QA_TASK_CHCTitle", "");
		ctx.putS("QA_TASK_CHCMessage", "");
		ctx.putS("QA_TASK_CHCDuration", "");
	}

}
