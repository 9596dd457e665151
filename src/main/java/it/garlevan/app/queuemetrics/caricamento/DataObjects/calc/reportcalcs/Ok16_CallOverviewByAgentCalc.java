/*
 * Builds a call overview with one row per agent from taken and lost calls. init stores both lists
 * plus the SLA wait limit and the effective-call length. calcReport folds every taken call and
 * qualifying outbound lost call into a per-agent Dt kept in a HashMap, and adds each agent-related
 * lost attempt from both call lists. It writes one row per agent with columns indexed by enum C
 * ordinals and sorts on the agent column. Percentage columns hold per-mille integers.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Calculates the call overview by agent report.
 * */
public class Ok16_CallOverviewByAgentCalc implements DOItem {

    /**
     * Ordinals double as column indices in the output table, so reordering constants moves
     * columns.
     */
    public enum C {
        AGENT, OFFERED_N, ANSWERED_N, ANSWERED_PRC, LOST_ATTEMPTS_N, OUTBOUND_N, OUTBOUND_PRC, TOT_TALK_S, AVG_TALK_S,
        MAX_TALK_S, AVG_SUCCESSFUL_RING_S, ANSWERED_WITHIN_SLA_PRC, EFFECTIVE_PRC
    }

    List<TakenCall> tc = null;
    List<LostCall> lc = null;
    /**
     * Minimum talk length, inclusive, for a taken call to count as effective.
     */
    int effectiveCallsAreLongerThanSec = 0;
    /**
     * Maximum wait length, inclusive, for a taken call to count within the SLA target.
     */
    int slaWitTime = 0;

    public static Ok16_CallOverviewByAgentCalc init(
            List<TakenCall> tc, List<LostCall> lc,
            int augSlaWithTime, int augEffectiveCallTime
    ) {
        Ok16_CallOverviewByAgentCalc instance = new Ok16_CallOverviewByAgentCalc();
        instance.lc = lc;
        instance.tc = tc;
        instance.slaWitTime = augSlaWithTime;
        instance.effectiveCallsAreLongerThanSec = augEffectiveCallTime;
        return instance;
    }

    @Override
    public LTable calcReport() {
        Map<String, Dt> byAgent = new HashMap<>();

        // Both the answering agent and each agent with a failed attempt on the same call gain an
        // offered count.
        tc.stream().forEach(c -> {
            processCallTaken(c, byAgent);
            processCallAttempts(c, byAgent);
        });

        lc.stream().forEach(c -> {
            processCallLost(c, byAgent);
            processCallAttempts(c, byAgent);
        });

        LTable reportBody = new LTable();

        for(Dt dt : byAgent.values()){
            dt.addToLTable(reportBody);
        }

        reportBody.sort(C.AGENT.ordinal(), true);
        return reportBody;
    }

    private void processCallTaken(TakenCall call, Map<String, Dt> byAgent) {
        // Dt.get throws when the agent is null, so every taken call needs an agent.
        Dt row  = Dt.get(byAgent, call.getAgent());
        row.updateTakenCall(call.isOutbound(), call.getCallLen(), call.getAgentRing());

        // Inclusive: with a limit of 10, a 10-second call counts as effective.
        if(call.getCallLen() >= effectiveCallsAreLongerThanSec){
            row.nEffectiveCalls++;
        }

        if(call.getWaitLen() <= slaWitTime){
            row.nCallsWithinSlaTarget++;
        }
    }

    private void processCallLost(LostCall call, Map<String, Dt> byAgent) {
        // Only outbound lost calls with an agent count here, as offered and outbound but not
        // answered; other lost calls reach agents only through their attempts.
        if (call.isOutbound() && Str.notEmpty(call.getAgent())) {
            Dt row = Dt.get(byAgent, call.getAgent());
            row.offered++;
            row.outbound++;
        }
    }

