/*
 * Finds which agent session covered a call, by agent and timestamp. add wraps each session in a
 * SomeAgentSession and files it under its agent code in a SessionsForAgent. sessionFor derives a
 * timestamp from the call and asks that agent's SessionsForAgent, which sorts its sessions on the
 * first lookup and then walks from where the previous lookup stopped. Every add should come before
 * the first sessionFor, since sessions added later are appended after the one-time sort and are
 * never re-sorted.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSessionIdx;
import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class AgentSessionIndexer {

    // Agent => SessionsForAgent
    Map<String, SessionsForAgent> mSessionsByAgent = new HashMap<>();

    public void add( AgentSession session ) {

        SomeAgentSession idx = SomeAgentSession.build( session );
        SessionsForAgent sfa = mSessionsByAgent.get( idx.getAgentCode() );

        if ( sfa == null ) {
            mSessionsByAgent.put( idx.getAgentCode(), SessionsForAgent.build(idx) );
        } else {
            sfa.addSession( idx );
        }

    }

    /**
     * Outbound calls are looked up at their enter time, others at enter plus wait: enter 1000 with
     * wait 30 looks up 1030. Returns null for an empty agent, an agent with no sessions, or a
     * timestamp outside all of that agent's sessions.
     */
    public AgentSession sessionFor( BasicCall call ) {
        String ag = call.getAgent();
        if (Str.isEmpty( ag ) ) {
            return null;
        }

        if ( call.isOutbound() ) {
            return this.sessionForAgentAt(ag, call.getTstEnter() );
        } else {
            return this.sessionForAgentAt( ag, call.getTstEnter() + call.getWaitLen() );
        }
    }

    private AgentSession sessionForAgentAt(String agent, int tst) {
        SessionsForAgent sessionsForAgent = mSessionsByAgent.get(agent);
        if ( sessionsForAgent == null ) {
            return null;
        }

        return sessionsForAgent.sessionFor( tst );
    }

    /**
     * Keeps the wrapped AgentSession so lookups can return it; equals and hashCode ignore that
     * field and use only the index state from the superclass.
     */
    static public class SomeAgentSession extends AgentSessionIdx {

        private AgentSession session = null;

        public static SomeAgentSession build(AgentSession as) {
            SomeAgentSession r = new SomeAgentSession();
            r.setup( as );
            r.session = as;
            return r;
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", SomeAgentSession.class.getSimpleName() + "[", "]")
                    .add("session=" + session + "' ")
                    .add(super.toString())
                    .toString();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }


    static public class SessionsForAgent {

        /**
         * -1 means not yet sorted; afterwards it holds the index where the last lookup stopped,
         * which becomes the start of the next lookup.
         */
        int sessionInUse = -1;

        List<SomeAgentSession> sessions;

        public static SessionsForAgent build(SomeAgentSession as) {
            SessionsForAgent result = new SessionsForAgent();
            result.sessions = new ArrayList<>();
            result.sessions.add( as );
            return result;
        }

        public void addSession(SomeAgentSession idx) {
            sessions.add( idx );
        }

        /**
         * Moves one session at a time toward tst and returns null on passing either end or on
         * reversing direction. Example: sessions 100-200 and 300-400, starting at index 0, tst
         * 250: index 0 answers AFTER, so it moves to 1; index 1 answers BEFORE after an AFTER, so
         * tst lies in the gap and null is returned.
         */
        public AgentSession sessionFor(int tst) {

            // On first use, sort sessions and set the first
            if ( sessionInUse == -1 ) {
                sessionInUse = 0;
                // Sort: smaller fromTst is first
                sessions.sort(Comparator.comparingInt(AgentSessionIdx::getFromTst));
            }

            AgentSessionIdx.TstPosition lastTstPos = null;
            AgentSessionIdx.TstPosition thisTstPos = null;

            while (true) {

                // On the first iteration, lastTstPos == null

                lastTstPos = thisTstPos;
                SomeAgentSession s = sessions.get( sessionInUse );
                thisTstPos = s.includes( tst );

                switch ( thisTstPos ) {
                case INCLUDED:
                    return s.session;
                case BEFORE:
                    if ( lastTstPos == AgentSessionIdx.TstPosition.AFTER ) {
                        // Changed direction: tst falls between two sessions
                        return null;
                    }
                    if ( sessionInUse > 0 ) {
                        sessionInUse -= 1;
                    } else {
                        // No earlier sessions
                        return null;
                    }
                    break;
                case AFTER:
                    if ( lastTstPos == AgentSessionIdx.TstPosition.BEFORE ) {
                        // Changed direction: tst falls between two sessions
                        return null;
                    }
                    if ( sessionInUse < sessions.size()-1 ) {
                        sessionInUse += 1;
                    } else {
                        // No more sessions, exit
                        return null;
                    }
                    break;
                }

            }

        }

        @Override
        public String toString() {
            return new StringJoiner(", ", SessionsForAgent.class.getSimpleName() + "[", "]")
                    .add("sessionInUse=" + sessionInUse)
                    .add("sessions=" + sessions)
                    .toString();
        }
    }

}
