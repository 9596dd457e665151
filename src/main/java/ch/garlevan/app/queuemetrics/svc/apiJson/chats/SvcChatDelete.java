/*
 * Deletes one stored chat, identified by chat type and unique id, for a caller holding the ROBOT
 * key. The JSON in the parameters request parameter becomes a DeleteChatInput. processRequest then
 * checks that the user also holds CHAT_DELETE, converts the type with ChatType.buildFromDb and
 * calls Transcripts.deleteChat. IllegalArgumentException, including a missing key, and
 * OptiLockException become ERROR replies carrying the exception message; other exceptions are not
 * caught here.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.chats.Transcripts;
import ch.garlevan.app.queuemetrics.chats.bo.ChatType;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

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
public class SvcChatDelete extends JsonSvcV2_SingleSvc<SvcChatDelete.DeleteChatInput> {
  private static final Logger logger = LoggerFactory.getLogger(SvcChatDelete.class);

  @Override
  public String[] withSecurityKeys() {
    return new String[]{"ROBOT"};
  }

  @Override
  public void setRequest(HttpServletRequest request) throws TpfException {
    doLoadFromJsonParm(request, "parameters", DeleteChatInput.class);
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

  @Override
  public Object processRequest() throws TechException {
    Connection cn = getConnection();
    LUser user = getUser();
    DeleteChatInput inp = getInput();

    logger.info("ChatDelete request received: {}", inp);

    MiniTimer to = new MiniTimer();
    // Baseline reading taken before the work; the OK reply reports the later reading minus this
    // one as its runtime.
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
      // Error replies report a runtime of 0 and the exception message, and the failure goes to
      // QmErrorTracker along with the input's toString.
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
   * setup also stamps srvTime with the current wall-clock time in milliseconds.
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
   * Logs the missing key and the login, then throws IllegalArgumentException, which the catch in
   * processRequest turns into an ERROR reply rather than letting it escape.
   */
  private static void assertHasKey(LUser user, String key) {
    if (! user.hasKey( key )) {
      logger.error("Check failed: key '{}' required but not found in {} ", key, user.getLogin());
      throw new IllegalArgumentException("User does not hold required security key for this operation");
    }
  }
}
