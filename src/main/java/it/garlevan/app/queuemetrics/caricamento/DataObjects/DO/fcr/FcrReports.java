/*
 * Builds four tabular reports about repeat callers from a list of calls. Every report method first
 * loads the given calls into the single Fcr held by the instance, whose cluster margin is fixed
 * once in the constructor. It then reads three groups from it: single-call ("FCR") callers, calls
 * with an empty caller-id, and clusters of calls from the same caller. Each report returns an
 * LTable whose columns are addressed by the int constants declared at the top, one group of
 * constants per report.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LTable;

import java.util.List;

public class FcrReports {
    //
    // enums
    //
    public static final int RECALLS_SLOT_N_CALLS=0;
    public static final int RECALLS_CLUSTERS_SUM=1;
    public static final int RECALLS_CLUSTERS_DELTA=2;
    public static final int RECALLS_CALLS_SUM=3;
    public static final int RECALLS_CALLS_DELTA=4;
    public static final int RECALLS_CALLS_ALL=5;
    public static final int RECALLS_CLUSTERS_ALL=6;

    /**
     * Column indexes for the four fixed rows of rep_calleridVsCalls.
     */
    public static final int CLIDS_TYPE=0;
    public static final int CLIDS_NUM=1;
    public static final int CLIDS_TOTAL=2;

    /**
     * Column indexes for rep_clusterDetails (columns 0 to 6) and rep_mostFrequentNumber (columns 0
     * to 9).
     */
    public static final int CLUSTERS_N_ATTEMPTS=0;
    public static final int CLUSTERS_NUMBER=1;
    public static final int CLUSTERS_NRM_NUMBER=2;
    public static final int CLUSTERS_TST_FIRST=3;
    public static final int CLUSTERS_TST_LAST=4;
    public static final int CLUSTERS_N_TAKEN=5;
    public static final int CLUSTERS_N_LOST=6;
    public static final int CLUSTERS_PERC_TAKEN=7;
    public static final int CLUSTERS_TOT_DURATION=8;
    public static final int CLUSTERS_AVG_DURATION=9;

    //
    // base stuff
    //
    final Fcr fcr;
    //
    // CTOR
    //
    public FcrReports(int fcrMargin) {
        // The margin is set only here, so every load made by any report uses the same margin.
        fcr=new Fcr();
        fcr.setClusterMargin(fcrMargin);
    }
    //
    // rep_breakDownRecalls
    //
    public LTable rep_breakDownRecalls(List<BasicCall> calls) {
        // FCR base part
        fcr.load(calls);
        // Single-call callers form the base row, and the empty caller-id calls are merged into the
        // same cluster so they also count in row 0.
        FcrCluster onlyFcrs=fcr.getFcrCalls();
        // add also the empty caller-id, which will be FCRs at 100% of course
        onlyFcrs.add(fcr.getEmptyCalls());
        // how many clusters?
        List<FcrCluster> fcrClusters=fcr.getClusters();

        // dispatch clusters in slots
        LCounterHash ch=new LCounterHash();
        // Counts clusters by size: the key is a cluster's number of calls and the value is how
        // many clusters have that size. For example, sizes 2, 2 and 3 give {"2":2, "3":1}.
        for (FcrCluster cc:fcrClusters) {
            ch.increment(Integer.toString(cc.getAllCalls()));
        }
        // how many slots?
        int maxSlot=0;
        // maxSlot ends as the largest cluster size, or 0 when there are no clusters.
        for (String key:ch.keySet()) {
            if (U.cint(key)>maxSlot) maxSlot=U.cint(key);
        }
        // fill the holes
        for (int i=1; i<=maxSlot; i++) {
            String key=Integer.toString(i);
            if (!ch.defined(key)) {
                ch.set(key, 0);
            }
        }

        // ok, now compute everything
        LTable output=new LTable();
        // at first row special
        int rec_clusters_sum=1*0+onlyFcrs.getAllCalls();
        int rec_calls_sum=1*onlyFcrs.getAllCalls();
        int rec_clusters_delta=0;
        int rec_calls_delta=0;

        output.putI(0, RECALLS_SLOT_N_CALLS, 0);
        output.putI(0, RECALLS_CLUSTERS_SUM, rec_clusters_sum);
        output.putI(0, RECALLS_CALLS_SUM, rec_calls_sum);
        output.putI(0, RECALLS_CLUSTERS_DELTA, rec_clusters_delta);
        output.putI(0, RECALLS_CALLS_DELTA, rec_calls_delta);

        // next ones
        for (int i=2; i<=maxSlot; i++) {
            int val=ch.getVal(Integer.toString(i));
            output.putI(i-1, RECALLS_SLOT_N_CALLS, i);
            output.putI(i-1, RECALLS_CLUSTERS_DELTA, val);
            output.putI(i-1, RECALLS_CALLS_DELTA, val*i);
        }
        // last line, special: cumulative cumulatives
        rec_clusters_sum=sumColumn(output,RECALLS_CLUSTERS_DELTA)+rec_clusters_sum;
        rec_calls_sum=sumColumn(output,RECALLS_CALLS_DELTA)+rec_calls_sum;
        // Rows must go top-down, because each running sum adds the row's delta to the previous
        // row's already updated sum. In the example the rows become 10/10, 12/14 and 13/17, so the
        // last row equals the totals, which are also copied into every row.
        for (int r=0; r<output.numRows(); r++) {
            if (r>0) {
                rec_clusters_delta=output.getI(r-1, RECALLS_CLUSTERS_SUM)+output.getI(r, RECALLS_CLUSTERS_DELTA);
                rec_calls_delta=output.getI(r-1, RECALLS_CALLS_SUM)+output.getI(r, RECALLS_CALLS_DELTA);                
                output.putI(r, RECALLS_CLUSTERS_SUM, rec_clusters_delta);
                output.putI(r, RECALLS_CALLS_SUM, rec_calls_delta);
            }

            output.putI(r, RECALLS_CLUSTERS_ALL, rec_clusters_sum);
            output.putI(r, RECALLS_CALLS_ALL, rec_calls_sum);           
        }
        return output;
    }   
    //
    // rep_calleridVsCalls
    //
    public LTable rep_calleridVsCalls(List<BasicCall> calls) {
        // FCR base part
        fcr.load(calls);
        FcrCluster fcrForms=fcr.getFcrCalls();
        FcrCluster zeroForms=fcr.getEmptyCalls();
        // single-call callerIDs plus empty callerIDs
        int fcrCids_alls=fcrForms.getAllCalls()+zeroForms.getAllCalls();
        // multicalls: sum of all calls in clusters
        int multicalls_all=0;
        List<FcrCluster> fcrClusters=fcr.getClusters();
        for (FcrCluster oforms:fcrClusters) {
            multicalls_all=multicalls_all+oforms.getAllCalls();
        }
        // total CIDs
        int all_cids=fcrCids_alls+multicalls_all;
        // total number = phones+clusters
        int unique_cids=fcrCids_alls+fcrClusters.size();
        // average calls per unique caller
        double avg_length=0.0;
        // The guard avoids dividing by zero when there are no calls; the average then stays 0.0.
        if (unique_cids>0) {
            avg_length=((double)all_cids)/((double)unique_cids);
        }

        // ok, now compute everything
        LTable output=new LTable();
        // general labels & data
        output.putS(0, CLIDS_TYPE, "aout_fcr_caller_fcrs");
        output.putI(0, CLIDS_NUM, fcrCids_alls);
        output.putI(0, CLIDS_TOTAL, all_cids);

        output.putS(1, CLIDS_TYPE, "aout_fcr_caller_two_more");
        output.putI(1, CLIDS_NUM, multicalls_all);
        output.putI(1, CLIDS_TOTAL, all_cids);

        // The average is written as text in the numeric column, and rows 2 and 3 carry no total,
        // written as 0.
        output.putS(2, CLIDS_TYPE, "aout_fcr_caller_avg_calls");
        output.putS(2, CLIDS_NUM, Double.toString(avg_length));
        output.putI(2, CLIDS_TOTAL, 0);

        output.putS(3, CLIDS_TYPE, "aout_fcr_caller_empty");
        output.putI(3, CLIDS_NUM, zeroForms.getAllCalls());
        output.putI(3, CLIDS_TOTAL, 0);
        return output;
    }        
    //
    // rep_clusterDetails
    //
    public LTable rep_clusterDetails(List<BasicCall> calls) {
        fcr.load(calls);
        List<FcrCluster> fcrClusters=fcr.getClusters();
        // ok, now compute everything
        LTable output=new LTable();
        // One row per multi-call cluster, with the first and last timestamps narrowed to int.
        for (FcrCluster clust:fcrClusters) {
            int rx=output.numRows();
            output.putI(rx, CLUSTERS_N_ATTEMPTS, clust.getAllCalls());
            output.putS(rx, CLUSTERS_NUMBER, clust.getNumber());
            output.putS(rx, CLUSTERS_NRM_NUMBER, clust.getNormalizedNumber());
            output.putI(rx, CLUSTERS_TST_FIRST, (int)clust.getMinTst());
            output.putI(rx, CLUSTERS_TST_LAST, (int)clust.getMaxTst());
            output.putI(rx, CLUSTERS_N_TAKEN, clust.getnTaken());
            output.putI(rx, CLUSTERS_N_LOST, clust.getnLost());
        }
        // fixed sort, order by telephone number ASC
        output.sort(CLUSTERS_NUMBER, true);
        output.sortI(CLUSTERS_N_ATTEMPTS, false);
        return output;
    }    
    //
    // rep_mostFrequentNumber
    //
    public LTable rep_mostFrequentNumber(List<BasicCall> calls) {
        fcr.load(calls);
        List<FcrCluster> fcrClusters=fcr.getClusters();
        // adds the FCR calls too if not empty
        if (fcr.getFcrCalls().getAllCalls()>0) {
            fcrClusters.add(fcr.getFcrCalls());
        }
        // adds the empty caller-id ones if not zero
        if (fcr.getEmptyCalls().getAllCalls()>0) {
            fcrClusters.add(fcr.getEmptyCalls());
        }
        // ok, now compute everything
        LTable output=new LTable();
        for (FcrCluster clust:fcrClusters) {
            int rx=output.numRows();
            output.putI(rx, CLUSTERS_N_ATTEMPTS, clust.getAllCalls());
            output.putS(rx, CLUSTERS_NUMBER, clust.getNumber());
            output.putS(rx, CLUSTERS_NRM_NUMBER, clust.getNormalizedNumber());
            output.putI(rx, CLUSTERS_TST_FIRST, (int)clust.getMinTst());
            output.putI(rx, CLUSTERS_TST_LAST, (int)clust.getMaxTst());
            output.putI(rx, CLUSTERS_N_TAKEN, clust.getnTaken());
            output.putI(rx, CLUSTERS_N_LOST, clust.getnLost());
            output.putD(rx, CLUSTERS_PERC_TAKEN, clust.getPercentTaken());
            output.putI(rx, CLUSTERS_TOT_DURATION, clust.getTotalDuration());
            output.putI(rx, CLUSTERS_AVG_DURATION, clust.getAvgDuration());
        }
        // fixed sort, order by telephone number ASC
        output.sort(CLUSTERS_NUMBER, true);
        return output;
    }        
    //
    // infra
    //
    private int sumColumn(LTable t, int col) {
        // Sums an integer column over every row; rep_breakDownRecalls uses it for its grand
        // totals.
        int ret=0;
        for (int r=0; r<t.numRows(); r++){
            ret=ret+t.getI(r, col);
        }
        return ret;
    }
}
