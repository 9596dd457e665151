/*
 * Creates a meeting task from the PRL_ form fields in the session context and sends it to the user
 * whose login is in PRL_ToUser. The login is resolved to a user id first. Next, the optional
 * validity window, the required title and the required meeting date are read and checked. A task
 * built by TaskFactory for the meeting type is then filled in and passed to sendToUser with the
 * reason text.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.MeetingTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.TaskHelper;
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

public class insertMeetingTask implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection connection) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");
                
        int userId = FA.fromUserLoginToUserId(connection, contesto.getS("PRL_ToUser"));
        // A user id of 0 is rejected, and this check runs before any other field is read.
        if (userId == 0) throw new TechException("Invalid To User Login specified");
        
        String vf = contesto.getS("PRL_TaskValidFrom");
        String vt = contesto.getS("PRL_TaskValidTo");
        Date validFrom = null;
        // An empty field leaves the bound null. The expected format has a dot between the date and
        // the time.
        if (vf.length() != 0) validFrom = U.stringToDate(vf, "yyyy-MM-dd.HH:mm:ss");
        Date validTo = null;
        if (vt.length() != 0) validTo = U.stringToDate(vt, "yyyy-MM-dd.HH:mm:ss");

        TaskHelper.ProcessFieldElements pfe = TaskHelper.getProcessField(contesto.getS("PRL_ProcessField"));
        String meetingTitle     = contesto.getS("PRL_TaskMeetingTitle");
        // Only the title and the meeting date are required; message, duration, notes and reason
        // are passed on even when empty.
        if (meetingTitle.length()==0) throw new TechException("Invalid Meeting title specified");
        String message          = contesto.getS("PRL_TaskMeetingMessage");
        String sDate            = contesto.getS("PRL_TaskMeetingDate");
        if (sDate.length()==0) throw new TechException("Invalid meeting date specified");
        Date meetingDate        = U.stringToDate(sDate, "yyyy-MM-dd.HH:mm:ss");
        int meetingDuration     = contesto.getI("PRL_TaskMeetingDuration");
        String notes            = contesto.getS("PRL_TaskNotes");
        String reason           = contesto.getS("PRL_TaskReason");
        
        BasicTask bt = TaskFactory.buildTask(TaskFactory.TASK_TYPE_MEETING);
        // If the factory returns nothing or a task of another type, the method returns without
        // sending anything and without an error. This check is what makes the cast to MeetingTask
        // below succeed.
        if (bt==null || bt.getTypeId()!=TaskFactory.TASK_TYPE_MEETING) return;
        MeetingTask mt = (MeetingTask) bt;
        mt.setMessage(message);
        mt.setProcessFamily(pfe.processFamily);
        mt.setProcessId(pfe.processId);
        mt.setMeetingTitle(meetingTitle);
        mt.setMeetingDate(meetingDate);
        mt.setMeetingDuration(meetingDuration);
        mt.setNotes(notes);
        // Sending happens last, after every field is set, so the task carries the message, process
        // fields, meeting data and notes when it is sent.
        mt.sendToUser(userId, validFrom, validTo, connection, utente, reason);

    }
}
