/*
 * Builds an executive summary table of call totals, caller-cluster counts and lost-call reasons
 * from a list of calls. setup must run before calcReport, because it stores the decoder and
 * short-call threshold, fills the cluster fields from an Fcr grouping, and turns each call into an
 * ExecutiveInfo record. calcReport runs two SingleFMR passes over those records: one under a
 * single constant key for overall totals, and one keyed by lost reason. It also scans the clusters
 * through processClusters and writes three tables with three columns each (label key, value,
 * format codes). fuseTables then appends the second and third tables onto the first.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.Fcr;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.FcrCluster;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExecutiveSummary implements DOItem {
    /**
     * One record per call, appended by setup; the list is never cleared, so each further setup
     * call adds to the records already present.
     */
    ArrayList<ExecutiveInfo> executiveInfoList = new ArrayList<>();
    /**
     * Placeholders until setup copies the Fcr results; processClusters iterates singleCalls and
     * emptyCalls, so calcReport before setup would dereference null.
     */
    List<FcrCluster> clusters = Collections.emptyList();
    FcrCluster singleCalls = null;
    FcrCluster emptyCalls = null;
    LDecoder oDec = null;
    /**
     * A call whose length is at most this value counts as short, both inside clusters and for
     * single or empty calls; setup replaces the default of 5.
     */
    int shortCallsTreshold = 5;

    public void setup(List<BasicCall> callsAll, int shortCallsTreshold, LDecoder oDec) {
        this.oDec = oDec;
        this.shortCallsTreshold = shortCallsTreshold;

        boolean isTaken = false;
        int duration = 0;
        String reasonKo = "";

        Fcr fcr = new Fcr();
        fcr.load(callsAll);

        this.clusters = fcr.getClusters();
        this.singleCalls = fcr.getFcrCalls();
        this.emptyCalls = fcr.getEmptyCalls();

        for (BasicCall call : callsAll) {
            // A call counts as taken only when its length is positive, whatever its class; zero or
            // negative length is lost.
            isTaken = !(call.getCallLen() <= 0);
            duration = call.getCallLen();

            // The reason is read only from LostCall instances and passed through Str.s before it
            // is stored in the record.
            if (call instanceof LostCall) {
                reasonKo = Str.s(((LostCall) call).getReasonKo());
            }

            executiveInfoList.add(ExecutiveInfo.build(isTaken, duration, reasonKo));
        }
    }

    @Override
    public LTable calcReport() {
        SingleFMR<ExecutiveInfo, StringKey, GeneralInfoAccumulator> fmrForGeneralInfo = new SingleFMR<>() {
            @Override
            protected StringKey getKey(ExecutiveInfo i) {
                return new StringKey("1");
            }

            @Override
            protected GeneralInfoAccumulator getAccumulator(ExecutiveInfo i) {
                return new GeneralInfoAccumulator();
            }
        };

        // Records are keyed by lost reason. Taken records also reach a group, but
        // LostInfoAccumulator counts only non-taken ones, so groups holding only taken calls stay
        // at zero.
        SingleFMR<ExecutiveInfo, StringKey, LostInfoAccumulator> fmrForLostInfo = new SingleFMR<>() {
            @Override
            protected StringKey getKey(ExecutiveInfo i) {
                return new StringKey(i.reasonKo);
            }

            @Override
            protected LostInfoAccumulator getAccumulator(ExecutiveInfo i) {
                return new LostInfoAccumulator();
            }
        };


        fmrForGeneralInfo.processAll(executiveInfoList);
        fmrForLostInfo.processAll(executiveInfoList);

        Map<StringKey, GeneralInfoAccumulator> mapGis = fmrForGeneralInfo.getResults();
        Map<StringKey, LostInfoAccumulator> mapLost = fmrForLostInfo.getResults();
        int row = 0;


        LTable tb1 = new LTable();
        GeneralInfoAccumulator accAll = mapGis.get(new StringKey("1"));
        // With no calls, no group under "1" exists, so a zero-filled accumulator is used and the
        // rows show zeros.
        if(accAll == null){
            accAll = GeneralInfoAccumulator.build();
        }
        // Column 0 holds the label key, column 1 the value, and column 2 comma-joined style codes
        // from the constants at the end; duration rows use valHms instead of valInt.
        tb1.putS(row, 0, "cld_complete_calls");
        tb1.putI(row, 1, accAll.numberOfTakenCalls);
        tb1.putS(row, 2, titleNorm + "," + valInt);
        row++;
        tb1.putS(row, 0, "cld_avg_elapsed_time");
        tb1.putI(row, 1, accAll.avgDuration);
        tb1.putS(row, 2, titleNorm + "," + valHms);
        row++;
        tb1.putS(row, 0, "cld_lost_calls");
        tb1.putI(row, 1, accAll.numberOfLostCalls);
        tb1.putS(row, 2, titleNorm + "," + valInt);
        row++;
        tb1.putS(row, 0, "cld_total_calls");
        tb1.putI(row, 1, accAll.numberOfCalls);
        tb1.putS(row, 2, titleNorm + "," + valInt);
        row++;
        tb1.putS(row, 0, "cld_total_elapsed_time");
        tb1.putI(row, 1, accAll.totalDuration);
        tb1.putS(row, 2, titleNorm + "," + valHms);
        // Row is reset because each table is filled from its own row 0; fuseTables later appends
        // the rows in sequence.
        row = 0;

        LTable tb2 = new LTable();
        ClusterInfo cluster = processClusters();
        // Header row with an empty value and title styles; the cluster counts follow it.
        tb2.putS(row, 0, "cld_caller_statistics");
        tb2.putS(row, 1, "");
        tb2.putS(row, 2, titleBold + "," + titleUdec);
        row++;
        tb2.putS(row, 0, "cld_short_calls");
        tb2.putI(row, 1, cluster.numberOfShortCalls);
        tb2.putS(row, 2, titleNorm + "," + valInt);
        row++;
        tb2.putS(row, 0, "cld_unique_callers");
        tb2.putI(row, 1, cluster.numberOfUniqueCallers);
        tb2.putS(row, 2, titleNorm + "," + valInt);
        row++;
        tb2.putS(row, 0, "cld_unique_first_taken");
        tb2.putI(row, 1, cluster.numberOfUniqueFirstTakenCalls);
        tb2.putS(row, 2, titleNorm + "," + valInt);
        row++;
        tb2.putS(row, 0, "cld_unique_first_lost");
        tb2.putI(row, 1, cluster.numberOfUniqueFirstLostCalls);
        tb2.putS(row, 2, titleNorm + "," + valInt);
        row++;
        tb2.putS(row, 0, "cld_unique_final_lost");
        tb2.putI(row, 1, cluster.numberOfUniqueFinalLostCalls);
        tb2.putS(row, 2, titleNorm + "," + valInt);
        row = 0;

        LTable tb3 = new LTable();
        tb3.putS(row, 0, "cld_lost_calls_statistics");
        tb3.putS(row, 1, "");
        tb3.putS(row, 2, titleBold + "," + titleUdec);
        row++;
        // Writes one row per reason with at least one lost call, labelled through the decoder's
        // "disconnect_ko_html" table; row order follows the map's key iteration order.
        for (StringKey k : mapLost.keySet()) {
            LostInfoAccumulator lost = mapLost.get(k);
            if (lost.numberOfCallsWithThisReason > 0) {
                tb3.putS(row, 0, oDec.decode("disconnect_ko_html", k.getValue()));
                tb3.putI(row, 1, lost.numberOfCallsWithThisReason);
                tb3.putS(row, 2, titleUdec + "," + valInt);
                row++;
            }
        }

        LTable tableFinal = fuseTables(tb1, tb2, tb3);
        return tableFinal;
    }

    /**
     * Each FcrCluster counts as one caller. Its first call decides first-taken or first-lost, its
     * last call decides final-lost, and each of its calls with length at most the threshold counts
     * as short. Example with threshold 5 and a cluster of lengths 0, 3, 40: callers +1, first-lost
     * +1, final-lost unchanged because 40 > 0, short +2. Each entry of singleCalls and emptyCalls
     * counts as its own caller, whose one call is both first and last.
     */
    private ClusterInfo processClusters() {
        ClusterInfo cl = ClusterInfo.build();

        for (FcrCluster singleCluster : clusters) {
            cl.numberOfUniqueCallers++;

            // Reads index 0, so every cluster's positional list needs at least one call.
            if ((singleCluster.getPositionalList().get(0).getCallLen() > 0)) {
                cl.numberOfUniqueFirstTakenCalls++;
            } else {
                cl.numberOfUniqueFirstLostCalls++;
            }

            int lastCall = singleCluster.getPositionalList().size() - 1;

            if (singleCluster.getPositionalList().get(lastCall).getCallLen() <= 0) {
                cl.numberOfUniqueFinalLostCalls++;
            }

            for (BasicCall entry : singleCluster.getPositionalList()) {
                if (entry.getCallLen() <= shortCallsTreshold) {
                    cl.numberOfShortCalls++;
                }
            }
        }


        // A single call that is lost is both the first and the final call of its caller, so it
        // raises both lost counters.
        for (BasicCall entry : singleCalls.getPositionalList()) {
            cl.numberOfUniqueCallers++;

            if (entry.getCallLen() > 0) {
                cl.numberOfUniqueFirstTakenCalls++;
            } else {
                cl.numberOfUniqueFirstLostCalls++;
                cl.numberOfUniqueFinalLostCalls++;
            }

            if (entry.getCallLen() <= shortCallsTreshold) {
                cl.numberOfShortCalls++;
            }
        }

        // Empty-call entries are counted exactly like single calls, each as a separate caller.
        for (BasicCall entry : emptyCalls.getPositionalList()) {
            cl.numberOfUniqueCallers++;

            if (entry.getCallLen() > 0) {
                cl.numberOfUniqueFirstTakenCalls++;
            } else {
                cl.numberOfUniqueFirstLostCalls++;
                cl.numberOfUniqueFinalLostCalls++;
            }

            if (entry.getCallLen() <= shortCallsTreshold) {
                cl.numberOfShortCalls++;
            }
        }

        return cl;
    }

    /**
     * Modifies t1 in place and returns it, appending every row of t2 and then every row of t3
     * through addLtRow.
     */
    private LTable fuseTables(LTable t1, LTable t2, LTable t3) {
        LTable fused = t1;

        for (int i = 0; i < t2.numRows(); i++) {
            fused.addLtRow(t2, i);
        }

        for (int i = 0; i < t3.numRows(); i++) {
            fused.addLtRow(t3, i);
        }

        return fused;
    }

    /**
     * Totals for one key. The average is recomputed after each taken call as integer division of
     * the running total by the taken count: durations 10 and 25 give total 35 and average 17. Lost
     * calls raise only the call and lost counts, and their durations are not added.
     */
    static class GeneralInfoAccumulator implements Accumulator<StringKey, ExecutiveInfo> {
        int numberOfCalls = 0;
        int numberOfTakenCalls = 0;
        int numberOfLostCalls = 0;
        int avgDuration = 0;
        int totalDuration = 0;

        @Override
        public void reduce(StringKey key, ExecutiveInfo calls) {
            numberOfCalls++;

            if (calls.isTaken == true) {
                numberOfTakenCalls++;
                totalDuration += calls.duration;
                avgDuration = totalDuration / numberOfTakenCalls;
            } else {
                numberOfLostCalls++;
            }
        }

        @Override
        public void consolidate(StringKey key) {

        }

        @Override
        public String toString() {
            return "GeneralInfoAccumulator{ numberOfCalls= " + numberOfCalls +
                    " - numberOfTakenCalls= " + numberOfTakenCalls +
                    " - numberOfLostCalls = " + numberOfLostCalls + "}";
        }

        public static GeneralInfoAccumulator build() {
            return new GeneralInfoAccumulator();
        }

    }

    /**
     * Counts only non-taken records in its reason group; taken records reaching it leave the count
     * unchanged.
     */
    static class LostInfoAccumulator implements Accumulator<StringKey, ExecutiveInfo> {
        int numberOfCallsWithThisReason = 0;

        @Override
        public void reduce(StringKey key, ExecutiveInfo calls) {
            if (calls.isTaken == false) {
                numberOfCallsWithThisReason++;
            }
        }

        @Override
        public void consolidate(StringKey key) {

        }

        @Override
        public String toString() {
            return "GeneralInfoAccumulator{ numberOfCallsWithThisReason= " + numberOfCallsWithThisReason + "}";
        }
    }

    /**
     * Per-call input to both accumulators: the taken flag, the call length and the lost reason
     * text.
     */
    static class ExecutiveInfo {
        boolean isTaken = false;
        int duration = 0;
        String reasonKo = "";

        public static ExecutiveInfo build(boolean augIsTaken, int augDuration, String augReason) {
            ExecutiveInfo i = new ExecutiveInfo();

            i.isTaken = augIsTaken;
            i.duration = augDuration;
            i.reasonKo = augReason;

            return i;
        }

        @Override
        public String toString() {
            return "ExecutiveInfo{" +
                    "isTaken=" + isTaken +
                    ", duration=" + duration +
                    ", reasonKo=" + reasonKo +
                    '}';
        }
    }

    /**
     * Counters filled by processClusters and read directly into the second table.
     */
    static class ClusterInfo {
        int numberOfShortCalls = 0;
        int numberOfUniqueCallers = 0;
        int numberOfUniqueFirstTakenCalls = 0;
        int numberOfUniqueFirstLostCalls = 0;
        int numberOfUniqueFinalLostCalls = 0;

        public static ClusterInfo build() {
            return new ClusterInfo();
        }

        @Override
        public String toString() {
            return "ExecutiveInfo{" +
                    "numberOfShortCalls=" + numberOfShortCalls +
                    ", numberOfUniqueCallers=" + numberOfUniqueCallers +
                    ", numberOfUniqueFirstTakenCalls=" + numberOfUniqueFirstTakenCalls +
                    ", numberOfUniqueFirstLostCalls=" + numberOfUniqueFirstLostCalls +
                    ", numberOfUniqueFinalLostCalls=" + numberOfUniqueFinalLostCalls +
                    '}';
        }
    }


    /**
     * Style codes joined into column 2 of each row: title codes first, then value codes.
     */
    private static final String titleUdec = "t";
    private static final String titleNorm = "D";
    private static final String titleBold = "DB";
    private static final String valInt = "n";
    private static final String valHms = "h";
    private static final String valIntBold = "nB";
}
