/*
 * Updates one task chosen by id. It can change the task's status from a one-letter operation code
 * and send a notification, and it replaces the task's message and notes when new ones are given.
 * It then saves the task. Input comes from setRequest, or from setParameters after
 * setRequestWithoutInput. The reply carries only a status. Any exception becomes an ERROR reply
 * reported to the tracker, and if it happens before saveTask the task is not saved.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For a given task, sets a new status, message and notes and saves it
 * 
 * 
 */
public class QAPProcessNote
    extends JsonSvcV2_InSessionSvc<QAPProcessNote.QAPProcessNoteInput>
{
  private final static Logger logger = LoggerFactory.getLogger(QAPProcessNote.class);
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
    httpRequest = req;    
    super.doLoadFromJsonParm(req, "parameters", QAPProcessNoteInput.class);
  }
  
  protected void setRequestWithoutInput(final HttpServletRequest req) 
    throws TpfException 
  {
    httpRequest = req;
    setHttpSession(req.getSession(), false);
  }   

  protected void setParameters(final QAPProcessNoteInput params) {
    setInput( params );
  }  

  @Override
  public Object processRequest()
    throws TechException  {
    
    QAPProcessNoteInput in = getInput();
    QAPProcessNoteResponse res = new QAPProcessNoteResponse();
 
    try {            
      res.setup(OutputReply.Status.OK, 0);
      // The string id is converted with U.cint, and the task is loaded in the current user's
      // context.
      BasicTask task = TaskFactory.loadTask(getConnection(), getDecoder(), getUser(), U.cint( in.taskId ));
      
      // Each of the three updates runs only when its field is non-empty, so a blank value keeps
      // the task's current value. A null field throws on length() and ends in the error path.
      if( in.operation.length()>0) {
        task.setTaskStatus( getNewTaskStatus( in.operation ));
        // The notification is sent right after the status changes, before the message and notes
        // are set and before the save.
        task.notifyTaskStatus( getConnection(), getLContext(), getUser());
      }
      
      if( in.message.length()>0) {
        task.setMessage( in.message );        
      }
      
      if( in.notes.length()>0) {
        task.setNotes( in.notes );
      }
      
      // The task is saved even when all three fields were empty.
      task.saveTask(getConnection(), getUser());
      
    } catch( Exception e) {
      String message = getDecoder().k("qap_process_note_error");
      QmErrorTracker.notifyError(e, getLContext());
      res.setup(OutputReply.Status.ERROR, 0, message);
    }

    return res;
    
  }

  public static class QAPProcessNoteResponse
      extends OutputReply
      implements Serializable
  {
    public void setup(final Status status, final int runtime, final String msg) {
      this.status = status;
      this.runTimeMs = runtime;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }  
  
  public static class QAPProcessNoteInput
          implements Serializable
  {
      public String taskId = "";
      public String operation = "";
      public String message = "";
      public String notes = "";
  }

  /**
   * Maps an operation code to a task status; unknown codes map to 2.
   */
  private int getNewTaskStatus(final String opCode) {
    // compareToIgnoreCase makes the codes case-insensitive, so "P" and "p" both give 1, while "x"
    // passes every test and reaches the final return.
    if( "u".compareToIgnoreCase(opCode) == 0) {
      return 0;
    }
    if( "p".compareToIgnoreCase(opCode) == 0) {
      return 1;
    }    
    if( "d".compareToIgnoreCase(opCode) == 0) {
      return 2;
    }    
    if( "r".compareToIgnoreCase(opCode) == 0) {
      return 3;
    }    
    if( "j".compareToIgnoreCase(opCode) == 0) {
      return 4;
    }    
    return 2;
  }
  
}
