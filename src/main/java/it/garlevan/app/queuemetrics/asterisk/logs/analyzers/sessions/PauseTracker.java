/*
 * Keeps at most one stored pause per agent, in a map keyed by the agent string. pauseOn stores a
 * fresh pause with its start time and replaces any earlier one, while pauseOff drops the entry.
 * startingPause and closingPause read through getOpenPause, which hands out a copy, set the given
 * time on that copy and return it, or null when the agent has no entry.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PauseTracker implements Serializable {

    /**
     * Agent key to that agent's latest pause; pauseOn overwrites, so an agent never has more than
     * one entry.
     */
    private Map<String, AgentPause> hmPause = new HashMap<String, AgentPause>();
    private AgentPause lastPause = null;

    public AgentPause startingPause(String agent, int tst) {
        AgentPause p = getOpenPause(agent);
        if (p != null) {
            p.setTstStart(tst);
        }
        return p;
    }

    public AgentPause closingPause(String agent, int tst) {
        AgentPause p = getOpenPause(agent);
        if (p != null) {
            // The check runs on the copy, so a stored pause with a start of 0 makes every close
            // for that agent return null.
            if (p.getTstStart() == 0) {
                // A pause without a start time cannot be closed
                return null;
            } else {
                p.setTstEnd(tst);
            }
        }
        return p;
    }

    private AgentPause getOpenPause(String agent) {
        AgentPause p = null;

        if (hmPause.containsKey(agent)) {
            lastPause = hmPause.get(agent);

            // Hand out a copy of the object; the original
            // stays in the book.

            p = new AgentPause();
            p.init(lastPause);
        }

        return (p);
    }

    public void pauseOn(String agent, int tst) {

        lastPause = new AgentPause();
        lastPause.setTstStart(tst);
        hmPause.put(agent, lastPause);
    }

    public void pauseOff(String agent, int tst) {

        hmPause.remove(agent);
    }
}
