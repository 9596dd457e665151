/*
 * Holds one agent's pauses in the order they were added, and the open and close methods act only
 * on the last element. addPause(int) first drops a trailing pause that complete() reports
 * unfinished, so a start with no matching end is replaced by the new one. closePause sets the end
 * of that last pause only while it is still open. Readers total the finished pauses, export a
 * four-column table, or return the last pause either as a copy (getCurrentPause) or as the live
 * object (getLastPause).
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pauses implements Serializable {

    private List<AgentPause> arPauses = null;
    /**
     * Scratch reference that most methods reassign to the element they just read; no method reads
     * its earlier value.
     */
    private AgentPause lastPause = null;

    public Pauses() {
        super();
        arPauses = new ArrayList<AgentPause>();
    }

    public void addPause(int tstStart) {
        if (!isLastPauseComplete()) {
            removeLastPause();
        }

        lastPause = new AgentPause();
        lastPause.setTstStart(tstStart);
        arPauses.add(lastPause);
    }

    /**
     * Appends as given, without the check for an unfinished last pause that addPause(int) makes.
     */
    public void addPause(AgentPause sp) {
        arPauses.add(sp);
    }

    private boolean isLastPauseComplete() {
        boolean b = true;
        // An empty list counts as complete, so isOnPause is false when there are no pauses.
        if (arPauses.size() > 0) {
            lastPause = arPauses.get(arPauses.size() - 1);
            b = lastPause.complete();
        }
        return (b);
    }

    private void removeLastPause() {
        if (arPauses.size() > 0) {
            arPauses.remove(arPauses.size() - 1);
        }
    }

    /**
     * An empty list, or a last pause that is already complete, leaves everything unchanged, so a
     * second close never moves an end time.
     */
    public void closePause(int tstEnd) {
        if (arPauses.size() > 0) {
            lastPause = arPauses.get(arPauses.size() - 1);
            if (!lastPause.complete()) {
                lastPause.setTstEnd(tstEnd);
            }
        }
    }

    public LTable getPausesTable() {
        LTable t = new LTable();

        for (int i = 0; i < arPauses.size(); i++) {
            AgentPause p = arPauses.get(i);
            // Columns are 0 start, 1 end, 2 pause code and 3 duration; for example start 500 and
            // end 0 gives -500, which is written as 0.
            int dur = p.getTstEnd() - p.getTstStart();
            int rowN = t.numRows();
            t.putI(rowN, 0, p.getTstStart());
            t.putI(rowN, 1, p.getTstEnd());
            t.putS(rowN, 2, p.getPauseCode());
            t.putI(rowN, 3, (dur > 0) ? dur : 0);
        }

        return (t);
    }


    public int getNPauses() {
        return arPauses.size();
    }

    /**
     * Only complete pauses count: for example 100-160 and 200-230 plus one unfinished pause total
     * 90.
     */
    public int getTimePauses() {
        int tot = 0;
        for (int i = 0; i < arPauses.size(); i++) {
            lastPause = arPauses.get(i);
            if (lastPause.complete()) {
                tot += lastPause.getTstEnd() - lastPause.getTstStart();
            }
        }

        return tot;
    }

    /**
     * Returns null when the list is empty or the last pause is complete.
     */
    public AgentPause getCurrentPause() {
        AgentPause p = null;

        if (arPauses.size() > 0) {
            lastPause = arPauses.get(arPauses.size() - 1);
            if (!lastPause.complete()) {
                // Hand out a copy of the object; the original
                // stays in the list.
                p = new AgentPause();
                p.init(lastPause);
            }
        }

        return (p);
    }

    public boolean isOnPause() {
        return (!isLastPauseComplete());
    }

    /**
     * Sets the code on the last pause whether or not it is complete; returns false only when there
     * are no pauses.
     */
    public boolean setPauseCode(String pauseCode) {
        boolean ret = false;
        if (arPauses.size() > 0) {
            lastPause = arPauses.get(arPauses.size() - 1);
            lastPause.setPauseCode(pauseCode);
            ret = true;
        }
        return ret;
    }

    /**
     * Unlike getCurrentPause, this returns the stored object, so changes made through it alter the
     * list.
     */
    public AgentPause getLastPause() {
        AgentPause p = null;
        if (arPauses.size() > 0) {
            lastPause = arPauses.get(arPauses.size() - 1);
            p = lastPause;
        }
        return (p);
    }

    public void forceIntern() {
        for (int i = 0; i < arPauses.size(); i++) {
            lastPause = arPauses.get(i);
            lastPause.forceIntern();
        }
    }

    /**
     * Returns the backing list, so callers that add or remove through it change this object.
     */
    public List<AgentPause> getPauseList() {
        return (arPauses);
    }

    public List<AgentPause> getSafePauseList() {
        if (arPauses == null) {
            return Collections.emptyList();
        } else {
            return arPauses;
        }
    }

    /**
     * Each pause is written as "§" followed by start|end|code.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (arPauses == null)
            sb.append("null");
        else {
            for (int i = 0; i < arPauses.size(); i++) {
                sb.append("§");
                AgentPause p = arPauses.get(i);
                sb.append(p.getTstStart()).append("|");
                sb.append(p.getTstEnd()).append("|");
                sb.append(p.getPauseCode()).append("");
            }
        }
        return (sb.toString());
    }

}
