package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import java.util.Collections;
import java.util.Map;

/**
 * Generic connection to an LLM vendor API, used by any usage of the LLM sub-system.
 *
 * <p>The fixed part only holds what is meaningful for every driver (the endpoint, the
 * secret and the model). The knobs which only make sense for some drivers (e.g. the
 * Anthropic prompt caching toggle, the OpenAI sampling temperature) travel in the open
 * {@link #extraParms} map, to be read by the driver which knows what to do with them:
 * new knobs require no change to this class nor to its usages.
 */
public class LlmConnection {

    /** The full HTTP endpoint of the API. */
    public final String url;
    /** The secret authorizing the calls, its exact use depends on the driver. */
    public final String authToken;
    /** The model name used for the queries. */
    public final String model;
    /** Driver dependent knobs, never null (unknown keys are simply ignored by the driver). Never modify in place. */
    public final Map<String, Object> extraParms;

    public LlmConnection(String theUrl, String theAuthToken, String theModel, Map<String, Object> theExtraParms) {
        this.url = theUrl;
        this.authToken = theAuthToken;
        this.model = theModel;
        // A null map becomes an empty one so drivers can read knobs without null checks; the given
        // map is stored as it is.
        this.extraParms = (theExtraParms == null ? Collections.emptyMap() : theExtraParms);
    }

    /**
     * Convenience constructor without any driver specific knob.
     *
     * @param theUrl the full HTTP endpoint of the API
     * @param theAuthToken the secret authorizing the calls, its exact use depends on the driver
     * @param theModel the model name used for the queries
     */
    public LlmConnection(String theUrl, String theAuthToken, String theModel) {
        // Delegates with an empty knob map, so every driver default applies.
        this(theUrl, theAuthToken, theModel, Collections.emptyMap());
    }
}
