/*
 * Narrows a queue-log result to allowed queues and agents, compared after Str.lc, where an empty
 * allow-list lets everything through. build stores the lowercased lists and the realtimeOnly flag,
 * and rewrite then assigns filtered lists from input to output. Current sessions in cb are trimmed
 * to allowed queues by rewriteSession and split by nCodeAperte(); those above zero stay in cb.
 * Only when realtimeOnly is false are tc, lc and as assigned, with the remaining cb sessions
 * appended to as.
 */
package ch.garlevan.app.queuemetrics.reports.live;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentQSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.tuples.Tuple2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Remove unwanted queues and agents
 */
public class RemoveWrongQueuesAndAgentsRewriter extends QlogRewriter {

    /**
     * An empty set means no restriction: isGoodQueue and isGoodAgent then return true for every
     * value.
     */
    private Set<String> allowedQueues = Collections.emptySet();
    private Set<String> allowedAgents = Collections.emptySet();
    /**
     * When true, rewrite assigns only output.bc, output.ir and output.cb, and cb sessions with
     * nCodeAperte() at zero are not put into any output list.
     */
    private boolean realtimeOnly = false;

    /**
     * Both sets must be non-null, because lowercaseAll calls stream() on them; pass an empty set
     * to allow everything.
     */
    public static RemoveWrongQueuesAndAgentsRewriter build(boolean realtimeOnly, Set<String> allowedQueues, Set<String> allowedAgents) {
        RemoveWrongQueuesAndAgentsRewriter result = new RemoveWrongQueuesAndAgentsRewriter();

        // Consider for realtimeOnly
        result.realtimeOnly = realtimeOnly;

        // Make lowercase copies
        result.allowedQueues = lowercaseAll( allowedQueues );
        // Lowercased here; isGoodQueue and isGoodAgent lowercase the incoming value before
        // comparing.
        result.allowedAgents = lowercaseAll( allowedAgents );

        return result;
    }

    /**
     * Returns a new set, so entries that give the same Str.lc value, such as Q1 and q1, collapse
     * to one.
     */
    private static Set<String> lowercaseAll(Set<String> src) {
        return src.stream().map(instance -> Str.lc(instance)).collect( Collectors.toSet() );
    }

    /**
     * cb is split before as is built, because the cb sessions without open pauses are appended to
     * the rewritten historic sessions.
     */
    @Override
    public void rewrite() {

        // Filter basic calls (summary of calls, including ABN)
        output.bc = input.bc.stream()
                .filter(c -> this.isGoodQueueAndAgent(c))
                .collect(Collectors.toList());

        output.ir = input.ir.stream()
                .filter(c -> this.isGoodQueue(c.getQueue()))
                .collect(Collectors.toList());

        // first gets sessions with nCodeAperte() above zero, last the others; sessions of
        // disallowed agents or with no allowed queue are already gone.
        Tuple2<List<AgentSession>, List<AgentSession>> outAgentSessions = separateOpenAndClosedSessions( this.rewriteAgentSessions(input.cb) );
        // Filter agent on queues, keeping the sessions with open pauses
        output.cb = outAgentSessions.first;

        if ( this.realtimeOnly == false ) {

            // Filter taken calls
            output.tc = input.tc.stream()
                    .filter(c -> this.isGoodQueueAndAgent(c))
                    .collect(Collectors.toList());

            // Filter lost calls
            output.lc = input.lc.stream()
                    .filter(c -> this.isGoodQueueAndAgent(c))
                    .collect(Collectors.toList());

            // All agent sessions
            List<AgentSession> inputAgentSessions = this.rewriteAgentSessions(input.as);
            // Add the filtered sessions without open pauses
            inputAgentSessions.addAll( outAgentSessions.last );

            // as now lists the filtered historic sessions followed by the cb sessions without open
            // pauses, which are no longer in cb.
            output.as = inputAgentSessions;

        }

    }

    /**
     * Keeps input order and drops each session for which rewriteSession returns null; kept entries
     * are either the original objects or trimmed clones.
     */
    protected List<AgentSession> rewriteAgentSessions(List<AgentSession> agentSessions) {
        List<AgentSession> result = new ArrayList<>();

        for ( AgentSession instance : agentSessions ) {
            AgentSession newValue = this.rewriteSession(instance);
            if ( newValue != null ) {
                result.add(newValue);
            }
        }

        return result;
    }

