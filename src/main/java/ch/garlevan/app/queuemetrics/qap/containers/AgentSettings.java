/*
 * Bundles the agent's configuration in one object whose constructor starts every list empty and
 * the phone settings at their defaults, so no member starts null. The lists are public and filled
 * by callers, and toString nests each element's own toString, so queues appear by id and the
 * password stays masked.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for the agent: the queues, the pauses, the outcomes,
 * the servers, the visible users and the phone settings.
 */
public class AgentSettings {
    public List<AgentQueue> codePossibili;
    public List<AgentPauseCode> pausePossibili;
    public List<AgentOutcome> outcomesPossibili;
    public List<AgentServer> serverPossibili;
    public List<AgentVisibleUser> utentiPossibili;
    public AgentPhoneSettings phoneSettings;

    public AgentSettings() {
        codePossibili = new ArrayList<AgentQueue>();
        pausePossibili = new ArrayList<AgentPauseCode>();
        outcomesPossibili = new ArrayList<AgentOutcome>();
        serverPossibili = new ArrayList<AgentServer>();
        utentiPossibili = new ArrayList<AgentVisibleUser>();
        phoneSettings = new AgentPhoneSettings();
    }

    @Override
    public String toString() {
        return "AgentSettings{" +
                "codePossibili=" + codePossibili +
                ", pausePossibili=" + pausePossibili +
                ", outcomesPossibili=" + outcomesPossibili +
                ", serverPossibili=" + serverPossibili +
                ", phoneSettings=" + phoneSettings +
                ", utentiPossibili=" + utentiPossibili +
                '}';
    }
}
