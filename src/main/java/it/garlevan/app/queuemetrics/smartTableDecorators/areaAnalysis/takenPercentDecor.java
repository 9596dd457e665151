package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Renders the cell, a percentage from 0 to 100 (e.g. the share of taken calls), as a localized
 * number followed by "%".
 */
public class takenPercentDecor extends InternationalizedDecor {

    @Override
    public String decorate(LTable data, int row, int col, String firstColLen) throws TechException {
        // The cell text is read as a number, e.g. "42.5" is shown localized plus "%"; firstColLen
        // goes into the width unchanged.
        return ("  <td class='stData' style='width: " + firstColLen + ";' align=right> "
                + dtl.getNumber(U.cdbl(data.getS(row, col))) + "% &nbsp; </td>\n");
    }
}
