/*
 * Logical conjunction over the sub-filter list. Each f overload walks the children in order and
 * returns false at the first relevant child that rejects the record, and true otherwise, so an
 * empty list, or one with no relevant child, passes. A child is relevant to call records only when
 * its concerns() reports calls, and to agent sessions only when it reports sessions; all others
 * are skipped rather than rejecting the record. optimize folds constant children. boundaryFor
 * unions the children's boundaries, and the merged-row filter requires every child to accept.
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
 * An AND filter. Pass a filter to all subfilters, including static ones that
 * may be true/false.
 * 
 * Each subfilter gets a chance to reduce the set of calls being passed,
 * so operations are run by the next one in line on the subset.
 * 
 */
public class LF_And extends LogicalFilter {
    
        @Override
        public CONCERNS concerns() {
            return CONCERNS.allConcerns(filters);
        }

        @Override
        public String getId() {
            return Flt.AND;
        }

        @Override
        public LogicalFilter newOf() {
            return new LF_And();
        }

        @Override
        public ComposableFilter optimize() {
            // Works on an optimized copy; this node and its list are left untouched.
            LogicalFilter mine = optimizeSubFilters();
            // Check constants
            Set<MODE> modes = mine.getModes();
            // A single child in PASS_NONE mode makes the conjunction false whatever the others do,
            // so the whole node collapses to a pass-none constant.
            if (modes.contains(MODE.PASS_NONE))
                return ComposableFilter.Fixed.passNone("");
            
            // Children in PASS_ALL mode cannot reject anything in an AND and are dropped.
            if (modes.contains(MODE.PASS_ALL))
                mine = mine.removeFiltersInMode(MODE.PASS_ALL);
            
            // No child left means the list was empty or every child was in PASS_ALL mode, so
            // everything passes; a single child is returned in place of the AND, without the AND
            // node's own description or mode.
            switch (mine.filters.size()) {
                case 0:
                    return ComposableFilter.Fixed.passAll("");
                    
                case 1:
                    return mine.filters.get(0);
                    
                default:
                    return mine;
            }
        }
        
        @Override
        public boolean f(TakenCall tc) {
            for (ComposableFilter f: filters) {
                // Children that do not concern calls are skipped, so an AND mixing call and
                // session filters judges a call only by its call filters.
                if (f.concerns().calls && !f.filter(tc))
                    return false;
            }
            
            return true;
        }

        @Override
        public boolean f(LostCall lc) {
            for (ComposableFilter f: filters) {
                if (f.concerns().calls && !f.filter(lc))
                    return false;
            }
            
            return true;
        }

        @Override
        public boolean f(BasicCall bc) {
            for (ComposableFilter f: filters) {
                if (f.concerns().calls && !f.filter(bc))
                    return false;
            }
            
            return true;
        }

        @Override
        public boolean f(InfoRecord ir) {
             for (ComposableFilter f: filters) {
                if (f.concerns().calls && !f.filter(ir))
                    return false;
            }
            
            return true;
        }

        @Override
        public boolean f(AgentSession as) {
            // The same rule applies to sessions: only children whose concerns report sessions can
            // reject a session.
            for (ComposableFilter f: filters) {
                if (f.concerns().sessions && !f.filter(as))
                    return false;
            }
            
            return true;
        }

        @Override
        public Set<String> boundaryFor(String en) {
            // Union of the children's boundaries; a child returning null adds nothing instead of
            // cancelling the result, e.g. children giving {A} and null yield {A}, while an empty
            // union is reported as null.
            Set<String> r = new HashSet<>();
            
            for (ComposableFilter f: filters) {
                Set<String> sub = f.boundaryFor(en);
                if (sub != null)
                    r.addAll(sub);
            }
            
            if (r.isEmpty())
                return null;
            
            return r;
        }

        @Override
        public boolean filter(AgentSession as, InfoRecord ir) {
            for (ComposableFilter f: filters) {
                // Each child decides through filterMergedRow, which dispatches on the child's kind
                // and on the record's runtime type; the first rejection ends the loop.
                if (!filterMergedRow(f, as, ir))
                    return false;
            }
            return true;            
        }
    }
