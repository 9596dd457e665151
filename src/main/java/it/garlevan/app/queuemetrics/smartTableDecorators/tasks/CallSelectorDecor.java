/*
 * Renders a checkbox cell for each call row. Clicking it calls the page's JavaScript callIdForTask
 * with the row index, the call id and, if a column was set, the agent. Checkbox ids are
 * "callTask_" plus the row index, for example callTask_7. The static decorateClearAll gives an
 * icon whose click calls clearCallIdForTask.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.tasks;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class CallSelectorDecor extends InternationalizedDecor {

    // Col number to be picked up for agent parameter
    private int agentColumn = -1;
    private final String stName = "callTask";


    public static String decorateClearAll() {
        return "<img id=\"clearall\"src='../img/icons_silk/cancel.png' width=16 height=16 onclick=\"javascript:"+"clearCallIdForTask()"+"\">";
    }

    /**
     * Returns this so the setter can be chained after construction; while the column stays -1 the
     * agent argument is an empty string.
     */
    public CallSelectorDecor setAgentColumn(int agentColumn) {
        this.agentColumn = agentColumn;
        return this;
    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        String callId = lt.getS(rowIdx, colIdx);
        String agent = "";

        if (this.agentColumn != -1) {
            agent = lt.getS(rowIdx, this.agentColumn);
        }

        StringBuilder sRet = new StringBuilder();

        // The row index is passed as a quoted string, for example callIdForTask('2',…). The call
        // id and agent go through Tag.safeJSParm first.
        String onClickCall = "callIdForTask('"+rowIdx+"',"+ Tag.safeJSParm(callId)+","+Tag.safeJSParm(agent)+")";

        sRet.append("<input type='checkbox' ");
        sRet.append(" id='").append(stName).append("_").append(rowIdx).append("' ");
        sRet.append(" title='").append(oLDec.k("callselectordecor_select")).append("' ");
        sRet.append(" onclick=\"javascript:").append(onClickCall).append("\">");

        return "  <td class='stData'>" + sRet.toString() + "</td>\n";

    }


}
