package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Extended statistics for timed events.
 * This class applies an interval filter to the actual data, then produces all the standard statistics.
 */
public class IntervalColumnStats extends ColumnStats {

    int minValue = 0;
    int maxValue = 0;

    public IntervalColumnStats() {
        super();
    }

    /**
     * Applies a filter to the input LTable.
     * @param lt LTable
     * @param colToCalc int
     * @param colWithEpoch int
     */
    public void process(LTable lt, int colToCalc, int colWithEpoch) {
        // Only values from colToCalc whose epoch in colWithEpoch lies in the half-open range
        // [minValue, maxValue) are copied into column 0 of a new table. With the default limits 0
        // and 0 nothing passes.
        LTable ltR = new LTable();
        for (int row = 0; row < lt.numRows(); row++) {
            int currEpoch = lt.getI(row, colWithEpoch);
            if (currEpoch >= minValue && currEpoch < maxValue) {
                int destRow = ltR.numRows();
                ltR.putI(destRow, 0, lt.getI(row, colToCalc));
            }
        }
        // The filtered table keeps only one column, so the parent statistics must always read
        // column 0.
        super.process(ltR, 0);
    }

    /**
     * The upper bound is exclusive, so setLimits(100, 200) accepts epochs 100 to 199.
     */
    public void setLimits(int minEpoch, int maxEpoch) {
        minValue = minEpoch;
        maxValue = maxEpoch;
    }

}
