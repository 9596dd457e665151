package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * For the asterisk logs, an agent session is the highest level for an agent.
 * An agent logs on and logs off (agent login/logout)
 * An agent logs on a given QUEUE (addmember/removemember)
 */
public class AgentSession implements Serializable,Cloneable {

    public static final int QUEUES_LIST_SIZE = 5;

    // constants for String serialization
    public static final String ALL_QUEUES = "*ALL*";
    public static final String QUEUES_SEPARATOR = ":";

    public enum StartType {
        NORMAL,
        /**
         * If in the logs an addmember is met and there's no other query
         * to agent_start, we have to mark the agent_startImplicit
         */
        IMPLICIT,
        /**
         * A RINGNOANSWER during an agent login means the agent_start was lost!
         * Rebuild it with TYPE=rnwa
         */
        RINGNOANSWER,
        /**
         * When unloading an implicit startup, we must close it as earliest as
         * possible -> at the logoff of the agent
         */
        LOGOFF,
    }

    private int tstStart=0, tstEnd=0;
    private StartType causeStart = StartType.NORMAL;

    private String agent = null;
    private String extension = null;
    private String reasonOff = null;

    private Pauses pauses = null;

    private String serverId = null;

    /**
     * This list is shared with detailOfAgentSessions and with shallow clones, so changes through
     * either side show in the other.
     */
    private List<AgentQSession> sessionsOnQueues = new ArrayList<>(QUEUES_LIST_SIZE);

    public AgentSession() {
    }


    //
    // Interface to pause information
    //

    /**
     * Adds a pause for the given time
     * @param tst
     */
    public void addPause(int tst) {
        if (getPauses() == null) {
            setPauses(new Pauses());
        }
        getPauses().addPause(tst);
    }

    /**
     * Placeholder for setting the pause reason; does nothing.
     * @param pauseCode
     */
    public void setReason(String pauseCode) {
    }

    /**
     * Ends the active pause for a given timestamp
     * @param tst
     */
    public void endPause(int tst) {
        if (getPauses() == null) {
            setPauses(new Pauses());
        }
        getPauses().closePause(tst);
    }

    /**
     * Gets the total number of pauses for this agent.
     */
    public int getNPauses() {
        if (getPauses() == null) return 0;
        return getPauses().getNPauses();
    }

    /**
     * Gets the total time (in sec) for paused session for this agent
     */
    public int getSecPauses() {
        if (getPauses() == null) return 0;
        return getPauses().getTimePauses();
    }


    /**
     * Always returns null.
     */
    public String onPause() {
        return null;
    }

    /**
     * True if the agentSession has an extension (agent callback)
     */
    public boolean isCallback() {
        if (getExtension() == null) return false;
        return (getExtension().length() > 0);
    }

    /**
     * This is all about interning strings once they are in use
     */
    public void forceIntern() {
        setAgent(xIntern(getAgent()));
        // Null fields are passed straight to the interner, so the interner must handle null.
        setExtension(xIntern(getExtension()));
        setReasonOff(xIntern(getReasonOff()));

        if (getPauses() != null) {
            getPauses().forceIntern();
        }
    }

    /**
     * Interns a string repeating an intern that is already in place
     * @param toIntern
     */
    public String xIntern(String toIntern) {
        return Interner.intern(toIntern);
    }

    /**
     * True if agent has an active pause
     */
    public boolean isOnPause() {
        if (getPauses() == null) return false;
        return getPauses().isOnPause();
    }

    /**
     * Sets the current pause code, if in use.
     * Returns FALSE if there are no pauses at all, otherwise the result of the pauses.
     * @param pauseCode
     */
    public boolean setPauseCode(String pauseCode) {
        if (getPauses() == null) return false;
        return getPauses().setPauseCode(pauseCode);
    }

    /**
     * Returns the current pause code or null if not present
     */
    public String getCurrentPauseCode() {
        if (getPauses() == null) return null;

        AgentPause pi = getPauses().getLastPause();
        if (pi == null) return null;

        return pi.getPauseCode();
    }

    /**
     * Gets the current pause timestamp start or 0 if not in use
     */
    public int getCurrentPauseTimestampStart() {
        if (getPauses() == null) return 0;

        AgentPause pi = getPauses().getLastPause();
        if (pi == null) return 0;
        return pi.getTstStart();
    }

    //
    // managing information on queues
    //

