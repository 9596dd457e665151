package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.LF_Or;
import ch.garlevan.app.queuemetrics.reports.filters.PF_CallSessionFilter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rewrite a group name to an OR based on the expressions. 
 * Either rewrite to an OR or to All or None depending on
 * what we get.
 */
public abstract class RewriteToDynamicAgentGroup extends FilterRewriter {

    public String filterId = "";
    
    public RewriteToDynamicAgentGroup setFilterId(String filterId) {
        this.filterId = filterId;
        return this;
    }
    
    /**
     * return the set of agents that could log in with this filter.
     * If the result is null, the filter is rewritten to one that
     * passes nothing.
     * 
     * If the result is empty, the filter is rewritten to one that
     * passes everything.
     * 
     * @param filterName
     * @return the agent codes, or null
     */
    abstract public Collection<String> findAgentsForKey(String filterName) throws TpfException;

    /**
     * Turns an empty list into null so that, under the rule of findAgentsForKey, a group with no
     * agents passes nothing instead of everything.
     */
    public Collection<String> passNoneIfEmpty(Collection<String> r) {
        return r.isEmpty() ? null : r;
    }
    
    @Override
    public ComposableFilter rewriteNodeImpl(ComposableFilter n) throws TpfException {
        ComposableFilter result;
        
        /* We intercept our filter */
        if (n.getId().equals(filterId)) {
            PhysicalFilter pf = assertPhysicalFilter(n);
            Collection<String> agentCodes = findAgentsForKey(pf.getParameters());
            
            // Order matters: null is checked before isEmpty; null means no agent qualifies, while
            // an empty collection means no restriction.
            if (agentCodes == null) {
                result = ComposableFilter.Fixed.passNone("");
            }
            else if (agentCodes.isEmpty()) {
                result = ComposableFilter.Fixed.passAll("");
            }
            else {
                LF_Or or = new LF_Or();
                List<ComposableFilter> res = new ArrayList<>();
                // One agent filter per code, for example codes "101" and "102" give OR(agent 101,
                // agent 102).
                for (String s : agentCodes) {
                    PhysicalFilter agf = (PhysicalFilter) PF_CallSessionFilter.agent(s);
                    // Renamed to the agent filter id so the generated nodes do not carry filterId
                    // and are not intercepted again.
                    agf.name = "CODA_F_agenteFiltro";
                    res.add(agf);
                }
                or.filters = res;      
                result = or;
            }

            return result;
        }
        else {
            return dup(n);
        }
    }
}
