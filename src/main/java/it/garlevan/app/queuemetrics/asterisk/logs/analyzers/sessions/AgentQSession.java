package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A qSession is a session of a given agent on a given queue
 * (or on all queues when the queue is null).
 * An agent can join and leave a queue many times, that's why one agent
 * can have more than one qSession on the same queue.
 */
public class AgentQSession implements Serializable {


    // queue name: "?" for current session being initialized
    private String queue = "?";

    // timestamp at which this session was opened
    private int tstStart = 0;

    // timestamp of logout with respect to this session
    private int tstEnd = 0;

    // tstamp of last call queue occurred during this session
    private int tstEndLastCall = 0;


    /**
     * A null queue means a session on all queues; "?" is only the initial value before a queue is
     * set.
     */
    public boolean isAllQueues() { return (getQueue() == null); }
    public boolean isQueue() { return (getQueue() != null); }
    public boolean isOpen() { return getTstEnd() == 0; }
    public boolean hasLastCall() { return getTstEndLastCall() != 0; }
    public String qName() {
        if (getQueue() == null) {
            return AgentSession.ALL_QUEUES;
        } else {
            return getQueue();
        }
    }

    /**
     * Builds a session with given parameters
     */
    public static AgentQSession build(String queueName, int tstStart, int tstEnd) {
        // The end may not be 0, because 0 marks an open session and closeSession rejects it.
        return openSession(queueName, tstStart)
                .closeSession(tstEnd);
    }

    /**
     * Opens a session
     */
    public static AgentQSession openSession(String queueName, int tstStart) {
        AgentQSession ag = new AgentQSession();
        ag.setQueue(queueName);
        ag.setTstStart(tstStart);
        ag.setTstEnd(0);
        return ag;
    }

    /**
     * Closes the given session
     */
    public AgentQSession closeSession(int tstEnd) {
        if (tstEnd == 0) {
            throw new IllegalArgumentException("tstChiusura cannot be 0 ");
        }
        setTstEnd(tstEnd);
        return this;
    }


    /**
     * Tries to find an open session for a given queue name
     */
    public static AgentQSession findOpenSessionForQ(String qNameToFind, List<AgentQSession> qSessions) {
        // A null name finds only all-queues sessions, and never matches a session on a named
        // queue.
        if (qNameToFind == null) {
            for(AgentQSession as: qSessions) {
                if (as.isOpen() && as.isAllQueues()) return as;
            }
        } else {
            for(AgentQSession as: qSessions) {
                if (as.isOpen() && qNameToFind.equals(as.getQueue())) return as;
            }
        }
        return null;
    }

    public static List<AgentQSession> openSessions(List<AgentQSession> qSessions) {
        return qSessions.stream()
                .filter(AgentQSession::isOpen)
                .collect(Collectors.toList());
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentQSession{");
        sb.append("queue='").append(getQueue()).append('\'');
        sb.append(", tstStart=").append(getTstStart());
        sb.append(", tstEnd=").append(getTstEnd());
        sb.append(", tstEndLastCall=").append(getTstEndLastCall());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AgentQSession that = (AgentQSession) o;
        return getTstStart() == that.getTstStart() &&
                getTstEnd() == that.getTstEnd() &&
                getTstEndLastCall() == that.getTstEndLastCall() &&
                Objects.equals(getQueue(), that.getQueue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getQueue(), getTstStart(), getTstEnd(), getTstEndLastCall());
    }

    public String getQueue() {
        return queue;
    }

    public boolean isOnAllQueues() {
        // Unlike isAllQueues, this also accepts the ALL_QUEUES marker string as a queue name.
        return (getQueue() == null) || getQueue().equals(AgentSession.ALL_QUEUES);
    }

    public void setQueue(String queue) {
        this.queue = queue;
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

    public int getTstEndLastCall() {
        return tstEndLastCall;
    }

    public AgentQSession setTstEndLastCall(int tstEndLastCall) {
        // The last call time only moves forward, so an older call processed later cannot lower it.
        if (tstEndLastCall > this.tstEndLastCall) {
            this.tstEndLastCall = tstEndLastCall;
        }
        return this;
    }
}
