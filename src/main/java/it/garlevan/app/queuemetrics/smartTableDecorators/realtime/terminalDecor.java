/*
 * Renders a cell whose raw terminal value is translated with FA.decodificaTerminaleCorr against
 * the agent table given to the constructor. The result goes through Str.safeHtml before it is
 * placed in the td.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class terminalDecor implements TpfCellDecoratorInterface {

    /**
     * The empty default table is always replaced by the table given to the constructor.
     */
    LTable ltAg = new LTable();

    public terminalDecor(LTable ag) {

        ltAg = ag;

    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        String par = lt.getS(rowIdx, colIdx);

        String sRet = "  <td class='stData' style='width: " + sColWidth + ";'>" + Str.safeHtml(FA.decodificaTerminaleCorr(par, ltAg)) + "</td>\n";

        return sRet;

    }

}
