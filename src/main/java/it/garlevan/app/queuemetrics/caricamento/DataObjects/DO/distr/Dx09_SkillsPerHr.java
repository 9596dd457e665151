/*
 * Builds a report table that counts calls per time slot and per combination of requested skills.
 * init stores the taken, lost and info-record lists, and calcReport runs all three through a
 * map-reduce keyed by slot label and skill-ID set. SkillsPerHrAccumulator counts taken calls, lost
 * calls and taken calls whose wait is within the threshold. The result has a header row, five
 * fixed columns and one column per skill set; creaTitoloColonna titles each column by ordering its
 * skills with SkillWeightComparator and renaming them through the skill map.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.distr;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringStringsetKey;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A distribution for the skills being asked in the different time
 *
 */
public class Dx09_SkillsPerHr implements DOItem_Calls  {

    private static final Logger logger = LoggerFactory.getLogger(Dx09_SkillsPerHr.class);

    /**
     * Indices of the fixed columns; skill-set columns start at C_OTHER_COLS.
     */
    public static final int C_TIMESLOT = 0;
    public static final int C_ALL = 1;
    public static final int C_TAKEN = 2;
    public static final int C_LOST = 3;
    public static final int C_SLA = 4;
    public static final int C_OTHER_COLS = 5;
    final TimeSlot currentTimeSlot;
    final int waitThreshold;
    final Map<String, String> skillCodes;
    final LTable ltSkillSortWeights;

    public Dx09_SkillsPerHr(
            // Timeslot used for "binning" different cases
            TimeSlot currentTimeSlot,
            // Max wait threshold for SLAs
            int waitThreshold,
            // Map of IDSkill -> Human readable name
            Map<String, String> skillCodes,
            // LTable with weights. Columns: [IDSKill, sortWeight]
            LTable ltSkillSortWeights
    ) {
        this.currentTimeSlot = currentTimeSlot;
        this.waitThreshold = waitThreshold;
        this.skillCodes = skillCodes;

        // A null weight table becomes an empty one, so every skill gets the default weight and
        // ordering falls back to display name.
        if (ltSkillSortWeights != null) {
            this.ltSkillSortWeights = ltSkillSortWeights;
        } else {
            this.ltSkillSortWeights = new LTable();
        }
    }


    /**
     * These start empty, so calcReport can run before init and simply sees no calls.
     */
    List<TakenCall> lOk = Collections.emptyList();
    List<LostCall> lKo = Collections.emptyList();
    List<InfoRecord> lIvr = Collections.emptyList();


    @Override
    public void init(List<TakenCall> lOk, List<LostCall> lKo, List<InfoRecord> lIvr) {
        // A null argument keeps the current list instead of overwriting it.
        if (lOk != null) this.lOk = lOk;
        if (lKo != null) this.lKo = lKo;
        if (lIvr != null) this.lIvr = lIvr;
    }

    /**
     * Falls back to the raw ID when the skill map has no name for it.
     */
    private String decodeSkill(String s) {
        if (skillCodes.containsKey(s)) {
            return skillCodes.get(s);
        } else {
            return s;
        }
    }

    /**
     * Example: skills {S2, S1}, where S1 has weight 1 and S2 has no weight row (so 10000), give
     * the title "name(S1) name(S2)".
     */
    protected String creaTitoloColonna(Set<String> skills) {
        List<String> lSkills = new ArrayList<String>();

        List<String> lSorted = new ArrayList<String>();
        lSorted.addAll(skills);
        Collections.sort(lSorted, new SkillWeightComparator());

        for (String s : lSorted) {
            lSkills.add(decodeSkill(s));
        }

        return Str.join(lSkills, " ");
    }

