/*
 * Renders one table cell from a list of call events stored as an object in that cell. The events
 * are split by exact class into IVR, call tag, feature and variable-set groups, and the features
 * are sorted by their decoded label. One text is then built, with a localized heading for each
 * non-empty group and blank lines between groups. The full upper-cased text goes into the span's
 * title attribute, while the visible text is cut to a fixed length. Feature codes are decoded
 * through the table given to the constructor, and headings through the given decoder.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealtimeCallsInfoDecor implements TpfCellDecoratorInterface {

    /**
     * Lookup table that turns a feature code into its label: the code is matched in column 0 and
     * column 1 is returned. It is used both for sorting and for output, and the constructor
     * replaces it.
     */
    private LTable ltDecodFeatureCodes = new LTable();
    private LDecoder oDec = null;

    public RealtimeCallsInfoDecor(LTable ltDecodFeatureCodes, LDecoder _oDec) {
        this.ltDecodFeatureCodes = ltDecodFeatureCodes;
        this.oDec = _oDec;
    }
    /**
     * Visible text longer than this is cut: a 60-character text shows its first 50 characters
     * followed by "...", while the tooltip keeps all 60.
     */
    final private int MAX_STRING_LENGTH = 50;

    public String decorate(LTable t, int r, int c, String w) throws TechException {
        // The cell holds an object, not text, and it is cast to a list of events, so the column
        // must hold such a list.
        List<CallEvent> events = (List<CallEvent>) t.getObject(r, c);

        List<FeatureEvent> featureEvents = getListOfFeatureEvent(events);
        List<VarSetEvent> variableEvents = getListOfVariableEvent(events);
        List<IvrEvent> vivrEvents = getListOfIvrEvent(events);
        List<CallTagEvent> callTagEvents = getListOfCallTagEvent(events);

        // Sorting by decoded label rather than raw code makes the displayed order follow the
        // labels. Each comparison decodes both codes again.
        Collections.sort(featureEvents, new Comparator<FeatureEvent>() {
            @Override
            public int compare(FeatureEvent fe1, FeatureEvent fe2) {
                return (FA.decodificaDaLTable(fe1.getCode(), ltDecodFeatureCodes, 0, 1, true)).compareTo(
                        FA.decodificaDaLTable(fe2.getCode(), ltDecodFeatureCodes, 0, 1, true));
            }
        });
        String completeString = "";
        // Now for ivrs, call tags, features, variables
        if (vivrEvents.size() > 0) {
            completeString += oDec.k("realtime_tooltip_ivrs") + ": ";
        }
        // i marks the first item of a group so separators go only between items; it is reset
        // before each group.
        int i = 0;
        for (IvrEvent ivrEvent : vivrEvents) {
            // IVR digits are joined by "-", so digits 1, 3, 2 give "1-3-2", while the other groups
            // use ", ".
            completeString += i == 0 ? "" : "-";
            completeString += ivrEvent.getDigit();
            i++;
        }
        if (callTagEvents.size() > 0) {
            // The blank lines are added only when an earlier group already wrote something, so the
            // text never starts with blank lines.
            if (completeString.length() > 0) {
                completeString += "\n\n";
            }
            completeString += oDec.k("realtime_tooltip_calltags") + ": ";
        }
        i = 0;
        for (CallTagEvent callTagEvent : callTagEvents) {
            completeString += i == 0 ? "" : ", ";
            completeString += callTagEvent.getCode();
            i++;
        }
        if (featureEvents.size() > 0) {
            if (completeString.length() > 0) {
                completeString += "\n\n";
            }
            completeString += oDec.k("realtime_tooltip_features") + ": ";
        }
        i = 0;
        for (FeatureEvent fEvent : featureEvents) {
            completeString += i == 0 ? "" : ", ";
            completeString += FA.decodificaDaLTable(fEvent.getCode(), ltDecodFeatureCodes, 0, 1, true);
            // A feature with a description shows as "label:description", and without one as just
            // the label.
            if (fEvent.getEvDescription().length() > 0) {
                completeString += ":" + fEvent.getEvDescription();
            }
            i++;
        }
        if (variableEvents.size() > 0) {
            if (completeString.length() > 0) {
                completeString += "\n\n";
            }
            completeString += oDec.k("realtime_tooltip_variables") + ": ";
        }
        i = 0;
        for (VarSetEvent vEvent : variableEvents) {
            completeString += i == 0 ? "" : ", ";
            completeString += vEvent.getName();
            if (vEvent.getValue().length() > 0) {
                completeString += ":" + vEvent.getValue();
            }
            i++;
        }
        // Upper-casing happens after building, so headings, labels and values all appear in
        // capitals, in both the title and the cell body.
        completeString = completeString.toUpperCase();
        String fitted = completeString;
        if (fitted.length() > MAX_STRING_LENGTH) {
            fitted = fitted.substring(0, MAX_STRING_LENGTH) + "...";
        }
        // The title attribute gets the full text and the body gets the cut text, each passed
        // through its HTML escaping helper.
        return "  <td class='stData' style='width: " + w + ";'> " + "<span " + Tag.safeHtmlParameter("title", completeString)
                + ">" + Tag.safeHtml(fitted) + " </span>" + "</td>\n";
    }

    private List<FeatureEvent> getListOfFeatureEvent(List<CallEvent> orig) {
        return getListOfEvents(FeatureEvent.class, orig);
    }

    private List<VarSetEvent> getListOfVariableEvent(List<CallEvent> orig) {
        return getListOfEvents(VarSetEvent.class, orig);
    }

    private List<IvrEvent> getListOfIvrEvent(List<CallEvent> orig) {
        return getListOfEvents(IvrEvent.class, orig);
    }

    private List<CallTagEvent> getListOfCallTagEvent(List<CallEvent> orig) {
        return getListOfEvents(CallTagEvent.class, orig);
    }

    /**
     * Matches the exact runtime class, so subclasses of the given event class are not collected.
     * The result is a raw list handed to typed callers.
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
