/*
 * Maps the numeric level in the cell to a key, then localizes it through the decoder under the
 * "agentLevel" group, unless a property hides the levels.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class agentLevelDecor extends InternationalizedDecor {

    LProperties props;

    public agentLevelDecor(LProperties p) {
        props = p;
    }

    public String decorate(LTable t, int r, int c, String w) throws TechException {
        int i = t.getI(r, c);
        String l = "?";
        // 100 maps to main, 101 to spill, 102 to wrap, 999 to none and 998 to a blank; any other
        // number gives "?".
        if (i == 100) {
            l = "main";
        } else if (i == 102) {
            l = "wrap";
        } else if (i == 101) {
            l = "spill";
        } else if (i == 999) {
            l = "none";
        } else if (i == 998) {
            l = "&nbsp;";
        }
        // Optional agent level filtering
        if (props != null && !props.getB("default.show_agent_priority_reports", true)) {
            l = "&nbsp;";
        }
        return " <td class='stData' style='width: " + w + ";'>" + oLDec.decode("agentLevel", l) + "</td>\n";
    }
}
