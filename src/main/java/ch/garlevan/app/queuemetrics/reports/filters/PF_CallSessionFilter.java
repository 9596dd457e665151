/*
 * Builds filters that apply both to calls and to agent sessions, reporting CALLS_SESSIONS. Call
 * records are funnelled from TakenCall and LostCall to BasicCall, then from BasicCall to
 * InfoRecord, so a subclass that implements only f(InfoRecord) and f(AgentSession) covers every
 * record. A subclass that also overrides f(BasicCall) can test fields that only calls carry. Each
 * factory compiles its pattern once with StringMatcher and returns the filter after its
 * validIfExists check.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.Str;

/**
 * Acts on calls and sessions.
 */
public abstract class PF_CallSessionFilter extends PhysicalFilter {

    public CONCERNS concerns() {
        return CONCERNS.CALLS_SESSIONS;
    }

    /**
     * The cast picks the BasicCall overload at compile time; without it the call would resolve to
     * this same method and recurse. Dynamic dispatch still reaches any subclass override.
     */
    public boolean f(TakenCall call) {
        return f((BasicCall) call);
    }

    public boolean f(LostCall call) {
        return f((BasicCall) call);
    }
    
    public boolean f(BasicCall call) {
        return f((InfoRecord) call);
    }

    public static ComposableFilter agent(String agent) {
        final StringMatcher sm = StringMatcher.build(agent);

        return new PF_CallSessionFilter() {

            public boolean f(AgentSession as) {
                return sm.match(as.getAgent());
            }

            public boolean f(BasicCall call) {
                return sm.match(call.getAgent());
            }

            public boolean f(InfoRecord ir) {
                // We cannot know which agent the record has
                return true;
            }
        }.validIfExists(agent);
    }

     /**
      * The pattern and every server id both pass through Str.lc, so they are compared in the same
      * form; calls reach the InfoRecord overload through the base funnel.
      */
     public static ComposableFilter server(String server) {
        final StringMatcher sm = StringMatcher.build(Str.lc(server));

        return new PF_CallSessionFilter() {

            public boolean f(AgentSession as) {
                return sm.match(Str.lc(as.getServerId()));
            }

            public boolean f(InfoRecord ir) {
                return sm.match(Str.lc(ir.getServerId()));
            }
            
        }.validIfExists(server);
    }

    public static ComposableFilter queue(String queue) {
        final StringMatcher sm = StringMatcher.build(queue);

        return new PF_CallSessionFilter() {

            // A session passes if any one of its queues matches; a session with no queues fails.
            public boolean f(AgentSession as) {
                for (String q : as.getAllQueuesInSession()) {
                    if (sm.match(q)) {
                        return true;
                    }
                }
                return false;
            }

            public boolean f(InfoRecord ir) {
                return sm.match(ir.getQueue());
            }
        }.validIfExists(queue);
    }
    
}
