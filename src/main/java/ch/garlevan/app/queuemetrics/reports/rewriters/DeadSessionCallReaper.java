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

/**
 * Session reaping works on INPUT phase because we MUST be sure we check ALL sessions of an agent for
 * time-overlap in the "CONNECT" phase of calls, and not consider sessions only when they are not present.
 */


public class DeadSessionCallReaper {

    public static class IgnoredSessionsForAgent {

        // Pointer to the currently-in-use session that we need up to make sure we lookup
        // first the one we previously used.
        int sessionInUse = -1;

        // This is BY DEFINITION the list of ignorable sessions.
        List<AgentSessionIdx> ignoredSessions;

        /**
         * An agent entry is created only with its first session, so ignoredSessions is never
         * empty.
         */
        public static IgnoredSessionsForAgent build(AgentSessionIdx firstSession) {
            IgnoredSessionsForAgent ifa = new IgnoredSessionsForAgent();
            ifa.ignoredSessions = new ArrayList<>();
            ifa.ignoredSessions.add(firstSession);

            return ifa;
        }

        public void addSession (AgentSessionIdx session) {
            ignoredSessions.add(session);
        }

        /**
         * Checks if a call lies within an ignoreable session.
         * Returns true if the call is allowed (= has not been logged in a session slot)
         */
        public boolean callAllowedAt (int tst) {

            // Check if we need to prepare anything
            if (sessionInUse == -1) {
                // Sorting is deferred to the first lookup so that every session added beforehand
                // is included; sessions added after this point are not re-sorted.
                sessionInUse = 0;
                ignoredSessions.sort(Comparator.comparingInt(AgentSessionIdx::getFromTst));
            }

            AgentSessionIdx.TstPosition call = null;
            AgentSessionIdx.TstPosition prevCall;

            // Walks from the last used session toward the timestamp; this is cheap when successive
            // calls have nearby timestamps. Flipping between BEFORE and AFTER means the timestamp
            // falls in a gap between two sessions.
            do {
                // Remeber call from last call
                prevCall = call;
                // Check in which interval this tst lies
                call = ignoredSessions.get(sessionInUse).includes(tst);

                if (call == AgentSessionIdx.TstPosition.INCLUDED) {
                    return false;
                }

                if (call == AgentSessionIdx.TstPosition.BEFORE) {
                    // Ok, this means we are now BEFORE some tst, and we used to be AFTER
                    // It means that we are looking for a timestamp that is NOT in any list, by definition
                    if (prevCall == AgentSessionIdx.TstPosition.AFTER) {
                        return true;
                    }

                    // Deploy a linear search, can be improved with a divide-et-impera if needed
                    if (sessionInUse > 0 ) {
                        // Moving down is valid only because the list is sorted by start time.
                        sessionInUse --;
                    } else {
                        // We never change sessionInUse.
                        return true;
                    }

                }

                if (call == AgentSessionIdx.TstPosition.AFTER) {

                    if (prevCall == AgentSessionIdx.TstPosition.BEFORE) {
                        return true;
                    }

                    if (sessionInUse < ignoredSessions.size()-1) {
                        sessionInUse ++;
                    } else {
                        // We never change sessionInUse.
                        return true;
                    }

                }

            // Keep looping until we have a number or can reasonably decide
            } while ( true);

        }

        @Override
        public String toString() {
            return new StringJoiner(", ", IgnoredSessionsForAgent.class.getSimpleName() + "[", "]")
                    .add("sessionInUse=" + sessionInUse)
                    .add("ignoredSessions=" + ignoredSessions)
                    .toString();
        }
    }

    // Mapping agent->sessions
    Map<String, IgnoredSessionsForAgent> mS = new HashMap<>();

    /**
     * Stays true until the first add(), letting allows() skip every per-agent lookup.
     */
    boolean notInUse = true;

    /**
     * Add a session that will be checked at REAP time
     */
    public void add (AgentSession session) {
        // Convert to an indexed session
        AgentSessionIdx esi = AgentSessionIdx.build(session);
        // And add the session to the registry of sessions to check
        IgnoredSessionsForAgent ifa = mS.get(esi.getAgentCode());
        if (ifa == null) {
            this.mS.put(esi.getAgentCode(), IgnoredSessionsForAgent.build(esi));
        } else {
            ifa.addSession(esi);
        }
        // Refresh the notInUse code
        this.notInUse = false;
    }

    /**
     * When we are not running, all the events can simply pass through.
     */
    public boolean isNotInUse() {
        return this.notInUse;
    }

    /**
     * This is the one that actually decides if a call can be kept or not: it returns
     * true if the call does not take place during a session.
     */
    public boolean allows(BasicCall call) {

        // We never got sessions. Allow this call.
        if (notInUse) {
            return true;
        }

        return isCallAllowed(call);
    }

    /**
     * Check if a call can be kept
     */

    private boolean isCallAllowed(BasicCall call) {

        String agent = call.getAgent();
        // This actually does not have an agent...
        if ( Str.isEmpty(agent)) {
            return true;
        }

        if (call.isOutbound()) {
            // Outbound calls are checked at entry time; inbound calls are checked when they were
            // connected, i.e. entry plus wait. For example, entry 1000 with wait 30 is checked at
            // 1030.
            return callAllowedAt(agent, call.getTstEnter() );
        }
        else {
            return callAllowedAt(agent, call.getTstEnter()+call.getWaitLen());
        }
    }

    /**
     * Check if the agent makes a call at this given tim
     */
    private boolean callAllowedAt (String agent, int tst) {

        // If we have NO sessions, return true.
        IgnoredSessionsForAgent ifa = mS.get(agent);
        if (ifa == null) {
            return true;
        }

        // Otherwise, check the agent's sessions
        return ifa.callAllowedAt(tst);

    }

}
