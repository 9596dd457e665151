/*
 * Stores in TASKS_toBeDone how many tasks the logged-in user still has to complete, as counted by
 * TaskFactory for that user's numeric id.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.tasks.TaskFactory;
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

public class checkIfNewTasks implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession ses             = request.getSession();
        LContext cont               = (LContext)ses.getAttribute("TPF_CONTESTO");            
        LDecoder decoder            = (LDecoder)ses.getAttribute("TPF_DECODER");            
        LUser user                  = (LUser)ses.getAttribute("TPF_USER");
        
        int newTasks = TaskFactory.getNumberOfTasksToBeCompleted(conn, user.getNumericUserId());        
        // Written as an int on every run, including 0, so the page always finds a value for the
        // current session's user.
        cont.putI("TASKS_toBeDone", newTasks);
        
    }

      
}
