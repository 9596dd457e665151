/*
 * Creates a notes task from the PRL_ form fields in the session context and sends it to the user
 * whose login is in PRL_ToUser. After the login is resolved to a user id, the optional validity
 * dates, process field, message and notes are read. These are set on a task built by TaskFactory
 * for the notes type before sendToUser is called.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.NotesTask;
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

public class insertNoteTask implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection connection) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");
        
        int userId = FA.fromUserLoginToUserId(connection, contesto.getS("PRL_ToUser"));
        // A login that resolves to user id 0 stops the request before any task is built.
        if (userId == 0) throw new TechException("Invalid To User Login specified");
        
        String vf = contesto.getS("PRL_TaskValidFrom");
        String vt = contesto.getS("PRL_TaskValidTo");
        Date validFrom = null;
        // Either bound may be left empty; it is then passed to sendToUser as null.
        if (vf.length() != 0) validFrom = U.stringToDate(vf, "yyyy-MM-dd.HH:mm:ss");
        Date validTo = null;
        if (vt.length() != 0) validTo = U.stringToDate(vt, "yyyy-MM-dd.HH:mm:ss");

        TaskHelper.ProcessFieldElements pfe = TaskHelper.getProcessField(contesto.getS("PRL_ProcessField"));
        String message  = contesto.getS("PRL_TaskMessage");
        String notes    = contesto.getS("PRL_TaskNotes");
        
        BasicTask bt = TaskFactory.buildTask(TaskFactory.TASK_TYPE_NOTES);
        // If the factory does not return a notes-type task, the method ends silently and nothing
        // is sent.
        if (bt==null || bt.getTypeId()!=TaskFactory.TASK_TYPE_NOTES) return;
        
        NotesTask nt = (NotesTask) bt;
        nt.setMessage(message);
        nt.setNotes(notes);
        nt.setProcessFamily(pfe.processFamily);
        nt.setProcessId(pfe.processId);
        // Unlike the meeting and training forms, this form reads no reason field, so an empty
        // string is always passed as the reason.
        nt.sendToUser(userId, validFrom, validTo, connection, utente, "");
        
    }
}
