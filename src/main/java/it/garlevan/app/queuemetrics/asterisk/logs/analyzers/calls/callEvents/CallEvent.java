/*
 * Base of the call event hierarchy: a timestamp plus four abstract accessors that each subclass
 * answers for its own kind of event. These give a label key, a duration, a parameter string and an
 * agent code. The Jackson annotations make the hierarchy serialize polymorphically, writing an
 * "event" property holding a short name per concrete subclass. This lets JSON be read back into
 * the right type.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A new CallEvent subclass needs a matching entry here for Jackson to map its "event" name back to
 * the class.
 */
@JsonTypeInfo(
        use= JsonTypeInfo.Id.NAME,
        include= JsonTypeInfo.As.PROPERTY,
        property="event"
)
@JsonSubTypes({
        @JsonSubTypes.Type(value=AttemptEvent.class, name="attempt"),
        @JsonSubTypes.Type(value = CallTagEvent.class, name = "callTag"),
        @JsonSubTypes.Type(value=ConnectEvent.class, name="connect"),
        @JsonSubTypes.Type(value=DeletedFeatureEvent.class, name="deletedFeature"),
        @JsonSubTypes.Type(value = DeletedVarSetEvent.class, name = "deletedVarSet"),
        @JsonSubTypes.Type(value = FeatureEvent.class, name = "feature"),
        @JsonSubTypes.Type(value = IvrEvent.class, name = "ivr"),
        @JsonSubTypes.Type(value=MohEvent.class ,name="moh"),
        @JsonSubTypes.Type(value = ShortAttemptEvent.class, name = "shortAttempt"),
        @JsonSubTypes.Type(value = SkillEvent.class, name = "skill"),
        @JsonSubTypes.Type(value = VarSetEvent.class, name = "varSet")
})
public abstract class CallEvent implements Serializable {
    // Plain int, 0 until set; subclasses subtract it from other timestamps to derive durations.
    private int timestamp=0;

    public int getTimestamp() {
        return timestamp;
    }

    // Subclasses return either a fixed key such as evt_connect or the label of their type enum.
    public abstract String getDescription();

    // Subclasses whose event has no span return 0.
    public abstract int getEventDuration();

    public abstract String getDescriptionParms();

    public abstract String getAgentCode();

    /*
    Standard bean methods follow
 */


    /* Standard bean getter and setters */

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "CallEvent{" +
                "timestamp=" + timestamp +
                '}';
    }
}
