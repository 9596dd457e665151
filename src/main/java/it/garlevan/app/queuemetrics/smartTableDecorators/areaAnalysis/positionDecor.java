/*
 * Renders a right-aligned cell showing the current column's value divided by the row's column-5
 * value, formatted as a localized number.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class positionDecor extends InternationalizedDecor {

    @Override
    public String decorate(LTable data, int row, int col, String firstColLen) throws TechException {

        String bucket = data.getS(row, col);
        String sum = data.getS(row, 5);

        double x;
        String align = "";

        // The quotient keeps its fraction here: 9 over 4 gives 2.25, which is narrowed to float
        // for getNumber rather than truncated to an int.
        x = U.cdbl(bucket) / U.cdbl(sum);
        align = "align=right";

        return ("  <td class='stData' style='width: " + firstColLen + ";' " + align + "> "
                + dtl.getNumber((float) x) + " &nbsp; </td>\n");

    }
}
