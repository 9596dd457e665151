/*
 * Builds the recap cell for a column from its largest value, found by maxOf over every row, and
 * right-aligns it as either an HMS duration or a plain number.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

/**
 ** Represents the max value in a column.<br>
 **/
public class MaxRP extends QmBaseRecapProcessor {

    /**
     * Stays null when the object is built through the public constructor instead of a factory, so
     * the cell then carries no content type.
     */
    private Cell.Contents contents = null;
    public MaxRP(){}

    public static MaxRP buildHMS() {
        MaxRP t = new MaxRP();
        t.contents = Cell.Contents.HMS_DURATION;
        return(t);
    }

    public static MaxRP buildN() {
        MaxRP res = new MaxRP();
        res.contents = Cell.Contents.NUMBER;
        return(res);
    }

    @Override
    public Cell decorate(LTable table, ColumnInfo ci) throws TechException {

        int n = maxOf(table, ci.columnNumber);

        return new Cell(
                Str.s(n),
                contents,
                Cell.Alignment.RIGHT,
                Cell.Typography.NORMAL,
                Cell.Alarm.NONE,
                ci.width);
    }
}
