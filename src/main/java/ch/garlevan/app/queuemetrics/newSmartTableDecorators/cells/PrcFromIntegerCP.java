/*
 * Shows an integer column that stores a percentage scaled by 1000 as its decimal value,
 * right-aligned and sorted as a number.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

/**
 ** A percentage stored as an integer (x 1000)
 **/
public class PrcFromIntegerCP extends DataColumn {

    /* ------------------------------------------------------------------------

        Factories

     */

    public static PrcFromIntegerCP build()
    {
        PrcFromIntegerCP t = new PrcFromIntegerCP();
        // The factory also sets content and alignment on the column, while decorate builds each
        // cell with the same values itself.
        t.contents(Cell.Contents.PERCENTAGE);
        t.align(Cell.Alignment.RIGHT);
        return(t);
    }

    @Override
    public Cell decorate(LTable table, int rowNum, ColumnInfo ci) throws TechException {

        // The value is cast to float before the division so the fraction survives: a stored 12500
        // becomes "12.5".
        String txt = "" + ((float) table.getI(rowNum, ci.columnNumber) / 1000.0);

        return new Cell(
                txt,
                Cell.Contents.PERCENTAGE,
                Cell.Alignment.RIGHT,
                Cell.Typography.NORMAL,
                Cell.Alarm.NONE,
                ci.width);
    }

    @Override
    public String sortAs() {
        return("N");
    }
}
