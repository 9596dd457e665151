/*
 * Rewrites a filter tree so that each CODA_F_client or CODA_F_case physical filter is replaced by
 * the PF_InfoRecord that matchClientPrivate or matchCasePrivate builds from its lower-cased
 * parameters and the VariableDecoder. Any other node is copied with dup. The decoder is set only
 * through build, so an instance made another way passes a null decoder to those factories.
 */
package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.PF_InfoRecord;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TpfException;

public class RewriteClientAndCases extends FilterRewriter {
    
    VariableDecoder varDecoder = null;
    
    public static RewriteClientAndCases build(VariableDecoder varDecoder) {
        RewriteClientAndCases t = new RewriteClientAndCases();
        t.varDecoder = varDecoder;
        return t;
    }
    
    @Override
    public ComposableFilter rewriteNodeImpl(ComposableFilter n) throws TpfException {
        switch (n.getId()) {
            
            case "CODA_F_client":{
                    PhysicalFilter ff = assertPhysicalFilter(n);
                    // Parameters are lower-cased with Str.lc before matching, and the factory
                    // result is cast to PF_InfoRecord, so any other return type fails with a
                    // ClassCastException.
                    PF_InfoRecord pf = (PF_InfoRecord) PF_InfoRecord.matchClientPrivate(Str.lc(ff.parameters), varDecoder);
                    // The replacement node takes a name with an __expanded__ suffix instead of the
                    // source filter's id.
                    pf.name = "CODA_F_client__expanded__";
                    
                    return pf;
                }
                
            case "CODA_F_case":{
                    PhysicalFilter ff = assertPhysicalFilter(n);
                    PF_InfoRecord pf = (PF_InfoRecord) PF_InfoRecord.matchCasePrivate(Str.lc(ff.parameters), varDecoder);
                    pf.name = "CODA_F_case__expanded__";
                    
                    return pf;
                }
            
            default:
                return dup(n);
        }
    }
    
}
