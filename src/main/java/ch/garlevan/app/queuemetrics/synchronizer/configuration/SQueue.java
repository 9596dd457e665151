/*
 * Models a queue within a tenant, together with the list of agent memberships it knows. Adding a
 * membership stamps the queue's name and composition on it, and changing the composition rewrites
 * every membership already held. Equality matches on either the name or the composition, ignoring
 * case, so hashCode returns one constant. isDifferentFrom does the field-by-field comparison.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Queue
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQueue extends SObject implements Serializable {
    String queue_name = "";
    String queue_composition = "";
    String tenant_id = "";
    int queue_wrapup;
    boolean queue_inbound;
    /**
     * Replaced wholesale by setKnown_agents; memberships in a new list keep whatever name and
     * composition they already carry until the next setQueue_composition.
     */
    List<SAgentOnQueue> known_agents = new ArrayList<SAgentOnQueue>();
    String external_reference = "";

    public void setQueue_composition(String queue_composition) {
        this.queue_composition = queue_composition;

        // Rewrites each held membership because SAgentOnQueue.equals depends on queue_composition;
        // without this, held memberships would stop matching ones built against the new
        // composition.
        for (SAgentOnQueue q : known_agents) {
            q.setQueue_composition(queue_composition);
        }
    }

    public String getQueue_composition() {
        return queue_composition;
    }

    public String getQueue_name() {
        return queue_name;
    }

    public int getQueue_wrapup() {
        return queue_wrapup;
    }

    public boolean getQueue_inbound() {
        return queue_inbound;
    }

    public List<SAgentOnQueue> getKnown_agents() {
        return known_agents;
    }

    public void setQueue_name(String queue_name) {
        // Unlike the composition, a new name is not pushed to memberships already held.
        this.queue_name = queue_name;
    }

    public void setQueue_wrapup(int queue_wrapup) {
        this.queue_wrapup = queue_wrapup;
    }

    public void setQueue_inbound(boolean queue_greeting) {
        this.queue_inbound = queue_greeting;
    }

    public void setKnown_agents(ArrayList<SAgentOnQueue> known_agents) {
        this.known_agents = known_agents;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public String getExternal_reference() {
        return external_reference;
    }

    public void setExternal_reference(String external_reference) {
        this.external_reference = external_reference;
    }

    public void addAgentOnQueue(SAgentOnQueue agentOnQueue) {
        known_agents.add(agentOnQueue);
        // Stamps the name and composition after adding, so the membership takes this queue's
        // values over any it had; the same object added twice appears twice.
        agentOnQueue.setQueue_name(this.queue_name);
        agentOnQueue.setQueue_composition(this.queue_composition);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SQueue)) {
            return false;
        }

        SQueue q = (SQueue) obj;

        // Returns false only when both name and composition differ, e.g. ("Sales", "A") equals
        // ("sales", "B") and ("x", "A") equals ("y", "a"), but ("x", "A") differs from ("y", "B").
        if (!q.queue_name.equalsIgnoreCase(this.queue_name)
            && !q.queue_composition.equalsIgnoreCase(this.queue_composition)) {
            return false;
        }

        return true;
    }

    /**
     * Equals can match on the name alone or on the composition alone, so neither can feed the
     * hash: every queue hashes alike, and equal queues always share a bucket.
     */
    @Override
    public int hashCode()
    {
        int hash = 0;

        return hash;
    }

    public String toString() {
        return "\n--Tenant ID: "+tenant_id+
                "\n--Queue Name: "+queue_name+
                "\n--Queue Composition: "+queue_composition +
                "\n--Queue Wrapup: "+queue_wrapup+
                "\n--Queue Inbound: "+queue_inbound+
                "\n--Protected from Delete: "+protectedFromDelete+
                "\n--Protected from Update: "+protectedFromUpdate ;

    }

    public String toStringShort() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n--Queue Name: ").append(queue_name);
        sb.append("\n--Queue Composition: ").append(queue_composition);
        return sb.toString();
    }

    public boolean isDifferentFrom(SQueue q) {
        // Null fields of the other queue are skipped. external_reference compares with case while
        // the other strings ignore it, and known_agents takes no part.
        if (q.queue_name != null && !q.queue_name.equalsIgnoreCase(queue_name))
            return true;

        if (q.tenant_id != null && !q.tenant_id.equalsIgnoreCase(tenant_id))
            return true;

        if (q.queue_composition != null && !q.queue_composition.equalsIgnoreCase(queue_composition))
            return true;

        if (q.queue_wrapup != queue_wrapup)
            return true;

        if (q.queue_inbound != queue_inbound)
            return true;

        if (q.external_reference != null && !q.external_reference.equals(external_reference))
            return true;

        if (q.protectedFromDelete != protectedFromDelete) {
            return true;
        }

        if (q.protectedFromUpdate != protectedFromUpdate) {
            return true;
        }

        return false;
    }

    public static SQueue builder(String queue_composition, String queue_name) {
        SQueue queue = new SQueue();

        queue.setQueue_name(queue_name);
        // Set after the name; the list is still empty, so the propagation loop does nothing.
        queue.setQueue_composition(queue_composition);
        queue.setTenant_id("null");
        queue.setQueue_wrapup(10);
        queue.setQueue_inbound(true);

        return queue;
    }

    /**
     * Shortcut to print an object
     */
    public String getDescriptor() {
        return queue_name;
    }
}
