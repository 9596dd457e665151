/*
 * Looks up ephemeral attributes filtered by attribute names, queues and agents from an
 * EphemeralReadRequest, loaded from the JSON parameter "data" or set with setParameters.
 * runExternal checks EPHEMERAL_READ and turns each filter list into a set. It then asks
 * EphemeralData.findAttributes for matches and returns them in the response's attributes field.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.ephemeral;

import ch.garlevan.app.queuemetrics.qap.ephemeral.EphemeralData;
import ch.garlevan.app.queuemetrics.qap.ephemeral.bo.EphemeralAttribute;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcReadEphemeralData extends JsonSvcV2_SingleSvc<EphemeralReadRequest> {

   private static final Logger logger = LoggerFactory.getLogger(SvcReadEphemeralData.class);

   @Override
   public String[] withSecurityKeys() {
      String [] rv = { "ROBOT" };
      return rv;
   }

   @Override
   public void setRequest(HttpServletRequest request) throws TpfException {
      doLoadFromJsonParm(request, "data", EphemeralReadRequest.class);
   }

   public void setParameters(EphemeralReadRequest req) {
      setInput(req);
   }

   @Override
   public Object processRequest() throws TechException {
      return runExternal(getConnection(), getUser(), getInput());
   }

   public static EphemeralResponse runExternal(Connection conn, LUser user, EphemeralReadRequest in) throws TechException {
      assertHasKey(user, "EPHEMERAL_READ");
      // Each list becomes a set, so duplicates collapse: ["q1","q1","q2"] gives {q1, q2}; a
      // missing or empty list gives an empty set.
      Set<String> attributes = toSet(in.attributes);
      Set<String> queues = toSet(in.queues);
      Set<String> agents = toSet(in.agents);
      EphemeralData obj = new EphemeralData();
      List<EphemeralAttribute> list = obj.findAttributes(conn, attributes, queues, agents);
      EphemeralResponse rv = new EphemeralResponse();
      // If findAttributes returns null, the attributes field is left out of the JSON because of
      // its NON_NULL setting.
      rv.attributes = list;
      return rv;
   }

   private static Set<String> toSet(List<String> values) {
      if (values == null || values.isEmpty()) {
         // Collections.emptySet is immutable and shared, so callers of toSet must not add to its
         // result.
         return Collections.emptySet();
      }
      return new HashSet<>(values);
   }

   private static void assertHasKey(LUser user, String key) {
      if (!user.hasKey(key)) {
         logger.error("Check failed: key '{}' required but not found in {}", key, user.getLogin());
         throw new IllegalArgumentException("User does not hold required security key for this operation");
      }
   }

}