    private void processCallAttempts(BasicCall call, Map<String, Dt> byAgent) {
        // Each lost attempt whose type concerns an agent adds one offered and one lost attempt to
        // that agent; a null agent on such an attempt makes Dt.get throw.
        for (AttemptEvent ae : call.getListOfLostAttempts()) {
            if (ae.getType().concernsAgent) {
                Dt row = Dt.get(byAgent, ae.getAgent());
                row.offered++;
                row.lostAtts++;
            }
        }
    }

    /**
     * Mutable counters for one agent, filled during the fold and written out by addToLTable.
     */
    static class Dt {

        String agent = null;
        int offered = 0;
        int answered = 0;
        int lostAtts = 0;
        int outbound = 0;
        int totTalk = 0;
        int maxTalk = 0;
        int successfulRingTime = 0;
        int nEffectiveCalls = 0;
        int nCallsWithinSlaTarget = 0;

        public void updateLongestTalk(int talkTime) {
            if (talkTime > maxTalk) {
                maxTalk = talkTime;
            }
        }

        /**
         * Every taken call counts as both offered and answered; talk time adds to the total and
         * may raise the maximum, and ring time adds to the successful-ring total.
         */
        public void updateTakenCall(boolean augIsOutbound, int augCallTalkLen, int augAgentRingTime) {
            offered++;
            answered++;
            if (augIsOutbound) {
                outbound++;
            }
            totTalk += augCallTalkLen;
            updateLongestTalk(augCallTalkLen);
            successfulRingTime += augAgentRingTime;
        }

        /**
         * Get-or-create: the first lookup for an agent inserts a zeroed row into the map, and
         * later lookups return that row.
         */
        public static Dt get(Map<String, Dt> rowMap, String augAgent) {

            if (augAgent == null) {
                throw new IllegalArgumentException("Agent code must not be null");
            }

            Dt out = rowMap.get(augAgent);
            if (out == null) {
                out = new Dt();
                out.agent = augAgent;
                rowMap.put(out.agent, out);
            }
            return out;
        }

        /**
         * Appends one row; answered-based percentages and averages use answered as the divisor,
         * while the answered and outbound shares use offered.
         */
        public void addToLTable(LTable table){
            int row = table.numRows();
            table.putS(row, C.AGENT.ordinal(), agent);
            table.putI(row, C.OFFERED_N.ordinal(),offered);
            table.putI(row, C.ANSWERED_N.ordinal(), answered);
            table.putI(row, C.ANSWERED_PRC.ordinal(), pr_mill(answered, offered));
            table.putI(row, C.LOST_ATTEMPTS_N.ordinal(), lostAtts);
            table.putI(row, C.OUTBOUND_N.ordinal(), outbound);
            table.putI(row, C.OUTBOUND_PRC.ordinal(), pr_mill(outbound, offered));
            table.putI(row, C.TOT_TALK_S.ordinal(), totTalk);
            table.putI(row, C.AVG_TALK_S.ordinal(), avg(totTalk, answered));
            table.putI(row, C.MAX_TALK_S.ordinal(), maxTalk);
            table.putI(row, C.AVG_SUCCESSFUL_RING_S.ordinal(), avg(successfulRingTime, answered));
            table.putI(row, C.ANSWERED_WITHIN_SLA_PRC.ordinal(), pr_mill(nCallsWithinSlaTarget, answered));
            table.putI(row, C.EFFECTIVE_PRC.ordinal(), pr_mill(nEffectiveCalls, answered));

        }

        /**
         * Per mille with truncation: 3 out of 8 gives 3000 / 8 = 375, meaning 37.5 %; a zero
         * divisor yields 0.
         */
        private int pr_mill(int augTerm, int augRoot) {
            if (augRoot == 0) {
                return 0;
            }
            return (augTerm * 1000) / augRoot;
        }

        /**
         * Truncated integer mean: 25 seconds over 2 calls gives 12; a zero divisor yields 0.
         */
        private int avg(int augTerm, int augRoot) {
            if (augRoot == 0) {
                return 0;
            }
            return (augTerm / augRoot);
        }
    }

}
