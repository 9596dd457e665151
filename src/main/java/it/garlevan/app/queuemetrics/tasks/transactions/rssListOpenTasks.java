/*
 * Builds the data for an RSS feed of one user's open tasks and leaves it in the session context
 * for the page to render. doRun fills a one-row channel table with the feed's title, link,
 * description, language, two timestamps and a value of 30. It then looks up the user's id by login
 * and appends one article row per task returned by TaskFactory.getTasksToBeCompleted. Both tables
 * are stored under RSS_feedInfo and RSS_articles, and getTimestamp turns each Date into epoch
 * seconds for the date columns.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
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

public class rssListOpenTasks implements TpfProcessorInterface {

	/**
	 * We simply pass all the information required to build the RSS feed to the
	 * page using the context.
	 */
	public void doRun(HttpServletRequest request,ServletContext ctx, Connection conn) throws UserException, OptiLockException,TechException {
		HttpSession session=request.getSession();                                                                  
    	LContext tpf_contesto=(LContext)session.getAttribute("TPF_CONTESTO");
    	LDecoder tpf_decoder=(LDecoder)session.getAttribute("TPF_DECODER");
    	LUser tpf_user=(LUser)session.getAttribute("TPF_USER");
    	
		LProperties props=FA.props(ctx);
		LTable newsChannel=new LTable();
		LTable newsDetails=new LTable();
		
		int curdate=getTimestamp(new Date()); // current date
		// The login comes from the context value "user". It is reused in the feed link and
		// description, and is quoted before it goes into the SQL lookup.
		final String username_= tpf_contesto.getS("user");
		final String base_uri=Web.getWebappURI(request); // webapp base URI

		// Fetch the URL properties using the qm_rss_tasks prefix
		String prefix= FA.getQmPrefix(request,"qm_rss_tasks");
		// Both base URLs are read with the same prefix: url.qm builds the per-task detail links
		// and url.rss builds the feed's own link.
		String url_base = props.getS("url.qm",prefix);
		String base_RSS_ = props.getS("url.rss",prefix);

		newsChannel.putS(0, 0, "QueueMetrics 26.10.3 Task List");
		newsChannel.putS(0, 1,base_RSS_+ "/qm_rss_tasks.do?user="+username_);
		newsChannel.putS(0, 2, "Task list for "+username_);
		newsChannel.putS(0, 3, "en");
		
		// Columns 4 and 5 both get the current time in epoch seconds, and column 6 is set to 30.
		newsChannel.putI(0, 4,curdate);
		newsChannel.putI(0, 5,curdate);
		newsChannel.putI(0, 6,30);

		final String sql_xusername_=SQL.quoteString(username_);		
		// max(user_id) yields a single value even if several rows share the login; the task list
		// is built only when the result is positive.
		String sql_userid= "SELECT max(user_id)   FROM arch_users  WHERE login = '"+sql_xusername_+"'";
		int actualUserId = SQL.selectInt(conn, sql_userid);

		// If retrieved a user ID from the arch_users table, then proceeds
		if (actualUserId>0)
		{
			BasicTask bta[] = TaskFactory.getTasksToBeCompleted(conn, tpf_decoder, tpf_user, actualUserId);
			for (int i=0; i<bta.length; i++)
			{
				BasicTask bt = bta[i];
				// Each article is appended at the current row count, so the rows keep the order of
				// the task array.
				int rownum=newsDetails.numRows();
				
				newsDetails.putS(rownum,0,bt.getTitle());
				newsDetails.putS(rownum,1,url_base+"/qm_task_detail.do?TASK_tskid="+bt.getTaskId());
				newsDetails.putS(rownum,2,bt.getMessage());
				// The identifier joins the task id and its optilock value, e.g. task 42 with
				// optilock 7 gives "ID_42-7", so it changes whenever the lock value changes.
				newsDetails.putS(rownum,3,"ID_"+bt.getTaskId()+"-"+bt.getOptilock());
				newsDetails.putI(rownum,4,getTimestamp(bt.getProcessedOn()));

			}
		}
		
		tpf_contesto.putLt("RSS_feedInfo",newsChannel);
		tpf_contesto.putLt("RSS_articles",newsDetails);
		
	}

	/**
	 * Converts a Date to whole seconds since the epoch by integer division of its milliseconds,
	 * e.g. 1500 ms gives 1.
	 */
	public int getTimestamp(Date d){                                
		long rt;                                                        
		rt=d.getTime();                                                 
		rt/=1000L;                                                      
		return (int)rt;                                
	}                                                               
	
}
