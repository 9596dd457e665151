/*
 * Loads one Case with its transactions, found by the external reference sent in the input, and
 * returns it in the reply field c. Input arrives either through setRequest or through
 * setParameters after setRequestWithoutInput. processRequest then reads external_ref. Any
 * exception yields an ERROR reply with a decoded message, is reported to the error tracker, and
 * leaves c null.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Case;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves data for a specific Case by external reference
 * 
 */
public class QAPLoadCase
    extends JsonSvcV2_InSessionSvc<QAPLoadCase.QAPLoadCaseInput>
{
  private final static Logger logger = LoggerFactory.getLogger(QAPLoadCase.class);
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
    super.doLoadFromJsonParm(req, "parameters", QAPLoadCaseInput.class);
  }
  
  /**
   * Binds the session only; setParameters must follow to supply the external reference.
   */
  protected void setRequestWithoutInput(final HttpServletRequest req) 
    throws TpfException 
  {
    httpRequest = req;
    setHttpSession(req.getSession(), false);
  }   

  protected void setParameters(final QAPLoadCaseInput params) {
    setInput( params );
  }  

  @Override
  public Object processRequest()
    throws TechException  {
    
    QAPLoadCaseInput in = getInput();
    QAPLoadCaseResponse res = new QAPLoadCaseResponse();
 
    try {            
      res.setup(OutputReply.Status.OK, 0);
      // The lookup uses the external reference string, not a numeric id.
      res.c = Cases.loadCaseWithTransactions(getConnection(), in.external_ref);
      
    } catch( Exception e) {
      String message = QmErrorTracker.errorAsMessage(getDecoder(), "qap_search_cases_error", e);
      QmErrorTracker.notifyError(e, getLContext());
      res.setup(OutputReply.Status.ERROR, 0, message);
    }

    return res;
    
  }

  public static class QAPLoadCaseResponse
      extends OutputReply
      implements Serializable
  {
    /**
     * Null unless the load succeeded.
     */
    public Case c;

    public void setup(final Status status, final int runtime, final String msg) {
      this.status = status;
      this.runTimeMs = runtime;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }  
  
  public static class QAPLoadCaseInput
          implements Serializable
  {
      /**
       * When the field is absent it keeps the empty string, which is passed to the lookup
       * unchanged.
       */
      public String external_ref = "";
  }


  
}
