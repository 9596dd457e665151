/*
 * Builds call filters that compare one value of a taken or lost call (wait length, getoPos,
 * attempts, call length, completion code) with a bound or a pattern. Each factory makes an
 * anonymous subclass whose flt holds the test. The TakenCall, LostCall and BasicCall overloads all
 * route to that one flt, bare info records are rejected and agent sessions pass untouched. The
 * built filter goes through a validIf check on its parameter, and that result is returned as a
 * ComposableFilter.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

/**
 * Acts on inbound calls, taken or lost.
 * 
 */
public abstract class PF_BasicCall extends PhysicalFilter {

    /**
     * Check the call.
     *
     * @param call the call
     * @return true if OK
     */
    public abstract boolean flt(BasicCall call);

    public CONCERNS concerns() {
        return CONCERNS.CALLS;
    }

    public boolean f(LostCall call) {
        return flt(call);
    }
    /**
     * Which overload runs is fixed by the compile-time type at the call site, so each call kind
     * gets its own entry, and all of them end in the same flt test.
     */
    public boolean f(BasicCall call) {
        return flt(call);
    }
    /**
     * Returning false means a bare info record, with no taken or lost outcome, never passes a
     * filter of this family.
     */
    public boolean f(InfoRecord ir) {
        /* These are not used by the BasicCall filter */
        return false;
    }
    public boolean f(TakenCall call) {
        return flt(call);
    }
    /**
     * Sessions pass unchanged, so adding one of these call filters never removes agent sessions
     * from a report.
     */
    public boolean f(AgentSession as) {
        return true;
    }

    /**
     * Bounds are inclusive: wait_min(30) keeps a call that waited 30 and drops one that waited 29,
     * and wait_max mirrors this with <=.
     */
    public static ComposableFilter wait_min(final int secs) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getWaitLen() >= secs;
            }
        }.validIfPositive(secs);
    }

    public static ComposableFilter wait_max(final int secs) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getWaitLen() <= secs;
            }
        }.validIfPositive(secs);
    }
    
    /**
     * Compares getoPos inclusively with pos; both enter factories, and attempts_max, use
     * validIfZeroOrPositive, while the wait, duration and attempts_min factories use
     * validIfPositive.
     */
    public static ComposableFilter enter_min(final int pos) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getoPos() >= pos;
            }
        }.validIfZeroOrPositive(pos);
    }

    public static ComposableFilter enter_max(final int pos) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getoPos() <= pos;
            }
        }.validIfZeroOrPositive(pos);
    }

    public static ComposableFilter attempts_min(final int n) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getAttempts() >= n;
            }
        }.validIfPositive(n);
    }

    public static ComposableFilter attempts_max(final int n) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getAttempts() <= n;
            }
        }.validIfZeroOrPositive(n);
    }

    public static ComposableFilter duration_min(final int sec) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getCallLen() >= sec;
            }
        }.validIfPositive(sec);
    }

    public static ComposableFilter duration_max(final int sec) {
        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return call.getCallLen() <= sec;
            }
        }.validIfPositive(sec);
    }
    
    /**
     * The pattern is built once, when the filter is created, and is reused for every call's
     * completion code.
     */
    public static ComposableFilter outcome(String wcards) {
        final StringMatcher sm = StringMatcher.build(wcards, true);

        return new PF_BasicCall() {
            public boolean flt(BasicCall call) {
                return sm.match(call.getComplCode());
            }
        }.validIfExists(wcards);
    }
    
    
}