    /**
     * Orders skill IDs by ascending weight, then by decoded name, so a given set always yields the
     * same title.
     */
    class SkillWeightComparator implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            Integer weight1 = findWeightForSkill(s1);
            Integer weight2 = findWeightForSkill(s2);
            if (weight1.equals(weight2)) {
                return decodeSkill(s1).compareTo(decodeSkill(s2));
            } else {
                return weight1.compareTo(weight2);
            }
        }
    }

    /**
     * Linear scan of the weight table by column 0; the first matching row wins.
     */
    private Integer findWeightForSkill(String s) {
        for (int i = 0; i < ltSkillSortWeights.numRows(); i++) {
            if (ltSkillSortWeights.getS(i,0).equals(s)) {
                return ltSkillSortWeights.getI(i,1);
            }
        }
        // Not found, large number
        return 10000;
    }

    @Override
    public LTable calcReport() {

        // Each record is keyed by the slot of its start time plus its set of skill IDs, and each
        // new key gets a fresh accumulator carrying the SLA threshold.
        FMR<InfoRecord, StringStringsetKey, SkillsPerHrAccumulator> fmr = new SingleFMR<InfoRecord, StringStringsetKey, SkillsPerHrAccumulator>() {

            @Override
            protected StringStringsetKey getKey(InfoRecord t) {
                Set<String> lSkills = t.getSkills().keySet();
                String slot = currentTimeSlot.asSlot(t.getTstStart());
                return new StringStringsetKey(slot, lSkills);
            }

            @Override
            protected SkillsPerHrAccumulator getAccumulator(InfoRecord t) {
                return new SkillsPerHrAccumulator(waitThreshold);
            }
        };

        fmr.processAll(lOk);
        fmr.processAll(lKo);
        fmr.processAll(lIvr);

        Map<StringStringsetKey, SkillsPerHrAccumulator> rv = fmr.getResults();

        // Both are sorted, which fixes the row order by slot label and the column order by title.
        SortedSet<String> lSlots = new TreeSet<String>();
        SortedMap<String, Set<String>> lColums = new TreeMap<String, Set<String>>();

        // Assemble column keys
        lSlots.addAll(currentTimeSlot.allSlots());
        // Adds any slot seen in the data that allSlots lacks, so rows cover the full range and
        // every actual record; each title is also mapped back to its skill set.
        for (StringStringsetKey k : rv.keySet()) {
            lSlots.add(k.k1);

            String title = creaTitoloColonna(k.k2);
            lColums.put(title, k.k2);
        }

        // Row 0 holds the headers; data rows follow because nRow is read from numRows.
        LTable ltResult = new LTable();
        ltResult.putS(0, 0, "-");
        ltResult.putS(0, 1, "ALL");
        ltResult.putS(0, 2, "TAKEN");
        ltResult.putS(0, 3, "LOST");
        ltResult.putS(0, 4, "SLA");
        int nCol = C_OTHER_COLS;
        for (String title : lColums.keySet()) {
            ltResult.putS(0, nCol, title);
            nCol++;
        }

        for (String slotName : lSlots) {
            // Each slot appends a new row below those written so far.
            int nRow = ltResult.numRows();
            int colN = C_OTHER_COLS;

            int sumT = 0;
            int sumL = 0;
            int sumSla = 0;

            // A slot and skill-set pair with no calls gets 0. Example: one set with 3 taken calls
            // (2 within the threshold) and 1 lost in slot 09:00, and no other calls then, gives
            // that cell 4 and ALL 4, TAKEN 3, LOST 1, SLA 2.
            for (String title : lColums.keySet()) {
                StringStringsetKey key = new StringStringsetKey(slotName, lColums.get(title));
                if (rv.containsKey(key)) {
                    SkillsPerHrAccumulator acc = rv.get(key);
                    sumT += acc.nTaken;
                    sumL += acc.nLost;
                    sumSla += acc.withinSla;
                    ltResult.putI(nRow, colN, acc.nTaken + acc.nLost);
                } else {
                    ltResult.putI(nRow, colN, 0);
                }

                colN++;
            }


            ltResult.putS(nRow, C_TIMESLOT, slotName);
            // ALL sums taken and lost over the skill columns; SLA counts taken calls only.
            ltResult.putI(nRow, C_ALL, sumT + sumL);
            ltResult.putI(nRow, C_TAKEN, sumT);
            ltResult.putI(nRow, C_LOST, sumL);
            ltResult.putI(nRow, C_SLA, sumSla);
        }

        return ltResult;
    }


    /**
     * Counters for a single slot and skill-set key.
     */
    private static class SkillsPerHrAccumulator implements Accumulator<StringStringsetKey, InfoRecord> {

        final int maxWait;

        public SkillsPerHrAccumulator(int maxWait) {
            this.maxWait = maxWait;
        }

        int nTaken = 0;
        int nLost = 0;
        int withinSla = 0;

        @Override
        public void reduce(StringStringsetKey keyBy, InfoRecord single) {
            // A taken call counts toward the SLA when its wait is at most maxWait; lost calls only
            // raise nLost, and records of any other type change no counter.
            if (single instanceof TakenCall) {
                TakenCall tc = (TakenCall) single;
                nTaken++;
                if (tc.getWaitLen() <= maxWait) {
                    withinSla++;
                }

            } else if (single instanceof LostCall) {
                nLost++;
            }

        }

        /**
         * The counters are complete after reduce, so there is nothing to finalize.
         */
        @Override
        public void consolidate(StringStringsetKey keyBy) {

        }

        @Override
        public String toString() {
            return "SkillsPerHrAccumulator{" +
                    "maxWait=" + maxWait +
                    ", nTaken=" + nTaken +
                    ", nLost=" + nLost +
                    ", withinSla=" + withinSla +
                    '}';
        }
    }

}
