package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains the basic informations associated with a single call tracked by
 * asterisk, including times, durations, and things as such. As well as
 * informations every call has these calls also have a completion code
 * and the operator position in the queue.
 *
 */
public class BasicCall extends InfoRecord implements Serializable, Cloneable {

    /* Internals */
    /**
     * The URL associated with the call
     */
    private String url = null;
    /**
     * Agent associated with this call
     */
    private String agent = null;
    /**
     * Time the agent was ringing
     */
    private int agentRing = 0;
    /* Timestamps and relative durations */
    /**
     * Time the call entered the queue
     */
    private int tstEnter = 0;
    /**
     * End-of-call timestamp
     */
    private int tstEnd = 0;
    /**
     * Seconds the call was waiting in the queue
     */
    private int waitLen = 0;
    /**
     * Seconds the call was talking in the queue
     */
    private int callLen = 0;
    
    /**
     * Queue position
     */
    private int oPos = 0;
    /* Other extended event information */
    /**
     * The (agent) Stints associated with this call (if any)
     */
    private Stints stints = null;
    /**
     * Short description of the queue exit for this call
     */
    private String complCode = null;
    /**
     * True if this call was initiated from inside the system
     */
    private boolean outbound = false;
    /**
     * True if this call was attached to an operator
     */
    private boolean isConnected = false;
    /**
     * Bridged channel
     */
    private String bridgedChannel = null;

    /**
     * Copies every field from another call; the event list is shared by reference, so later
     * changes to either call's events show in both.
     */
    public void init(BasicCall call) {
        this.setTstEnter(call.getTstEnter());
        this.setTstEnd(call.getTstEnd());
        this.setWaitLen(call.getWaitLen());
        this.setCallLen(call.getCallLen());
        this.setUrl(call.getUrl());
        this.setAgent(call.getAgent());
        this.setComplCode(call.getComplCode());
        this.setoPos(call.getoPos());
        this.setOutbound(call.isOutbound());
        this.setIsConnected(call.isIsConnected());
        this.setBridgedChannel(call.getBridgedChannel());
        this.setCallEvents(call.getCallEvents());
        this.setAgentRing(call.getAgentRing());
        this.copyInfoRecord(call);
    }

    /**
     * Copies dnis/caller/tstStart from "x" when they are set there, and the
     * queue only if it is not already set here
     *
     * @param x the record to copy from
     */
    public void copyInfoRecord(InfoRecord x) {
        // Dnis, caller and tstStart are only overwritten when the source has a non-empty value,
        // while serverId, events and astCallId are always overwritten, even with null.
        if (this.exists(x.getDnis())) this.setDnis(x.getDnis());
        if (this.exists(x.getCaller())) this.setCaller(x.getCaller());
        if (x.getTstStart() > 0) this.setTstStart(x.getTstStart());
        // The queue is kept if already set here, so a call that has moved keeps its own queue.
        if (!this.exists(this.getQueue())) {
            this.setQueue(x.getQueue());
        }
        this.setServerId(x.getServerId());
        this.setCallEvents(x.getCallEvents());
        this.setAstCallId(x.getAstCallId());
    }

    private boolean exists(String s) {
        if (s == null) return false;
        return s.length() > 0;
    }

    /**
     * Does nothing until the call has entered the queue. If the end comes before the wait would
     * have finished, the whole stay counts as wait: entering at 100 with waitLen 30 and ending at
     * 120 gives waitLen 20 and callLen 0. Ending at 150 instead gives callLen 20.
     */
    public void setEnd(int tst) {
        if (this.getTstEnter() > 0) {
            this.setTstEnd(tst);
            if (this.getTstEnter() + this.getWaitLen() > tst) {
                this.setCallLen(0);
                this.setWaitLen(tst - this.getTstEnter());
            } else {
                this.setCallLen(tst - (this.getTstEnter() + this.getWaitLen()));
            }
        }
    }

