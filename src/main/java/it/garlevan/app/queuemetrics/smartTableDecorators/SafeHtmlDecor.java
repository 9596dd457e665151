/*
 * Renders the cell's text, escaped for HTML, inside a data cell whose width is set from w.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class SafeHtmlDecor implements TpfCellDecoratorInterface {

    public String decorate(LTable t, int r, int c, String w) throws TechException {
        String s = Str.safeHtml(t.getS(r, c));
        return Str.str(" <td class='stData' style='width: ", w, ";'> ", s, " </td>\n");
    }
}
