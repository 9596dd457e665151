/*
 * Emits the opening tr tag for each row of an IVR table. A negative rowIdx marks the header row.
 * Data rows are styled by whether column 1 holds a value.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class IvrRowDecorator implements TpfCellDecoratorInterface {

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth)
        throws TechException {

        if (rowIdx < 0) {

            return("<tr class='ST_TRH' >");

        } else { // Row content
            // A non-empty column 1 gives ST_TR0; an empty one gives ST_TR1H.
            if (!lt.getS(rowIdx, 1).isEmpty()) {
                return("<tr class='ST_TR0'>");
            }
            return ("<tr class='ST_TR1H'>");
        }

    }


}
