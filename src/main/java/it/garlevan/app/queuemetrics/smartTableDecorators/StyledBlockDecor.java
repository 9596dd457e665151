package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Wraps the cell text in a div inside a cell with the given CSS class,
 * optionally showing the text as a title too.
 */
public class StyledBlockDecor extends InternationalizedDecor {

    private final String classCssStyleName;
    private boolean showTitle = false;

    /**
     * Private, so every instance is built with an explicit CSS class.
     */
    private StyledBlockDecor() {
        classCssStyleName = "";
    }

    public StyledBlockDecor(String style) {
        this.classCssStyleName = style;
    }

    public StyledBlockDecor showTitle(boolean show) {
        this.showTitle = show;
        return this;
    }

    public String decorate(LTable t, int r, int c, String w) throws TechException {
        String el = t.getS(r, c);
        String ttl = "";
        if (showTitle) {
            // The title repeats the full cell text, escaped as an attribute value.
            ttl = Str.str(" ", Tag.safeHtmlParameter("title", el), " ");
        }
        return Str.str(
                "<td class='stData ", classCssStyleName, "'", ttl, "><div>", Tag.safeHtml(el), "</div></td>");
    }

}
