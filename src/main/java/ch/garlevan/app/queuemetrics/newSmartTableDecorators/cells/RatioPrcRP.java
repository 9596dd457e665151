/*
 * Builds the recap cell for a ratio of two columns by summing each column over all rows with sumOf
 * and passing the totals to RatioPrcCP.cellPrc.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

/**
 ** Calcola la percentuale tra due colonne diverse.<br>
 **/
public class RatioPrcRP extends QmBaseRecapProcessor {

    int colNumeratore;
    int colDenominatore;

    public static RatioPrcRP build(Enum numeratore, Enum denominatore)
    {
        return( build(numeratore.ordinal(), denominatore.ordinal() ) );
    }

    public static RatioPrcRP build(int colNumeratore, int colDenominatore)
    {
        RatioPrcRP me = new RatioPrcRP();
        me.colNumeratore = colNumeratore;
        me.colDenominatore = colDenominatore;

        return me;
    }

    @Override
    public Cell decorate(LTable table, ColumnInfo ci) throws TechException {

        // Each column is summed before dividing: rows of 1/2 and 3/4 give 4 over 6, shown as
        // 0.6666667, not the mean of 0.5 and 0.75.
        int num     = sumOf(table, colNumeratore);
        int denom   = sumOf(table, colDenominatore);

        return RatioPrcCP.cellPrc( num, denom, ci );
    }
}
