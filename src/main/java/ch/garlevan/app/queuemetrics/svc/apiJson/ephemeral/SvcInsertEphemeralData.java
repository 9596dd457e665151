/*
 * Stores a batch of ephemeral attributes sent as an EphemeralRequest, taken either from the JSON
 * parameter "data" by setRequest or from setParameters for callers that build the request in code.
 * processRequest delegates to the static runExternal, which requires EPHEMERAL_WRITE on top of the
 * ROBOT key the service declares. runExternal hands the whole request to
 * EphemeralData.pushAttributes and warns when the push takes over 10 ms.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.ephemeral;

import ch.garlevan.app.queuemetrics.qap.ephemeral.EphemeralData;
import ch.garlevan.app.queuemetrics.qap.ephemeral.bo.EphemeralRequest;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcInsertEphemeralData extends JsonSvcV2_SingleSvc<EphemeralRequest> {

   private static final Logger logger = LoggerFactory.getLogger(SvcInsertEphemeralData.class);
   private static final long SLOW_THRESHOLD_MS = 10L;

   @Override
   public String[] withSecurityKeys() {
      String [] rv = { "ROBOT" };
      return rv;
   }

   @Override
   public void setRequest(HttpServletRequest request) throws TpfException {
      doLoadFromJsonParm(request, "data", EphemeralRequest.class);
   }

   /**
    * Lets code set the input directly, skipping the JSON parsing in setRequest.
    */
   public void setParameters(EphemeralRequest req) {
      setInput(req);
   }

   @Override
   public Object processRequest() throws TechException {
      try {
         // runExternal may throw UserException, which processRequest cannot declare, so it is
         // rewrapped as a TechException carrying its text.
         return runExternal(getConnection(), getUser(), getInput());
      } catch (UserException ue) {
         throw new TechException(ue.toString());
      }
   }

   // externally callable method
   public static EphemeralResponse runExternal(Connection conn, LUser user, EphemeralRequest in) throws TechException, UserException {
      assertHasKey(user, "EPHEMERAL_WRITE");
      long startMs = System.currentTimeMillis();
      EphemeralData obj = new EphemeralData();
      obj.pushAttributes(conn, in, user);
      long elapsed = System.currentTimeMillis() - startMs;
      if (elapsed > SLOW_THRESHOLD_MS) {
         // A null attribute list counts as 0 in the warning instead of failing while logging.
         int count = (in.attributes != null) ? in.attributes.size() : 0;
         logger.warn("Slow run: {}ms for {} attributes", elapsed, count);
      }
      return new EphemeralResponse();
   }

   private static void assertHasKey(LUser user, String key) {
      if (!user.hasKey(key)) {
         logger.error("Check failed: key '{}' required but not found in {}", key, user.getLogin());
         throw new IllegalArgumentException("User does not hold required security key for this operation");
      }
   }

}
