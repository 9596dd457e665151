/*
 * Turns the agents and queues held by each reader's own SourceInfo into a SConfiguration with one
 * tenant. Subclasses initialise sourceInfo from their own source and then call buildCfg, which
 * fetches the agent and queue lists and hands each list to a helper that copies its entries into
 * the tenant. The requestor is fixed to "system" at version 1.0.0.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentInfo;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentsInfoBase;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.QueueInfo;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.QueuesInfoBase;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.SourceInfo;
import it.garlevan.tpf.U;

public abstract class BaseCfgReader implements CfgReader {

    /**
     * Each reader instance owns its own SourceInfo, and the subclass must initialise it before
     * buildCfg reads from it.
     */
    SourceInfo sourceInfo = new SourceInfo();

    SConfiguration buildCfg() {

        SConfiguration cfg = new SConfiguration();

        AgentsInfoBase ai = sourceInfo.getAgentsInfo();
        QueuesInfoBase qi = sourceInfo.getQueuesInfo();

        cfg.setRequestor("system");
        cfg.setRequestor_version("1.0.0");

        // Create a tenant
        String Tenant = "";
        STenant t = STenant.builder(Tenant);

        attachAgentsToTenant(t, ai);

        attachQueuesToTenant(t, qi);

        // And append the tenant
        cfg.addTenant(t);

        return cfg;
    }

    /**
     * Copies each agent's code, full name and password into a new SAgent; an empty array leaves
     * the tenant with no agents.
     */
    private void attachAgentsToTenant(STenant t, AgentsInfoBase ai) {

        AgentInfo[] aList = ai.getAgents();

        SAgent a = new SAgent();
        for (AgentInfo ai0: aList) {
            a.setAgent_id(ai0.getCode());
            a.setAgent_name(ai0.getFullName());
            a.setUser_password(ai0.getPassword());
            t.addAgent(a);
            // A fresh SAgent is made after each add so that no two entries share one object.
            a = new SAgent();
        }
    }

    private void attachQueuesToTenant(STenant t, QueuesInfoBase qi) {


        QueueInfo[] qList = qi.getQueues();

        SQueue q = new SQueue();
        // Each queue takes its full name as both its name and its composition, and is always
        // marked inbound.
        for (QueueInfo q0: qList) {
            q.setQueue_name(q0.getFullName());
            q.setQueue_composition(q0.getFullName());
            q.setQueue_wrapup(U.cint(q0.getWrapUpTime()));
            q.setQueue_inbound(true);

            attachAgentsOnQueueToQueue(q, q0);

            t.addQueue(q);
            q = new SQueue();
        }
    }

    private void attachAgentsOnQueueToQueue(SQueue q, QueueInfo q0) {
        // Member lists are read but not attached to the queue
        q0.getMemberList(0);

        q0.getMemberList(1);

        q0.getMemberList(2);
    }



}
