/*
 * Answers an in-session JSON request with one list of agent notifications. It merges today's open
 * tasks addressed to the current user, gathered only when the user holds the TASKS key, with
 * broadcast messages fetched for the queues the client reports as known. The input must be
 * supplied through setRequest or setParameters before processRequest runs, because processRequest
 * reads knownQueues from it. processRequest calls getTasks and getMessages, sorts the merged list
 * by createdOn with the newest first and stores it in the response. Any exception turns the reply
 * into an ERROR with a decoded message and is reported to the error tracker.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.containers.AgentMessage;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves the notifications (pending tasks and broadcast messages) for the agent
 * 
 */
public class QAPFetchNotifications
    extends JsonSvcV2_InSessionSvc<QAPFetchNotifications.QAPFetchNotificationsInput>
{  
  private final static Logger logger = LoggerFactory.getLogger(QAPFetchNotifications.class);

  HttpServletRequest httpRequest = null;
    
  @Override
  public String[] withSecurityKeys() {
    return new String[] {
      ""
    };
  }

  @Override
  public void setRequest(final HttpServletRequest req)
    throws TpfException
  {
    // Keeps the request, then passes the "parameters" name and the input class to the inherited
    // loader, which fills the input that processRequest reads.
    httpRequest = req;    
    super.doLoadFromJsonParm(req, "parameters", QAPFetchNotificationsInput.class);
  }
  
  /**
   * Alternative entry that binds the HTTP session without reading any input, so setParameters must
   * be called before processRequest.
   */
  protected void setRequestWithoutInput(final HttpServletRequest req) 
    throws TpfException 
  {
    httpRequest = req;
    setHttpSession(req.getSession(), false);
  }   

  protected void setParameters(final QAPFetchNotificationsInput params) {
    setInput( params );
  }  

  @Override
  public Object processRequest()
    throws TechException  
  {
    QAPFetchNotificationsInput in = getInput();
    QAPFetchNotificationsResponse res = new QAPFetchNotificationsResponse();

    try {
      // The status starts as OK and only the catch block replaces it, so a reply with an empty
      // list is still a success.
      res.setup(OutputReply.Status.OK, 0);
      
      List<String> knownQueues = in.knownQueues;
      
      List<AgentMessage> ret = new ArrayList<AgentMessage>();
      
      // Tasks are added before messages; this order only matters for items with equal createdOn in
      // the sort below.
      if( getUser().hasKey("TASKS")) {
        ret.addAll( getTasks() );
      }
      
      ret.addAll( getMessages( knownQueues) );        
      
      // newest first
      Collections.sort(ret, new Comparator<AgentMessage>() {
        @Override
        public int compare(final AgentMessage o1, final AgentMessage o2) {
            // Subtracting the first value from the second puts larger createdOn values first: for
            // 100 against 200 it returns 200-100=100, which is positive, so the 200 item sorts
            // ahead. Collections.sort is stable, so equal values keep insertion order, with tasks
            // before messages.
            int ti1 = o1.createdOn;
            int ti2 = o2.createdOn;
            return (ti2 - ti1);
        }
      });
      
      // Reached only on success; on an error, notifications keeps its initial empty list.
      res.notifications = ret;
      
    } catch( Exception e) {
      String message = QmErrorTracker.errorAsMessage(getDecoder(), "qap_fetch_notifications_error", e);
      QmErrorTracker.notifyError(e, getLContext());
      res.setup(OutputReply.Status.ERROR,0, message);
    }

    return res;
  }

  public static class QAPFetchNotificationsResponse
      extends OutputReply
      implements Serializable
  {
    /**
     * Starts as an immutable empty list, which is what an ERROR reply carries.
     */
    public List<AgentMessage> notifications = Collections.emptyList();

    public void setup(final OutputReply.Status status, final int runtime, final String msg)
    {
      this.status = status;
      this.runTimeMs = runtime;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }  

  public static class QAPFetchNotificationsInput
          implements Serializable
  {
      public List<String> knownQueues;
  }

  private List<AgentMessage> getTasks() throws TechException {
    // Selects at most ten tasks (MySQL LIMIT 0,10 means offset 0 and count 10) addressed to the
    // current user's numeric id, with task_status 0, and either created today or valid from today.
    BasicTask[] tasks = TaskFactory.loadTasks(getConnection(), getDecoder(), getUser(), 
                  "to_user = " + getUser().getNumericUserId() + " " +
                  "AND task_status IN (0) " +
                  "AND (DATE(sys_dt_creazione) = CURDATE() OR DATE(valid_from) = CURDATE()) " +
                  "LIMIT 0,10");
    
    
    List<AgentMessage> ret = new ArrayList<AgentMessage>();
    
    for( BasicTask tt : tasks ) {
       // createdOn is in whole seconds: getTime() milliseconds are divided by 1000 and truncated,
       // so 5999 ms becomes 5.
       ret.add( AgentMessage.buildTsk(
            tt.getTypeString(),
            (int) (tt.getCreatedOn().getTime()/1000),
            tt.getMessageForIcon(),
            tt.getTaskId()
         ));
    }

    return ret;
  }

  private List<AgentMessage> getMessages(final List<String> knownQueues) throws TechException {
    BroadcastMessages bm = new BroadcastMessages(getConnection());
    // Choosing messages by user and known queues is left entirely to BroadcastMessages.
    return bm.fetchAgentMessages( getUser(), knownQueues);
  }
}
