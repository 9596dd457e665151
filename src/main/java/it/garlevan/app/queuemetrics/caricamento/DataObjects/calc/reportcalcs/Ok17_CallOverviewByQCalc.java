/*
 * Builds a per-queue overview table from lists of answered and lost calls. calcReport feeds every
 * taken call, then every lost call, into a QueueStats bucket found or created by queue code in a
 * local map, so no totals carry over between runs. Each bucket keeps running counts, totals and
 * maxima. At the end it writes one LTable row whose column positions are the ordinals of enum C,
 * and the table is sorted on the queue column. The SLA wait limit and the effective-call threshold
 * set in init are passed down to each taken-call update.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ok17_CallOverviewByQCalc implements DOItem {

    /**
     * Column layout of the output table: each cell is written at the constant's ordinal, so
     * reordering or inserting constants moves every column after it.
     */
    public static enum C {
        QUEUE,
        OFFERED_N,
        ANSWERED_N,
        LOST_N,
        LOST_WO_ATTEMPTS_N, // Lost without attempts
        LOST_W_ATTEMPTS_N,  // Lost with attempts
        ATTEMPTS_LOST_N,    // Lost attempts concerning agents
        OUTBOUND_N, // BASIC_CALL: isOutbound
        TOT_TALK_S,
        MAX_TALK_S,
        AVG_TALK_S,
        TOT_WAIT_S,
        MAX_WAIT_S,
        AVG_WAIT_S,
        ANSWERED_WITHIN_SLA_N, // SLA
        EFFECTIVE_N
    };


    /**
     * Input lists and thresholds, filled only through init; calcReport streams both lists
     * directly, so they must be non-null.
     */
    List<TakenCall> ltOk = null;
    List<LostCall> ltKo = null;
    int effectiveCallsAreLongerThanSec = 0;
    int slaWitTime = 0;
    
    /**
     * Factory that stores the given list references and thresholds as they are; nothing is
     * computed until calcReport.
     */
    public static Ok17_CallOverviewByQCalc init(List<TakenCall> ltOk,
                                                List<LostCall> ltKo,
                                                int slaWitTime,
                                                int effectiveCallsAreLongerThanSec) {

        Ok17_CallOverviewByQCalc me = new Ok17_CallOverviewByQCalc();

        me.ltKo = ltKo;
        me.ltOk = ltOk;
        me.slaWitTime = slaWitTime;
        me.effectiveCallsAreLongerThanSec = effectiveCallsAreLongerThanSec;

        return me;
    }

    @Override
    public LTable calcReport() {

        Map<String, QueueStats> hmByQueue = new HashMap<>();

        // Esamina telefonate prese...
        ltOk.stream().forEach((tk) -> {
            processCallTaken(tk, hmByQueue);
        });

        // Esamina telefonate perse...
        ltKo.stream().forEach((l) -> {
            processCallLost(l, hmByQueue);
        });

        // Prepara i risultati in formato LTable
        LTable out = new LTable();
        for (QueueStats dt : hmByQueue.values()) {
            dt.addToLTable(out);
        }

        // Rows are appended in HashMap order, which is unspecified, so this sort is what gives the
        // output a stable queue order.
        out.sort(C.QUEUE.ordinal(), true);

        return out;
    }

    private void processCallTaken(TakenCall tk, Map<String, QueueStats> hmByQueue) {

        QueueStats dt = QueueStats.get(hmByQueue, tk.getQueue());

        // Taken calls can also carry earlier lost attempts; these are added to the queue's attempt
        // total but do not make the call count as lost.
        int lostAttemptsForAgents = nLostAttemptsForAgents(tk);

        dt.updateTakenCall(tk.isOutbound(),
                tk.getWaitLen(),
                tk.getCallLen(),
                lostAttemptsForAgents,
                slaWitTime,
                effectiveCallsAreLongerThanSec);
    }

    private void processCallLost(LostCall l, Map<String, QueueStats> hmByQueue) {

        QueueStats dt = QueueStats.get(hmByQueue, l.getQueue());

        int nLostAttemptsForAgents = nLostAttemptsForAgents(l);

        dt.updateLostCall(l.isOutbound(),
                l.getWaitLen(),
                nLostAttemptsForAgents);
    }

    /**
     * Counts only the lost attempts whose type has concernsAgent set; attempts of other types are
     * ignored.
     */
    private int nLostAttemptsForAgents(BasicCall l) {
        return (int)l.getListOfLostAttempts().stream().filter((la) -> {
            return la.getType().concernsAgent;
        }).count();
    }

    static class QueueStats {

        String queue = null;
        int offered = 0;
        int answered = 0;
        int lostWithoutAttempts = 0;
        int lostWithAttempts = 0;
        int totLostAttempts = 0;

        int outbound = 0;

        int totTalk = 0;
        int maxTalk = 0;

        int totWait = 0;
        int maxWait = 0;

        int nEffectiveCalls = 0;
        int nCallsWithinSlaTarget = 0;

        /**
         * Returns the single bucket for a queue code, creating and registering it on first use so
         * later calls for the same queue add to it; a null code throws instead of creating a
         * null-keyed bucket.
         */
        public static QueueStats get(Map<String, QueueStats> hmByQueue, String queue) {
            if (queue == null) {
                throw new IllegalArgumentException("Queue code must not be null");
            }

            QueueStats out = hmByQueue.computeIfAbsent(queue, (q) -> {
                QueueStats dt = new QueueStats();
                dt.queue = queue;
                return dt;
            });

            return out;
        }

        public void addToLTable(LTable in) {
            // Appends a new row at the current row count, so each call adds exactly one row below
            // any existing ones.
            int row = in.numRows();

            in.putS(row, C.QUEUE.ordinal(), queue);
            in.putI(row, C.OFFERED_N.ordinal(), offered);
            in.putI(row, C.ANSWERED_N.ordinal(), answered);
            // Total lost is derived here rather than stored: a queue with 3 lost without attempts
            // and 2 with attempts reports 5.
            in.putI(row, C.LOST_N.ordinal(), lostWithoutAttempts + lostWithAttempts);
            in.putI(row, C.LOST_WO_ATTEMPTS_N.ordinal(), lostWithoutAttempts);
            in.putI(row, C.LOST_W_ATTEMPTS_N.ordinal(), lostWithAttempts);
            in.putI(row, C.ATTEMPTS_LOST_N.ordinal(), totLostAttempts);

            in.putI(row, C.OUTBOUND_N.ordinal(), outbound);

            in.putI(row, C.TOT_TALK_S.ordinal(), totTalk);
            in.putI(row, C.MAX_TALK_S.ordinal(), maxTalk);

            in.putI(row, C.TOT_WAIT_S.ordinal(), totWait);
            in.putI(row, C.MAX_WAIT_S.ordinal(), maxWait);

            in.putI(row, C.EFFECTIVE_N.ordinal(), nEffectiveCalls);
            in.putI(row, C.ANSWERED_WITHIN_SLA_N.ordinal(), nCallsWithinSlaTarget);

            // Average talk is over answered calls only, while average wait is over all offered
            // calls, so lost calls' waits lower or raise the wait average but never the talk one.
            in.putI(row, C.AVG_TALK_S.ordinal(), U.safeDiv(totTalk, answered));
            in.putI(row, C.AVG_WAIT_S.ordinal(), U.safeDiv(totWait, offered));
        }

        public void updateTakenCall(boolean isOutbound, int waitLen, int callLen,
                                    int lostAttemptsForAgents,
                                    int slaWitTime,
                                    int effectiveCallsAreLongerThanSec) {
            offered++;
            answered++;

            if (isOutbound) {
                outbound++;
            }

            updateWaitTime(waitLen);
            updateTalkTime(callLen);

            // Both limits are inclusive: with slaWitTime 20 a wait of exactly 20 counts within
            // SLA, and with a threshold of 30 a call of exactly 30 counts as effective.
            if (waitLen <= slaWitTime) {
                nCallsWithinSlaTarget++;
            }

            if (callLen >= effectiveCallsAreLongerThanSec) {
                nEffectiveCalls++;
            }

            totLostAttempts += lostAttemptsForAgents;
        }

        /**
         * Lost calls add to offered and wait figures but never to answered or talk figures; they
         * are split by whether any agent-related attempt was made, e.g. 2 attempts makes
         * lostWithAttempts grow by 1 and totLostAttempts by 2.
         */
        public void updateLostCall(boolean isOutbound, int waitLen, int nLostAttemptsForAgents) {
            offered++;

            if (isOutbound) {
                outbound++;
            }

            updateWaitTime(waitLen);

            if (nLostAttemptsForAgents == 0) {
                lostWithoutAttempts++;
            } else {
                lostWithAttempts++;
            }

            totLostAttempts += nLostAttemptsForAgents;
        }

        /**
         * Keeps the running total and maximum together; maxima start at 0, so negative lengths
         * never raise them.
         */
        private void updateWaitTime(int waitLen) {
            totWait += waitLen;

            if (waitLen > maxWait) {
                maxWait = waitLen;
            }
        }

        private void updateTalkTime(int callLen) {
            totTalk += callLen;

            if (callLen > maxTalk) {
                maxTalk = callLen;
            }
        }

    }

}