    public void joinQueue(String queue, int tstStart) {

        // bonifico stupidi logs di agent
        bonificaAddMemberImplicito(queue);

        // Solo se non ancora presente, procedo a creare
        // così evito stupidi loop con replace member
        if (AgentQSession.findOpenSessionForQ(queue, sessionsOnQueues) == null) {
            // A queue already open is not opened a second time, so repeated joins keep the first
            // start time.
            sessionsOnQueues.add(AgentQSession.openSession(queue,tstStart));
        }
    }

    public void leaveQueue(String queue, int tstEnd) {

        // anche le stupidate di agent in removemember
        if (bonificaAddMemberImplicito(queue)) {
            // Mi riapro il qSession
            joinQueue(queue, tstEnd);
        }

        AgentQSession agentQSession = AgentQSession.findOpenSessionForQ(queue, sessionsOnQueues);
        // Leaving a queue that has no open session is ignored silently.
        if (agentQSession == null) {
            // ERRORE: come faccio a levarlo dalla coda se non ero nemmeno su quella?
            // Questa può succedere anche su PAUSE_ALL, UNPAUSE_ALL

        } else {
            agentQSession.closeSession(tstEnd);
        }
    }

    /**
     * Fix stupid asterisk behaviors: an AGENTSTART, ADDMEMBER, AGENTLOGOFF, at the removemember,
     * refers to the one queue and there's no more queue-sessions opened!
     * This method conditionally fixes such situation by clearing the one member queue so it can be recreated
     * @param queue
     * @return true if a fix has been implemented
     */
    private boolean bonificaAddMemberImplicito(String queue) {
        // bonifico stupid AGENT_xxx strategy
        if ((queue == null) && (causeStart == StartType.IMPLICIT) && (sessionsOnQueues.size() == 1)) {
            // Svuoto l'arraylist per riscrivere le queue
            sessionsOnQueues.clear();
            return true;
        }
        return false;
    }

