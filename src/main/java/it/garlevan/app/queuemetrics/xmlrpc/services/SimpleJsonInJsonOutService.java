package it.garlevan.app.queuemetrics.xmlrpc.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a sample that shows how to directly parse a JSON object
 * from the provided data.
 */
public class SimpleJsonInJsonOutService extends AnyService {

   private final Logger logger = LoggerFactory.getLogger(SimpleJsonInJsonOutService.class);

   @Override
   public Logger getLogger() {
      return logger;
   }

   @Override
   public Map fromJson() throws UserException, TechException, OptiLockException {
      // we need to authenticate the user...
      userAuthenticate();
      // The user is read only after userAuthenticate, which comes first so the login name in the
      // reply belongs to an authenticated user.
      LUser user = getLUser();

      // get the "data" parameter
      String data = reqGetS("data");
      // we want to deserialize into an object
      SomeInputObject obj = deserializeJson(data);

      // prepare an output object as well
      SomeOutputObject rep = new SomeOutputObject();
      // If "data" parses to a JSON null, obj is null and this line throws.
      rep.message = "Hello " + user.getLogin() + ", your best friend is " + obj.bestfriend;

      Map result = new HashMap();
      // echo back what has been transmitted
      result.put("_datiIngresso", data);
      // return the output
      result.put("result", rep);
      // also return the deconstructed object
      result.put("_input", obj);

      return result;
   }

   /**
    * Parse problems are turned into a TechException holding the parser message.
    */
   private SomeInputObject deserializeJson (String data) throws TechException {
      ObjectMapper mapper = new ObjectMapper();
      SomeInputObject s = null;

      try {
         s = mapper.readValue(data, SomeInputObject.class);
      } catch (IOException e) {
         throw new TechException(e.toString());
      }
      return s;
   }

   public static class SomeInputObject implements Serializable {
      public String bestfriend = "";
      public String someOtherUnusedValue = "";
   }

   public static class SomeOutputObject implements Serializable {
      public String message = "";
   }

}
