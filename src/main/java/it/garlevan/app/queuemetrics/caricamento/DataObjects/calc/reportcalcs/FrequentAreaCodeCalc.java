/*
 * Groups taken and lost calls by the caller's area code and produces one row per area code with
 * distinct callers, call counts, completion percentage and durations. setup normalizes each caller
 * through FA.controlCaller, derives the area code with FA.ottienePrefissoArea from the given
 * positions and parsed length, and stores one AreaCodeCall per call. calcReport folds those
 * records through a SingleFMR keyed by area code into AreaCodeAccumulator instances, appends one
 * row per key using the column constants, and sorts on the prefix column.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FrequentAreaCodeCalc implements DOItem {

    /**
     * Column indices in the output table, one per value written in calcReport.
     */
    public static final int PREFIX = 0;
    public static final int N_OF_CALLERS = 1;
    public static final int TOTAL_CALLS = 2;
    public static final int TAKEN_CALLS = 3;
    public static final int PERC_COMPLETE = 4;
    public static final int LOST_CALLS = 5;
    public static final int TOTAL_DURATION = 6;
    public static final int AVG_DURATION = 7;

    List<TakenCall> takenCalls = Collections.emptyList();
    List<LostCall> lostCalls = Collections.emptyList();
    ArrayList<AreaCodeCall> calls = new ArrayList<>();

    public void setup(List<TakenCall> takenCalls, List<LostCall> lostCalls, String areaCodeLength, int positions) {
        // The area-code length arrives as a string and is converted to int through U.cint before
        // each prefix lookup.
        int areaCodeLen = U.cint(areaCodeLength);

        String callerId = "";
        String areaCode = "";

        this.takenCalls = takenCalls;
        this.lostCalls = lostCalls;

        for (TakenCall takenCall : takenCalls) {
            callerId = FA.controlCaller(takenCall.getCaller());
            areaCode = FA.ottienePrefissoArea(callerId, positions, areaCodeLen);

            AreaCodeCall call = AreaCodeCall.build(areaCode, callerId, takenCall.getCallLen(), true);
            calls.add(call);
        }

        for (LostCall lostCall : lostCalls) {
            callerId = FA.controlCaller(lostCall.getCaller());
            areaCode = FA.ottienePrefissoArea(callerId, positions, areaCodeLen);
            // Lost calls are stored with duration 0 and not taken, so they leave the duration
            // totals and average unchanged.
            AreaCodeCall call = AreaCodeCall.build(areaCode, callerId, 0, false);
            calls.add(call);
        }
    }

    @Override
    public LTable calcReport() {
        LTable ll = new LTable();

        SingleFMR<AreaCodeCall, StringKey, AreaCodeAccumulator> accMgr = new SingleFMR<>() {
            @Override
            protected StringKey getKey(AreaCodeCall i) {
                String areaCode = i.areaCode;
                return new StringKey(areaCode);
            }

            @Override
            protected AreaCodeAccumulator getAccumulator(AreaCodeCall i) {
                return new AreaCodeAccumulator();
            }
        };

        accMgr.processAll(calls);

        Map<StringKey, AreaCodeAccumulator> map2 = accMgr.getResults();

        for (StringKey k : map2.keySet()) {
            AreaCodeAccumulator acc = map2.get(k);
            String areaCode = k.getValue();

            // Each area code is appended after the last existing row; final order comes only from
            // the sort.
            int row = ll.numRows();

            ll.putS(row, PREFIX, areaCode);
            ll.putI(row, N_OF_CALLERS, acc.callerIds.size());
            ll.putI(row, TOTAL_CALLS, acc.nOfLostCalls + acc.nOfTakenCalls);
            ll.putI(row, TAKEN_CALLS, acc.nOfTakenCalls);
            // Integer arithmetic: 3 taken out of 4 calls gives 300 / 4 = 75, stored with putD. The
            // divisor is positive because each accumulator holds at least the call that created
            // its key.
            ll.putD(row, PERC_COMPLETE, acc.nOfTakenCalls * 100 / (acc.nOfTakenCalls + acc.nOfLostCalls));
            ll.putI(row, LOST_CALLS, acc.nOfLostCalls);
            ll.putI(row, TOTAL_DURATION, acc.totDuration);
            ll.putI(row, AVG_DURATION, acc.avgDuration);
        }

        // Rows are sorted on the area-code column, so the map's iteration order does not affect
        // the output.
        ll.sort(PREFIX, true);
        return ll;
    }

    /**
     * Totals for one area code. callerIds holds each distinct caller id once, and its size becomes
     * the callers column. percTaken is recomputed after every call.
     */
    static class AreaCodeAccumulator implements Accumulator<StringKey, AreaCodeCall> {

        int avgDuration = 0;
        int totDuration = 0;
        int nOfTakenCalls = 0;
        int nOfLostCalls = 0;
        double percTaken = 0;
        ArrayList<String> callerIds = new ArrayList<>();


        @Override
        public void reduce(StringKey key, AreaCodeCall calls) {
            if (calls.isTaken == true) {
                nOfTakenCalls++;
                totDuration += calls.duration;
                updateAvgDuration(calls.duration);
            } else {
                nOfLostCalls++;
            }

            percTaken = (double) (nOfTakenCalls * 100) / (double) (nOfTakenCalls + nOfLostCalls);

            // Linear search keeps ids distinct; a caller with several calls in one area code is
            // listed once.
            if (!callerIds.contains(calls.callerId)) {
                callerIds.add(calls.callerId);
            }
        }

        @Override
        public void consolidate(StringKey key) {
        }

        @Override
        public String toString() {
            return "AreaCodeAccumulator{ avgDuration= " + avgDuration +
                    " - totDuration= " + totDuration +
                    " - nOfTakenCalls = " + nOfTakenCalls +
                    " - nOfLostCalls= " + nOfLostCalls +
                    " - percTaken= " + percTaken + "}";
        }

        /**
         * Incremental mean with integer division, run after nOfTakenCalls is raised: durations 10
         * then 25 give 0 + 10/1 = 10, then 10 + 15/2 = 17.
         */
        private void updateAvgDuration(int newData) {
            if (nOfTakenCalls != 0) {
                avgDuration = avgDuration + ((newData - avgDuration) / nOfTakenCalls);
            }
        }
    }

    static class AreaCodeCall {
        String areaCode;
        String callerId;
        int duration;
        boolean isTaken;

        public static AreaCodeCall build(String areaCode, String callerId, int duration, boolean isTaken) {
            AreaCodeCall call = new AreaCodeCall();

            call.areaCode = areaCode;
            call.callerId = callerId;
            call.duration = duration;
            call.isTaken = isTaken;

            return call;
        }

        @Override
        public String toString() {
            return "AreaCodeCall{" +
                    "areaCode=" + areaCode +
                    ", callerId=" + callerId +
                    ", duration=" + duration +
                    ", isTaken=" + isTaken +
                    '}';
        }
    }
}
