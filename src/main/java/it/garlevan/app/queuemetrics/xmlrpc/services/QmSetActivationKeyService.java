/*
 * Sets a new activation key through a service call. fromJson takes the login and password from the
 * request credentials and the "key" parameter, then passes them to setActivationKey.
 * setActivationKey puts these values into the LContext under fixed keys, runs four classes in a
 * fixed order, and reads six KEY_ entries back from that context into a two-column table returned
 * under "KeyResults". Any Throwable from the chain becomes an error block in the returned map
 * instead of being thrown.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.updateLicenseKey;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmSetActivationKeyService extends AnyService {

   private final Logger logger = LoggerFactory.getLogger(QmSetActivationKeyService.class);

   @Override
   public Logger getLogger() {
      return logger;
   }

   @Override
   public Map fromJson()
         throws UserException, TechException, OptiLockException {
      HttpCredentials creds = loadCredentials();
      return setActivationKey (
            creds.login,
            creds.password,
            reqGetS("key")
      );
   }

   public Map setActivationKey(
         String user,
         String pass,
         String chiave
   ) throws UserException, TechException, OptiLockException {
      LContext cx = getLContext();
      cx.putS("AUTH_logon", user);
      cx.putS("AUTH_password", pass);
      cx.putS("KEY_value", chiave);
      cx.putS("KEY_xmlRpc", "1");

      HashMap ret = new HashMap();
      // Taken before the chain runs and passed to both the ok and the error result setters, so
      // either reply is measured from the same start.
      long t0 = System.currentTimeMillis();
      try {
         // The order is fixed: logon, then effettuaLogOn, then controllaChiaveRobot, then
         // updateLicenseKey; if one throws, the later ones do not run and control jumps to the
         // catch.
         runClass(logon.class);
         runClass(effettuaLogOn.class);
         runClass(controllaChiaveRobot.class);
         runClass(updateLicenseKey.class);
         // Rows are appended in call order, so the six keys land in rows 0 to 5 in exactly this
         // sequence.
         LTable tb = new LTable();
         setLTableRow(tb, cx, "KEY_status");
         setLTableRow(tb, cx, "KEY_plexId");
         setLTableRow(tb, cx, "KEY_message");
         setLTableRow(tb, cx, "KEY_current_appl");
         setLTableRow(tb, cx, "KEY_current_user");
         setLTableRow(tb, cx, "KEY_current_exp");

         setLTableAsResultBlock(ret, "KeyResults", tb);
         setResultBlockOk(ret, t0);
      } catch (Throwable t) {
         setResultBlockErr(ret, t, t0);
      }
      return ret;
   }

   /**
    * Appends one key/value row at index numRows(), with the key in column 0 and its context value
    * in column 1; on an empty table the first call writes row 0, the second row 1.
    */
   private void setLTableRow (LTable tb, LContext cx, String key) {
      int rr = tb.numRows();
      tb.putS(rr, 0, key);
      tb.putS(rr, 1, cx.getS(key));
   }


}
