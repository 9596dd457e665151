/*
 * Saves a Case built from the input fields and returns the stored copy. Cases.saveCase receives
 * the built Case along with the connection, user, context, decoder and properties. The id it
 * returns is used to reload the case, with its transactions, into the reply. A returned id of 0
 * counts as a failure. Input comes from setRequest, or from setParameters after
 * setRequestWithoutInput, and any exception yields an ERROR reply with a decoded message and
 * leaves c null.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Case;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.qap.dataStructures.RowStatus;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves a Case
 * 
 */
public class QAPSaveCase
    extends JsonSvcV2_InSessionSvc<QAPSaveCase.QAPSaveCaseInput>
{
  private final static Logger logger = LoggerFactory.getLogger(QAPSaveCase.class);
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
    super.doLoadFromJsonParm(req, "parameters", QAPSaveCaseInput.class);
  }
  
  protected void setRequestWithoutInput(final HttpServletRequest req) 
    throws TpfException 
  {
    httpRequest = req;
    setHttpSession(req.getSession(), false);
  }   

  protected void setParameters(final QAPSaveCaseInput params) {
    setInput( params );
  }  

  @Override
  public Object processRequest()
    throws TechException  {
    
    QAPSaveCaseInput in = getInput();
    QAPSaveCaseResponse res = new QAPSaveCaseResponse();
 
    try {            
      res.setup(OutputReply.Status.OK, 0);
      
      // The arguments are positional and several are Strings, so their order must match Case.build
      // exactly; swapping title and externalRef would still compile. The tenth argument is always
      // an empty string.
      int newCaseId = Cases.saveCase(   
              Case.build(
                in.id,
                in.title,
                in.externalRef,
                in.clientId,
                in.contact,
                in.email,
                in.status,
                in.notes,
                in.optilock,
                "",
                in.secKey), 
            getConnection(), getUser(), getLContext(), getDecoder(), getProps());
      // Throwing here sends control to the catch below, so a zero id produces an ERROR reply like
      // any other failure.
      if( newCaseId == 0 ) {
        throw new TechException("Error while saving Case.");
      }
      
      // Reloading by the returned id gives back what was actually stored, including transactions,
      // instead of echoing the input.
      res.c = Cases.loadCaseWithTransactions(getConnection(), newCaseId);
      
    } catch( Exception e) {
      String message = QmErrorTracker.errorAsMessage(getDecoder(), "qap_save_case_error", e);
      QmErrorTracker.notifyError(e, getLContext());
      res.setup(OutputReply.Status.ERROR, 0, message);
    }

    return res;
    
  }

  public static class QAPSaveCaseResponse
      extends OutputReply
      implements Serializable
  {
    public Case c;

    public void setup(final Status status, final int runtime, final String msg) {
      this.status = status;
      this.runTimeMs = runtime;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }  
  
  public static class QAPSaveCaseInput
          implements Serializable
  {
      /**
       * Stays 0 when the client sends no id.
       */
      public int id = 0;
      public String title = "";
      public String externalRef = "";
      public String contact = "";
      public String email = "";
      /**
       * When the client omits status, it defaults to the database code of RowStatus.ACTIVE.
       */
      public int status = RowStatus.ACTIVE.dbCode;
      public String notes = "";
      public String secKey = "";
      public String optilock = "";
      public int clientId = 0;
  }


  
}
