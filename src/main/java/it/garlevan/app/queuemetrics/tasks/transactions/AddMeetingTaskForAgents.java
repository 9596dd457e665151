/*
 * Builds a meeting task for each agent code in a pipe-separated list, filling title, message, date
 * and duration from the context. Each task is sent with the shared notes, reason and validity
 * window, and the number sent goes to TASKS_SEARCH_MET_SENT.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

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

public class AddMeetingTaskForAgents implements TpfProcessorInterface {

    
    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession ses             = request.getSession();
        LContext localContext       = (LContext)ses.getAttribute("TPF_CONTESTO");
        LDecoder localDecoder       = (LDecoder)ses.getAttribute("TPF_DECODER");
        LUser user                  = (LUser)ses.getAttribute("TPF_USER");
        int comuniSpediti = 0;

        // load all the values
        String ltitle           = localContext.getS("TASKS_SEARCH_CHCTitle");
        String lmsg             = localContext.getS("TASKS_SEARCH_CHCMessage");
        int ldur                = localContext.getI("TASKS_SEARCH_CHCDuration");
        FA.getJQueryComboDataOra("TASKS_SEARCH_CHCDate",localContext);
        // The meeting date and the validity dates are read only after FA.getJQueryComboDataOra has
        // processed the same context key, and all of them use the yyyy-MM-dd HH:mm:ss pattern.
        Date ldt = U.stringToDate(localContext.getS("TASKS_SEARCH_CHCDate"), "yyyy-MM-dd HH:mm:ss");

        String notes = localContext.getS("TASKS_SEARCH_Note");
        String reason = localContext.getS("TASKS_SEARCH_Reason");
        String agents = localContext.getS("TASKS_SEARCH_AGENTS");
        FA.getJQueryComboDataOra("TASKS_SEARCH_START_DATE",localContext);
        FA.getJQueryComboDataOra("TASKS_SEARCH_END_DATE",localContext);
        Date dtStart = U.stringToDate(localContext.getS("TASKS_SEARCH_START_DATE"), "yyyy-MM-dd HH:mm:ss");
        Date dtEnd = U.stringToDate(localContext.getS("TASKS_SEARCH_END_DATE"), "yyyy-MM-dd HH:mm:ss");

        // Only the title is required. With an empty agents string, split returns one empty
        // element, which the check below skips, so the count stays 0.
        if (!ltitle.isEmpty()) {
            String []u = agents.split("\\|");

            for (String u1: u) {
                // A fresh task per agent keeps the setters below from changing a task already sent
                // to a previous agent.
                BasicTask task = TaskFactory.buildTask(TaskFactory.TASK_TYPE_MEETING);
                     
                if (task!=null && task.getTypeId() == TaskFactory.TASK_TYPE_MEETING && !u1.isEmpty()) {
                    // The cast relies on the type-id check above matching MeetingTask.
                    MeetingTask mt = (MeetingTask)task;
                    mt.setMeetingTitle(ltitle);
                    mt.setMessage(lmsg);
                    mt.setMeetingDate(ldt);
                    mt.setMeetingDuration(ldur);
                    task.setNotes(notes);
                    // Agent codes are turned into user ids because sendToUser addresses users.
                    int nid = FA.fromAgentCodeToUserId(conn,u1);
                    task.sendToUser(nid, dtStart, dtEnd, conn, user, reason);
                    comuniSpediti++;
                }
                
                
                
            }
        }
        
        // Written even when nothing was sent, so the page always finds a count.
        localContext.putS("TASKS_SEARCH_MET_SENT", ""+comuniSpediti);
    }

      
}
