/*
 * Returns every client read from the session's connection as a list in the reply. The input class
 * has no fields, so the request's content does not change the result. On any exception the reply
 * becomes an ERROR with a decoded message, the error is reported to the tracker, and the list
 * stays empty.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Client;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves clients
 * 
 */
public class QAPLoadClients
    extends JsonSvcV2_InSessionSvc<QAPLoadClients.QAPLoadClientsInput>
{
  private final static Logger logger = LoggerFactory.getLogger(QAPLoadClients.class);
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
    super.doLoadFromJsonParm(req, "parameters", QAPLoadClientsInput.class);
  }
  
  /**
   * Binds the session without parsing input; setParameters can then attach an input object before
   * processRequest.
   */
  protected void setRequestWithoutInput(final HttpServletRequest req) 
    throws TpfException 
  {
    httpRequest = req;
    setHttpSession(req.getSession(), false);
  }   

  protected void setParameters(final QAPLoadClientsInput params) {
    setInput( params );
  }  

  @Override
  public Object processRequest()
    throws TechException  {
    
    QAPLoadClientsInput in = getInput();
    QAPLoadClientsResponse res = new QAPLoadClientsResponse();
 
    try {            
      // The status stays OK unless the catch block below replaces it.
      res.setup(OutputReply.Status.OK, 0);
      // Nothing is filtered or paged here; the whole client list is loaded.
      res.clients = Clients.loadAllClients( getConnection() );
      
    } catch( Exception e) {
      String message = getDecoder().k("qap_process_note_error");
      QmErrorTracker.notifyError(e, getLContext());
      res.setup(OutputReply.Status.ERROR, 0, message);
    }

    return res;
    
  }

  public static class QAPLoadClientsResponse
      extends OutputReply
      implements Serializable
  {
    /**
     * Starts as an immutable empty list, which is what an ERROR reply carries.
     */
    public List<Client> clients = Collections.emptyList();

    public void setup(final Status status, final int runtime, final String msg) {
      this.status = status;
      this.runTimeMs = runtime;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }  
  
  public static class QAPLoadClientsInput
          implements Serializable
  {

  }


  
}
