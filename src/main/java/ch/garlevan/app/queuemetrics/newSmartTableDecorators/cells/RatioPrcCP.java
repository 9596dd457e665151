/*
 * Renders, for each row, the ratio of two columns chosen by index or by an enum constant's
 * ordinal, as a right-aligned percentage cell; cellPrc is shared with the recap processor for
 * totals.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

/**
 ** Calcola la percentuale tra due colonne diverse.<br>
 **/
public class RatioPrcCP extends QmBaseColumnProcessor {

    int colNumeratore;
    int colDenominatore;

    /**
     * The ordinal is used as the column index, so the order of the enum's constants must match the
     * table's column order.
     */
    public static RatioPrcCP build(Enum numeratore, Enum denominatore)
    {
        return( build(numeratore.ordinal(), denominatore.ordinal() ) );
    }

    public static RatioPrcCP build(int colNumeratore, int colDenominatore)
    {
        RatioPrcCP me = new RatioPrcCP();
        me.colNumeratore = colNumeratore;
        me.colDenominatore = colDenominatore;

        return me;
    }

    @Override
    public Cell decorate(LTable table, int row, ColumnInfo ci) throws TechException {

        int num     = table.getI(row, colNumeratore);
        int denom   = table.getI(row, colDenominatore);

        return cellPrc( num, denom, ci );
    }

    static public Cell cellPrc(int num, int den, ColumnInfo ci)
    {
        // A zero or negative denominator gives "0"; otherwise the float ratio is shown unscaled,
        // so 3 over 4 gives "0.75".
        String perc = "0";
        if (den > 0)
        {
            perc = "" + (float) num / den;
        }

        return new Cell(
                perc,
                Cell.Contents.PERCENTAGE,
                Cell.Alignment.RIGHT,
                Cell.Typography.NORMAL,
                Cell.Alarm.NONE,
                ci.width
        );
    }

    @Override
    public String sortAs() {
        return("N");
    }
}
