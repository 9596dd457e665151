package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.U;

/**
 * Reinterpretation of filters.
 * 
 * This is a special class of objects which is used for the single
 * purpose of recycling existing filters into more complex ones.
 * 
 * Expandables are NEVER executed as-in, and if this happens
 * something is really being set up wrong.
 */
public class PF_Expandable extends PhysicalFilter {

    
    public boolean boom() {
        // Declared as boolean only so that the f methods can return its result.
        throw new IllegalArgumentException("An Expandable filter cannot be run, must be expanded first: " + toString());
    }
    
    public CONCERNS concerns() {
        throw new IllegalArgumentException("An Expandable filter has no concerns, must be expanded first: " + toString());
    }
    
    public boolean f(TakenCall call) {
        return boom();
    }
    
    public boolean f(LostCall call) {
        return boom();
    }
    
    public boolean f(BasicCall call) {
        return boom();
    }
    
    public boolean f(InfoRecord ir) {
        return boom(); 
    }
    
    public boolean f(AgentSession as) {
        return boom();              
    }
    
    /* Here are the filter generators */
    public static ComposableFilter groupId(String gid) {
        // The id text goes through U.cint; the filter is valid only for a positive result.
        return new PF_Expandable().validIfPositive(U.cint(gid));
    }

    public static ComposableFilter locationId(String lid) {
        return new PF_Expandable().validIfPositive(U.cint(lid));
    }

    public static ComposableFilter supervisionId(String sid) {
        return new PF_Expandable().validIfPositive(U.cint(sid));
    }

    public static ComposableFilter clientXref(String client) {
        return new PF_Expandable().validIfExists(client);
    }

    public static ComposableFilter caseXref(String caseX) {
        return new PF_Expandable().validIfExists(caseX);
    }
    
    
}
