/*
 * Roots the configuration tree: a list of PBXs and a list of tenants, where each tenant holds
 * agents and queues and each queue holds its agent memberships, plus version and requestor labels
 * that default to "-". The add and remove methods change the lists in place. The print and info
 * methods walk the tree top-down, tenants first and PBXs last, using each node's own string forms.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration Tree
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SConfiguration extends SObject implements Serializable {
    String version = "-";
    String requestor = "-";
    String requestor_version = "-";
    /**
     * Can be replaced through setPbx; getPbx turns a null list into an empty one, but isEmpty,
     * addPbx and the print methods read the field directly.
     */
    List<SPbx> pbx = new ArrayList<SPbx>();
    List<STenant> tenants = new ArrayList<STenant>();

    public String getVersion() {
        return version;
    }

    public boolean isEmpty() {
        // True only when both lists are empty; a configuration with PBXs but no tenants is not
        // empty.
        if (pbx.size() == 0 && tenants.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getRequestor() {
        return requestor;
    }

    public String getRequestor_version() {
        return requestor_version;
    }

    public List<SPbx> getPbx() {
        if (pbx != null) {
            return pbx;
        } else {
            // Collections.emptyList is immutable, so callers must not add to the result when the
            // field is null.
            return Collections.emptyList();
        }
    }

    /**
     * Set version of the configuration.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public void setRequestor_version(String requestor_version) {
        this.requestor_version = requestor_version;
    }

    public void setPbx(ArrayList<SPbx> pbx) {
        this.pbx = pbx;
    }

    public void addPbx(SPbx pbx){
        this.pbx.add(pbx);
    }

    public void setTenants(List<STenant> tenants) {
        this.tenants = tenants;
    }

    public List<STenant> getTenants() {
        return tenants;
    }

    /**
     * Sets the same "-" labels that the field initializers already give and leaves both lists
     * empty.
     */
    public static SConfiguration builder() {
        SConfiguration configuration = new SConfiguration();
        configuration.setVersion("-");
        configuration.setRequestor("-");
        configuration.setRequestor_version("-");
        return configuration;
    }

    public void addTenant(STenant tenant){
        tenants.add(tenant);
    }

    public void removeTenant(STenant tenant) {
        // List.remove drops only the first tenant equal under STenant's equals and does nothing
        // for a tenant that is not present.
        tenants.remove(tenant);
    }

    public String treePrint() {
        StringBuilder sb = new StringBuilder();
        Iterator<SAgent> agent_it;
        Iterator<SAgentOnQueue> queue_agent_it;
        Iterator<SPbx> pbx_it;

        // Dash prefixes mark depth: one for tenants and PBXs, eight for agents and queues, twelve
        // for memberships. Each tenant lists all its agents before its queues.
        for (STenant tenant : tenants) {
            sb.append("-" + tenant.toString() + "\n");
            agent_it = tenant.getAgents().iterator();
            while(agent_it.hasNext()) {
                SAgent agent = agent_it.next();
                sb.append("--------"+agent.toString() + "\n");
            }

            for(SQueue queue : tenant.getQueues()){
                sb.append("--------"+queue.toString() + "\n");
                // Reads the queue's field directly within the package rather than through
                // getKnown_agents.
                queue_agent_it = queue.known_agents.iterator();
                while(queue_agent_it.hasNext()) {
                    SAgentOnQueue agentOnQueue = queue_agent_it.next();
                    sb.append("------------"+agentOnQueue.toString() + "\n");
                }
            }
        }
        pbx_it = pbx.iterator();
        while (pbx_it.hasNext()) {
            SPbx pbxItem = pbx_it.next();
            sb.append("-"+pbxItem.toString() + "\n");
        }

        return sb.toString();
    }

    public String treePrintShort() {
        StringBuilder sb = new StringBuilder();
        Iterator<SAgent> agent_it;
        Iterator<SAgentOnQueue> queue_agent_it;
        Iterator<SPbx> pbx_it;

        // Same walk as treePrint, with short forms for agents, queues and memberships; PBXs still
        // use their full toString.
        for (STenant tenant : tenants) {
            sb.append("-" + tenant.toString() + "\n");
            agent_it = tenant.getAgents().iterator();
            while(agent_it.hasNext()) {
                SAgent agent = agent_it.next();
                sb.append("--------"+agent.toStringShort() + "\n");
            }

            for(SQueue queue : tenant.getQueues()){
                sb.append("--------"+queue.toStringShort() + "\n");
                queue_agent_it = queue.known_agents.iterator();
                while(queue_agent_it.hasNext()) {
                    SAgentOnQueue agentOnQueue = queue_agent_it.next();
                    sb.append("------------"+agentOnQueue.toStringShort() + "\n");
                }
            }
        }
        pbx_it = pbx.iterator();
        while (pbx_it.hasNext()) {
            SPbx pbxItem = pbx_it.next();
            sb.append("-"+pbxItem.toString() + "\n");
        }

        return sb.toString();
    }

    public String info() {
        // Totals are summed over tenants, e.g. tenants with 3 and 2 agents report Agents: 5;
        // memberships are not counted.
        int totAgents = tenants.stream().mapToInt(tenant -> tenant.getAgents().size()).sum();
        int totQueues = tenants.stream().mapToInt(tenant -> tenant.getQueues().size()).sum();
        StringBuilder builder = new StringBuilder();
        builder.append("\nINFO:");
        builder.append("\nTenants: ");
        builder.append(getTenants().size());
        builder.append("\nPBXs: ");
        builder.append(getPbx().size());
        builder.append("\nAgents: ");
        builder.append(totAgents);
        builder.append("\nQueues: ");
        builder.append(totQueues);
        return builder.toString();
    }
}
