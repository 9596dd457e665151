/*
 * Exposes the AMO number update as an in-session JSON service. setRequest reads the JSON in the
 * request parameter data into the service input. processRequest then passes the connection, user
 * and that input to AmoUpdateNumbers.runExternal and wraps the result in an
 * AmoUploadNumbersResponse with status OK. Any exception becomes an ERROR reply instead of
 * propagating.
 */
package ch.garlevan.app.queuemetrics.svc.amo;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.xmlrpc.v2.amo.AmoUpdateNumbers;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmoUploadNumbers extends JsonSvcV2_InSessionSvc<AmoUpdateNumbers.In> {
  private static final Logger logger = LoggerFactory.getLogger(AmoUploadNumbers.class);

  @Override
  public String[] withSecurityKeys() {
    return new String[]{""};
  }

  /**
   * Keeps the request handed to setRequest.
   */
  HttpServletRequest httpRequest = null;

  /** Initialize the service **/
  @Override
  public void setRequest(HttpServletRequest request) throws TpfException {
    httpRequest = request;
    doLoadFromJsonParm(request, "data", AmoUpdateNumbers.In.class);
  }

  /** Runs the number update and wraps the outcome in a reply. **/
  @Override
  public Object processRequest() throws TechException {

    AmoUploadNumbersResponse res = new AmoUploadNumbersResponse();

    try {
      res.out = AmoUpdateNumbers.runExternal( getConnection(), getUser(), getInput());
      res.setup(OutputReply.Status.OK, 0);
    }
    catch (Exception e) {
      // Standard error reply
      String err = getDecoder().k("amo_upload_numbers_error") + ": " + U.stringifyException( e );

      // Notify the backend of the error
      QmErrorTracker.notifyError(e, getLContext());

      // The message joins the localized amo_upload_numbers_error text with the stringified
      // exception, and the error reaches QmErrorTracker before the reply is built.
      res.setup(OutputReply.Status.ERROR, 0, err);
    }

    return res;
  }

  public static class AmoUploadNumbersResponse extends OutputReply implements Serializable {
    /**
     * Starts as an empty Out, so an error reply still carries a non-null out.
     */
    AmoUpdateNumbers.Out out = new AmoUpdateNumbers.Out();
    public void setup(Status s, int time, String msg) {
      status = s;
      runTimeMs = time;
      message = msg;
      srvTime = System.currentTimeMillis();
    }
  }

}
