/*
 * Groups calls by normalized caller number to find repeat callers. load resets all state and files
 * each call under its number. It then splits each repeated number's calls into clusters in which
 * each call starts within clusterMargin seconds of the latest end so far. Calls with an empty
 * number form one cluster, and numbers seen once plus one-call clusters are merged into a single
 * stray cluster. getClusters, getFcrCalls and getEmptyCalls read the result; the last two return
 * null before load.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fcr {

    /**
     * Maximum gap in seconds between a cluster's latest end and the next call's start.
     */
    private int clusterMargin = (60*60*24*7);  //one week
    public final String EMPTY_NUMBER = "__EMPTY__";
    public final String STRAY_CALLS = "__STRAY__";
    private Map<String, List<BasicCall>> hMultiple = new HashMap<String, List<BasicCall>>();
    private Map<String, BasicCall> hSingular = new HashMap<String, BasicCall>();
    private Map<String, List<FcrCluster>> hClusters = new HashMap<String, List<FcrCluster>>();
    private List<FcrCluster> lSingleCalls = new ArrayList<FcrCluster>();

    FcrCluster emptyCalls = null;
    FcrCluster fcrCalls = null;

    public void load(List<BasicCall> lCalls) {

        /* Normalize */

        hMultiple.clear();
        // Pre-seeding the empty key sends every empty-number call to the list branch, so such
        // calls never pass through hSingular.
        hMultiple.put(EMPTY_NUMBER, new ArrayList<BasicCall>());
        hSingular.clear();
        hClusters.clear();
        lSingleCalls.clear();
        emptyCalls = null;
        fcrCalls = null;


        for (BasicCall c : lCalls) {
            String caller = NumberNormalizer.normalize(c.getCaller());
            if (caller.isEmpty()) {
                caller = EMPTY_NUMBER;
            }
            if (hMultiple.containsKey(caller)) {
                hMultiple.get(caller).add(c);
            } else if (hSingular.containsKey(caller)) {
                BasicCall b = hSingular.get(caller);
                hSingular.remove(caller);
                List<BasicCall> l = new ArrayList<BasicCall>();
                l.add(b);
                l.add(c);
                hMultiple.put(caller, l);
            } else {
                hSingular.put(caller, c);
            }
        }

        /* Create clusters */
        // Pull out calls with no numbers associated directly into a separated list
        emptyCalls = FcrCluster.buildForAll(EMPTY_NUMBER, hMultiple.remove(EMPTY_NUMBER));

        // Each remaining list holds two or more calls. Example with the one-week margin: calls at
        // day 0, day 2 and day 10 make one two-call cluster and one single-call cluster, and the
        // single-call one is degenerate and goes to lSingleCalls.
        for (String caller : hMultiple.keySet()) {
            List<FcrCluster> lCluster = clusterize(caller, hMultiple.get(caller));
            List<FcrCluster> lFilteredCluster = new ArrayList<FcrCluster>();
            for (FcrCluster fc : lCluster) {
                if (fc.isDegenerate()) {
                    lSingleCalls.add(fc);
                } else {
                    lFilteredCluster.add(fc);
                }
            }
            // Numbers whose clusters are all single calls get no entry.
            if (lFilteredCluster.size() > 0) {
                hClusters.put(caller, lFilteredCluster);
            }
        }

        // Populate last list: all singular calls
        fcrCalls = FcrCluster.buildForAll(STRAY_CALLS, hSingular.values());

        // add all single calls from clusters
        for (FcrCluster singleCall : lSingleCalls) {
            fcrCalls.add(singleCall);
        }

        // Replaces the number copied from the first stray call, since this cluster can hold calls
        // from many numbers.
        fcrCalls.setNumber("~");
    }

    public List<FcrCluster> getClusters() {
        // Returns a new flat list of all multi-call clusters, earliest minTst first.
        List<FcrCluster> rv = new ArrayList<FcrCluster>();

        for (List<FcrCluster> lc : hClusters.values()) {
            rv.addAll(lc);
        }

        Collections.sort(rv, new Comparator<FcrCluster>() {
            @Override
            public int compare(FcrCluster fcrCluster, FcrCluster t1) {
                return (int)(fcrCluster.getMinTst() - t1.getMinTst());
            }
        });

        return rv;
    }

    public FcrCluster getFcrCalls() {
        return fcrCalls;
    }


    public FcrCluster getEmptyCalls() {
        return emptyCalls;
    }

    // Sorts the list by timestamp first.
    // The clusters are created using the cluster margin between calls
    private List<FcrCluster> clusterize(String caller, List<BasicCall> lCallsForCaller) {
        List<FcrCluster> rv = new ArrayList<FcrCluster>();
        // Sorts the caller's list in place by enter time before grouping.
        Collections.sort(lCallsForCaller, new Comparator<BasicCall>() {
            @Override
            public int compare(BasicCall basicCall, BasicCall t1) {
                return basicCall.getTstEnter() - t1.getTstEnter();
            }
        });

        FcrCluster cluster = null;
        // The list is never empty here, so the loop always leaves an open cluster for the final
        // add.
        for (BasicCall c : lCallsForCaller) {
            if (cluster == null) {
                cluster = FcrCluster.buildNew(caller, c);
            } else if (cluster.withinMargin(c, getClusterMargin())) {
                cluster.update(c);
            } else {
                rv.add(cluster);
                cluster = FcrCluster.buildNew(caller, c);
            }
        }

        // Add last cluster
        rv.add(cluster);
        return rv;
    }

    public int getClusterMargin() {
        return clusterMargin;
    }

    public void setClusterMargin(int clusterMargin) {
        this.clusterMargin = clusterMargin;
    }
}