    public List<String> getAllQueuesInSession() {
        return sessionsOnQueues.stream()
                .map(AgentQSession::getQueue)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * List of active single queues only
     */
    public List<String> getSingleQueues() {
        return namesOfActiveQueues(false);
    }

    /**
     * Build the list of ACTIVE queue names, i.e. sessions that are open and for single queue
     */
    private List<String> namesOfActiveQueues(boolean addVirtualOne) {
        List<String> result = new ArrayList<>();
        // These queues are not OFF the agent
        List<AgentQSession> activeSessions = AgentQSession.openSessions(sessionsOnQueues);

        // only the sessions on a named queue
        List<AgentQSession> listaSessionsOnlyQueues = activeSessions.stream()
                .filter(AgentQSession::isQueue)
                .collect(Collectors.toList());

        // If the on-all-queue session cardinality is not the same as activeSessions,
        // than means that I have at least one session on all queues -> return the virtual one
        if (addVirtualOne) {
            // Any open session without a queue name adds the ALL_QUEUES marker first in the list.
            if (activeSessions.size() != listaSessionsOnlyQueues.size()) {
                result.add(ALL_QUEUES);
            }
        }

        List<String> justQueueNames = listaSessionsOnlyQueues.stream()
                .map(AgentQSession::qName)
                .collect(Collectors.toList());

        result.addAll(justQueueNames);

        return result;
    }

    /**
     * Builds the list including virtual queue name plus the real ones
     */
    public List<String> getAllQueues() {
        return namesOfActiveQueues(true);
    }

    public int nCodeAperte() {
        return AgentQSession.openSessions(sessionsOnQueues).size();
    }

    /**
     * Returns true if a last call has been recorded, on a named queue or on all queues
     */
    public boolean callsPresents() {
        return (getLstCallsQueue() != null);
    }


    /**
     * Returns the complete DETAIL of every queueAgentSession.
     */
    public List<AgentQSession> detailOfAgentSessions() {
        return sessionsOnQueues;
    }

    public List<AgentPause> detailOfAgentPauses() {
        if (pauses != null) {
            // The raw list is returned as a List of AgentPause without a copy; callers get the
            // live list.
            List lst = pauses.getPauseList();
            if (lst != null) return lst;
        }
        return Collections.emptyList();
    }


    //
    // Getters/setters
    //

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

    public StartType getCauseStart() {
        return causeStart;
    }

    public void setCauseStart(StartType causeStart) {
        this.causeStart = causeStart;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getReasonOff() {
        return reasonOff;
    }

    public void setReasonOff(String reasonOff) {
        this.reasonOff = reasonOff;
    }

    public Pauses getPauses() {
        return pauses;
    }

    public void setPauses(Pauses pauses) {
        this.pauses = pauses;
    }

    public boolean isOpen() {
        return (getTstEnd() == 0);
    }


    public void setSessionsOnQueues(List<AgentQSession> sessionsOnQueues) {
        this.sessionsOnQueues = sessionsOnQueues;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }


    /**
     * Gets the last call timestamp in queue. Timestamp is either
     * the 0 number (null session info) or the timestamp
     */
    public int getLstCallsTst() {
        AgentQSession agentQSession = sessionWithLastCall();
        if (agentQSession == null) return 0;
        return agentQSession.getTstEndLastCall();
    }

    /**
     * Gets the queue of the session holding the last call, or null
     * if there is no such session
     */
    public String getLstCallsQueue() {
        AgentQSession agentQSession = sessionWithLastCall();
        if (agentQSession == null) return null;
        return agentQSession.qName();
    }


    /**
     * This method finds the qSession on this agent session which is the last active
     * for the call's queue and marks the timestamp on it.
     * If none is found, the most recent session on all queues is used; if there is
     * none either, a new qSession is created.
     * @param basicCall
     */
    public void markLastCallInfo(BasicCall basicCall) {
        // A null call queue becomes the value of Str.s before the case-insensitive match; the most
        // recent session is the one with the latest start, open or closed.
        AgentQSession agentQSession = findMostRecentSessionForQueue(Str.s(basicCall.getQueue()));
        if (agentQSession == null) {
            agentQSession = findMostRecentSessionOnAllQueues();
        }

        if (agentQSession == null) {
            // No session found: create one starting when the call was answered
            agentQSession = new AgentQSession();
            agentQSession.setQueue(basicCall.getQueue());
            // The new session starts when the call was answered; for example entering at 1000 with
            // a 20-second wait gives a start of 1020.
            agentQSession.setTstStart(basicCall.getTstEnter() + basicCall.getWaitLen());
            agentQSession.setTstEndLastCall(basicCall.getTstEnd());
            sessionsOnQueues.add(agentQSession);
        } else {
            agentQSession.setTstEndLastCall(basicCall.getTstEnd());
        }
    }

    private AgentQSession findMostRecentSessionForQueue(String mostRecentForQueue) {
        return sessionsOnQueues.stream()
                .filter(agentQSession -> mostRecentForQueue.equalsIgnoreCase(agentQSession.getQueue()))
                .max(Comparator.comparing(AgentQSession::getTstStart))
                .orElse(null);
    }

    private AgentQSession findMostRecentSessionOnAllQueues() {
        return sessionsOnQueues.stream()
                .filter(AgentQSession::isOnAllQueues)
                .max(Comparator.comparing(AgentQSession::getTstStart))
                .orElse(null);
    }

    private AgentQSession sessionWithLastCall() {
        return sessionsOnQueues.stream()
                .filter(AgentQSession::hasLastCall)
                .max(Comparator.comparing(AgentQSession::getTstEndLastCall))
                .orElse(null);
    }


    @Override
    public String toString() {
        return "AgentSession{"
                + "tstStart=" + tstStart
                + ", tstEnd=" + tstEnd
                + ", causeStart=" + causeStart
                + ", agent='" + agent + '\''
                + ", extension='" + extension + '\''
                + ", reasonOff='" + reasonOff + '\''
                + ", pauses=" + pauses
                + ", serverId='" + serverId + '\''
                + ", sessionsOnQueues=" + sessionsOnQueues
                + '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow: the pauses and the queue session list are shared with the
        // original.
        return super.clone();
    }

    /**
     * Builds a clone of this instance removing the sessions on queues not anymore available.
     */
    public AgentSession withOnlyOpenQueues() {
        AgentSession colClone = cloneMe();
        // The clone gets its own filtered list of open sessions, but those session objects stay
        // shared with the original.
        colClone.setSessionsOnQueues(AgentQSession.openSessions(this.sessionsOnQueues));
        return colClone;
    }

    public AgentSession cloneMe() {
        try {
            return (AgentSession) clone();
        } catch (CloneNotSupportedException cne) {
            throw new IllegalArgumentException("Cannot clone " + toString() + " -" + U.stringifyException(cne));
        }
    }

}
