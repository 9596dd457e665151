/*
 * Measures how often customers call back by numbering each call within its customer's sequence and
 * counting outcomes per attempt number. setup runs the calls through the Fcr engine, which splits
 * them into multi-call clusters, single calls and empty calls. It turns each call into a
 * CustomerAttempt with its attempt number and long/taken flags. calcReport then groups these
 * attempts by number with a SingleFMR and writes one row per attempt number with totals, long,
 * short, taken and lost counts. setup must run before calcReport, or the report is empty.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.Fcr;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.FcrCluster;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RetryRateCalc implements DOItem {

    /**
     * Column indexes of the output table built in calcReport.
     */
    public static final int CUSTOMER_ATTEMPTS = 0;
    public static final int TOTAL_ATTEMPTS = 1;
    public static final int N_OF_LONG_CALLS = 2;
    public static final int N_OF_SHORT_CALLS = 3;
    public static final int N_OF_TAKEN_CALLS = 4;
    public static final int N_OF_LOST_CALLS = 5;

    List<FcrCluster> clusters = Collections.emptyList();
    FcrCluster singleCalls = null;
    FcrCluster emptyCalls = null;
    /**
     * Only ever appended to, so each call to setup adds its attempts to those of any earlier call.
     */
    ArrayList<CustomerAttempt> customerAttempts = new ArrayList<>();

    /**
     * Stored for reference; the flags in setup use the parameter value directly.
     */
    int shortCallsTreshold;

    public RetryRateCalc() {

    }

    public void setup(List<BasicCall> calls, int shortCallsTresholdInSec ) {
        this.shortCallsTreshold = shortCallsTresholdInSec;

        Fcr fcrEngine = new Fcr();
        fcrEngine.load(calls);

        clusters = fcrEngine.getClusters();
        singleCalls = fcrEngine.getFcrCalls();
        emptyCalls = fcrEngine.getEmptyCalls();


        for (FcrCluster cluster : clusters) {
            ArrayList<BasicCall> listOfCalls = cluster.getPositionalList();
            // Attempt numbers follow the cluster's positional order starting at 1: a cluster of
            // three calls yields attempts 1, 2 and 3.
            for (int i = 0; i < listOfCalls.size(); i++) {
                BasicCall call = listOfCalls.get(i);

                // Long means strictly above the threshold: with 10 seconds, a 10-second call is
                // short and an 11-second call is long; any call with length above 0 counts as
                // taken.
                boolean isLongCall = call.getCallLen() > shortCallsTresholdInSec;
                boolean isTakenCall = call.getCallLen() > 0;
                customerAttempts.add(CustomerAttempt.build(i + 1, isLongCall, isTakenCall));
            }
        }


        // Calls outside any cluster are each a first and only attempt, so they all add to the row
        // for attempt 1.
        for (BasicCall singleCall : singleCalls.getPositionalList()) {
            boolean isLongCall = singleCall.getCallLen() > shortCallsTresholdInSec;
            boolean isTakenCall = singleCall.getCallLen() > 0;
            customerAttempts.add(CustomerAttempt.build(1, isLongCall, isTakenCall));
        }

        for (BasicCall emptyCall : emptyCalls.getPositionalList()) {
            boolean isLongCall = emptyCall.getCallLen() > shortCallsTresholdInSec;
            boolean isTakenCall = emptyCall.getCallLen() > 0;
            customerAttempts.add(CustomerAttempt.build(1, isLongCall, isTakenCall));
        }
    }

    @Override
    public LTable calcReport() {
        LTable result = new LTable();
        // Anonymous engine that keys each attempt by its number as text and starts a fresh
        // accumulator for each new key.
        FMR fmr = new SingleFMR<CustomerAttempt, StringKey, CustomerAttemptAccumulator>() {
            @Override
            protected StringKey getKey(CustomerAttempt data) {
                int attemptNumber = data.attemptNumber;
                return new StringKey(attemptNumber + "");
            }

            @Override
            protected CustomerAttemptAccumulator getAccumulator(CustomerAttempt value) {
                return new CustomerAttemptAccumulator();
            }
        };

        fmr.processAll(customerAttempts);

        Map<StringKey, CustomerAttemptAccumulator> report = fmr.getResults();
        // One row per distinct attempt number; attempt "1" aggregates the first call of every
        // cluster plus every single and empty call.
        for (StringKey key : report.keySet()) {
            String total = key.getValue();
            CustomerAttemptAccumulator acc = report.get(key);

            int row = result.numRows();
            // Row is customer attempt number
            result.putS(row, CUSTOMER_ATTEMPTS, total);
            // Total number of attempts
            result.putI(row, TOTAL_ATTEMPTS, acc.totalAttempts);

            result.putI(row, N_OF_LONG_CALLS, acc.numberOfLongCalls);

            result.putI(row, N_OF_SHORT_CALLS, acc.numberOfShortCalls);

            result.putI(row, N_OF_TAKEN_CALLS, acc.numberOfTakenCalls);

            result.putI(row, N_OF_LOST_CALLS, acc.numberOfLostCalls);
        }
        // Rows are added in map order, so sorting on the attempt-number column gives attempts in
        // sequence.
        result.sortI(0, true);
        return result;
    }

    /**
     * Per-attempt-number counters; after all reductions, taken plus lost and long plus short both
     * equal totalAttempts.
     */
    static class CustomerAttemptAccumulator implements Accumulator<StringKey, CustomerAttempt> {

        int totalAttempts = 0;
        int numberOfLongCalls = 0;
        int numberOfShortCalls = 0;

        int numberOfTakenCalls = 0;
        int numberOfLostCalls = 0;

        @Override
        public void reduce(StringKey tk, CustomerAttempt data) {
            this.totalAttempts++;

            // A lost call (length 0) is always counted as short, whatever its long flag says, so
            // lengths are judged only for taken calls.
            if (data.isTakenCall) {
                this.numberOfTakenCalls++;
                if (data.isLongCall) {
                    this.numberOfLongCalls++;
                } else {
                    this.numberOfShortCalls++;
                }
            } else {
                this.numberOfLostCalls++;
                this.numberOfShortCalls++;
            }
        }

        @Override
        public void consolidate(StringKey k) {
        }

        @Override
        public String toString() {
            return "CustomerAttemptAccumulator{" +
                    " totalAttempts= " + totalAttempts +
                    " - numberOfLongCalls= " + numberOfLongCalls +
                    " - numberOfShortCalls = " + numberOfShortCalls +
                    " - numberOfTakenCalls= " + numberOfTakenCalls +
                    " - numberOfLostCalls= " + numberOfLostCalls +
                    "}";
        }
    }

    /**
     * One call's place in its customer's sequence plus the two flags derived from its length in
     * setup.
     */
    static class CustomerAttempt {
        int attemptNumber;
        boolean isLongCall;
        boolean isTakenCall;

        public static CustomerAttempt build(int attemptNum, boolean isLongCall, boolean isTakenCall) {
            CustomerAttempt a = new CustomerAttempt();
            a.attemptNumber = attemptNum;
            a.isLongCall = isLongCall;
            a.isTakenCall = isTakenCall;
            return a;
        }

        @Override
        public String toString() {
            return "CustomerAttempt{" +
                    "attemptNum=" + attemptNumber +
                    ", isLongCall=" + isLongCall +
                    ", isTakenCall=" + isTakenCall +
                    '}';
        }
    }
}
