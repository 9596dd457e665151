package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that implements "session integration".
 * 
 * This complex stateful object must be primed using the "load" method and
 * then set to compute() the internal structure.
 * 
 * Then, the inner state can be accessed iteratively to locate chunks of time
 * (starting point, duration) and receive the following:
 * - min number of concurrent sessions in period
 * - max number of concurrent sessions in period
 * - sum of the number of sessions weighted by their duration in period.
 */
public class SessionIntegrator {

    /**
     * Holds two records per session, a login and a logout. After compute() they are sorted by
     * timestamp.
     */
    ArrayList arD = new ArrayList();
    
    /**
     * Loads an LTable into the internal data structure.
     * @param lt
     * @param colEpochLogin
     * @param colEpochLogout
     */
    public void load(LTable lt, int colEpochLogin, int colEpochLogout) {
        // Adds records without sorting them, so compute() must be called before getResults or
        // track.
        arD.ensureCapacity((lt.numRows() * 2) + 3);
        for (int t=0; t<lt.numRows(); t++) {
            int l = lt.getI(t, colEpochLogin);
            int o = lt.getI(t, colEpochLogout);
            arD.add(SIRecord.make(l, true));
            arD.add(SIRecord.make(o, false));
        }
    }
    
    /**
     * Sorts and computes the internal representation of values to be used for
     * parameter filtering.
     */
    public void compute() {
        if (arD.size()==0) {
            return;
        }
        // Sorting
        Collections.sort(arD, new SISorter());
        
        // Creates data
        Iterator iAr = arD.iterator();
        // The first record starts as its own predecessor, so its initial duration is 0 until the
        // next record overwrites it.
        SIRecord prevRec = (SIRecord) arD.get(0);
        int nSessions = 0;
        // number holds the count of open sessions right after this event. duration holds the time
        // until the next event. For example, logins at 10 and 12 and a logout at 20 give the
        // counts 1, 2, 1 and the durations 2, 8, 0.
        while (iAr.hasNext()) {
            SIRecord crRec = (SIRecord) iAr.next();
            if (crRec.isIsLogin()) {
                nSessions++;
            } else {
                nSessions--;
            }
            // When timestamps are equal, their order is not set by the sorter, so a login and a
            // logout at the same instant may be placed either way.
            int durata = crRec.getTimestamp()-prevRec.getTimestamp();
            crRec.setNumber(nSessions);
            prevRec.setDuration(durata); // Sets the duration for previous record to currtimestamp-prevtimestamp
            crRec.setDuration(0); // defaults to ZERO, and will be zero on last record
            prevRec = crRec;
        }        
    }
    
    /**
     * This is an utility function to see the internal table that originated
     * this object.
     * @return an LTable
     */
    public LTable getInnerStateTable() {
        LTable ltR = new LTable();
        Iterator iAr = arD.iterator();
        while (iAr.hasNext()) {
            SIRecord rec = (SIRecord) iAr.next();
            int nLTRow = ltR.numRows();
            ltR.putI(nLTRow, 0, rec.getTimestamp());
            ltR.putS(nLTRow, 1, (rec.isIsLogin()?"+":"-"));
            ltR.putI(nLTRow, 2, rec.getNumber());
            ltR.putI(nLTRow, 3, rec.getDuration());
            ltR.putS(nLTRow, 4, "");
        }
        return ltR;
    }
    
    
    public String toString() {
        LTable ltR = getInnerStateTable();
        return ltR.dump("Si:");
    }
    
    /**
     * Returns cumulative statistics for the given time range.
     * @param timeIniziale
     * @param durata
     * @return an SIResult object
     */
    public SIResult getResults(int timeIniziale, int durata) {
        // When the whole range falls before or after all events, min, max and sum stay 0.
        SIResult res = new SIResult();
        res.setTstIniziale(timeIniziale);
        res.setDurata(durata);
        
        // We track the start and end positions
        FoundRecordPosition pStart = FoundRecordPosition.track(arD, timeIniziale);
        FoundRecordPosition pEnd = FoundRecordPosition.track(arD, timeIniziale+durata);
        
        if (   (pStart.isIsBefore() && pEnd.isIsBefore())
            || (pStart.isIsAfter()  && pEnd.isIsAfter())) {
            // Fast-track empty result
            return res;
        }
        
        // We need now to find: MAX, MIN, sum(values*contributes_to_them)
        int nMin = 0;
        // nMax starts at -1, so the first record in the range always sets it. nMin starts at 0 and
        // only goes lower when no preceding record sets it.
        int nMax = -1;
        int nSum = 0;

        int durataResidua = durata;
        // The range starts partway through the interval of the preceding event. Its count applies
        // from timeIniziale until the next event, capped at durata. For example, a count of 2 from
        // 10 to 20 with a start of 15 and durata 3 adds 3*2=6.
        if (pStart.getInsertionPoint()>0) {
            SIRecord recPrecedente = (SIRecord) arD.get(pStart.getInsertionPoint()-1);
            SIRecord recSuccessivo = (SIRecord) arD.get(pStart.getInsertionPoint());
            // The "partial" start should be counted too
            SIRecord recIniziale = pStart.isIsFound() ? recSuccessivo : recPrecedente;
            nMin = recIniziale.getNumber();
            nMax = recIniziale.getNumber();

            // If the start falls on an exact match, the record at insertionPoint has the timestamp
            // timeIniziale, so durGiro is 0.
            int durGiro = (recSuccessivo.getTimestamp()-timeIniziale);
            if (durGiro>durata) {
                durGiro = durata;
            }
            nSum += (durGiro*recPrecedente.getNumber());
        }
        // Events from the start up to the end's insertion point each add count × duration, with
        // the duration clipped so it does not run past timeIniziale+durata.
        for (int t=pStart.getInsertionPoint(); t<pEnd.getInsertionPoint(); t++) {
            SIRecord currRec = (SIRecord) arD.get(t);
            if (currRec.getNumber()>nMax) {
                nMax=currRec.getNumber();
            }
            if (currRec.getNumber()<nMin) {
                nMin=currRec.getNumber();
            }
            // Each record contributes up to the end of the requested range
            int durRec = (timeIniziale+durata)-currRec.getTimestamp();
            if (durRec<currRec.getDuration()) {
                nSum += durRec*currRec.getNumber();
            } else {
                nSum += currRec.getDuration()*currRec.getNumber();
            }
        }
        
        res.setMin(nMin);
        res.setMax(nMax);
        res.setSum(nSum);
        
        return res;
    }

