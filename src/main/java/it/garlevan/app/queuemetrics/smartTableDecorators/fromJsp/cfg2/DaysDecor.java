/*
 * Shows the difference between an end value in the next column and a start value in the cell,
 * divided by 86400, followed by the word days.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class DaysDecor implements TpfCellDecoratorInterface{

    public DaysDecor() {
    }

    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {
        String  td = "";
        int iS =oRT.getI(iRow, iCol);
        int iE =oRT.getI(iRow, iCol+1);
        // The float literal keeps the fraction; for example start 0 and end 129600 give 1.5 before
        // formatting.
        String rValue = U.formattaNumero((iE-iS)/86400f, 1)+" days";
        td = "  <td class='stData' style='width: " + stWidth + ";' align='right'> " + rValue + " </td>\n";
        return td;
    }

}
