/*
 * Shows an image for the agent group named in the cell. A blank value gives a cell with a
 * non-breaking space; otherwise the given HtmlGenerator builds an img from ../img/agent_groups/
 * using the escaped value as the file name.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

public class agentGroupsIconDecorator implements TpfCellDecoratorInterface {

    HtmlGenerator obH = null;

    public agentGroupsIconDecorator(HtmlGenerator h) {
        obH = h;
    }

    public String decorate(LTable t, int r, int c, String w) throws TechException {
        String fu = "<td class='stData' style='width: " + w + ";'>&nbsp;</td>\n";
        String v = t.getS(r, c);
        if (v.trim().length() != 0)
        {
            // Newlines are stripped from the generated markup, and unlike the blank case, this
            // output has no trailing newline.
            fu = ("<td class='stData' style='width: " + w + ";'>" + obH.img("../img/agent_groups/" + Str.safeHtml(v), "", "", "")
                    + "</td>").replace("\n", "");
        }
        return fu;
    }
}
