package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedFeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedVarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.SkillEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.tpf.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Call information which can be sent by the Asterisk server, or taken by
 * different data sources. These fields get set in every call, regardless of its
 * nature, and thus define a shared interface.
 */
public class InfoRecord implements Serializable, Cloneable {

    /**
     * Time the call started
     */
    private int tstStart = 0;
    /**
     * Internal ID for the call, used by asterisk to identify this specific call
     */
    private String astCallId = null;
    /**
     * The originating address, DID or ANI
     */
    private String caller = null;
    /**
     * The destination address, DNIS
     */
    private String dnis = null;
    /**
     * Queue name
     */
    private String queue = null;
    /**
     * Used to identify an origin server
     */
    private String serverId = null;
    /**
     * The very specialized event list created by this call
     */
    private List<CallEvent> callEvents = Collections.<CallEvent>emptyList();

    /**
     * Searches from the end so the most recent event wins. Only the exact class matches;
     * subclasses are not returned.
     */
    public CallEvent getLastEventOfType(Class X) {
        int n = this.getCallEvents().size();
        for (int i = 0; i < n; i++) {
            CallEvent e = this.getCallEvents().get(n - i - 1);
            if ((e.getClass()).equals(X))
                return e;
        }
        return null;
    }

    public AttemptEvent getLastAttemptEvent() {
        return (AttemptEvent) this.getLastEventOfType(AttemptEvent.class); 
    }
    public MohEvent getLastMohEvent() {
        return (MohEvent) this.getLastEventOfType(MohEvent.class); 
    }
    public IvrEvent getLastIvrEvent() {
        return (IvrEvent) this.getLastEventOfType(IvrEvent.class); 
    }
    public CallTagEvent getLastCallTagEvent() {
        return (CallTagEvent) this.getLastEventOfType(CallTagEvent.class); 
    }
    
    /**
     * The initial empty list is immutable, so a fresh ArrayList replaces it before the first add.
     */
    public void queue(CallEvent currentEvent) {
        if (this.getCallEvents().isEmpty())
            this.setCallEvents(new ArrayList<CallEvent>(5));
        this.getCallEvents().add(currentEvent);
        
        // IVR events can come before queue entry, so tstStart is moved back to the earliest IVR
        // timestamp seen.
        if (currentEvent instanceof IvrEvent) {
            // We may have to adjust the tstStart variable...
            int theirTS = ((IvrEvent) currentEvent).getTimestamp();
            if (this.getTstStart() == 0)
                this.setTstStart(theirTS);
            else {
                if (this.getTstStart() > 0 && theirTS < this.getTstStart())
                    this.setTstStart(theirTS);
            }
        }
    }
    
    /**
     * Removes only the first event of the exact class, in list order, and returns it, or null if
     * there is none.
     */
    public CallEvent removeType(Class X) {
        for (Iterator<CallEvent> it = this.getCallEvents().iterator(); it.hasNext();) {
            CallEvent e = it.next();
            if ((e.getClass()).equals(X)) {
                it.remove();
                return e;
            }
        }
        return null;
    }
    
    /**
     * With a single IVR event its digit is returned even if it is a goal; with several, goal
     * events are left out and the other digits are joined in order.
     */
    public String ivrChoice() {
        List<IvrEvent> iv = this.getListOfIvrEvents();
        if (iv.isEmpty()) return "";
        if (iv.size() == 1) return iv.get(0).getDigit();
        StringBuilder sb = new StringBuilder();
        for (IvrEvent e : iv) {
            if (e.getType() != IvrEvent.Type.IVR_GOAL)
                sb.append(e.getDigit());
        }
        return sb.toString();
    }

    public String ivrGoal() {
        List<IvrEvent> iv = this.getListOfIvrEvents();
        if (iv.isEmpty()) return "";
        for (IvrEvent e : iv) {
            if (e.getType() == IvrEvent.Type.IVR_GOAL) return e.getDigit();
        }
        return "";
    }
    
    private List getListOfEvents(Class X) {
        List ret = new ArrayList(5) ;
        for (CallEvent e : this.getCallEvents()) {
            if (X.equals(e.getClass()))
                ret.add(e);
        }
        return ret;
    }
    
    private List<IvrEvent> getListOfIvrEvents() {
        return this.getListOfEvents(IvrEvent.class) ;
    }

    private List<FeatureEvent> getListOfFeatureEvents() {
        return this.getListOfEvents(FeatureEvent.class) ;
    }

    private List<VarSetEvent> getListOfVarSetEvents() {
        return this.getListOfEvents(VarSetEvent.class) ;
    }
    
    private List<SkillEvent> getListOfSkills() {
        return this.getListOfEvents(SkillEvent.class) ;
    }
    
    /**
     * Returns -1 when there are no IVR events, so "no IVR" can be told apart from an IVR wait of
     * zero seconds.
     */
    public int ivrWait() {
        List<IvrEvent> l = this.getListOfEvents(IvrEvent.class) ;
        if (l.isEmpty()) return -1 ;
        int r = 0 ;
        for (IvrEvent e : l) {
            r += e.getDuration() ;
        }
        return r ;
    }
    
    public String getCallTag() {
        CallTagEvent cte = this.getLastCallTagEvent() ;
        return (cte == null) ? "" : cte.getCode() ;
    }
    
    public int getNVars() {
        return this.getListOfVarSetEvents().size() ;
    }

    public int getNFeatures() {
        return this.getListOfFeatureEvents().size() ;
    }
    
