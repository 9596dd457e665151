/*
 * Saves the TASK_NOTE text from the context as the notes of one task, whose id is carried in
 * TPF_XPAR1 after a one-letter prefix.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class addTaskNote implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession ses             = request.getSession();
        LContext cont               = (LContext)ses.getAttribute("TPF_CONTESTO");            
        LDecoder decoder            = (LDecoder)ses.getAttribute("TPF_DECODER");            
        LUser user                  = (LUser)ses.getAttribute("TPF_USER");
        
        // the parameter is a one-letter prefix followed by the task id
        final String xpar1 = cont.getS("TPF_XPAR1");
        // An empty TPF_XPAR1 makes substring throw StringIndexOutOfBoundsException here.
        final String prefix = xpar1.substring(0, 1);
        
        // Only the prefixes W, D and P, in either case, lead to a save; any other prefix returns
        // without changes. Example: "d42" saves the note on task 42.
        if (prefix.equalsIgnoreCase("W")
            || prefix.equalsIgnoreCase("D")
            || prefix.equalsIgnoreCase("P")) {

            final int taskId = U.cint(xpar1.substring(1));
            
            // An id that converts to 0 is rejected before any load.
            if (taskId == 0) throw new TechException("Specified task ID not valid");

            BasicTask task = TaskFactory.loadTask(conn, decoder, user, taskId);
            
            // The note is set on the loaded task and persisted by saveTask on the same connection.
            task.setNotes(cont.getS("TASK_NOTE"));
            task.saveTask(conn, user);

        }
        
    } /* function */
    
} /* class */
