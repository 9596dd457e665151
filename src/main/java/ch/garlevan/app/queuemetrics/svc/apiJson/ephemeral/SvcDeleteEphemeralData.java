/*
 * Deletes one ephemeral attribute identified by attribute name, queue and agent, taken from the
 * JSON request parameter "data". setRequest must run first to load the input; processRequest then
 * passes the connection, user and input to the static runExternal, which other code can also call
 * directly. runExternal checks the EPHEMERAL_WRITE key itself, builds an EphemeralAttribute key,
 * asks EphemeralData to delete it, warns when that took over 10 ms, and returns a plain "ok"
 * response.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.ephemeral;

import ch.garlevan.app.queuemetrics.qap.ephemeral.EphemeralData;
import ch.garlevan.app.queuemetrics.qap.ephemeral.bo.EphemeralAttribute;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes one ephemeral attribute.
 */

public class SvcDeleteEphemeralData extends JsonSvcV2_InSessionSvc<SvcDeleteEphemeralData.EphemeralInput> {

   private static final Logger logger = LoggerFactory.getLogger(SvcDeleteEphemeralData.class);
   private static final long SLOW_THRESHOLD_MS = 10L;
   HttpServletRequest httpRequest = null;

   @Override
   public String[] withSecurityKeys() {
      String [] rv = { "EPHEMERAL_WRITE" };
      return rv;
   }

   @Override
   public void setRequest(HttpServletRequest request) throws TpfException {
      httpRequest = request;
      doLoadFromJsonParm(request, "data", EphemeralInput.class);
   }


   @Override
   public Object processRequest() throws TechException {
      return runExternal(getConnection(), getUser(), getInput());
   }

   // externally callable method
   public static EphemeralResponse runExternal(Connection conn, LUser user, EphemeralInput in) throws TechException {
      // The key is checked here as well because this public static method can be reached without
      // going through processRequest.
      assertHasKey(user, "EPHEMERAL_WRITE");
      long startMs = System.currentTimeMillis();
      EphemeralData obj = new EphemeralData();
      EphemeralAttribute k = new EphemeralAttribute();
      k.attr = in.attribute;
      k.queue = in.queue;
      k.agent = in.agent;

      obj.deleteAttribute(conn, k);
      long elapsed = System.currentTimeMillis() - startMs;
      if (elapsed > SLOW_THRESHOLD_MS) {
         logger.warn("Slow run: {}ms for {} attributes", elapsed, k);
      }
      return new EphemeralResponse();
   }

   /**
    * Throws an unchecked IllegalArgumentException, so callers need no throws clause; the log line
    * records the missing key and the user's login.
    */
   private static void assertHasKey(LUser user, String key) {
      if (!user.hasKey(key)) {
         logger.error("Check failed: key '{}' required but not found in {}", key, user.getLogin());
         throw new IllegalArgumentException("User does not hold required security key for this operation");
      }
   }

   public static class EphemeralInput {
      /**
       * Fields start as empty strings, so any field the loader leaves unset reaches the delete key
       * as "" rather than null.
       */
      public String attribute = "";
      public String queue = "";
      public String agent = "";
   }

}
