/*
 * Builds filters over agent sessions only, reporting SESSIONS. Every call overload returns true,
 * so calls are never removed, and each factory supplies its own f(AgentSession). The tests cover
 * session length, total pause time, pause count and an extension pattern, and the numeric
 * factories each apply validIfZeroOrPositive to their bound.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

/**
 * Acts on sessions.
 */
public abstract class PF_Session extends PhysicalFilter {


    public CONCERNS concerns() {
        return CONCERNS.SESSIONS;
    }

    public boolean f(InfoRecord ir) {
        return true;
    }

    public boolean f(TakenCall call) {
        return true;
    }

    public boolean f(LostCall call) {
        return true;
    }

    public boolean f(BasicCall call) {
        return true;
    }

    /**
     * Duration is tstEnd minus tstStart in timestamp units, and open sessions always pass. The max
     * is strict and the min inclusive: a session from 100 to 400 lasts 300, so
     * maxSessionDuration(300) drops it and minSessionDuration(300) keeps it.
     */
    public static ComposableFilter maxSessionDuration(final int maxDuration) {
        return new PF_Session() {

            public boolean f(AgentSession as) {
                // If open, just ignore this filter
                if (as.isOpen()) {
                    return true;
                } else {
                    return ((as.getTstEnd() - as.getTstStart()) < maxDuration);
                }
            }
        }.validIfZeroOrPositive(maxDuration);
    }

    public static ComposableFilter minSessionDuration(final int minDuration) {
        return new PF_Session() {

            public boolean f(AgentSession as) {
                // If open, just ignore this filter
                if (as.isOpen()) {
                    return true;
                } else {
                    return ((as.getTstEnd() - as.getTstStart()) >= minDuration);
                }
            }
        }.validIfZeroOrPositive(minDuration);
    }

    /**
     * Unlike the session-length and pause-count filters, the pause-duration filters also test open
     * sessions, using getSecPauses as it stands at that moment.
     */
    public static ComposableFilter maxPauseDuration(final int maxDuration) {
        return new PF_Session() {

            public boolean f(AgentSession as) {
                return (as.getSecPauses() < maxDuration);
            }
        }.validIfZeroOrPositive(maxDuration);
    }
    
    public static ComposableFilter minPauseDuration(final int minDuration) {
        return new PF_Session() {

            public boolean f(AgentSession as) {
                return (as.getSecPauses() >= minDuration);
            }
        }.validIfZeroOrPositive(minDuration);
    }
    
    /**
     * Uses the same strict max and inclusive min as the duration filters: maxNPauses(3) keeps a
     * closed session with 2 pauses, and minNPauses(3) keeps one with 3.
     */
    public static ComposableFilter maxNPauses(final int maxNPauses) {
        return new PF_Session() {

            public boolean f(AgentSession as) {
                
                // If open, just ignore this filter
                if (as.isOpen()) {
                    return true;
                } else {
                    return (as.getNPauses() < maxNPauses);
                }
            }
        }.validIfZeroOrPositive(maxNPauses);        
    }
    
    public static ComposableFilter minNPauses(final int minNPauses) {
        return new PF_Session() {

            public boolean f(AgentSession as) {
                
                // If open, just ignore this filter
                if (as.isOpen()) {
                    return true;
                } else {
                    return (as.getNPauses() >= minNPauses);
                }
            }
        }.validIfZeroOrPositive(minNPauses);        
    }
    
    /**
     * Sessions are matched on their extension, while calls go through the always-true overloads
     * above.
     */
    public static ComposableFilter onExtension(String wcard) {
        final StringMatcher sm = StringMatcher.build(wcard);
        
        return new PF_Session() {
            
            public boolean f(AgentSession as) {
                
                return sm.match(as.getExtension());
                
            }
        }.validIfExists(wcard);
    }
}
