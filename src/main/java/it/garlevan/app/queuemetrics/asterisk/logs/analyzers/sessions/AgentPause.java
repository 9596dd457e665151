/*
 * Holds one agent pause as start and end timestamps plus an optional pause code. A pause counts as
 * complete, and has a nonzero duration, only when its start is positive and its end is not before
 * its start. Both timestamps default to 0, so a pause that has started but not ended stays
 * incomplete.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.io.Serializable;

/**
 * A pause of an agent, from tstStart to tstEnd, with an optional pause code.
 */
public class AgentPause implements Serializable {

    public AgentPause() {}

    public AgentPause(int tstStart, int tstEnd, String pauseCode) {
        this.tstStart = tstStart;
        this.tstEnd = tstEnd;
        this.pauseCode = pauseCode;
    }

    private int tstStart=0,tstEnd=0;
    private String pauseCode = null;

    /**
     * This is the same test getDuration uses, so a pause that is not complete always reports 0
     * seconds.
     */
    public boolean complete() {
        return (getTstStart() > 0) && (getTstEnd() >= getTstStart());
    }

    /**
     * Copies all three fields from another pause; the pause code string is shared by reference.
     */
    public void init(AgentPause agentPause) {
        setTstStart(agentPause.getTstStart());
        setTstEnd(agentPause.getTstEnd());
        setPauseCode(agentPause.getPauseCode());
    }

    /**
     * Replaces the pause code with the value Interner returns for it, so that equal codes across
     * pauses can share an instance.
     */
    public void forceIntern() {
        setPauseCode(Interner.intern(getPauseCode()));
    }

    /**
     * Example: start 100 and end 160 give 60. Start 100 and end 0 (still open) give 0 rather than
     * a negative span.
     */
    public int getDuration() {
        if ((getTstStart() > 0) && (getTstEnd() >= getTstStart())) {
            return getTstEnd() - getTstStart();
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "AgentPause{"
                + "tstStart=" + tstStart
                + ", tstEnd=" + tstEnd
                + ", pauseCode='" + pauseCode + '\''
                + '}';
    }

    public int getTstStart() {
        return tstStart;
    }

    public void setTstStart(int tstStart) {
        this.tstStart = tstStart;
    }

    public int getTstEnd() {
        return tstEnd;
    }

    public void setTstEnd(int tstEnd) {
        this.tstEnd = tstEnd;
    }

    public String getPauseCode() {
        return pauseCode;
    }

    public void setPauseCode(String pauseCode) {
        this.pauseCode = pauseCode;
    }
}
