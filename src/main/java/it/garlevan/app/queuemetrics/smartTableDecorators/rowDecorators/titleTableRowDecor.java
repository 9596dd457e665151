/*
 * Emits an opening tr tag for each row. Data rows take their CSS class from column 0 of the same
 * row, so the table data chooses each row's style. The header row, with a negative rowIdx, uses
 * ST_TRH.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class titleTableRowDecor implements TpfCellDecoratorInterface {

    public titleTableRowDecor() {
    }


    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, java.lang.String sColWidth)
            throws TechException {

        if (rowIdx < 0) { // Header

            return("<tr class='ST_TRH'>");

        } else { // Row content

            String csRet = "";

            // Style assignment, always taken from the first column

            csRet = lt.getS(rowIdx, 0);

            // The class attribute is built by Tag.safeHtmlParameter from the raw cell value.
            csRet = "<tr " + Tag.safeHtmlParameter("class",csRet) + ">\n";

            return(csRet);

        }


    }


}
