/*
 * Deletes one stored chat by type and unique id for a logged-in session user holding CHAT_DELETE.
 * setRequest keeps the request and reads the JSON in the data parameter into a DeleteChatInput.
 * processRequest initializes SysLog with the user, that request and the servlet context, then
 * rechecks CHAT_DELETE. It converts the type with ChatType.buildFromDb and calls
 * Transcripts.deleteChat. IllegalArgumentException, including a missing key, and OptiLockException
 * become ERROR replies carrying the exception message.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.chats.Transcripts;
import ch.garlevan.app.queuemetrics.chats.bo.ChatType;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receive a request to delete a past chat.
 * Only works by chat type and unique id.
 */
public class SvcChatDeleteInSession extends JsonSvcV2_InSessionSvc<SvcChatDeleteInSession.DeleteChatInput> {
  private static final Logger logger = LoggerFactory.getLogger(SvcChatDeleteInSession.class);
  /**
   * Set by setRequest and read by processRequest for syslog.init, so setRequest has to run first.
   */
  HttpServletRequest request;

  @Override
  public String[] withSecurityKeys() {
    return new String[]{"CHAT_DELETE"};
  }

  @Override
  public void setRequest(HttpServletRequest request) throws TpfException {
    this.request = request;
    doLoadFromJsonParm(request, "data", DeleteChatInput.class);
  }

  public static class DeleteChatInput implements Serializable {
    public String uniqueId = "";
    public String type = "";

    @Override
    public String toString() {
      return "DeleteChatInput{" +
              "uniqueId='" + uniqueId + '\'' +
              ", type='" + type + '\'' +
              '}';
    }
  }

  /**
   * One SysLog per service instance, initialized at the start of each processRequest call.
   */
  SysLog syslog = new SysLog();

  @Override
  public Object processRequest() throws TechException {
    Connection cn = getConnection();
    LUser user = getUser();

    syslog.init( user, request, getServletContext() );

    DeleteChatInput inp = getInput();

    logger.info("ChatDelete request received: {}", inp);

    MiniTimer to = new MiniTimer();
    // Baseline reading; the OK reply's runtime is the later durationMs minus this value.
    int token = to.durationMs();

    DeleteChatResponse output = new DeleteChatResponse();

    Transcripts tr = new Transcripts();

    try {
      // Ensure we are authorized to run this
      assertHasKey(user, "CHAT_DELETE");

      // Delete the chat
      tr.deleteChat(cn, user, ChatType.buildFromDb(inp.type), inp.uniqueId);

      output.setup(OutputReply.Status.OK, to.durationMs() - token, "");
    }
    catch (IllegalArgumentException e) {
      // Standard error reply
      QmErrorTracker.notifyError(e, "Validation failed during chat deletion. " + inp, getLContext());
      // Errors report runtime 0 and the exception message; QmErrorTracker receives the exception
      // together with the input's toString.
      output.setup(OutputReply.Status.ERROR, 0, e.getMessage());
    }
    catch (OptiLockException e) {
      QmErrorTracker.notifyError(e, "Optilock exception " + inp, getLContext());
      output.setup(OutputReply.Status.ERROR, 0, e.getMessage());
    }

    // And send back the reply
    return output;

  }


  /**
   * setup also sets srvTime to the current time in milliseconds.
   */
  public static class DeleteChatResponse extends OutputReply implements Serializable {
    public void setup(Status s, int time, String msg) {
      status = s;
      runTimeMs = time;
      message = msg;
      srvTime = System.currentTimeMillis();
    }
  }

  /**
   * Repeats the CHAT_DELETE test inside processRequest: it logs the login and throws
   * IllegalArgumentException, which the catch in processRequest converts into an ERROR reply.
   */
  private static void assertHasKey(LUser user, String key) {
    if (! user.hasKey( key )) {
      logger.error("Check failed: key '{}' required but not found in {} ", key, user.getLogin());
      throw new IllegalArgumentException("User does not hold required security key for this operation");
    }
  }
}
