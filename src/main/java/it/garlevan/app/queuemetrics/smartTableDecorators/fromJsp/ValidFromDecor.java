/*
 * Returns a cell's date text HTML-escaped, with the all-zero date-time shown as a dash; unlike the
 * other decorators here, it returns no surrounding td element.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class ValidFromDecor implements TpfCellDecoratorInterface {
    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {
        String stDate = oRT.getS(iRow, iCol);
        // Only this exact string is replaced; a zero date without its time part passes through
        // unchanged.
        if(stDate.equals("0000-00-00 00:00:00")) {
            stDate = "-";
        }
        return Tag.safeHtml(stDate);
    }
}
