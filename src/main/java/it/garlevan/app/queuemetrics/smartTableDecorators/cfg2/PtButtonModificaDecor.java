/*
 * Renders an action cell holding a single pencil icon button, built by HtmlGeneratorEx, that
 * invokes the configured prefix plus "_edit" with the row's current-column value as its argument.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.cfg2;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class PtButtonModificaDecor implements TpfCellDecoratorInterface {

    final HtmlGeneratorEx htmlGenerator;
    /**
     * Shared by every row; a prefix of "queue" makes every button in the table use the verb
     * "queue_edit".
     */
    final String verbPrefix;

    public PtButtonModificaDecor(HtmlGeneratorEx htmlGenerator,
            String verbPrefix) {
        this.htmlGenerator = htmlGenerator;
        this.verbPrefix = verbPrefix;
    }

    @Override
    public String decorate(LTable data, int row, int col, String firstColLen) throws TechException {
        final String penciliconHtml="<span garlevan-icon='pencil' title='Edit'></span>";
        String nick = data.getS(row, col);
        // The nick is escaped with Tag.safeJSParmContent before iconButton receives it as the
        // button's parameter, and the button sits in a flex row justified to the end of the cell.
        return ("  <td class='stData' style='width: " + firstColLen + ";'>"
                +
                "<div class='L-row L-gap-8 L-justify-flexend'>"
                + htmlGenerator.iconButton(penciliconHtml, true, "", verbPrefix + "_edit", Tag.safeJSParmContent(nick), "Q-button-icon")
                + "</div></td>\n");

    }
}
