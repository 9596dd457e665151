package ch.garlevan.app.queuemetrics.svc.apiJson.ephemeral;

import ch.garlevan.app.queuemetrics.qap.ephemeral.bo.EphemeralAttribute;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Body returned by every ephemeral service; "response" stays "ok" unless set otherwise.
 */
public class EphemeralResponse {

   // this is to create a generic success/fail codification
   public String response = "ok";

   // this is optional, and is left out of the JSON when null
   @JsonInclude(JsonInclude.Include.NON_NULL)
   public List<EphemeralAttribute> attributes;

}
