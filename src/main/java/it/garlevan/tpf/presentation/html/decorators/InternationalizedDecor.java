package it.garlevan.tpf.presentation.html.decorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.common.interfaces.TpfIntldDecoratorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

/**
 * Base of the cell decorators that speak the user's language: once the table hands over its
 * decoder, subclasses find it in {@code oLDec} and a matching localizer in {@code dtl}.
 * Used as it is, it shows the cell value escaped.
 */
public class InternationalizedDecor implements TpfCellDecoratorInterface, TpfIntldDecoratorInterface {

    /**
     * Null until the table calls setDecoder, so subclasses must not rely on it before that.
     */
    protected LDecoder oLDec = null;
    /**
     * Built with no decoder so dtl is never null, even before setDecoder runs.
     */
    protected DateTimeLocalizer dtl = new DateTimeLocalizer(null);

    @Override
    public void setDecoder(LDecoder decoder) throws TechException {
        oLDec = decoder;
        // Rebuilt here so the localizer and oLDec always share the same decoder.
        dtl = new DateTimeLocalizer(decoder);
    }

    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        // Only the cell value goes through Str.safeHtml; a width of "20%" gives style='width:
        // 20%;'.
        return "  <td class='stData' style='width: " + width + ";'>" + Str.safeHtml(lt.getS(row, col)) + "</td>\n";
    }
}
