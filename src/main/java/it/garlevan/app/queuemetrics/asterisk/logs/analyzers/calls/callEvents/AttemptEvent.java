package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;

/**
 * A ringing or agent attempt on a call. Duration is a short clamped to 0..Short.MAX_VALUE by
 * setDuration(int).
 */
public class AttemptEvent extends CallEvent{
    private String agent = "";
    private short duration = 0;
    private Type type = null;

    // Closes the last attempt if it is still "RINGING" and
    // queues a new attempt starting at the CURRENT timestamp
    public static void closePrevAttemptAndQueueNewOne(BasicCall curr, Type newAttemptType, String agent, int tsCurrent, int tsDurCurrentEvent ) {
        // Close any previous ringing agent attempt
        closeAttempt(curr, tsCurrent);

        // Add the new attempt as starting now
        curr.queue( AttemptEvent.build(newAttemptType, agent, tsCurrent, tsDurCurrentEvent) );
    }


    // Removes a pending "RINGING" attempt and computes the duration of the current event,
    // capped by the wait length of the call when that is known
    public static short fixLastAttemptOnSuccessfulCall(BasicCall curr, int tsCurrent, int tsDurCurrentEvent) {
        // Example: ringing began at 100, connect at 112 with tsDurCurrentEvent -1; the ringing
        // event is removed and the duration becomes 12, then capped by a positive wait length.
        AttemptEvent lastAttempt = curr.getLastAttemptEvent();
        final int newDuration;

        // Only a RINGING attempt is dropped; an AGENTATTEMPT stays and its end time bounds the
        // duration below.
        if (lastAttempt!= null && lastAttempt.getType()==Type.RINGING) {
            // remove the event, since connect succeeded it was not a ring noanswer
            curr.getCallEvents().remove(lastAttempt);

            // no duration given: measure it from the start of the ringing attempt
            if(tsDurCurrentEvent<0) {
                tsDurCurrentEvent = (tsCurrent - lastAttempt.getTimestamp());
            }

            // forget the removed event
            lastAttempt=null;
        }
        // If last attempt is null here, then it was either NOT a RINGING event
        // (so it was AGENTATTEMPT as an example) or there wasn't an attempt.

        if (lastAttempt!=null) {
            // Example: attempt ended at 105, now 112, given duration 10: the result is min(7, 10)
            // = 7.
            if (tsDurCurrentEvent>=0) {
                newDuration = min ((tsCurrent - lastAttempt.getEndingTimestamp()), tsDurCurrentEvent);
            }else{
                newDuration = (tsCurrent - lastAttempt.getEndingTimestamp());
            }
        }else{
            // Only -1 means unknown here; other negative values pass through and mkShort turns
            // them into 0.
            if (tsDurCurrentEvent == -1) {
                // no duration known: fall back to the wait length of the call
                newDuration = curr.getWaitLen();
            }else{
                newDuration = tsDurCurrentEvent;
            }
        }
        // A wait length of 0 or less is treated as unknown and does not cap the result.
        return mkShort(
                curr.getWaitLen()>0 ? min(newDuration, curr.getWaitLen()) : newDuration);
    }
    
    // Does just what it says...
    private static int min (int a, int b) {
        return a<b ? a : b;
    }

    // pops the last attempt event, only if it's RINGING
    public static AttemptEvent removeLastRingingAttempt(BasicCall curr) {
        // Returns the last attempt whatever its type, so callers get a non-RINGING attempt back
        // even though it was not removed.
        final AttemptEvent lastAttempt = curr.getLastAttemptEvent();

        if(lastAttempt!= null && lastAttempt.getType()==Type.RINGING) {
            // remove the event
            curr.getCallEvents().remove(lastAttempt);
        }
        return lastAttempt;
    }

    // If the last attempt is still marked as "RINGING", turns it into
    // an AGENTATTEMPT ending at the CURRENT timestamp
    public static void closeAttempt(BasicCall curr, int tsCurrent) {
        final AttemptEvent lastAttempt = curr.getLastAttemptEvent();

        // An attempt that is not RINGING is left as is, so calling this twice changes nothing the
        // second time.
        if(lastAttempt!= null && lastAttempt.getType()==Type.RINGING) {
            lastAttempt.setType(Type.AGENTATTEMPT);
            // Duration runs from the attempt start to tsCurrent; a tsCurrent before the start
            // gives 0 after clamping.
            lastAttempt.setDuration(tsCurrent - lastAttempt.getTimestamp());
        }
    }

    public static AttemptEvent build (Type t, String agent, int tstStart, int trayDuration) {
        AttemptEvent dest = new AttemptEvent();
        dest.setAgent(agent);
        dest.setTimestamp(tstStart);
        dest.setType(t);
        dest.setDuration(trayDuration);
        return dest;
    }

    // Forces (clamping between 0 and Short.MAX_VALUE) whatever integer passed to short for this field
    public void setDuration(int d) {
        // Clamps instead of casting, so values above 32767 do not wrap to negative numbers.
        this.setDuration (mkShort(d));
    }

    //-- methods
    private static short mkShort(int d) {
        // properly handle shorts here
        if (d<0)
            d=0;
        if (d>Short.MAX_VALUE)
            d=Short.MAX_VALUE;
        return (short) d;
    }

    public int getEndingTimestamp () {
        // Start plus duration; an unset duration of 0 makes this equal to the start timestamp.
        return this.getTimestamp() + this.getDuration();
    }

    public boolean isAA() {
        // True only for attempts still ringing or already closed as agent attempts. A null type
        // throws here.
        switch (this.getType()) {
            case RINGING :
            case AGENTATTEMPT : {
                return true;
            }
            default: return false;
        }
    }

    @Override
    public String getDescription() {
        return this.getType().toString();
    }

    @Override
    public int getEventDuration() {
        return getDuration();
    }

    @Override
    public String getDescriptionParms() {
        return "";
    }

    @Override
    public String getAgentCode() {
        return this.getAgent();
    }


    /**
     * concernsAgent is false only for RINGCANCEL. The short label is used by ShortAttemptEvent.
     */
    public enum Type {
        RINGING          ("evt_ringing","evt_short_ringing",true),
        AGENTATTEMPT     ("evt_agentattempt","evt_short_agentattempt",true),
        NOANSWER         ("evt_ringnoanswer","evt_short_ringnoanswer",true),
        RINGCANCEL       ("evt_ringcancel","evt_short_ringcancel",false),
        AGENTDUMP        ("evt_agentdump","evt_short_agentdump",true)
        ;

        private final String decoded; // full label
        private final String decodedShort; // when short call is requested
        public final boolean concernsAgent; // does this attempt involve an agent?

        private Type(String decoded, String decodedShort, boolean concernsAgent) {
            this.decoded = decoded;
            this.decodedShort = decodedShort;
            this.concernsAgent = concernsAgent;
        }

        @Override
        public String toString() {
            return decoded;
        }

        public String toShortcallLabel () {
            return this.decodedShort;
        }
    }

    @Override
    public String toString() {
        return "AttemptEvent{" +
                "agent='" + agent + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                '}';
    }

    /*
    Standard bean methods follow
     */


    /* Standard bean getter and setters */
    public String getAgent() {
        return    agent;
    }

    public void setAgent(String productionClass) {
        this.    agent = productionClass;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
