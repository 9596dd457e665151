/*
 * Base for passes that walk a filter tree and may replace nodes. rewriteNode counts each visited
 * node in nodesTraversed and hands it to the subclass's rewriteNodeImpl. assertPhysicalFilter
 * counts a node in nodesChanged as it narrows it to a PhysicalFilter. Both counters are public,
 * belong to each instance and are never reset, so a rewriter reused across several trees keeps
 * adding to them.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.tpf.common.exceptions.TpfException;

public abstract class FilterRewriter {
    
    public int nodesChanged=0;
    public int nodesTraversed=0;
    
    public ComposableFilter rewriteNode(ComposableFilter f) throws TpfException {
        nodesTraversed++;
        return rewriteNodeImpl(f);
    }
    
    public abstract ComposableFilter rewriteNodeImpl(ComposableFilter f) throws TpfException;

    /** Duplicates a logical node sharing its sub-filters; other filters are returned as they are */
    public ComposableFilter dup(ComposableFilter f) {
        if (f instanceof LogicalFilter) {
            LogicalFilter lf = (LogicalFilter) f;
            return lf.cloneFilter(lf, lf.filters);
        }
        if (f instanceof PhysicalFilter) {
            PhysicalFilter pf = (PhysicalFilter) f;
            return pf;
        }
        
        if (f instanceof ComposableFilter.Fixed) {
            return f;
        }
        
        // Any other type throws, including a null argument, which fails on toString.
        throw new IllegalArgumentException("Unknown filter type: "+f.toString());
    }
    
    public PhysicalFilter assertPhysicalFilter(ComposableFilter f) {
        if (f instanceof PhysicalFilter) {
            // The count goes up as soon as the node passes the check, whether or not the caller
            // goes on to replace it.
            nodesChanged++;
            return (PhysicalFilter) f;
        } else
            throw new IllegalArgumentException("Node of type: "+f.getId()+ " must be a PhysicalFilter for rewriting");
    }
    
}
