/*
 * Holds one tenant's id, a configuration id and its lists of agents and queues, as a Jackson-bound
 * bean that ignores unknown JSON properties. Agents and queues added through addAgent and addQueue
 * are stamped with the tenant's current id, and normalizeAgentsAndQueues prefixes their names with
 * it. Tenants compare and hash by tenant_id alone.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class STenant extends SObject implements Serializable {

    String tenant_id = "-";
    String configuration_id = "-";
    List<SAgent> agents = new ArrayList<SAgent> ( );
    List<SQueue> queues = new ArrayList<SQueue> ( );

    public String getTenant_id() {
        return tenant_id;
    }

    public List<SAgent> getAgents() {
        return agents;
    }

    public List<SQueue> getQueues() {
        return queues;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setAgents(List<SAgent> agents) {
        this.agents = agents;
    }

    public void setQueues(List<SQueue> queues) {
        this.queues = queues;
    }

    /**
     * The pbx_id accessors read and write the configuration_id field; no accessor uses that
     * field's own name.
     */
    public String getPbx_id() {
        return configuration_id;
    }

    public void setPbx_id(String pbx_id) {
        this.configuration_id = pbx_id;
    }

    /**
     * Appends with no duplicate check and stamps the agent with the tenant id current at this
     * moment, so a later setTenant_id does not reach agents already added.
     */
    public void addAgent (SAgent a) {
        agents.add(a);
        a.setTenant_id(tenant_id);   // Agents know their own tenant
    }

    /**
     * When an equal queue, by SQueue's equals, is already listed, the old entry is removed and q
     * appended, so q replaces it and moves to the end.
     */
    public void addQueue (SQueue q) {
        if(!queues.contains(q)) {
            queues.add(q);
        }
        else
            { queues.remove(q);
            queues.add(q); }
        q.setTenant_id(tenant_id);
    }

    @Override
    public boolean equals (Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof STenant)) {
            return false;
        }
        STenant p= (STenant) obj;
        if (p.tenant_id.equals(tenant_id)) return true;
        else return false;
    };

    @Override
    public int hashCode ( ) {
        int hash = 0;
        hash = tenant_id.hashCode();
        return  hash;
    }

    @Override
    public String toString() {
        return "\n\n\n\n"+"Tenant ID : " + tenant_id;
    }

    public static STenant builder (String id) {
        STenant temp = new STenant();
        temp.tenant_id = id;
        temp.configuration_id = "null";
        return temp;
    }

    /**
     * Prefixes each name with the tenant id and a dash, e.g. tenant t1 and agent 101 give t1-101.
     * An empty id leaves names as they are, and a second call prefixes again.
     */
    public void normalizeAgentsAndQueues ( ) {
        for (SAgent a : agents) {
            if (!tenant_id.equals("")) {
                a.agent_name = tenant_id + "-" + a.agent_name;
                // FIXME: vedere come gestire la normalizzazione. Per ora solo agent_name, nella forma nomeTenant-nomeAgente
            }
        }

        for (SQueue q : queues) {
            if (!tenant_id.equals("")) {
                q.queue_name = tenant_id + "-" + q.queue_name;
                // FIXME: vedere come gestire la normalizzazione. Per ora solo queue_name

            }
        }
    }
}
