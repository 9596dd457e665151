/*
 * Lists the tasks attached to the call whose id is in QAE_astclid as a three-column table (id,
 * icon, title) stored under TASKS_FOR_CALL. The id column is filled only when the logged-in user
 * is the task's sender or recipient. Other rows get 0, so the page can show the task but not act
 * on it.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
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
 * Search tasks for a given call
 */
public class SearchTasksForQAPopup implements TpfProcessorInterface {
    
    /**
     * Column indexes of the TASKS_FOR_CALL rows built below.
     */
    public static final int COL_TASKID     = 0;
    public static final int COL_TASKICONNAME    = 1;
    public static final int COL_TASKTITLE       = 2;
    

    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession ses             = request.getSession();
        LContext cont               = (LContext)ses.getAttribute("TPF_CONTESTO");            
        LDecoder decoder            = (LDecoder)ses.getAttribute("TPF_DECODER");            
        LUser user                  = (LUser)ses.getAttribute("TPF_USER");
        
        LTable risultata            = new LTable();
        int    row                  = 0;
        
        for (BasicTask task : TaskFactory.loadTasksById(conn, decoder, user, cont.getS("QAE_astclid"))) {
            int taskId = task.getTaskId();
            String iconName = task.getIconName();
            String title = task.getTitle();
            
            // cannot perform any complex action on this page, unless
            // I'm the sender or the targeted agent
            int localUserId = FA.fromUserLoginToUserId(conn, user.getLogin());
            // The login is resolved to a numeric user id on each pass and compared with both ends
            // of the task.
            boolean canPickTask =  ((localUserId == task.getUserFrom() || localUserId == task.getUserTo()));
            
            // Example: a task from user 5 to user 9, viewed by user 7, is written with id 0, while
            // its icon and title still appear.
            risultata.putI(row, COL_TASKID, (canPickTask?taskId:0));
            risultata.putS(row, COL_TASKICONNAME, iconName);
            risultata.putS(row, COL_TASKTITLE, title);
            row++;
        }
        
        cont.putLt("TASKS_FOR_CALL", risultata);

    }

      
}
