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

/**
 * Applies one operation to one task. The operation letter picks the new status, then the task is
 * notified and saved.
 */
public class processTask implements TpfProcessorInterface { 

	/**
	 * Actually runs the processor. Errors are signalled by throwing
	 * TechException and UserException.
	 * @param request The current service request, with all session information, parameters request parameters
	 * @param ctx The servlet context you can use to read properties etc.
	 * @param conn A Connection with the DB that you can use to fetch values
	 */
	public void doRun(HttpServletRequest request,ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {  
		HttpSession session=request.getSession();                                
		LContext tpf_contesto=(LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder tpf_decoder=(LDecoder)session.getAttribute("TPF_DECODER");
		LUser tpf_user=(LUser)session.getAttribute("TPF_USER");
		
		// For example "P123" gives operation "P" and task ID 123.
		String operation=tpf_contesto.getS("TPF_XPAR1"); // operation letter (D, P, R, J) followed by the task ID
		
		// Both parts are parsed before the task is loaded, so a malformed parameter fails before
		// any database access.
		String actualOperation = getOperationCode(operation);
		int actualTaskId = getTaskId(operation);

		BasicTask bt = TaskFactory.loadTask(conn, tpf_decoder, tpf_user, actualTaskId);
		bt.setTaskStatus( getNewTaskStatus(actualOperation));
		bt.notifyTaskStatus(conn, tpf_contesto, tpf_user);
		bt.saveTask( conn, tpf_user );
 	}
	
	/**
	 * Gets the operation type from a string
	 * @param s operation letter followed by the task ID
	 * @return the operation letter
	 * @throws TechException if the operation letter is not valid
	 */
	protected String getOperationCode( String s ) throws TechException
	{
		// Only the first character is the operation code. An empty string makes substring throw
		// before the TechException check is reached.
		String rval = s.substring(0, 1);
		// The comparison ignores case, so "p" and "P" are both accepted, and the letter is
		// returned in the case it was given.
		if (
				rval.compareToIgnoreCase("d") != 0 &&
				rval.compareToIgnoreCase("p") != 0 &&
				rval.compareToIgnoreCase("r") != 0 &&
				rval.compareToIgnoreCase("j") != 0
		)
		{
			throw new TechException("Invalid operation specified");
		}
		return rval;
	}
	
	/**
	 * Gets the task ID from a string
	 * @param s operation letter followed by the task ID
	 * @return the task ID
	 * @throws TechException if the task ID is zero or not a number
	 */
	protected int getTaskId( String s ) throws TechException
	{
		String rval = s.substring(1);
		int myid = U.cint(rval);
		// A task ID of zero is rejected, so the load below never runs with ID 0.
		if(myid == 0)
			throw new TechException("Specified task ID not valid");
		return myid;
	}
	
	/**
	 * Maps the operation letter to the new status, ignoring case: P gives 1, D gives 2, R gives 3
	 * and J gives 4.
	 */
	private int getNewTaskStatus(String actualOperation) {
		if (actualOperation.compareToIgnoreCase("p")==0)  return 1;
		else if (actualOperation.compareToIgnoreCase("d")==0) return 2;
		else if (actualOperation.compareToIgnoreCase("r")==0) return 3;
		else if (actualOperation.compareToIgnoreCase("j")==0) return 4;
		else  return 2;
	}
	
	
}
