/*
 * Renders the cell text, HTML-escaped, inside a div in a table cell of width w; unlike the other
 * cells, it has no stData class.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class ScrollDecorator implements TpfCellDecoratorInterface {

    public String decorate(LTable t, int r, int c, String w) throws TechException {
        String fu = t.getS(r, c);
        return Str.str("<td style='width: ", w, ";'><div class=''>", Tag.safeHtml(fu), "</div></td>\n");
    }
}
