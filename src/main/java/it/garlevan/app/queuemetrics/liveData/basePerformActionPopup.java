/*
 * Shared helpers for the realtime agent popup actions: subclasses record the popup outcome in the
 * context under POPUP_response, turn per-server queue flags into a priority, and match an agent
 * against queue penalty lists. calculatePriority feeds both getPriorityLabel and
 * getPriorityNumber, which map its -1 to 2 result in different ways.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.qap.containers.AgentQueue;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class basePerformActionPopup {

    protected final static Logger logger = LoggerFactory.getLogger(basePerformActionPopup.class);
    // <editor-fold defaultstate="collapsed" desc="Metodi per settare la risposta della pagina">

    protected void setPopupResponse(LContext contesto, String response) {
        // Overwrites any earlier POPUP_response, so the last call in a request decides the
        // outcome; every value written is also logged.
        contesto.putS("POPUP_response", response);
        logger.info("Popup response: '" + response + "'");
    }

    public void setPopupResponseOK(LContext contesto) {
        setPopupResponse(contesto, "OK");
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Metodo utilizzato per calcolare la priorità">

    protected String getPriorityLabel(int currentAsterisk, String[] queueList,
            String[] wrapupList, String[] softquList) {
        int p = calculatePriority(currentAsterisk, queueList, wrapupList, softquList);
        String[] names = new String[]{"U", "M", "W", "S"};
        // calculatePriority returns -1 to 2, so shifting by one indexes the array: -1 gives "U", 0
        // "M", 1 "W" and 2 "S".
        return names[p + 1];
    }

    protected int getPriorityNumber(int currentAsterisk, String[] queueList, String[] wrapupList, String[] softquList) {
        int priority = calculatePriority(currentAsterisk, queueList, wrapupList, softquList);
        // Folds the -1 "no flag" result into 0, so an agent with no flag set gets the same number
        // as a member.
        return priority > 0 ? priority : 0;
    }

    private int calculatePriority(int currentAsterisk, String[] queueList, String[] wrapupList, String[] softquList) {
        int selectedPriority = -1;
        // An index beyond the queue list means there are no flags for this server, reported as -1.
        if (currentAsterisk >= queueList.length) {
            return selectedPriority;
        }
        // U.cint converts each entry and any nonzero value sets the flag; the checks below are
        // ordered, so membership wins over wrapup and wrapup over soft pause, e.g. flags "1", "1",
        // "0" give 0.
        boolean isMember = U.cint(queueList[currentAsterisk]) != 0;
        boolean isWrapup = U.cint(wrapupList[currentAsterisk]) != 0;
        boolean isSoftPaused = U.cint(softquList[currentAsterisk]) != 0;

        if (isMember) {
            selectedPriority = 0;
        } else if (isWrapup) {
            selectedPriority = 1;
        } else if (isSoftPaused) {
            selectedPriority = 2;
        }
        return selectedPriority;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Gestione dei dialplan">
    public static class DialAttribute {

        String name = "";
        String value = "";

        public static DialAttribute build(String n, String v) {
            DialAttribute r = new DialAttribute();
            // Both parts are trimmed, so a name made only of spaces leaves isSet false.
            r.name = n.trim();
            r.value = v.trim();
            return r;
        }

        public static DialAttribute build(String n, int v) {
            return build(n, "" + v);
        }

        public boolean isSet() {
            return name.length() > 0;
        }
    }

    public static AgentQueue.QueuePenalty queuePenaltyFor(String agentcode, String main, String wrap, String spill) {
        // Normalised to trimmed lowercase to match the lowercased lists; the lists are tried main,
        // wrap, spill in that order, so an agent found in several gets the first match and one
        // found in none gets UNKNOWN.
        agentcode = agentcode.trim().toLowerCase();
        List<String> tmainlst = splitAgents(main);
        if (tmainlst.contains(agentcode)) {
            return AgentQueue.QueuePenalty.MAIN;
        }
        List<String> twraplst = splitAgents(wrap);
        if (twraplst.contains(agentcode)) {
            return AgentQueue.QueuePenalty.WRAP;
        }
        List<String> tspilllst = splitAgents(spill);
        if (tspilllst.contains(agentcode)) {
            return AgentQueue.QueuePenalty.SPILL;
        }
        return AgentQueue.QueuePenalty.UNKNOWN;
    }

    private static List<String> splitAgents(String lst) {
        return Str.split(Str.lc(lst).trim(), "|");
    }
    // </editor-fold>

}
