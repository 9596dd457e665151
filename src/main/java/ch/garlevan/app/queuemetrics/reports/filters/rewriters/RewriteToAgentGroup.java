/*
 * Replaces each PhysicalFilter whose id equals filterId with an LF_Or holding one agent filter per
 * code registered for the group named by that filter's parameters. Other nodes are copied with
 * dup. Groups are looked up at rewrite time, so they must be registered through addGroup before
 * the pass runs.
 */
package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.LF_Or;
import ch.garlevan.app.queuemetrics.reports.filters.PF_CallSessionFilter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes an agent group and rewrites it to an OR of filters
 * on the single agents of the group.
 *
 */
public class RewriteToAgentGroup extends FilterRewriter{
    
    /**
     * Group name to agent codes; adding the same name twice keeps only the last collection.
     */
    Map <String,Collection<String>> agentGroup = new HashMap<>();
    public String filterId = "";
    
    public static RewriteToAgentGroup build(String filterId) {
        RewriteToAgentGroup rw = new RewriteToAgentGroup();
        rw.filterId = filterId;
        return rw;
    }
    
    public RewriteToAgentGroup addGroup(String groupName, Collection<String> agentCodes) {
        this.agentGroup.put(groupName, agentCodes);
        return this;
    }
    
    @Override
    public ComposableFilter rewriteNodeImpl(ComposableFilter n) throws TpfException {
        /* We intercept our filter */
        if (n.getId().equals(filterId)) {
            if (n instanceof PhysicalFilter) {
                PhysicalFilter pf = (PhysicalFilter) n;
                // Counts each intercepted node, whatever the size of its group.
                this.nodesChanged++;
                String groupName = pf.getParameters();
                // An unknown group yields an empty list and so an LF_Or with no children, e.g.
                // parameters "sales" with no prior addGroup("sales", ...).
                Collection<String> agentCodes = agentGroup.getOrDefault(groupName, Collections.emptyList());
                LF_Or result = new LF_Or();
                List<ComposableFilter> res = new ArrayList<>();
                for (String s: agentCodes) {
                    PhysicalFilter agf = (PhysicalFilter) PF_CallSessionFilter.agent(s);
                    // Each agent filter is renamed so it carries the agent-filter name rather than
                    // the group filter's id.
                    agf.name = "CODA_F_agenteFiltro";
                    res.add(agf);
                }
                result.filters = res;
                return result;
            }
            else {
                // A matching id on a node that is not physical is a hard error rather than a copy.
                throw new IllegalArgumentException("Node of type: "+n.getId()+" must be a PhysicalFilter for rewriting");
            }
        }
        else {
            return dup(n);
        }
    }
}
