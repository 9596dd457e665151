/*
 * Logical disjunction over the sub-filter list. Each call-record f overload walks the children in
 * order and returns true at the first relevant child that accepts, and false otherwise. Relevance
 * follows each child's concerns(), so children for the other kind of record are ignored. As a
 * result, an OR with no child concerning calls rejects every call, while the session overload
 * counts the relevant children and passes the session when there are none. optimize folds
 * constants, boundaryFor needs every child to have a boundary, and the merged-row filter accepts
 * as soon as one child accepts the pair.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.HashSet;
import java.util.Set;

/**
 * An OR filter.
 * 
 * Pass a filter to all subfilters, including static ones that
 * may be true/false.
 * 
 */
public class LF_Or extends LogicalFilter {
    
        @Override
        public CONCERNS concerns() {
            return CONCERNS.allConcerns(filters);            
        }
                        
        @Override
        public ComposableFilter optimize() {
            // Optimizes on a copy; the original node keeps its own children.
            LogicalFilter mine = optimizeSubFilters();
            // Check constants
            Set<MODE> modes = mine.getModes();
            // A child in PASS_ALL mode makes the OR true regardless of the others, so the node
            // collapses to a pass-all constant.
            if (modes.contains(MODE.PASS_ALL))
                return ComposableFilter.Fixed.passAll("");
            
            // Children in PASS_NONE mode can never make the OR pass, so they are removed.
            if (modes.contains(MODE.PASS_NONE))
                mine = mine.removeFiltersInMode(MODE.PASS_NONE);
            
            switch (mine.filters.size()) {
                case 0:
                    // No operand left (all were always-false, or there were none), so
                    // nothing passes.
                    return ComposableFilter.Fixed.passNone("");
                    
                // A lone remaining child is returned in place of the OR, and the OR node's own
                // description and mode are dropped with it.
                case 1:
                    return mine.filters.get(0);
                    
                default:
                    return mine;
            }
        }            

        @Override
        public String getId() {
            return Flt.OR;
        }

        @Override
        public LogicalFilter newOf() {
            return new LF_Or();
        }

        @Override
        public boolean f(TakenCall tc) {
            for (ComposableFilter f: filters) {
                // Only children that concern calls are asked; e.g. with one session filter and one
                // call filter that rejects, the loop ends without a match and the call is
                // rejected.
                if (f.concerns().calls && f.filter(tc))
                    return true;
            }
            
            return false;
        }

        @Override
        public boolean f(LostCall lc) {
            for (ComposableFilter f: filters) {
                if (f.concerns().calls && f.filter(lc))
                    return true;
            }
            
            return false;
        }

        @Override
        public boolean f(BasicCall bc) {
            for (ComposableFilter f: filters) {
                if (f.concerns().calls && f.filter(bc))
                    return true;
            }
            
            return false;
        }

        @Override
        public boolean f(InfoRecord ir) {
            for (ComposableFilter f: filters) {
                if (f.concerns().calls && f.filter(ir))
                    return true;
            }
            
            return false;
        }

        @Override
        public boolean f(AgentSession as) {
            // Counts the children that concern sessions, so that "no child accepted" can be told
            // apart from "no child applied".
            int count=0;
            
            for (ComposableFilter f: filters) {
                if (f.concerns().sessions) {
                    count++;
                    if (f.filter(as))
                        return true;
                }
            }
            
            // If no filter concerns sessions, the session passes
            if (count > 0)
                return false;
            else
                return true;
        }
                
        @Override
        public Set<String> boundaryFor(String en) {
            Set<String> r = new HashSet<>();
            
            for (ComposableFilter f: filters) {
                Set<String> sub = f.boundaryFor(en);
                if (sub != null)
                    r.addAll(sub);
                else
                    // If one of the sub-filters does not have a boundary,
                    // then the complete OR filter cannot do that either
                    return null;
            }
            
            // An empty union, for instance when there are no children or every child returns an
            // empty set, is reported as null, the same as a missing boundary.
            if (r.isEmpty())
                return null;
            
            return r;
        }

        @Override
        public boolean filter(AgentSession as, InfoRecord tc) {
            for (ComposableFilter f: filters) {
                // Each child is evaluated through filterMergedRow, so nested logical nodes see the
                // same session and record pair.
                if (filterMergedRow(f, as, tc))
                    return true;
            }
            return false;
        }        
    }