    /**
     * If a code repeats, the later event's description overwrites the earlier one. With no
     * features an immutable empty map is returned.
     */
    public Map<String, String> getFeatures() {
        List<FeatureEvent> fe = this.getListOfFeatureEvents() ;
        Map<String, String> f = Collections.emptyMap() ;
        if (fe.size() > 0) {
            f = new HashMap<String, String>() ;
            for (FeatureEvent e : fe) {
                f.put(e.getCode(), e.getEvDescription()) ;
            }
        }
        return f ;
    }
    
    /**
     * As with features, later values win, and the empty case returns an immutable map.
     */
    public Map<String, String> getVariables() {
        List<VarSetEvent> vars = this.getListOfVarSetEvents() ;
        Map<String, String> v = Collections.emptyMap() ;
        if (vars.size() > 0) {
            v = new HashMap<String, String>() ;
            for (VarSetEvent e : vars) {
                v.put(e.getName(), e.getValue()) ;
            }
        }
        return v ;
    }

    /**
     * Add or replace a feature associated with this call
     * @param setRemoveFlag If true, set or replace the value. If false, only removes the value
     * @param timestamp Timestamp of the event
     * @param name Name of the feature
     * @param value Value of the feature
     */
    public void setFeature(boolean setRemoveFlag, int timestamp, String name, String value) {
        // Every existing feature with this name is replaced by a deletion marker holding the new
        // timestamp; the new value is then queued after it, so the list keeps the history. The
        // loop runs over a separate list, so removing from the event list during it is allowed.
        List<FeatureEvent> alreadyThere = this.getListOfFeatureEvents() ;
        for (FeatureEvent e : alreadyThere) {
            if (e.getCode().equals(name)) {
                this.getCallEvents().remove(e) ;
                this.queue(DeletedFeatureEvent.build(timestamp, e)) ;
            }
        }
        if (setRemoveFlag) {
            this.queue(FeatureEvent.build(timestamp, name, value)) ;
        }
    }

    /**
     * Add or replace a variable associated with this call
     * @param setRemoveFlag If true, set or replace the value. If false, only removes the value
     * @param timestamp Timestamp of the event
     * @param name Name of the variable
     * @param value Value of the variable (strings)
     */
    public void setVariable(boolean setRemoveFlag, int timestamp, String name, String value) {
        // Same pattern as setFeature: old values turn into deletion markers before the new value
        // is queued.
        List<VarSetEvent> alreadyThere = this.getListOfVarSetEvents() ;
        for (VarSetEvent e : alreadyThere) {
            if (e.getName().equals(name)) {
                this.getCallEvents().remove(e) ;
                this.queue(DeletedVarSetEvent.build(timestamp, e)) ;
            }
        }
        if (setRemoveFlag) {
            this.queue(VarSetEvent.build(timestamp, name, value)) ;
        }
    }

    /**
     * Use this ONLY to create a dummy reference for a series of events
     * @param x the events, may be null
     * @return a record holding the events
     */
    public static InfoRecord buildDummyForEvents(List<CallEvent> x) {
        InfoRecord out = new InfoRecord() ;
        if (x != null) out.setCallEvents(x) ;
        return out ;
    }
    
    /**
     * @return the serverId
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * @param serverId the serverId to set
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * @return the tstStart
     */
    public int getTstStart() {
        return tstStart;
    }

    /**
     * @param tstStart the tstStart to set
     */
    public void setTstStart(int tstStart) {
        this.tstStart = tstStart;
    }

    /**
     * @return the astCallId
     */
    public String getAstCallId() {
        return astCallId;
    }

    /**
     * @param astCallId the astCallId to set
     */
    public void setAstCallId(String astCallId) {
        this.astCallId = astCallId;
    }

    /**
     * @return the caller
     */
    public String getCaller() {
        return caller;
    }

    /**
     * @param caller the caller to set
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     * @return the dnis
     */
    public String getDnis() {
        return dnis;
    }

    /**
     * @param dnis the dnis to set
     */
    public void setDnis(String dnis) {
        this.dnis = dnis;
    }

    /**
     * @return the queue
     */
    public String getQueue() {
        return queue;
    }

    /**
     * @param queue the queue to set
     */
    public void setQueue(String queue) {
        this.queue = queue;
    }

    /**
     * @return the callEvents
     */
    public List<CallEvent> getCallEvents() {
        return callEvents;
    }

    /**
     * @param callEvents the callEvents to set
     */
    public void setCallEvents(List<CallEvent> callEvents) {
        this.callEvents = callEvents;
    }

    /**
     * Blank keys and values that do not convert to a positive number are ignored.
     */
    public void addSkill(int timestamp, String key, String val) {
        int num = U.cintFast(val) ;
        if (key.trim().isEmpty() || num <= 0) return ;
        this.queue(SkillEvent.build(timestamp, key, num)) ;
    }
    
    /**
     * The TreeMap sorts skills by name; a skill requested twice keeps its last value.
     */
    public Map<String, Integer> getSkills() {
        List<SkillEvent> skills = this.getListOfSkills() ;
        if (skills.isEmpty()) return Collections.emptyMap() ;
        Map<String, Integer> ret = new TreeMap<String, Integer>() ;
        for (SkillEvent s : skills) {
            ret.put(s.getSkillRequested(), s.getSkillValue()) ;
        }
        return ret ;
    }

    public int getNSkills() {
        return this.getSkills().size() ;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }    

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("InfoRecord{");
        sb.append("tstStart=").append(tstStart);
        sb.append(", astCallId='").append(astCallId).append('\'');
        sb.append(", caller='").append(caller).append('\'');
        sb.append(", dnis='").append(dnis).append('\'');
        sb.append(", queue='").append(queue).append('\'');
        sb.append(", serverId='").append(serverId).append('\'');
        sb.append(", callEvents=").append(callEvents);
        sb.append('}');
        return sb.toString();
    }
    
}
