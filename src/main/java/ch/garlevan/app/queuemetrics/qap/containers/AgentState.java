package ch.garlevan.app.queuemetrics.qap.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * It represent a state where and agent not only
 * is (or isn't) logged on, but when he was logged
 * on.
 * In this way, we should be able to compute the times when the agent was logged
 * on the queue.
 * <p/>
 * Things we need to track:
 * <li>Is the agent logged on/off?
 * <li>Is there any session open?
 * <li>What is the current pause code?
 * <li>What is the current DNIS being used?
 * <li>What are the interactions, calls and statuses for this agent?
 * <p/>
 * This structure is used also to track all the status of an agent in memory.
 * It tracks logoff, queues and so on for each agent.
 */
public class AgentState implements Serializable, Cloneable {

    /**
     * Starts true so a freshly built state counts as changed on the first tick it is seen.
     */
    public boolean stateUpdated    = true;   // a new tick has brought changes in this agent
    public int currentServerTst    = 0;      // last server tst
    public int max_tst             = 0;      // no matter what, here is the max tst
    public int loggedOn            = 0;      // <= LAS tick
    public int sessionStarted      = 0;      // tick when the agent logged on
    public int pauseStarted        = 0;      // tick when the agent stopped being available
    public String localExtension   = "";

    public Set<String> queuesLoggedOn  = new HashSet<String>();

    public AgentPauseCode pauseCode = null;


    /**
     * All the calls (in pending state) for this agent
     */
    public List<AgentCall> agentsCalls         = new ArrayList<AgentCall>();

    /**
     * All the channels that we believe this agent can claim to
     */
    public Set<String> possibleChanNames       = new HashSet<String>();

    /**
     * Current partition and preset, theoretically never changing but hey.
     */
    public String currPartition             = "";
    public String currPreset                = "";
    public String currentServerId           = "";

    /**
     * Logged-state codes. None of the fields in this class hold one of them directly.
     */
    public static final int LOGGED_UNDEF   = 0 ;
    public static final int LOGGED_OFF     = 1 ;
    public static final int LOGGED_ON      = 2 ;
    public static final int LOGGED_PAUSED  = 3 ;


    @Override
    public String toString() {
        return "AgentState{" +
                "stateUpdated=" + stateUpdated +
                ", currentServerTst=" + currentServerTst +
                ", max_tst=" + max_tst +
                ", loggedOn=" + loggedOn +
                ", sessionStarted=" + sessionStarted +
                ", pauseStarted=" + pauseStarted +
                ", localExtension='" + localExtension + '\'' +
                ", queuesLoggedOn=" + queuesLoggedOn +
                ", pauseCode=" + pauseCode +
                ", agentsCalls=" + agentsCalls +
                ", possibleChanNames=" + possibleChanNames +
                ", currPartition='" + currPartition + '\'' +
                ", currPreset='" + currPreset + '\'' +
                ", currentServerId='" + currentServerId + '\'' +
                '}';
    }


    /**
     * clone the structure
     *
     * @return
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly. The copy shares queuesLoggedOn, agentsCalls,
        // possibleChanNames and pauseCode with this instance, so a change to those collections
        // shows up in both.
        return super.clone();
    }


    /**
     * clone the structure without shouting all those exceptions
     *
     * @return
     */
    public AgentState cloneSafely() {

        // Any failure, checked or not, is rethrown as an IllegalArgumentException that carries the
        // whole state text, so callers need no checked handling. The class implements Cloneable,
        // so super.clone does not raise CloneNotSupportedException for it.
        try {

            return (AgentState) this.clone();

        } catch (Throwable t) {

            throw new IllegalArgumentException("Cannot clone: " +
                    t.getMessage() + " in " +
                    this.toString());
        }
    }

}