    @Override
    public String toString() {
        return "BasicCall{" + "url='" + url + "', agent='" + agent + "', agentRing=" + agentRing
        + ", tstEnter=" + tstEnter + ", tstEnd=" + tstEnd + ", waitLen=" + waitLen
        + ", callLen=" + callLen + ", oPos=" + oPos + ", stints=" + stints
        + ", complCode='" + complCode + "', outbound=" + outbound + ", isConnected="
        + isConnected + ", bridgedChannel='" + bridgedChannel + "'} " + super.toString();
    }

    /**
     * A call is ongoing only if it has entered the queue and is connected.
     */
    public boolean isOngoing() {
        return (this.getTstEnter() > 0) ? this.isIsConnected() : false;
    }

    // Experimental, saves memory 
    public void forceIntern() {
        this.setAstCallId(xIntern(this.getAstCallId()));
        this.setCaller(xIntern(this.getCaller()));
        this.setQueue(xIntern(this.getQueue()));
        this.setUrl(xIntern(this.getUrl()));
        this.setAgent(xIntern(this.getAgent()));
        this.setComplCode(xIntern(this.getComplCode()));
        this.setBridgedChannel(xIntern(this.getBridgedChannel()));
        // The cast assumes the non-empty event list is an ArrayList, which queue() creates; a list
        // of another kind set through setCallEvents would throw here.
        if (!this.getCallEvents().isEmpty()) ((ArrayList) this.getCallEvents()).trimToSize(); 
    }

    public String xIntern(String x) {
        return Interner.intern(x);
    }

    /**
     * Methods to deal with the "list of attempts" logic
     *
     * @return true if the call has at least one attempt event
     */
    public boolean haveAttempts() {
        return (this.getLastAttemptEvent() != null);
    }

    public int getAttempts() {
        // Each AttemptEvent counts as a lost attempt, and the agent who took the call, if any,
        // adds one more.
        int n = this.getLostAttempts();
        if (this.getAgent() != null) n++;
        return n;
    }

    public int getLostAttempts() {
        int n = 0;
        for (CallEvent e : this.getCallEvents()) {
            if (e instanceof AttemptEvent) n++;
        }
        return n;
    }

    public List<AttemptEvent> getListOfLostAttempts() {
        List<CallEvent> l = this.getCallEvents();
        // The shared empty list is returned, so callers must not add to it.
        if (l.isEmpty()) return Collections.emptyList();
        List<AttemptEvent> out = new ArrayList<AttemptEvent>();
        for (CallEvent e : l) {
            if (e instanceof AttemptEvent) {
                out.add((AttemptEvent) e);
            }
        }
        return out;
    }

    public int getLastAtt() {
        AttemptEvent a = this.getLastAttemptEvent();
        if (a == null) return 0;
        return a.getTimestamp();
    }

    public String getAgentAtt() {
        AttemptEvent a = this.getLastAttemptEvent();
        if (a == null) return "";
        return a.getAgent();
    }

    public boolean lastAttIsAA() {
        AttemptEvent a = this.getLastAttemptEvent();
        if (a == null) return false;
        return a.isAA();
    }

    public boolean hasLostAttemptFor(String agent) {
        List<CallEvent> l = this.getCallEvents();
        if (l.isEmpty()) return false;
        for (CallEvent e : l) {
            if (e instanceof AttemptEvent) {
                // Throws NullPointerException if agent is null while attempt events are present.
                if (agent.equals(e.getAgentCode())) return true;
            }
        }
        return false;
    }
    
    public int nMohEvents() {
        int n = 0;
        for (CallEvent e : this.getCallEvents()) {
            if (e instanceof MohEvent) n++;
        }
        return n;
    }
    
    public int totalMohTime() {
        int n = 0;
        for (CallEvent e : this.getCallEvents()) {
            if (e instanceof MohEvent) {
                MohEvent meh = (MohEvent) e;
                // Only closed music-on-hold periods are summed; an open one is reported by
                // onMohSince instead.
                if (!meh.isOpen()) n += meh.getDuration();
            }
        }
        return n;        
    }
    
