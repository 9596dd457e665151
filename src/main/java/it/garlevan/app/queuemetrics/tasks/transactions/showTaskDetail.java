/*
 * Prepares one task for a detail page. doRun first stores the session context, decoder, user and
 * connection in fields, then loads the task named by TASK_tskid. It formats the task's users,
 * dates and status into a one-row table and sets flags for editing and commenting, along with the
 * action transactions the task allows. It then walks the chain of related tasks with
 * getTaskHistory, which adds one row per task using the TASK_DTL_* column indexes.
 * getCustomGroupIcon and getTaskHistory read the fields set at the start of doRun, so they rely on
 * doRun having set them first.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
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

public class showTaskDetail implements TpfProcessorInterface {

	/**
	 * Set at the start of each doRun and read by the helper methods, which receive no such
	 * parameters.
	 */
	private LContext tpf_contesto=null;
	private LDecoder tpf_decoder=null;
	private LUser tpf_user=null;
	private Connection conn=null; 

	/**
	 * Column indexes shared by the detail row and the history rows. The detail row fills only
	 * columns 0 to 6, 12 and 13, while history rows fill all fourteen.
	 */
	public static final int TASK_DTL_FROMUSER_COL=0;
	public static final int TASK_DTL_TOUSER_COL=1;
	public static final int TASK_DTL_CREATEDON_COL=2;
	public static final int TASK_DTL_VALIDFROM_COL=3;
	public static final int TASK_DTL_EXPIRESON_COL=4;
	public static final int TASK_DTL_LASTUPDATED_COL=5;
	public static final int TASK_DTL_TASKSTATUS_COL=6;
	public static final int TASK_DTL_ICONNAME_COL=7;
	public static final int TASK_DTL_TITLE_COL=8;
	public static final int TASK_DTL_MESSAGE_COL=9;
	public static final int TASK_DTL_TASKID_COL=10;
	public static final int TASK_DTL_NOTES_COL=11;
	public static final int TASK_DTL_PROCESSFAMILY=12;
	public static final int TASK_DTL_PROCESSID=13;


	public void doRun(HttpServletRequest request,ServletContext ctx, Connection c) throws UserException,OptiLockException, TechException {

		HttpSession session=request.getSession();                                                                  
		tpf_contesto=(LContext)session.getAttribute("TPF_CONTESTO");
		tpf_decoder=(LDecoder)session.getAttribute("TPF_DECODER");
		tpf_user=(LUser)session.getAttribute("TPF_USER");
		conn=c;

		// A task id of zero is rejected before the task is loaded.
		int actualTaskId = tpf_contesto.getI( "TASK_tskid" );
		if(actualTaskId == 0)
			throw new TechException("Specified task ID not valid");

		// Loads task from db and gets all information
		BasicTask bt = TaskFactory.loadTask(c, tpf_decoder, tpf_user, actualTaskId );
		String fromUser=FA.decodeNomeUtente(c,bt.getUserFrom());
		String toUser=FA.decodeNomeUtente(c, bt.getUserTo());
		String taskTitle=bt.getTitle();
		String taskMessage=bt.getMessage();
		// All four dates are formatted with the same decoder pattern key, "dateformat_date".
		String createdOn=U.gtData(tpf_decoder.k("dateformat_date"),bt.getCreatedOn());
		String validFrom=U.gtData(tpf_decoder.k("dateformat_date"),bt.getValidFrom());
		String expiresOn=U.gtData(tpf_decoder.k("dateformat_date"),bt.getExpiresOn());
		String processedOn=U.gtData(tpf_decoder.k("dateformat_date"),bt.getProcessedOn());
		int taskStatus=bt.getTaskStatus();
		
		BasicTask.validActions actions=bt.getValidActions();
		String taskNotes=bt.getNotes();

		String customGroupFrom,customGroupTo;

		// Whether the "Add Comment" buttons should be enabled:
		//  - [task addressed to a class, current user belongs to that class] OR
		//  - [task addressed to the current user]
		boolean allowComments= 
			(bt.getClassTo()!=0  && (U.cint(tpf_user.getIdClasse())==bt.getClassTo()))
			|| tpf_user.getNumericUserId()==bt.getUserTo();  
		// Whether the "Edit" button should be enabled:
		//   - allowComments true AND task status is 0
		boolean allowEdit= allowComments && (bt.getTaskStatus()==0);

		// Each icon string is put in front of its user name, so an empty result leaves just the
		// name.
		customGroupFrom = getCustomGroupIcon(bt.getUserFrom());
		customGroupTo = getCustomGroupIcon(bt.getUserTo());
		
		String processId = bt.getProcessId(); 
		String processFamily = bt.getProcessFamily();
		// The history starts from the task this one relates to, not from the task itself, so its
		// first row is the related task.
		LTable tinfo=getTaskHistory(bt.getRelatedTo(),new LTable(),0);
		LTable details=new LTable(); // single row with the details of this task
		details.putS(0,TASK_DTL_FROMUSER_COL,customGroupFrom + fromUser);
		details.putS(0,TASK_DTL_TOUSER_COL,customGroupTo + toUser);
		details.putS(0,TASK_DTL_CREATEDON_COL,createdOn);
		details.putS(0,TASK_DTL_VALIDFROM_COL,validFrom);
		details.putS(0,TASK_DTL_EXPIRESON_COL,expiresOn);
		details.putS(0,TASK_DTL_LASTUPDATED_COL,processedOn);
		details.putI(0,TASK_DTL_TASKSTATUS_COL,taskStatus);
		details.putS(0, TASK_DTL_PROCESSFAMILY, processFamily);
		details.putS(0, TASK_DTL_PROCESSID, processId);

		tpf_contesto.putS("TASK_DETAIL_TITLE",taskTitle);
		tpf_contesto.putS("TASK_DETAIL_MESSAGE",taskMessage);
		// The booleans are passed to the page as the strings "1" or "0".
		tpf_contesto.putS("TASK_DETAIL_ALLOWEDIT",allowEdit?"1":"0");
		tpf_contesto.putS("TASK_DETAIL_ALLOWCOMMENTS",allowComments?"1":"0");
		// The transaction names come from the task's validActions and are passed through
		// unchanged.
		tpf_contesto.putS("TASK_DETAIL_OK_TRANSACTION",actions.acceptedAction);
		tpf_contesto.putS("TASK_DETAIL_KO_DISPUTED_TRANSACTION",actions.disputedAction);
		tpf_contesto.putS("TASK_DETAIL_KO_REFUSED_TRANSACTION",actions.refusedAction);
		tpf_contesto.putS("TASK_DETAIL_KO_REJECTED_TRANSACTION",actions.rejectedAction);
		tpf_contesto.putS("TASK_DETAIL_VIEW_TRANSACTION",actions.viewDetailAction);
		tpf_contesto.putS("TASK_NOTE",taskNotes);
		tpf_contesto.putLt("TASK_DETAIL_INFO",details);
		tpf_contesto.putLt("TASK_DETAIL_HISTORY",tinfo);
	}
	
	/**
	 * Looks up the group_by value of the agent whose name matches the user's login, and maps it
	 * through the context's DATI_agentgroups table to an icon file name. A non-empty name is
	 * wrapped in an IMG tag under ../img/agent_groups/; otherwise the method returns an empty
	 * string.
	 */
	private String getCustomGroupIcon(int userid) throws TechException {
		String rval = "";
		String sql="SELECT " +"A.group_by" +" FROM agenti_noti AS A," +
		" arch_users AS U" +" WHERE U.login = A.nome_agente AND U.user_id = "
		+userid;
	LTable customgr =  SQL.selectLt(conn, sql);
	// Only the first column of the first result row is used, so any further matching agent rows
	// are ignored.
	rval = FA.translateToAgentGroupIcon(tpf_contesto.getLt("DATI_agentgroups"),customgr.getI(0,0));
	if ( rval.length() != 0 )
	{
		rval = "<IMG SRC=\""+"../img/agent_groups/"+rval+"\" ALT=\"\" TITLE=\"\" BORDER='0' > ";
	}
	return rval;
	}
	


	/**
	 * Follows the relatedTo links recursively, appending one row per task to rval and returning
	 * it. It stops when the id is 0, when loadTask returns null, or when count passes 100. Because
	 * count starts at 0, at most 101 rows are added, which also ends any cycle of related tasks.
	 */
	private LTable getTaskHistory( int tid, LTable rval, int count ) throws TechException
	{
		if (count > 100 || tid == 0 )
			return rval;

		BasicTask bt = TaskFactory.loadTask(conn, tpf_decoder, tpf_user, tid);
		if(bt == null)
			return rval;
		String fromUser=FA.decodeNomeUtente(conn, bt.getUserFrom());
		String toUser=FA.decodeNomeUtente(conn, bt.getUserTo());
		String taskTitle=bt.getTitle();
		String taskMessage=bt.getMessage();
		String createdOn=U.gtData(tpf_decoder.k("dateformat_date"),bt.getCreatedOn());
		String validFrom=U.gtData(tpf_decoder.k("dateformat_date"),bt.getValidFrom());
		String expiresOn=U.gtData(tpf_decoder.k("dateformat_date"),bt.getExpiresOn());
		String processedOn=U.gtData(tpf_decoder.k("dateformat_date"),bt.getProcessedOn());
		
		String customGroupFrom,customGroupTo;
		customGroupFrom = getCustomGroupIcon(bt.getUserFrom());
		customGroupTo = getCustomGroupIcon(bt.getUserTo());
		String taskNotes = bt.getNotes();
		
		String processFamily = bt.getProcessFamily();
		String processId = bt.getProcessId();
		
		int taskStatus=bt.getTaskStatus();
		int actualTaskId= bt.getTaskId();
		// Appending at numRows keeps the rows in chain order: row 0 is the directly related task,
		// row 1 is that task's related task, and so on.
		int rownum = rval.numRows();
		rval.putS(rownum,TASK_DTL_FROMUSER_COL,customGroupFrom+fromUser);
		rval.putS(rownum,TASK_DTL_TOUSER_COL,customGroupTo+toUser);
		rval.putS(rownum,TASK_DTL_CREATEDON_COL,createdOn);
		rval.putS(rownum,TASK_DTL_VALIDFROM_COL,validFrom);
		rval.putS(rownum,TASK_DTL_EXPIRESON_COL,expiresOn);
		rval.putS(rownum,TASK_DTL_LASTUPDATED_COL,processedOn);
		rval.putI(rownum,TASK_DTL_TASKSTATUS_COL,taskStatus);
		// Unlike the single detail row, history rows also carry the icon, title, message, task id
		// and notes.
		rval.putS(rownum,TASK_DTL_ICONNAME_COL,bt.getIconName());
		rval.putS(rownum,TASK_DTL_TITLE_COL,taskTitle);
		rval.putS(rownum,TASK_DTL_MESSAGE_COL,taskMessage);
		rval.putI(rownum,TASK_DTL_TASKID_COL,actualTaskId);
		rval.putS(rownum,TASK_DTL_NOTES_COL,taskNotes);
		rval.putS(rownum, TASK_DTL_PROCESSFAMILY, processFamily );
		rval.putS(rownum, TASK_DTL_PROCESSID, processId);
		// The recursion depth is bounded by the same count limit that caps the number of rows.
		return getTaskHistory(bt.getRelatedTo(),rval, count+1 );
	}

}