    protected Tuple2<List<AgentSession>, List<AgentSession>> separateOpenAndClosedSessions(List<AgentSession> agentSessions) {
        List<AgentSession> boundSessions = new ArrayList<>();
        List<AgentSession> freeSessions = new ArrayList<>();

        for ( AgentSession as : agentSessions ) {
            if ( as.nCodeAperte() > 0 ) {
                // Session with an open pause - distinguish
                boundSessions.add(as);
            } else {
                // Free session
                freeSessions.add(as);
            }
        }
        return new Tuple2<>(boundSessions, freeSessions);
    }


    /**
     * Returns null for a disallowed agent or when no queue survives, the original object when
     * every queue survives, and otherwise a trimmed clone. Example: queue sessions on q1 and q2
     * with allowed {q1} give a clone holding only the q1 part, whose start and end come from that
     * part alone.
     */
    protected AgentSession rewriteSession(AgentSession original) {
        if ( this.isGoodAgent( original.getAgent() ) == false ) {
            return null;
        }
        List<AgentQSession> detail = original.detailOfAgentSessions();
        List<AgentQSession> newDetail = new ArrayList<>( detail.size() );

        // Keep only the queue sessions on allowed queues
        for ( AgentQSession s : detail ) {
            if ( this.isGoodQueue( s.getQueue() ) ) {
                newDetail.add(s);
            }
        }

        // The session was completely okay - fast return
        if ( newDetail.size() == detail.size() ) {
            return original;
        }

        // Nothing was good, return simply nothing
        if ( newDetail.isEmpty() ) {
            return null;
        }

        // Some partial session - copy all details about the new session
        AgentSession result = original.cloneMe();
        result.setSessionsOnQueues( newDetail );
        result.setTstStart( findMinimumStartTime( newDetail ) );
        result.setTstEnd( findMaximumEndTimeOrOpen(newDetail ) );

        return result;
    }

    private int findMinimumStartTime(List<AgentQSession> newDetail) {
        AgentQSession minSession = newDetail.stream()
                .min(Comparator.comparing( a -> a.getTstStart() )).orElse( null );
        if ( minSession == null ) {
            return 0;
        }

        return minSession.getTstStart();
    }

    private int findMaximumEndTime(List<AgentQSession> newDetail) {
        AgentQSession maxSession = newDetail.stream()
                .max(Comparator.comparing( a -> a.getTstEnd() )).orElse( null );

        if ( maxSession == null ) {
            return 0;
        }

        return maxSession.getTstEnd();
    }

    /**
     * Example: kept parts ending at 100 and 250 give 250, but if any kept part is open the result
     * is 0, the value used for a still-open session.
     */
    private int findMaximumEndTimeOrOpen(List<AgentQSession> newDetail) {
        List<AgentQSession> openSessions = newDetail.stream().filter( a -> a.isOpen() ).collect( Collectors.toList() );
        if ( openSessions.isEmpty() == false ) {
            // This session contains an open pause, keep it open
            return 0;
        }
        return findMaximumEndTime( newDetail );
    }

    private boolean isGoodQueueAndAgent( BasicCall bc ) {
        return this.isGoodAgent( bc.getAgent() ) && this.isGoodQueue( bc.getQueue() );
    }

    /**
     * Matching ignores case differences only as far as Str.lc removes them, since both the stored
     * list and the incoming agent pass through it.
     */
    private boolean isGoodAgent( String agent ) {
        if ( allowedAgents.isEmpty() ) { return true; }
        return allowedAgents.contains( agent == null ? null : Str.lc( agent ) );
    }

    /**
     * With a restricting list, a null queue and the exact string *ALL* still pass; *ALL* is
     * checked before lowercasing, so its case must match.
     */
    private boolean isGoodQueue( String queue ) {
        if ( allowedQueues.isEmpty() ) { return true; }
        if ( queue == null ) { return true; }           // Preserve strange entries
        if ( queue.equals( "*ALL*" ) ) { return true; }

        return allowedQueues.contains( Str.lc( queue ) );
    }

}
