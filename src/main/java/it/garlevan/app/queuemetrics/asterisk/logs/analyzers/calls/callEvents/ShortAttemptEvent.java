package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

// "Shortcall" - version of AttemptEvent. It delegates to it,
// but the description is set by mapping from the
// evt_ringing -> evt_short_ringing
// evt_ringnoanswer -> evt_short_ringnoanswer
// evt_agentattempt -> evt_short_agentattempt
public class ShortAttemptEvent extends CallEvent {
    /**
     * Wraps an AttemptEvent: timestamp, duration, parameters and agent come from it, and only the
     * label is switched to the short-call key.
     */
    private final AttemptEvent ae;

    public ShortAttemptEvent (AttemptEvent _ae) {
        super();
        this.ae = _ae;
    }

    /**
     * Reads the wrapped timestamp, so the timestamp stored in this object is ignored and
     * setTimestamp has no effect on output.
     */
    @Override
    public int getTimestamp() {
        return ae.getTimestamp();
    }


    @Override
    public String getDescription() {
       // A RINGCANCEL attempt maps to "evt_short_ringcancel", which the mapping above does not
       // list.
       return this.ae.getType().toShortcallLabel();
    }

    @Override
    public int getEventDuration() {
        return ae.getEventDuration();
    }

    @Override
    public String getDescriptionParms() {
        return ae.getDescriptionParms();
    }

    @Override
    public String getAgentCode() {
        return ae.getAgentCode();
    }

    @Override
    public String toString() {
        return "ShortAttemptEvent{" +
                "ae=" + ae +
                '}';
    }
}
