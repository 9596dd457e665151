/*
 * Holds summary figures for a group of calls: taken and lost counts, time bounds, total and
 * average duration, taken percentage, and the calls themselves in positionalList. buildNew starts
 * a cluster from one call, and update folds in later ones while recomputing the average and
 * percentage. buildForAll builds one cluster from a whole collection through update, and add
 * merges another cluster's bounds, counts and calls. equals and hashCode compare the summary
 * fields but not positionalList.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class FcrCluster {
    private String normalizedNumber = "";
    private String number = "";
    private int nTaken = 0;
    private int nLost = 0;
    private long minTst = 0;
    private long maxTst = 0;
    private double percentTaken = 0.0;
    private int totalDuration = 0;
    private int avgDuration = 0;
    /**
     * Calls in the cluster; fusePositionalList keeps them ordered by enter time.
     */
    private ArrayList<BasicCall> positionalList = new ArrayList<BasicCall>();

    public void addToPositionalList(BasicCall basicCall) {
        positionalList.add(basicCall);
    }

    public ArrayList<BasicCall> getPositionalList() {
        return positionalList;
    }

    public void fusePositionalList(ArrayList<BasicCall> calls) {
        // This is the list itself, so addAll and the sort change it in place, and the set call
        // stores the same reference.
        ArrayList<BasicCall> newList = getPositionalList();
        newList.addAll(calls);
        Collections.sort(newList, new Comparator<BasicCall>() {
            @Override
            public int compare(BasicCall basicCall, BasicCall t1) {
                return basicCall.getTstEnter() - t1.getTstEnter();
            }
        });
        setPositionalList(newList);
    }

    public void setPositionalList(ArrayList<BasicCall> positionalList) {
        this.positionalList = positionalList;
    }

    public int getAllCalls() {
        return getnTaken() + getnLost();
    }

    /**
     * Fewer than two calls; Fcr moves such clusters into the stray group.
     */
    public boolean isDegenerate() {
        return getAllCalls() < 2;
    }

    /*
    Returns true if a call is within a given number of seconds from the last one in the cluster,
    false otherwise
     */
    public boolean withinMargin(BasicCall bc, int tstWithinSeconds) {
        // Uses maxTst, the latest end time seen in the cluster. Example: maxTst 1000 and margin
        // 600 accept a call starting at 1599 but not one at 1600.
        if (maxTst + tstWithinSeconds > bc.getTstStart()) {
            return true;
        } else {
            return false;
        }
    }

    public static FcrCluster buildNew(String normalizedNumber, BasicCall c) {
        FcrCluster fcr = new FcrCluster();
        fcr.setNormalizedNumber(normalizedNumber);
        fcr.setNumber(Str.s(c.getCaller()));
        fcr.setMinTst(c.getTstStart());
        fcr.setMaxTst(c.getTstEnd());
        fcr.incrementTakenLost(c);
        // Total and average both start at this call's length.
        fcr.setTotalDuration(c.getCallLen());
        fcr.setAvgDuration(c.getCallLen());
        if (c.getTstStart() > 0) {
            fcr.percentTaken = 100.0;
        } else {
            fcr.percentTaken = 0.0;
        }
        fcr.addToPositionalList(c);

        return fcr;
    }

    public void update(BasicCall c) {
        // Widens the time bounds to include the call.
        if (c.getTstStart() < getMinTst()) {
            setMinTst(c.getTstStart());
        }
        if (c.getTstEnd() > getMaxTst()) {
            setMaxTst(c.getTstEnd());
        }

        setTotalDuration(getTotalDuration() + c.getCallLen());
        incrementTakenLost(c);
        // The total includes lost calls but is divided by the taken count only. Example: taken
        // calls of 60 and 40 seconds plus a lost one of 20 give a total of 120 and an average of
        // 60; with no taken calls the average is 0 and no division happens.
        if (getnTaken() > 0) {
            setAvgDuration(getTotalDuration() / getnTaken());
        } else {
            setAvgDuration(0);
        }
        // Example: 2 taken and 1 lost give 66.67; the divisor is at least 1 because
        // incrementTakenLost has just run.
        setPercentTaken((double) (100 * getnTaken()) / (getnTaken() + getnLost()));
        addToPositionalList(c);
    }

    private void incrementTakenLost(BasicCall c) {
        // Any call that is not a TakenCall counts as lost.
        if (c instanceof TakenCall) {
            setnTaken(getnTaken()+1);
        } else {
            setnLost(getnLost()+1);
        }
    }

    public static FcrCluster buildForAll(String toStr, Collection<BasicCall> colCalls) {
        // An empty collection returns a cluster with only normalizedNumber set and every count at
        // zero.
        FcrCluster fcr = new FcrCluster();
        fcr.setNormalizedNumber(toStr);

        for (BasicCall c : colCalls) {
            // The first call seeds the fields, and update then counts it: its length enters the
            // total once, through update.
            if (fcr.getAllCalls() == 0) {
                //Only first time
                fcr.number = Str.s(c.getCaller());
                fcr.minTst = c.getTstStart();
                fcr.maxTst = c.getTstEnd();
                fcr.setTotalDuration(0);
                fcr.setAvgDuration(c.getCallLen());
                if (c.getTstStart() > 0) {
                    fcr.percentTaken = 100.0;
                } else {
                    fcr.percentTaken = 0.0;
                }
            }
            fcr.update(c);
        }

        return fcr;
    }

    /**
     * Updates the bounds, counts and call list only; the total, average and percentage keep this
     * cluster's values.
     */
    public void add(FcrCluster fcr) {
        if (fcr.getMinTst() < getMinTst()) {
            setMinTst(fcr.getMinTst());
        }
        if (fcr.getMaxTst() > getMaxTst()) {
            setMaxTst(fcr.getMaxTst());
        }

        setnTaken(getnTaken() + fcr.getnTaken());
        setnLost(getnLost() + fcr.getnLost());
        fusePositionalList(fcr.getPositionalList());
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getnTaken() {
        return nTaken;
    }

    public void setnTaken(int nTaken) {
        this.nTaken = nTaken;
    }

    public long getMinTst() {
        return minTst;
    }

    public void setMinTst(long minTst) {
        this.minTst = minTst;
    }

    public long getMaxTst() {
        return maxTst;
    }

    public void setMaxTst(long maxTst) {
        this.maxTst = maxTst;
    }

    public int getnLost() {
        return nLost;
    }

    public void setnLost(int nLost) {
        this.nLost = nLost;
    }

    public void setPercentTaken(double percent) {
        this.percentTaken = percent;
    }

    public void setTotalDuration(int total) {
        this.totalDuration = total;
    }

    public void setAvgDuration(int avg) {
        this.avgDuration = avg;
    }

    public double getPercentTaken() {
        return percentTaken;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public int getAvgDuration() {
        return avgDuration;
    }

    @Override
    public int hashCode(){
        // Hashes the same fields equals compares; the long timestamps are folded to int by XORing
        // their halves and percentTaken is truncated, so equal objects still hash alike.
        int hash = 3;

        hash = 59 * hash + Objects.hashCode(this.normalizedNumber);
        hash = 59 * hash + Objects.hashCode(this.number);

        hash = 59 * hash + this.nTaken;
        hash = 59 * hash + this.nLost;
        hash = 59 * hash + (int)this.percentTaken;
        hash = 59 * hash + this.totalDuration;
        hash = 59 * hash + this.avgDuration;
        hash = 59 * hash + (int)(this.minTst^(this.minTst>>>32));
        hash = 59 * hash + (int)(this.maxTst^(this.maxTst>>>32));
        return hash;
    }

    @Override
    public boolean equals(Object o){
        // positionalList is not compared, so clusters with the same summary but different calls
        // are equal.
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        final FcrCluster c = (FcrCluster)o;
        if (!Objects.equals(this.normalizedNumber, c.normalizedNumber)) {
            return false;
        }
        if (!Objects.equals(this.number, c.number)) {
            return false;
        }
        if (this.nTaken != c.nTaken) {
            return false;
        }
        if (this.nLost != c.nLost) {
            return false;
        }
        if (minTst != c.minTst) {
            return false;
        }
        if (maxTst != c.maxTst) {
            return false;
        }
        if (percentTaken != c.percentTaken){
            return false;
        }
        if (totalDuration != c.totalDuration){
            return false;
        }
        if (avgDuration != c.avgDuration){
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "FcrEntry{" +
                "normalizedNumber=" + normalizedNumber +
                ", number=" + number +
                ", nTaken=" + nTaken +
                ", nLost=" + nLost +
                ", minTst=" + minTst +
                ", maxTst=" + maxTst +
                ", percentTaken=" + percentTaken +
                ", totalDuration=" + totalDuration +
                ", avgDuration=" + avgDuration +
                '}';
    }

    public String printPositionalList(){
        // Builds one entry per call, in positionalList order, each followed by a newline argument.
        String rv = "";
        for (BasicCall basicCall : positionalList){
            rv = Str.str(rv,basicCall.toString(),"\n");
        }
        return rv;
    }
}
