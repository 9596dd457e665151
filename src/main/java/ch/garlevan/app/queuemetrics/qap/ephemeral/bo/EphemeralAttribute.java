/*
 * One value keyed by attribute, queue and agent; expired is left out of JSON when null.
 */
package ch.garlevan.app.queuemetrics.qap.ephemeral.bo;

import com.fasterxml.jackson.annotation.JsonInclude;

public class EphemeralAttribute {
    public String attr = "";
    public String queue = "";
    public String agent = "";
    public String value = "";

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean expired;
}
