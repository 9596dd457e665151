/*
 * Renders a left-aligned cell with a success-styled check-circle icon when the cell value counts
 * as yes, and an error-styled close-circle icon otherwise.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.cfg2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class YesNoDecor implements TpfCellDecoratorInterface {

    private static final String ICON_YES = "<span garlevan-icon='check-circle' class='L-success' width=16 height=16 />";
    private static final String ICON_NO = "<span garlevan-icon='close-circle' class='L-error' width=16 height=16 />";

    @Override
    public String decorate(LTable data, int row, int col, String firstColLen) throws TechException {
        final boolean isYes = isYes(data.getS(row, col));
        String icon = isYes ? ICON_YES : ICON_NO;
        return Str.str("  <td class='stData' style='width: ", firstColLen, "; text-align: left;'>", icon, "</td>\n");
    }

    /**
     * Only "1" and "y" in either case count as yes, so "Y" passes while "yes", "true" and "0" do
     * not; null also gives no, because the literals are the receivers of equals.
     */
    static boolean isYes(final String key) {
        return "1".equals(key) || "y".equalsIgnoreCase(key);
    }
}
