/*
 * Filters sessions by exact agent code against the set built through addAgentsToKeep. Agents must
 * therefore be added before rewrite runs, and with none added every session is dropped.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps only the sessions of the agents that were explicitly allowed
 */

public class RemoveEmptySessionRewriter extends QlogRewriter {

    Set<String> allowedAgents = new HashSet<>();

    /**
     * A null collection is ignored; repeated calls add to the set rather than replacing it.
     */
    public RemoveEmptySessionRewriter addAgentsToKeep(Collection<String> agentsToKeep) {
        if (agentsToKeep != null) {
            allowedAgents.addAll(agentsToKeep);
        }
        return this;
    }

    @Override
    public void rewrite() {

        List<AgentSession> aslist = new ArrayList<>();
        for (AgentSession as : input.as) {
            if (allowedAgents.contains(as.getAgent())) {
                aslist.add(as);
            }
        }

        output.as = aslist;

    }
}