    /**
     * Finds the tracker position of a given timestamp. This is packed in the
     * FoundRecordPosition object.
     * @param timeFor
     * @return a FoundRecordPosition object
     */
    public FoundRecordPosition getTrackerPos(int timeFor) {
        FoundRecordPosition p1 = FoundRecordPosition.track(arD, timeFor);
        return p1;
    }

    /**
     * Helper object returned on getTrackerPos(), see track() for details.
     */
    public static class FoundRecordPosition {
        private int insertionPoint = 0;
        private boolean isBefore = false;
        private boolean isAfter = false;
        private boolean isFound = false;

        /**
         * Tracks a position into a sorted record list. The following results can be found
         * in a FoundRecordPosition instance:
         * - isFound: means that the exact insertionPoint was found
         * - isBefore: means that the start position is before (not in) the bounds
         * - isAfter: means that the start position is after (not in) the bounds
         * 
         * @param arList
         * @param timestamp
         * @return an FoundRecordPosition object that can be checked to see if a position
         * was found
         */
        public static FoundRecordPosition track(List arList, int timestamp) {
            FoundRecordPosition pos = new FoundRecordPosition();

            // The probe is a login record, but the sorter compares only timestamps, so it matches
            // either kind. With duplicate timestamps, any one of the matching positions may be
            // returned.
            int insertionPoint = Collections.binarySearch(arList, SIRecord.make(timestamp, true), new SISorter());
            if (insertionPoint >= 0) {
                // Exact timestamp found
                pos.setInsertionPoint(insertionPoint);
                pos.setIsAfter(false);
                pos.setIsBefore(false);
                pos.setIsFound(true);
            } else {
                // Binary search returns "-(insertion point) - 1"
                pos.insertionPoint = -insertionPoint-1;
                pos.setIsFound(false);
                if (pos.insertionPoint == 0) {
                    // Before first element
                    pos.setIsBefore(true);
                }
                // Only one of isBefore and isAfter can be true for a non-empty list. For an empty
                // list the insertion point 0 sets both.
                if (pos.insertionPoint >= arList.size()) {
                    // After last element
                    pos.setIsAfter(true);
                }
            }
            return pos;
        }

        public String toString() {
            return "Point:" + getInsertionPoint()
                    + "|Found?" + (isIsFound()?"Y":"N")
                    + "|Pre?" + (isIsBefore()?"Y":"N")
                    + "|Aft?" + (isIsAfter()?"Y":"N");
        }


        public int getInsertionPoint() {
            return insertionPoint;
        }

        public void setInsertionPoint(int insertionPoint) {
            this.insertionPoint = insertionPoint;
        }

        public boolean isIsBefore() {
            return isBefore;
        }

        public void setIsBefore(boolean isBefore) {
            this.isBefore = isBefore;
        }

        public boolean isIsAfter() {
            return isAfter;
        }

        public void setIsAfter(boolean isAfter) {
            this.isAfter = isAfter;
        }

        public boolean isIsFound() {
            return isFound;
        }

        public void setIsFound(boolean isFound) {
            this.isFound = isFound;
        }

    }


    static public class SISorter implements Comparator, Serializable {

        public int compare(Object o1, Object o2) {
            SIRecord s1 = (SIRecord) o1;
            SIRecord s2 = (SIRecord) o2;
            // This comparison uses subtraction, which can overflow for timestamps far apart in
            // sign.
            return (s1.getTimestamp()-s2.getTimestamp());
        }
    }


    /**
     * Internal data structure
     */
    private static class SIRecord {

        private int timestamp;
        private boolean isLogin;
        private int number;
        private int duration;

        static public SIRecord make(int timestamp, boolean isLogin) {
            SIRecord rec = new SIRecord();
            rec.setIsLogin(isLogin);
            rec.setTimestamp(timestamp);
            return rec;
        }
        
        public SIRecord() {
            // Nothing to do, only getters/setters here
        }

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isIsLogin() {
            return isLogin;
        }

        public void setIsLogin(boolean isLogin) {
            this.isLogin = isLogin;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

    }



    static public class SIResult {

        private int tstIniziale;
        private int durata;
        private int min;
        private int max;
        private int sum;

        public String toString() {
            return getDurata() + "|" + getMin() + "|" + getMax() + "|" + getSum();
        }

        public int getTstIniziale() {
            return tstIniziale;
        }

        public void setTstIniziale(int tstIniziale) {
            this.tstIniziale = tstIniziale;
        }

        public int getDurata() {
            return durata;
        }

        public void setDurata(int durata) {
            this.durata = durata;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getSum() {
            return sum;
        }

        public void setSum(int sum) {
            this.sum = sum;
        }

    }


}
