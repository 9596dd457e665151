/*
 * Renders a centered 16×16 icon from an image path held in the cell, putting ".." in front of the
 * path. An empty cell renders a blank cell with &nbsp;.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.tasks;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class taskIconDecor implements TpfCellDecoratorInterface {

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        String icon = lt.getS(rowIdx, colIdx);

        String sRet = "";

        if (icon.length() != 0) {

            // A value of "/img/a.png" becomes src "../img/a.png", built through
            // Tag.safeHtmlParameter.
            icon = "<img " + Tag.safeHtmlParameter("src",".."+icon) + " width=16 height=16>";
            sRet = "  <td class='stData' style='width: " + sColWidth + "; text-align: center;'>" + icon + "</td>\n";

        } else {

            sRet = "  <td class='stData' style='width: " + sColWidth + "; text-align: center;'>&nbsp;</td>\n";

        }

        return sRet;

    }

}
