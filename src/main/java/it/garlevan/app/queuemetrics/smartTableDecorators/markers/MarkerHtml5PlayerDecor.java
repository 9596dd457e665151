/*
 * Builds a map from call names to recording URLs once at construction, then renders each row as a
 * centered cell. When the row's call id in column 2 has an entry in that map, the cell holds a
 * play icon calling startPlayerInner with three arguments: the call id, the URL and the row's
 * column 4 offset. Otherwise the cell holds only a non-breaking space. String arguments are quoted
 * and escaped as JavaScript literals.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.Map;

public class MarkerHtml5PlayerDecor extends InternationalizedDecor {

    /**
     * Filled only by the constructor and read by decorate, keyed by the name in marker column 0.
     */
    Map<String, String> mNamesUrls = new HashMap<>();

    /**
     * Backslash-escapes single quotes, double quotes and tabs. This lets a value sit inside a
     * single-quoted JavaScript literal that is itself inside a double-quoted href.
     */
    public static final StringEncoder seTextToJsAttr = new StringEncoder("'\"\t", true) {
        @Override
        public void encodeChar(StringBuilder buf, char c) {
            switch (c) {
                case '\'':  buf.append("\\'");  break;
                case '\"':  buf.append("\\\"");  break;
                case '\t':  buf.append("\\t");  break;
                default: buf.append("?-").append(c).append("-");
            }
        }
    };

    /**
     * Appends s as a quoted, escaped literal followed by end. For example, s = it's and end = ", "
     * append 'it\'s', .
     */
    public static void sq(StringBuilder sb, String s, String end) {
        sb.append("'");
        sb.append(seTextToJsAttr.process(s));
        sb.append("'");
        sb.append(end);
    }


    public MarkerHtml5PlayerDecor(LTable markerData) {
        for(int i=0; i<markerData.numRows(); i++) {
            // Only marker rows whose column 4 is above zero are registered. If a name appears
            // twice, the later row's URL replaces the earlier one.
            if ( markerData.getI(i, 4) > 0 ) {
                String aName = markerData.getS(i,0);
                String aUrl =  markerData.getS(i,1);
                mNamesUrls.put(aName, aUrl);
            }
        }
    }

    public String decorate(LTable curTable, int row, int col, String width)
            throws TechException {


        String mCallId = curTable.getS(row, 2);
        String txt = "&nbsp;";
        if ( mNamesUrls.containsKey(mCallId) ) {
            // The call-trace has an audio recording hidden somewhere
            String url = mNamesUrls.get(mCallId);
            // The offset is written as a bare number. For example, call id c1, URL u and offset 12
            // give startPlayerInner('c1', 'u', 12 );.
            int offset = curTable.getI(row, 4);

            StringBuilder sb = new StringBuilder();

            sb.append("<a href=\"javascript:startPlayerInner(");
            sq(sb, mCallId, ", ");
            sq(sb, url, ", ");
            sb.append(offset).append(" );\">");
            sb.append(IconLib.imgIcon("/img/icons_silk/control_play_blue.png", mCallId));
            sb.append("</a>");
            txt = sb.toString();
        }

        return "  <td class='stData' style='width: " + width + ";'><center>" + txt + "</center></td>\n";

    }
}
