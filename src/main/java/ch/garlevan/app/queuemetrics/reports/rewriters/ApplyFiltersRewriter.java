/*
 * Applies a ComposableFilter to every list of a queue-log result. A Fixed filter is evaluated once
 * and keeps or empties everything, and a PhysicalFilter is first wrapped in an LF_Or so the rest
 * can treat it as a LogicalFilter. allCalls and allSessions then choose one of three strategies.
 * One filters sessions and keeps only the calls the DeadSessionCallReaper allows. Another filters
 * tc and lc directly and joins the rest. The third runs the joint filter over everything. The
 * joint filter uses AgentSessionIndexer to pair each call with the agent session that covered it,
 * so session and call conditions are tested together.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.QlogRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.LF_Or;
import ch.garlevan.app.queuemetrics.reports.filters.LogicalFilter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyFiltersRewriter extends QlogRewriter {

    private static final Logger logger = LoggerFactory.getLogger( ApplyFiltersRewriter.class );

    /**
     * Overwritten during rewrite when it is a PhysicalFilter; a filter that is neither Fixed,
     * PhysicalFilter nor LogicalFilter fails the cast to LogicalFilter in rewrite.
     */
    private ComposableFilter filter = null;

    public static ApplyFiltersRewriter build(ComposableFilter f) {
        ApplyFiltersRewriter result = new ApplyFiltersRewriter();
        result.filter = f;
        return result;
    }

    @Override
    public void rewrite() {

        if ( this.filter instanceof ComposableFilter.Fixed ) {
            // The Fixed filter is asked once, with a null call, and that single answer decides for
            // all records.
            if ( this.filter.filter( (BasicCall) null ) ) {
                output = input.duplicate();
            } else {
                output = input.duplicate().empty();
            }
            return;
        }

        // It is different: analyze if we need to change the logical filter
        if ( this.filter instanceof PhysicalFilter ) {
            logger.warn( "Wrapping physical filter in a logical filter" );
            // The wrapper replaces the filter field, so a later rewrite on this object skips the
            // wrapping.
            LogicalFilter lf = new LF_Or();
            lf.filters.add( this.filter );
            this.filter = lf;
        }

        LogicalFilter lf = (LogicalFilter) this.filter;

        boolean allCalls    = lf.allCalls();
        boolean allSessions = lf.allSessions();

        // allCalls alone leads to rewriteCallsOnly and allSessions alone to rewriteSessionsOnly;
        // both true or both false lead to rewriteMerge.
        if ( allCalls && (allSessions == false )) {
            this.rewriteCallsOnly();
        } else if ( allSessions && (allCalls == false )) {
            this.rewriteSessionsOnly();
        } else {
            this.rewriteMerge();
        }

    }

    /**
     * We are rewriting only with session data. Eliminate them and
     * then whatever is missing
     */
    private void rewriteSessionsOnly() {

        // Sessions of as and cb are filtered directly, and every rejected one goes to the reaper,
        // which then decides for each taken, lost and basic call. Both session loops must finish
        // before the call loops, so the reaper has seen every rejected session before it is asked.
        logger.info( "Rewriting sessions only for filter: {}", filter );

        DeadSessionCallReaper r = new DeadSessionCallReaper();

        List<AgentSession> asOut = new ArrayList<>();
        List<AgentSession> cbOut = new ArrayList<>();

        for ( AgentSession as : input.as ) {
            if (this.filter.filter( as )) {
                asOut.add( as );
            } else {
                r.add( as );
            }
        }

        for ( AgentSession cb : input.cb ) {
            if (this.filter.filter( cb )) {
                cbOut.add( cb );
            } else {
                r.add( cb );
            }
        }

        List<TakenCall> tcOut = new ArrayList<>();
        for ( TakenCall t : input.tc ) {
            if (r.allows( t )) {
                tcOut.add( t );
            }
        }

        List<LostCall> lcOut = new ArrayList<>();
        for ( LostCall t : input.lc ) {
            if (r.allows( t )) {
                lcOut.add( t );
            }
        }

        List<BasicCall> bcOut = new ArrayList<>();
        for ( BasicCall t : input.bc ) {
            if (r.allows( t )) {
                bcOut.add( t );
            }
        }

        // Info records are all kept
        List<InfoRecord> irOut = new ArrayList<>();
        for ( InfoRecord t : input.ir ) {
            irOut.add( t );
        }

        output.tc = tcOut;
        output.lc = lcOut;
        output.bc = bcOut;
        output.ir = irOut;
        output.as = asOut;
        output.cb = cbOut;

    }

    /**
     * When we work with calls only, we also keep the sessions
     */
    private void rewriteCallsOnly() {

        // tc and lc are filtered without session data, and as is passed on unfiltered.
        logger.info( "Rewriting calls only for filter: {}", filter );

        List<TakenCall> tcOut = new ArrayList<>();
        for ( TakenCall t : input.tc ) {
            if (this.filter.filter( t )) {
                tcOut.add(t);
            }
        }

        List<LostCall> lcOut = new ArrayList<>();
        for ( LostCall t : input.lc ) {
            if (this.filter.filter( t )) {
                lcOut.add(t);
            }
        }

        // Only basic calls, info records and current sessions go through the join
        QlogResult origin = QlogResult.buildEmpty();
        origin.bc = input.bc;
        origin.ir = input.ir;
        origin.cb = input.cb;

        QlogResult intermediate = jointFilterCallsSessions(filter, origin);

        output.tc = tcOut;
        output.lc = lcOut;
        output.bc = intermediate.bc;
        output.ir = intermediate.ir;
        output.as = input.as;
        output.cb = intermediate.cb;

    }

    /**
     * We have both calls and agents and need to match them. We
     * have bidirectional filters, so we will match everything
     * we have available and then eliminate newcomers that
     * are not supposed to be here.
     */
    private void rewriteMerge() {

        // Replaces output with the new result the joint filter builds over the whole input.
        logger.warn( "Rewriting merged (call+session) for filter: {}", filter );

        output = jointFilterCallsSessions( filter, input );

    }

    /**
     * Returns a new QlogResult and leaves data's lists unchanged. Each call is paired with its
     * session, possibly null, and kept if lf.filter(session, call) passes. A historic session is
     * kept if any kept call was paired with it, or if no call was paired with it and it passes
     * alone. Example: session S with call A passing and call B failing is kept; session T with
     * only failing calls is dropped even if lf.filter(T) is true.
     */
    private QlogResult jointFilterCallsSessions( ComposableFilter filter, QlogResult data ) {

        AgentSessionIndexer indexer = new AgentSessionIndexer();
        LogicalFilter lf = (LogicalFilter) filter;

        // Sessions kept
        List<AgentSession> asOut = new ArrayList<>();
        List<AgentSession> cbOut = new ArrayList<>();

        // Both historic and current sessions are indexed, so a call can be paired with either
        // kind.
        for ( AgentSession as : data.as ) {
            indexer.add( as );
        }

        for ( AgentSession as : data.cb ) {
            indexer.add( as );
        }

        // Both sets rely on AgentSession equals and hashCode; sessionsWithCalls also receives null
        // for calls that found no session.
        Set<AgentSession> sessionsWithClients = new HashSet<>();
        Set<AgentSession> sessionsWithCalls = new HashSet<>();
        List<TakenCall> tcOut = new ArrayList<>();
        List<LostCall> lcOut = new ArrayList<>();
        List<BasicCall> bcOut = new ArrayList<>();
        List<InfoRecord> irOut = new ArrayList<>();

        for ( TakenCall call : data.tc ) {
            AgentSession as = indexer.sessionFor( call );
            sessionsWithCalls.add( as );
            if ( lf.filter( as, call ) ) {
                tcOut.add( call );
                if (as != null) {
                    sessionsWithClients.add(as);
                }
            }
        }

        for ( LostCall call : data.lc ) {
            AgentSession as = indexer.sessionFor( call );
            sessionsWithCalls.add( as );
            if ( lf.filter( as, call ) ) {
                lcOut.add( call );
                if (as != null) {
                    sessionsWithClients.add(as);
                }
            }
        }

        for ( BasicCall call : data.bc ) {
            AgentSession as = indexer.sessionFor( call );
            sessionsWithCalls.add( as );
            if ( lf.filter( as, call ) ) {
                bcOut.add( call );
                if (as != null) {
                    sessionsWithClients.add(as);
                }
            }
        }

        for ( InfoRecord i : data.ir ) {
            // Info records are filtered without a session
            if ( lf.filter(null, i) ) {
                irOut.add(i);
            }
        }

        for ( AgentSession as : data.as ) {
            if ( sessionsWithClients.contains(as) ) {
                // This session IS in the MATCH LIST: keep
                asOut.add(as);
            } else if ( sessionsWithCalls.contains(as) == false ) {
                // This session IS NOT in a MATCH: perhaps we havent found
                // calls, try in a pure agent-based way
                if ( lf.filter( as ) ) {
                    asOut.add(as);
                }
            }
        }

        for ( AgentSession cb : data.cb) {
            // Current sessions are judged only on their open queues and regardless of calls, but
            // the full session is what gets kept.
            if (lf.filter( cb.withOnlyOpenQueues() )) {
                cbOut.add(cb);
            }
        }

        // Rebuild entire object
        QlogResult result = QlogResult.buildEmpty();

        result.tc = tcOut;
        result.lc = lcOut;
        result.bc = bcOut;
        result.ir = irOut;
        result.as = asOut;
        result.cb = cbOut;

        return result;
    }

}
