/*
 * Sends a named CBT training task to each agent in a pipe-separated list taken from the session
 * context, with shared notes, reason and validity dates, and writes back to the context how many
 * were sent.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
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

public class AddCBTForAgents implements TpfProcessorInterface {

    
    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession ses             = request.getSession();
        LContext localContext       = (LContext)ses.getAttribute("TPF_CONTESTO");
        LDecoder localDecoder       = (LDecoder)ses.getAttribute("TPF_DECODER");
        LUser user                  = (LUser)ses.getAttribute("TPF_USER");
        
        String cbtname = localContext.getS("TASKS_SEARCH_CBTName");
        String notes = localContext.getS("TASKS_SEARCH_Note");
        String reason = localContext.getS("TASKS_SEARCH_Reason");
        String agents = localContext.getS("TASKS_SEARCH_AGENTS");
        FA.getJQueryComboDataOra("TASKS_SEARCH_START_DATE",localContext);
        FA.getJQueryComboDataOra("TASKS_SEARCH_END_DATE",localContext);
        Date dtStart = U.stringToDate(localContext.getS("TASKS_SEARCH_START_DATE"), "yyyy-MM-dd HH:mm:ss");
        Date dtEnd = U.stringToDate(localContext.getS("TASKS_SEARCH_END_DATE"), "yyyy-MM-dd HH:mm:ss");
        
        int ntasks = 0;
        
        // Both a CBT name and at least one agent are required; otherwise nothing is sent and the
        // count stays 0.
        if (!cbtname.isEmpty() && !agents.isEmpty()) {
            String [] u = agents.split("\\|");

            for (String u1: u) {
                // A new task is built per agent, so each agent receives a separate task rather
                // than one shared instance.
                BasicTask task = TaskFactory.buildCBTTask(cbtname, conn, user, true);
                
                // Skips the agent when the name yields no task or a non-training one, and only
                // sends are counted. Example: "a01|a02" with a valid name sends two tasks and
                // stores "2".
                if (task!=null && task.getTypeId() == TaskFactory.TASK_TYPE_TRAINING) {
                    int uto = FA.fromAgentCodeToUserId(conn, u1);
                    task.setNotes(notes);
                    // If the parsed dates are null and the task is a TrainingTask, it fills in the
                    // current time and one week later.
                    task.sendToUser(uto, dtStart, dtEnd, conn, user, reason);
                    ntasks++;
                }
                
            }
        }
        
        // prepare the overall result
        localContext.putS("TASKS_SEARCH_CBT_SENT", ""+ntasks);

    }

      
}
