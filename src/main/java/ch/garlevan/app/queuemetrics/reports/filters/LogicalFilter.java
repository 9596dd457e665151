/*
 * Base for logical nodes such as AND, OR and NOR: it owns the ordered list of child filters and
 * provides the tree operations they share. build fills the list from the token's sub-tokens
 * through Flt.build. Optimizing and removing children work on copies made by cloneFilter, so the
 * node being optimized is left as it was. rewrite walks the tree bottom-up through a
 * FilterRewriter. toString renders the node back in parenthesized prefix form, and filterMergedRow
 * evaluates one child against a session paired with a call record, results that subclasses combine
 * in filter(AgentSession, InfoRecord).
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A filter to do boolean logical operations
 * 
 */
public abstract class LogicalFilter extends SimpleFilter {
    
    /** Sub-filters */
    public List<ComposableFilter> filters = new ArrayList<>();

    /**
     * Makes an empty node of the same concrete type; cloneFilter relies on it so that copies keep
     * their subclass.
     */
    abstract public LogicalFilter newOf();
    
    /**
     * Copies description, id and mode from f rather than from this, and installs flts itself as
     * the child list, so a caller passing an existing list ends up with two nodes sharing it.
     */
    public LogicalFilter cloneFilter(LogicalFilter f, List<ComposableFilter> flts) {
        LogicalFilter out = f.newOf();
        out.setDescription(f.getDescription());
        out.setId(f.getId());
        out.setMode(f.currentMode());
        out.filters = flts;
        return out;
    }
    
    /**
     * Try to optimize all the sub-filters 
     */
    public LogicalFilter optimizeSubFilters() {
        // Each child is replaced by its optimized form, which may be a different object or a
        // constant.
        List<ComposableFilter> mine = new ArrayList<>();
        for (ComposableFilter f: filters) 
            mine.add(f.optimize());
        
        return cloneFilter(this, mine);
    }
    
    /**
     * Remove all the sub-filters that are in the given mode
     */
    public LogicalFilter removeFiltersInMode(MODE mode) {
        List<ComposableFilter> mine = new ArrayList<>();
        for (ComposableFilter f: filters) {
            // Children that are kept stay in their original order.
            if (f.currentMode() != mode)
                mine.add(f);
        }
        
        return cloneFilter(this, mine);
    }
    
    @Override
    public void build(TokenizedFilter tf, Calendar cal) {
        // Appends to the existing list, so calling build twice on one node duplicates its
        // children; each sub-token is built with the same calendar.
        for (TokenizedFilter sub: tf.getData()) {
            filters.add( Flt.build(sub, cal) );
        }
    }

    /**
     * Return a set of all the modes for the subfilters
     */
    public Set<MODE> getModes() {
        // A set, so three children in two distinct modes give two entries, and an empty child list
        // gives an empty set.
        Set<MODE> out = new HashSet<>();
        for (ComposableFilter f: filters)
            out.add(f.currentMode());
        return out;
    }    

    @Override
    public ComposableFilter rewrite(FilterRewriter ins) throws TpfException {
        List<ComposableFilter> mine = new ArrayList<>();
        
        for (ComposableFilter f: filters) {
            // Logical filters rewrite their own sub-filters first,
            // physical ones are rewritten directly
            ComposableFilter nf = null;
            if (f instanceof LogicalFilter)
                nf = f.rewrite(ins);
            else
                nf = ins.rewriteNode(f);
            
            mine.add(nf);
        }
        
        // The parent is rewritten last, as a fresh clone holding the rewritten children; e.g. for
        // (and x (or y z)) the rewriter sees x, y, z, the or node and then the and node, so
        // nodesTraversed rises by five.
        return ins.rewriteNode( this.cloneFilter(this, mine));
    }

    @Override
    public String toString() {
        // Prefix form: for an and node whose children print as A and B, the result is "(and", then
        // the mode's sigil, then " A B)".
        String out = "("+getId()+currentMode().sigil;
        for (ComposableFilter f: filters) {
            out += " "+f.toString();
        }
        out += ")";
        return out;
    }    

    /**
     * True if all the filters concern calls
     */
    public boolean allCalls() {
        for (ComposableFilter f: filters) {
            // Children that are neither physical nor logical, such as fixed constants, are
            // ignored, and an empty list gives true.
            if (f instanceof PhysicalFilter) {
                PhysicalFilter pf = (PhysicalFilter) f;
                if (!pf.concerns().calls)
                    return false;
            } else 
                
            if (f instanceof LogicalFilter) {
                LogicalFilter lf = (LogicalFilter) f;
                if (!lf.allCalls())
                    return false;
            }
        }
        
        return true;
    }
    
    /**
     * True if all the filters concern sessions
     */
    public boolean allSessions() {
        for (ComposableFilter f: filters) {
            // Mirrors allCalls: it recurses into nested logical nodes and skips other node types.
            if (f instanceof PhysicalFilter) {
                PhysicalFilter pf = (PhysicalFilter) f;
                if (!pf.concerns().sessions)
                    return false;
            } else 
                
            if (f instanceof LogicalFilter) {
                LogicalFilter lf = (LogicalFilter) f;
                if (!lf.allSessions())
                    return false;
            }
        }
        
        return true;
    }    

    // --------------------------------------------------------------------- Filter methods
    
    public abstract boolean filter(AgentSession as, InfoRecord tc);
    
    protected boolean filterMergedRow(ComposableFilter f, AgentSession as, InfoRecord tc) {
            // A nested logical node receives the whole pair and combines its own children.
            if (f instanceof LogicalFilter) {
                return ((LogicalFilter) f).filter(as, tc);
            } else {
                // Call filters see only the record, cast to the first matching type among
                // TakenCall, LostCall and BasicCall so that the most specific overload runs, with
                // the plain InfoRecord overload as the fallback; a child concerning both calls and
                // sessions is evaluated here as a call filter.
                if (f.concerns().calls) {
                    if (tc instanceof TakenCall)
                        return f.filter( (TakenCall) tc);
                    else
                        if (tc instanceof LostCall)
                            return f.filter( (LostCall) tc);
                    else
                        if (tc instanceof BasicCall)
                            return f.filter( (BasicCall) tc);
                    else
                        return f.filter(tc);
                } else {
                    // Session filters see only the session, and a row with a null session is
                    // rejected by such a child; a child concerning neither kind throws.
                    if (f.concerns().sessions) {
                        if (as == null)
                            return false;
                        else
                            return f.filter(as);
                    } else
                        throw new IllegalArgumentException("Unknown filter "+f);
                }
            }
    }
    
}
