/*
 * Renders a cell with an icon button when the cell text is not blank; clicking the button shows
 * that text in a browser alert and returns false. Blank or whitespace-only text gives a cell
 * holding only a non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.StringEncoder;

/**
 * Puts a predefined text in an alert box
 */
public class TextToAlertButtonDecor implements TpfCellDecoratorInterface {

    /**
     * Encoder shared by all instances; it encodes the text as a JavaScript argument so it can sit
     * inside alert(...) in the onclick attribute.
     */
    private static StringEncoder jsEnc = StringEncoder.asJavascriptParm();
    public String decorate(LTable t, int r, int c, String w) throws TechException {
        String el = t.getS(r, c);
        String iconTag = "&nbsp;";
        // Text made only of whitespace counts as empty, so no button is drawn for it.
        if (!el.trim().isEmpty()) {
            iconTag = Str.str(
                "<button class='Q-button-tertiary LIcon' onclick=\"alert(",
                jsEnc.process(el),");"," return false;\">\n",
                "<svg width='20' height='20' viewBox='0 0 20 20' fill='none' xmlns='http://www.w3.org/2000/svg'>",
                "<path d='M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z' stroke='#AAAAAA' stroke-width='1.4' stroke-linejoin='round'/>",
                "<path d='M14 14L18 18L14 14Z' stroke='#AAAAAA' stroke-width='1.4' stroke-linejoin='round'/></svg></button>"
            );
        }
        return Str.str(" <td class='stData' style='width: ", w, ";'> ", iconTag, " </td>\n");
    }
}
