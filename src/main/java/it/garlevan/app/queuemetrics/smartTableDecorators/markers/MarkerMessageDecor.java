/*
 * Renders a message cell whose text colour comes from an integer in colorCol. A small inline
 * square of the same colour is drawn before the text. The message is passed through an encoder
 * that escapes angle brackets and turns each newline into a line break, so multi-line text keeps
 * its lines.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class MarkerMessageDecor extends InternationalizedDecor {

    private int colorCol = 0;


    /**
     * Only '<', '>' and newline are transformed here. With the encoder's flag set, other
     * characters are presumably passed through by StringEncoder itself.
     */
    private static final StringEncoder seTextToPlainHtml = new StringEncoder("<>\n", true) {
        @Override
        public void encodeChar(StringBuilder buf, char c) {
            switch (c) {
                case '\n':  buf.append("<br>");  break;
                case '<':  buf.append("&lt;");  break;
                case '>':  buf.append("&gt;");  break;
                default: buf.append("?-").append(c).append("-");
            }
        }
    };

    public MarkerMessageDecor(int colorCol) {
        this.colorCol = colorCol;
    }

    public String decorate(LTable curTable, int row, int col, String width)
            throws TechException {

        String message = curTable.getS(row, col);
        int col_v = curTable.getI(row, colorCol);
        // Formats the integer as at least six lowercase hex digits. For example, 16711680 gives
        // ff0000 and 255 gives 0000ff. Values outside 0 to 0xFFFFFF produce more than six digits.
        String colorHex = String.format("%06x", col_v);
        return "  <td class='stData' style='width: " + width +
                "; color:#" + colorHex + ";" +
                " '>"  +
                "<div style='" +
                "background-color:#" + colorHex + ";" +
                " width:0.5rem; height:0.5rem; display: inline-block; margin-right: 0.5rem;" +
                "' >" +
                "</div>" +
                seTextToPlainHtml.process(message) +
                "</td>\n";
    }
}
