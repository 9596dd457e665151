/*
 * Builds filters that tell taken calls from lost ones, reporting CALLS. The base class rejects
 * records seen as BasicCall or InfoRecord and lets sessions pass, so subclasses decide through
 * f(TakenCall) and f(LostCall). The nested permissive variant starts from pass-all instead and
 * narrows one kind. The factories cover disconnection reasons, lost attempts by an agent, and
 * minimum wait or talk lengths.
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
 * Acts on calls being taken or lost.
 * 
 */
public abstract class PF_TakenLost extends PhysicalFilter {

    public CONCERNS concerns() {
        return CONCERNS.CALLS;
    }

    /**
     * Only records reaching f as TakenCall or LostCall can pass; these two overloads reject
     * everything else.
     */
    public boolean f(BasicCall call) {
        return false;
    }

    public boolean f(InfoRecord ir) {
        return false;
    }

    public boolean f(AgentSession as) {
        return true;
    }

    /**
     * The code is uppercased and must be exactly two characters. The first picks the call kind (O
     * tests a taken call's getReasonOk, K a lost call's getReasonKo) and the second is the reason
     * compared. For example, ka becomes KA and keeps lost calls whose reason is A. A wrong length
     * passes everything, an unknown first letter passes nothing, and setParm keeps the code as
     * given.
     */
    public static ComposableFilter disconnection(String disconnectCode) {
        String code = disconnectCode.toUpperCase();
        if (code.length() != 2) {
            // Hmm... bad parameter
            return ComposableFilter.Fixed.passAll("");
        }

        final String codeToFind = String.valueOf(code.charAt(1));

        if (code.charAt(0) == 'O') {
            // if Ok code, it's Taken Only
            return new PF_TakenLost() {
                public boolean f(TakenCall call) {
                    return codeToFind.equals(call.getReasonOk());
                }

                public boolean f(LostCall call) {
                    return false;
                }
            }.setParm(disconnectCode).setDescription("#disc# = " + disconnectCode);

        } else if (code.charAt(0) == 'K') {
            // if Ko code, it's Lost Only
            return new PF_TakenLost() {
                public boolean f(TakenCall call) {
                    return false;
                }

                public boolean f(LostCall call) {
                    return codeToFind.equals(call.getReasonKo());
                }
            }.setParm(disconnectCode).setDescription("#disc# = " + disconnectCode);
        } else {
            // Bah, look bad...
            return ComposableFilter.Fixed.passNone("Unknown disconnection");
        }
    }

    /**
     * This filter only matches taken or lost calls for which the searched
     * agent has tried and FAILED to pick the call.
     *
     * @param agent the agent code
     * @return the filter
     */
    public static ComposableFilter havingLostAttemptTo(String agent) {
        // The agent code is lowercased once, and both call kinds ask the call whether it records a
        // lost attempt for that code.
        final String lcAgentCode = Str.lc(agent);
        return new PF_TakenLost() {

            public boolean f(TakenCall call) {
                return call.hasLostAttemptFor(lcAgentCode);
            }

            public boolean f(LostCall call) {
                return call.hasLostAttemptFor(lcAgentCode);
            }
        }.setParm(lcAgentCode).validIfExists(lcAgentCode).setDescription("#lostAttemptFor# = " + agent);
    }

    /**
     * Passes every record and, through the inherited f(AgentSession), every session; subclasses
     * override a single overload to narrow just one call kind.
     */
    public static class PF_TakenLost_Permissive extends PF_TakenLost {

        public boolean f(TakenCall call) {
            return true;
        }

        public boolean f(LostCall call) {
            return true;
        }

        public boolean f(BasicCall call) {
            return true;
        }

        public boolean f(InfoRecord ir) {
            return true;
        }
    }

    /**
     * A lost call passes only if it waited strictly longer than seconds, so shortWait(5) drops a
     * 5-second wait and keeps a 6-second one, while taken calls always pass. shortTalk applies the
     * same rule to the call length of taken calls.
     */
    public static ComposableFilter shortWait(final int seconds) {
        return new PF_TakenLost_Permissive() {
            public boolean f(LostCall call) {
                return call.getWaitLen() > seconds;
            }
        }.validIfZeroOrPositive(seconds);
    }

    public static ComposableFilter shortTalk(final int seconds) {
        return new PF_TakenLost_Permissive() {
            public boolean f(TakenCall call) {
                return call.getCallLen() > seconds;
            }
        }.validIfZeroOrPositive(seconds);
    }
}
