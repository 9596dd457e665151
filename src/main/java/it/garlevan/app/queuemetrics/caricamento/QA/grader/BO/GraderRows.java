/*
 * Keeps the candidate rows in a list in which each row owns a slice of nTargets consecutive
 * numbers, so a uniform random number in [0, maxItem) picks rows in proportion to their weight.
 * Picked or deleted rows are only marked and stay in the list until reindex rebuilds it. Failed
 * picks are counted in searchAttempt and force a reindex after REINDEX_AFTER tries.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all the rows of the grading, and allows modifications of the rows.<br/>
 * <p>When {@link #reindexIfNeeded()} finds that a reindex is due, only the useful rows are kept and their
 * weights are re-calculated.</p>
 *
 */
public class GraderRows
{
    private List<GraderRow> arD = new ArrayList<GraderRow>();
    /**
     * Set by addRow and cleared only by reindex; while it is set, maxItem may not match the list.
     */
    private boolean mustReindex = true;
    private int maxItem = 0;
    private int searchAttempt = 0;
    private int REINDEX_AFTER = 5;

    public void addRow(GraderRow row) {
        arD.add(row);
        mustReindex = true;
    }

    public int numRows() {
        return arD.size();
    }

    public GraderRow getRow(int n) {
        return arD.get(n);
    }

    public GraderRow getRow(String callId) {
        for (int i = 0; i < arD.size(); i++) {
            GraderRow r = this.getRow(i);
            if (callId.equals(r.getCallID())) return r;
        }
        return null;
    }

    public void deleteRow(int n) {
        getRow(n).setStatusDeleted();
    }

    public void deleteRowUsed(int idxRow) {
        getRow(idxRow).setStatusUsed();
    }

    /**
     * @return the max item, or -1 if the rows must be reindexed first
     */
    public int getMaxItem() {
        if (mustReindex == false) {
            return maxItem;
        } else {
            return -1;
        }
    }

    public GraderRow getRowByWeightList(int idx) {
        return getRowByWeightList_algoSimple(idx);
    }

    /**
     * Returns a weighted row from the row list.
     */
    public GraderRow getRandowWeightedRow() {
        // Math.random returns a value in [0, 1), so item is in [0, maxItem). A used or deleted row
        // still owns its slice until reindex, which is why the code below counts the failed
        // attempt and recurses.
        int item = (int) (Math.random()*maxItem);
        GraderRow row = getRowByWeightList(item);
        if (row == null) return null;  // no more things to do...

        if (row.isNotDeletable()) {
            row.setStatusUsed();
            return row;
        } else {
            searchAttempt++;
            this.reindexIfNeeded();
            return getRandowWeightedRow();
        }
    }

    /**
     * Walks the list and adds up weights instead of reading minValue, skipping rows with no
     * targets. Example: weights 2, 0 and 3 give slices [0,2) and [2,5), so idx 4 returns the third
     * row and idx 5 or more returns null.
     */
    private GraderRow getRowByWeightList_algoSimple(int idx) {
        int position = 0;
        GraderRow  row;

        for (int i = 0; i < arD.size(); i++) {
            row = arD.get(i);

            if (row.getNTargets() == 0) continue;

            if (position <= idx && idx < position + row.getNTargets()) {
                return row;
            }

            position += row.getNTargets();
        }

        return null;
    }

    /**
     * Re-weights everything if it's really needed
     */
    public void reindexIfNeeded() {
        if (mustReindex) reindex();
        if (searchAttempt >= REINDEX_AFTER) {
            reindex();
        }
    }

    /**
     * Keeps only rows that have targets and OK status, then gives each one a minValue equal to the
     * total weight before it. maxItem becomes the total weight and the attempt counter restarts at
     * zero.
     */
    public void reindex() {
        GraderRow row;
        int pos = 0;
        int total = arD.size();
        List<GraderRow> newList = new ArrayList<GraderRow>(arD.size());

        for (int i = 0; i < arD.size(); i++) {
            row = arD.get(i);
            if (row.isNotDeletable()) newList.add(row);
        }

        arD = newList;

        for (int i = 0; i < arD.size(); i++) {
            row = arD.get(i);
            row.setMinValue(pos);
            pos+= row.getNTargets();
        }

        maxItem = pos;
        mustReindex = false;
        searchAttempt = 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GraderRows{");
        sb.append("arD=").append(arD);
        sb.append(", mustReindex=").append(mustReindex);
        sb.append(", maxItem=").append(maxItem);
        sb.append(", searchAttempt=").append(searchAttempt);
        sb.append(", REINDEX_AFTER=").append(REINDEX_AFTER);
        sb.append('}');
        return sb.toString();
    }

}