    public int onMohSince() {
       // Returns the start timestamp of the last music-on-hold period if it is still open,
       // otherwise 0.
       MohEvent meh = (MohEvent) this.getLastEventOfType(MohEvent.class);
       if (meh == null || !meh.isOpen()) return 0;
       return meh.getTimestamp();
    }

    /**
     * Returns the timestamp the call entered the queue
     *
     * @return
     */
    public int getTstEnter() {
        return tstEnter;
    }

    /**
     * Sets the timestamp the call entered the queue
     *
     * @param tstEnter Time of queue entry
     */
    public void setTstEnter(int tstEnter) {
        this.tstEnter = tstEnter;
        // tstStart defaults to the queue entry time only when nothing set it earlier, such as an
        // IVR event.
        if (this.getTstStart() == 0) this.setTstStart(tstEnter);
    }

    public boolean needsImplicitLogin() {
        return (this.isOutbound()) ? false : this.agentNeedsImplicitLogin(this.getAgent());
    }

    /**
     * Use heuristics to decide is the agent we are getting requires an
     * "implicit login" to work
     *
     * @return
     */
    public static boolean agentNeedsImplicitLogin(String s) {
        // The check is case-sensitive and only matches the lowercase "agent/" prefix.
        if (s == null) return false;
        return (s.startsWith("agent/"));
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the agent
     */
    public String getAgent() {
        return agent;
    }

    /**
     * @param agent the agent to set
     */
    public void setAgent(String agent) {
        this.agent = agent;
    }

    /**
     * @return the agentRing
     */
    public int getAgentRing() {
        return agentRing;
    }

    /**
     * @param agentRing the agentRing to set
     */
    public void setAgentRing(int agentRing) {
        this.agentRing = agentRing;
    }

    /**
     * @return the tstEnd
     */
    public int getTstEnd() {
        return tstEnd;
    }

    /**
     * @param tstEnd the tstEnd to set
     */
    public void setTstEnd(int tstEnd) {
        this.tstEnd = tstEnd;
    }

    /**
     * @return the waitLen
     */
    public int getWaitLen() {
        return waitLen;
    }

    /**
     * @param waitLen the waitLen to set
     */
    public void setWaitLen(int waitLen) {
        this.waitLen = waitLen;
    }

    /**
     * @return the callLen
     */
    public int getCallLen() {
        return callLen;
    }

    /**
     * @param callLen the callLen to set
     */
    public void setCallLen(int callLen) {
        this.callLen = callLen;
    }

    /**
     * @return the oPos
     */
    public int getoPos() {
        return oPos;
    }

    /**
     * @param oPos the oPos to set
     */
    public void setoPos(int oPos) {
        this.oPos = oPos;
    }

    /**
     * @return the stints
     */
    public Stints getStints() {
        return stints;
    }

    /**
     * @param stints the stints to set
     */
    public void setStints(Stints stints) {
        this.stints = stints;
    }

    /**
     * @return the complCode
     */
    public String getComplCode() {
        return complCode;
    }

    /**
     * @param complCode the complCode to set
     */
    public void setComplCode(String complCode) {
        this.complCode = complCode;
    }

    /**
     * @return the outbound
     */
    public boolean isOutbound() {
        return outbound;
    }

    /**
     * @param outbound the outbound to set
     */
    public void setOutbound(boolean outbound) {
        this.outbound = outbound;
    }

    /**
     * @return the isConnected
     */
    public boolean isIsConnected() {
        return isConnected;
    }

    /**
     * @param isConnected the isConnected to set
     */
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * @return the bridgedChannel
     */
    public String getBridgedChannel() {
        return bridgedChannel;
    }

    /**
     * @param bridgedChannel the bridgedChannel to set
     */
    public void setBridgedChannel(String bridgedChannel) {
        this.bridgedChannel = bridgedChannel;
    }

    /**
     * The copy is shallow: the event list and stints are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
