/*
 * Walks a filter tree and, for each node whose id is CODA_F_client or CODA_F_case, records that
 * physical filter's parameter string as a key in the VarsInFilter held by this rewriter. Every
 * node, whether matched or not, is returned as dup(n), so the rewritten tree equals the input.
 * readValues hands back the collected keys and is only meaningful after the rewrite pass has run.
 * Nothing here resets vf, so one instance keeps accumulating across passes.
 */
package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.HashMap;
import java.util.Map;

/**
 * We scan all the filters and collect the parameters of client
 * and case filters into a {@link VarsInFilter}; the filters
 * themselves are duplicated unchanged.
 * 
 */
public class FindFiltersBasedOnVariables extends FilterRewriter {
    
    /**
     * Shared accumulator filled during rewriteNodeImpl and exposed as-is by readValues.
     */
    VarsInFilter vf = new VarsInFilter();
    
    public static FindFiltersBasedOnVariables build() {
        return new FindFiltersBasedOnVariables();
    }
    
    public VarsInFilter readValues() {
        return vf;
    }
    
    @Override
    public ComposableFilter rewriteNodeImpl(ComposableFilter n) throws TpfException {
        switch (n.getId()) {
            case "CODA_F_client":
                PhysicalFilter ff = assertPhysicalFilter(n);
                // The map acts as a set: the parameter string is the key and DUMMY_VALUE a
                // placeholder, so repeated filters with the same parameters collapse into one
                // entry.
                vf.clients.put(ff.getParameters(), VarsInFilter.DUMMY_VALUE);
                return dup(n);
            case "CODA_F_case":
                PhysicalFilter ff2 = assertPhysicalFilter(n);
                vf.cases.put(ff2.getParameters(), VarsInFilter.DUMMY_VALUE);
                return dup(n);
        }
        
        return dup(n);
    }

    static public class VarsInFilter {
        /**
         * Placeholder stored against every collected key; it is not a value read from any filter.
         */
        public final static String DUMMY_VALUE = "_PLEASE_DECODE_ME_";
        public Map<String,String> clients = new HashMap<>();
        public Map<String,String> cases = new HashMap<>();

        public static VarsInFilter build() {
            return new VarsInFilter();
        }

        /**
         * True only when the walk met neither a client nor a case filter.
         */
        public boolean isEmpty() {
            return clients.isEmpty() && cases.isEmpty();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("VarsInFilter{");
            sb.append("clients=").append(clients);
            sb.append(", cases=").append(cases);
            sb.append('}');
            return sb.toString();
        }
    }
    
}
