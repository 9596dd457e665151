/*
 * Represents one agent's membership in a queue, linking an agent id to a queue composition and
 * name, with a penalty, a dynamic flag and a membership type. Identity is the pair of agent id and
 * queue composition, both compared without regard to case. SQueue stamps its own name and
 * composition onto the memberships it holds. Both builders give a penalty of 10 and a non-dynamic
 * membership.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Locale;

/**
 * Agent List Entries
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SAgentOnQueue extends SObject implements Serializable {
    /**
     * Id and composition default to "0", so equals meets a null only if a setter stores one.
     */
    private String agent_id = "0";
    private String queue_composition = "0";
    public static final int PENALTY_TRESHOLD = 1;
    private String agent_name = "";
    private String queue_name = "";


    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Defaults to "main"; toString prints it, but neither equals nor isDifferentFrom compares it.
     */
    private String type = "main";

    public String getAgent_id() {
        return agent_id;
    }

    public void setQueue_composition(String queue_id) {
        this.queue_composition = queue_id;
    }
    public String getQueue_composition() {
        return queue_composition;
    }

    public int getAgent_penalty() {
        return agent_penalty;
    }

    public boolean getAgent_dynamic() {
        return agent_dynamic;
    }

    /**
     * The penalty is 0 until a builder or setter sets it; it is the only number isDifferentFrom
     * compares.
     */
    private int agent_penalty;
    private boolean agent_dynamic;



    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public void setAgent_penalty(int agent_penalty) {
        this.agent_penalty = agent_penalty;
    }
    public void setAgent_dynamic(boolean agent_dynamic) {
        this.agent_dynamic = agent_dynamic;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SAgentOnQueue)) {
            return false;
        }

        SAgentOnQueue e = (SAgentOnQueue) obj;
        // Both parts must match: the same agent on compositions "Q1" and "q2" is unequal, while
        // "Q1" and "q1" match.
        if (e.agent_id.equalsIgnoreCase(this.agent_id) &&
            e.queue_composition.equalsIgnoreCase(this.queue_composition)) {
            return true;
        }

        return false;
    }

    /**
     * Only the agent id feeds the hash, lower-cased, so all memberships of one agent
     * share a bucket. Ids differing only in case hash alike, as equals matches them.
     */
    @Override
    public int hashCode()
    {
        int hash = 0;
        hash += ( agent_id.toLowerCase(Locale.ROOT).hashCode() );

        return hash;
    }

    public String toString() {
        // Lower-cases the id and name for display only; the stored values keep their case.
        return "Agent ID: "+ agent_id.toLowerCase() +
                "Agent Name: "+ agent_name.toLowerCase() +
                " | Queue ID: "+queue_composition +
                " | Agent Penalty : "+agent_penalty +
                " | Membership Type: "+type+
                " | Agent Dynamic: "+agent_dynamic;
    }

    public String toStringShort() {
        return "Agent ID: "+ agent_id.toLowerCase() +" | Queue ID: "+queue_composition;
    }

    /**
     * Is an agent membership different from the other.
     * Compares agent id, queue composition, queue name and penalty.
     */
    public boolean isDifferentFrom(SAgentOnQueue a) {
        // Null fields of the other membership are skipped. Type, agent_dynamic and agent_name take
        // no part, so a change in only those reports no difference.
        if (a.agent_id != null && !a.agent_id.equalsIgnoreCase(agent_id))
            return true;

        if (a.queue_composition != null && !a.queue_composition.equalsIgnoreCase(queue_composition))
            return true;

        if (a.queue_name != null && !a.queue_name.equalsIgnoreCase(queue_name))
            return true;

        if (a.agent_penalty != agent_penalty)
            return true;

        return false;
    }

    public static SAgentOnQueue builder(String agent_id,  String queue_name,String queue_composition) {
        SAgentOnQueue agentOnQueue = new SAgentOnQueue();
        agentOnQueue.setAgent_id(agent_id);
        agentOnQueue.setQueue_name(queue_name);
        agentOnQueue.setQueue_composition(queue_composition);
        agentOnQueue.setAgent_penalty(10);
        agentOnQueue.setAgent_dynamic(false);

        return agentOnQueue;
    }
    public static SAgentOnQueue buildFromAgentAndQueue(SAgent agent, SQueue queue) {
        SAgentOnQueue agentOnQueue = new SAgentOnQueue();
        // Takes the agent's stored id, which is lower-case if it went through SAgent.setAgent_id.
        // Later queue changes reach this membership only through its composition, and only once it
        // sits in that queue's known_agents.
        agentOnQueue.setAgent_id(agent.getAgent_id());
        agentOnQueue.setQueue_name(queue.getQueue_name());
        agentOnQueue.setQueue_composition(queue.getQueue_composition());
        agentOnQueue.setAgent_penalty(10);
        agentOnQueue.setAgent_dynamic(false);

        return agentOnQueue;
    }

    /**
     * Shortcut to print an object
     */
    public String getDescriptor() {
        return agent_name;
    }

    public static int getPENALTY_TRESHOLD() {
        return PENALTY_TRESHOLD;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String getQueue_name() {
        return queue_name;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public void setQueue_name(String queue_name) {
        this.queue_name = queue_name;
    }
}
