/*
 * Holds a PBX command sent by the client as JSON. Unknown properties are ignored, and each string
 * field defaults to empty, so an absent property reads as "" rather than null.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.List;

/**
 * Realtime API: PBX Command received from client. Ignore everything we don't recognize
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Rt3PBXCommand {

    public String action = "";
    public String agentCode = "";
    public String agentExtension = "";
    public String queue = "";
    public String pause = "";
    public String server = "";
    public String call = "";
    public String localExtension = "";
    public String monitorMode = "";

    /**
     * Defaults to Collections.EMPTY_LIST, which is immutable: adding to the default throws
     * UnsupportedOperationException, so code that fills it must assign a new list.
     */
    public List<String> optValues = Collections.EMPTY_LIST;

    @Override
    public String toString() {
        // Renders each string field in quotes for logging; optValues is not part of the text.
        return "Rt3PBXCommand{" +
                "action='" + action + '\'' +
                ", agentCode='" + agentCode + '\'' +
                ", agentExtension='" + agentExtension + '\'' +
                ", queue='" + queue + '\'' +
                ", pause='" + pause + '\'' +
                ", server='" + server + '\'' +
                ", call='" + call + '\'' +
                ", localExtension='" + localExtension + '\'' +
                ", monitorMode='" + monitorMode + '\'' +
                '}';
    }
}
