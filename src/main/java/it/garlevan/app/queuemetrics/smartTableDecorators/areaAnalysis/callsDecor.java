/*
 * Renders the current cell's text centred inside a td whose width is the supplied first-column
 * length.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class callsDecor implements TpfCellDecoratorInterface {

    @Override
    public String decorate(LTable data, int row, int col, String firstColLen) throws TechException {
        // Only the cell value passes through Tag.safeHtml; the width string is inserted as given.
        return "  <td class='stData' style='width: " + firstColLen + ";' align=center> " + Tag.safeHtml(data.getS(row, col)) + "</td>\n";
    }
}
