/*
 * Renders a cell from a list of call events, keeping only variable-set events, joined as
 * "NAME:VALUE" pairs separated by ", " and upper-cased. The text is shown in a single-line div cut
 * with an ellipsis, and the full text appears in its title.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.ArrayList;
import java.util.List;

public class VariableDecor implements TpfCellDecoratorInterface {

    public String decorate(LTable t, int r, int c, String w) throws TechException {
        // The cell must hold a list of call events, since it is cast and iterated without checks.
        List<CallEvent> events = (List<CallEvent>) t.getObject(r, c);
        List<VarSetEvent> variableEvents = getListOfVarSetEvents(events);
        String completeString = "";
        int i = 0;
        for (VarSetEvent vEvent : variableEvents) {
            completeString += i == 0 ? "" : ", ";
            completeString += vEvent.getName();
            // For example, name "lang" with value "en" and name "vip" with empty value become
            // "LANG:EN, VIP".
            if (vEvent.getValue().length() > 0) {
                completeString += ":" + vEvent.getValue();
            }
            i++;
        }
        completeString = completeString.toUpperCase();
        return "<td class='stData' style='width: " + w + ";'> " + "<div " + Tag.safeHtmlParameter("title", completeString)
                + " style=\"width:" + w + "px; text-overflow: ellipsis; white-space: nowrap; overflow: hidden;\">"
                + Tag.safeHtml(completeString) + "" + "</div>" + "</td>\n";
    }

    private List<VarSetEvent> getListOfVarSetEvents(List<CallEvent> orig) {
        return getListOfEvents(VarSetEvent.class, orig);
    }

    /**
     * Matches the exact runtime class, so subclasses of VarSetEvent are not kept.
     */
    private List getListOfEvents(Class filtro, List<CallEvent> orig) {
        List tempList = new ArrayList();
        for (CallEvent callEvent : orig) {
            if (filtro.equals(callEvent.getClass())) {
                tempList.add(callEvent);
            }
        }
        return tempList;
    }
}
