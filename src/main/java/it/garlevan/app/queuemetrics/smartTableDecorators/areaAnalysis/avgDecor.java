/*
 * Renders a right-aligned table cell showing the row's value in the current column divided by its
 * value in column 1, formatted as an hours-minutes-seconds duration.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class avgDecor extends InternationalizedDecor {

    @Override
    public String decorate(LTable data, int row, int col, String firstColLen) throws TechException {

        String bucket = data.getS(row, col);
        String sum = data.getS(row, 1);

        double x;
        String align = "";

        // For example, 600 over 4 gives 150.0, which is truncated to 150 before formatting; a zero
        // divisor gives infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        x = U.cdbl(bucket) / U.cdbl(sum);
        return ("  <td class='stData' style='width: " + firstColLen + ";' align=right> "
                + dtl.getHMSduration((int) x) + " &nbsp; </td>\n");
    }
}
