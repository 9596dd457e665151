/*
 * Base for recap processors: stores the LDecoder from init and offers sumOf and maxOf, which read
 * every row of one column as ints.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.st.RecapProcessor;

public abstract class QmBaseRecapProcessor implements RecapProcessor {

    LDecoder oDec = null;

    @Override
    public void init(LDecoder oDec) {
        this.oDec = oDec;
    }

    public int sumOf(LTable table, int col)
    {
        // An empty table sums to 0.
        int tot = 0;
        for(int r=0; r<table.numRows(); r++)
        {
            tot += table.getI(r, col);
        }
        return(tot);
    }

    public int maxOf(LTable table, int col)
    {
        // Starts at 0, so an empty table or a column of only negative values yields 0.
        int max = 0;
        for(int r=0; r<table.numRows(); r++)
        {
            int loc = table.getI(r, col);
            if (loc > max)
            {
                max = loc;
            }
        }
        return (max);
    }
}
