/*
 * Handles a form action that reads an attribute, queue, agent, value and validity from oC. It
 * rejects a blank attribute, an attribute containing a dot, or a validity that is not positive. It
 * then stores the entry through EphemeralData.pushAttribute and returns "DEFAULT".
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.ephemeral;

import ch.garlevan.app.queuemetrics.qap.ephemeral.EphemeralData;

import it.garlevan.app.queuemetrics._tpf_staging.HtmxVerb;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertEphemeralData  extends HtmxVerb {

   private static final Logger logger = LoggerFactory.getLogger(InsertEphemeralData.class);
   @Override public Logger currLogger() { return logger; }

   @Override
   public String process() throws TechException, UserException {
      String attribute  = oC.getS("DBTEST_qry_attribute");
      String queue      = oC.getS("DBTEST_qry_queue");
      String agent      = oC.getS("DBTEST_qry_agent");
      String value      = oC.getS("DBTEST_qry_value");
      String validityS  = oC.getS("DBTEST_qry_validity");

      // U.cint turns the validity text into an int; the check below rejects zero and negatives, so
      // a stored validity is at least 1.
      int validity      = U.cint(validityS);

      if (Str.isEmpty(attribute)) throw new UserException(oDec.k("ephatt_attribute_error"));
      if (Str.containsIgnoreCase(attribute, ".")) throw new UserException(oDec.k("ephatt_attribute_character_error"));
      if (validity <= 0)throw new UserException(oDec.k("ephatt_validity_error"));

      EphemeralData obj = new EphemeralData();

      obj.pushAttribute(conn, attribute, queue, agent, value, U.cint(validityS), oU);

      // Only the attribute key is removed after the push; queue, agent, value and validity stay in
      // oC.
      oC.remove("DBTEST_qry_attribute");

      return "DEFAULT";
   }
}
