package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentLogonTracker {

    // HashMap con AgentId+Porta -> LogonTime (dai callback_login)
    HashMap hmAgentCallBack = null;

    // HashMap con AgentId -> LogonTime (dai login)
    HashMap hmAgentLogonTime = new HashMap();

    // HashMap con AgentId-> ultima extension di logon (evita i doppi login)
    HashMap hmAgentLogonFrom = new HashMap();

    // HashMap con AgentId + QueueAgent -> Tempo pausa
    HashMap hmAgentPaused = new HashMap();

    // HashMap con AgentId -> N pauses
    HashMap hmAgentNPauses = new HashMap();

    // HashMap con AgentID -> Seconds of pause
    HashMap hmAgentSecPauses = new HashMap();

    private static final Logger logger = LoggerFactory.getLogger(AgentLogonTracker.class);

    public AgentLogonTracker() {
        this.hmAgentCallBack = new HashMap();
    }

    /**
     * Aggiorna la tabella di tracking degli agenti
     *
     * @param agentName
     * @param inTime
     * @param isLogOn
     * @param queueAgent
     */
    public void doAgentFullCallBack(
        String agentName,
        String inTime,
        boolean isLogOn,
        String queueAgent) {

        doAgentCallBack(agentName, inTime, isLogOn, queueAgent);
        doAgentLogonTime(agentName, inTime, isLogOn);
    }

    /**
     * Aggiorna la tabella di tracking degli agenti
     *
     * @param agentName
     * @param inTime
     * @param isLogOn
     * @param queueAgent
     */
    private void doAgentCallBack(
        String agentName,
        String inTime,
        boolean isLogOn,
        String queueAgent) {

        String wAgent = agentName + "@" + queueAgent;

        if (isLogOn) {
            // Se è un LogIn
            if (!hmAgentLogonFrom.containsKey(agentName)) {
                // Se non ho già un LogOn per questo agente da qualche altra parte
                hmAgentCallBack.put(wAgent, inTime); // Ajjungo l'agente
                hmAgentLogonFrom.put(agentName, queueAgent); // Salvo il
                // logon
            } else {
                // The agent already has a logon elsewhere: the old agent@queueAgent entry is
                // dropped so only the newest callback logon stays, and hmAgentLogonFrom is
                // updated to the newest queueAgent.
                String oldAgent = agentName + "@"
                    + (String) hmAgentLogonFrom.get(agentName);
                if (hmAgentCallBack.containsKey(oldAgent)) {
                    hmAgentCallBack.remove(oldAgent);
                    hmAgentCallBack.put(wAgent, inTime); // Ajjungo l'agente
                    // odierno
                } else {
                    hmAgentCallBack.put(wAgent, inTime); // Ajjungo l'agente
                    // odierno
                }
                hmAgentLogonFrom.put(agentName, queueAgent); // Salvo il logon
            }

        } else {
            // Se è un LogOff
            if (hmAgentCallBack.containsKey(wAgent)) { // Lo tolgo
                hmAgentCallBack.remove(wAgent);
                hmAgentLogonFrom.remove(agentName);
            }
        }
    }

    /**
     * Ottiene la lista degli agenti loggati Creo una tabella con 1)
     * agentId 2) LogDateTime 3) porta 4) lista agenti in pausa
     *
     * @return
     */
    public LTable getAgentiLoggatiViaCallback() {
        LTable rp = new LTable();

        // Calcolo un Hash con i LogOn più recenti
        Iterator it4 = hmAgentCallBack.keySet().iterator();
        HashMap mxAgent = new HashMap();
        while (it4.hasNext()) {
            String agentId = (String) it4.next();
            String logon = (String) hmAgentCallBack.get(agentId);
            String ag = arGet(U.split(agentId, "@"), 0);
            int iLogon = U.cint(logon);
            if (mxAgent.containsKey(ag)) {
                if (iLogon > (Integer) mxAgent.get(ag))
                    mxAgent.put(ag, iLogon);
            } else {
                mxAgent.put(ag, iLogon);
            }
        }

        // Ciclo con i logOn più aggionrati

        int k = 0;
        Iterator it = hmAgentCallBack.keySet().iterator();
        while (it.hasNext()) {
            String aid = (String) it.next();
            String logon = (String) hmAgentCallBack.get(aid);
            int iLogon = U.cint(logon);
            ArrayList arTmp = U.split(aid, "@");
            String ag = arGet(arTmp, 0);

            // Second pass keeps only entries whose logon equals the agent's maximum; two entries
            // with the same time both get a row.
            if (iLogon >= (Integer) mxAgent.get(ag)) {
                rp.putIS(k, 0, "");
                rp.putIS(k, 1, ag);
                rp.putS(k, 2, logon);
                rp.putIS(k, 3, arGet(arTmp, 1));
                rp.putIS(k, 4, getPausedAgents(ag));
                k++;
            }
        }
        // Rows are built in hash order, so the sort on column 1 (agent id) is what gives a stable
        // output order.
        rp.sort(1, true);
        return rp;
    }

    /**
     * Ottiene il tempo trascorso da un agente in sessione
     *
     * @param currentTime
     * @param agentName
     * @param queueAgent
     * @param epoch
     * @return
     */
    public long calcolaDurataSessioneAgente(
        String currentTime,
        String agentName,
        String queueAgent,
        String epoch) {
        String wAgent = agentName + "@" + queueAgent;
        long rp = 0;
        // With a tracked callback logon the result is epoch minus logon time, e.g. epoch 1000 and
        // logon 940 give 60; otherwise currentTime itself is returned, not a difference.
        if (hmAgentCallBack.containsKey(wAgent)) {
            String logon = (String) hmAgentCallBack.get(wAgent);
            long lLogon = U.clng(logon);
            rp = U.clng(epoch) - lLogon;
        } else {
            rp = U.clng(currentTime);
        }
        return rp;
    }

    /**
     * Dato un AgentId, retituisce "Porta:Pause" in corso se
     * Agente@QueueAgent è in pausa
     *
     * @param agentId
     * @return
     */
    private String getPausedAgents(String agentId) {

        ArrayList ar = new ArrayList();
        int n = 0;
        Iterator it = hmAgentPaused.keySet().iterator();
        while (it.hasNext()) {
            String agent = (String) it.next();
            String from = (String) hmAgentPaused.get(agent);
            ArrayList arTmp = U.split(agent, "@");
            String ag = arGet(arTmp, 0);
            String qa = arGet(arTmp, 1);
            // The agent id is compared case-insensitively; the result looks like
            // "queueAgent:pauseStart|queueAgent:pauseStart", or an empty join when there are no
            // pauses.
            if (agentId.equalsIgnoreCase(ag)) {
                ar.add(qa + ":" + from);
            }
        }
        return U.join(ar, "|");
    }

    /**
     * Aggiorna la tabella che mi mappa la data/ora del LogIn dell'agente
     *
     * @param key
     * @param logOn
     * @param sem
     */
    private void doAgentLogonTime(String key, String logOn, boolean sem) {
        if (sem) {
            hmAgentLogonTime.put(key, logOn);
        } else {
            if (hmAgentLogonTime.containsKey(key)) {
                hmAgentLogonTime.remove(key);
            }
        }
    }

    /**
     * Azzera il numero di pause e il tempo in pausa dell'agente
     *
     * @param currentTime
     * @param agentName
     */
    public void doAgentLogin(String currentTime, String agentName) {
        deleteHmEntry(hmAgentNPauses, agentName);
        deleteHmEntry(hmAgentSecPauses, agentName);
    }

    /**
     * Registra la pausa di un agente su un queueagent
     *
     * @param currentPlace
     * @param agentName
     * @param queueAgent
     */
    public void doAgentPause(String currentPlace, String agentName,
        String queueAgent) {
        String wAgent = agentName + "@" + queueAgent;
        if (hmAgentPaused.containsKey(wAgent)) {
            hmAgentPaused.remove(wAgent);
        }
        hmAgentPaused.put(wAgent, currentPlace);
    }

    public void doAgentUnpause(
        String currentPlace,
        String agentName,
        String queue) {
        String wAgent = agentName + "@" + queue;
        if (hmAgentPaused.containsKey(wAgent)) {
            // Only an unpause on queue "ALL" adds to the pause counters; unpauses on single queues
            // just clear the paused entry.
            if (queue.equalsIgnoreCase("ALL")) {
                // Qui calcolo il tempo solamente se è l'unpause della
                // coda ALL, perchè
                // Asterisk lancia una sequenza di eventi PAUSEALL
                // UNPAUSE PAUSEALL UNPAUSEALL
                // e questo mi falsa i tempi

                // Verifico che i tempi siano corretti
                if (hmAgentLogonTime.containsKey(agentName)) {
                    long pausedFrom = U.clng((String) hmAgentPaused
                        .get(wAgent));
                    long unpause = U.clng(currentPlace);
                    long logOn = U.clng((String) hmAgentLogonTime
                        .get(agentName));
                    // A pause that began before the current logon is counted from the logon, e.g.
                    // paused at 100, logon at 150, unpause at 200 gives 50 seconds.
                    if (logOn > pausedFrom) pausedFrom = logOn;
                    long pauseTime = unpause - pausedFrom;
                    // Zero or negative durations are neither counted nor summed.
                    if (pauseTime > 0) {
                        hmAddValue(hmAgentNPauses, agentName, 1);
                        hmAddValue(hmAgentSecPauses, agentName, (int) pauseTime);
                    }
                }
            }
            hmAgentPaused.remove(wAgent);
        }
    }

    public ArrayList getPausedTime(String agentName, String currentPlace) {
        String wAgent = agentName;
        int rPause = 0;
        int rTime = 0;

        // A PAUSEALL still open adds one pause, lasting from max(logon, pause start) up to
        // currentPlace; a missing logon makes U.clng work on null.
        if (hmAgentPaused.containsKey(wAgent + "@ALL")) {
            // Calcolo le pause ancora in corso con PAUSEALL
            rPause = 1;
            String logOn = (String) hmAgentLogonTime.get(agentName);
            String paused = (String) hmAgentPaused.get(wAgent + "@ALL");
            long lLogOn = U.clng(logOn);
            long lPaused = U.clng(paused);
            if (lLogOn > lPaused) lPaused = lLogOn;

            long lQuePlace = U.clng(currentPlace);
            rTime = (int) (lQuePlace - lPaused);
        }

        rPause = getHmEntry(hmAgentNPauses, agentName) + rPause;
        rTime = getHmEntry(hmAgentSecPauses, agentName) + rTime;

        // Reading the totals resets them, so each call reports only what accrued since the
        // previous call or login.
        deleteHmEntry(hmAgentNPauses, agentName); // Azzero tutto
        deleteHmEntry(hmAgentSecPauses, agentName);

        ArrayList ar = new ArrayList();
        // Result layout: index 0 is total seconds paused, index 1 is the number of pauses.
        ar.add(0, rTime);
        ar.add(1, rPause);
        return ar;
    }

    /**
     * Cerca l'extension di lavoro per un agente
     *
     * @param agentName
     * @return
     */
    public String recuperaExtensionPerAgenteLoggato___OLD(String agentName) {
        Iterator it = hmAgentCallBack.keySet().iterator();
        String rp = null;
        // The loop returns on the first match in hash order, so with several extensions per agent
        // which one comes back is not fixed.
        while ((it.hasNext()) && (rp == null)) {
            String k = (String) it.next();
            ArrayList ar = U.split(k, "@");
            if (agentName.equalsIgnoreCase(arGet(ar, 0))) {
                return arGet(ar, 1);
            }
        }
        return rp;
    }

    /**
     * Cerca l'extension di lavoro per un agente
     *
     * @param agentName
     * @return
     */
    public String recuperaExtensionPerAgenteLoggato(String agentName) {
        String rp = null;
        if (hmAgentLogonFrom.containsKey(agentName)) {
            rp = (String) hmAgentLogonFrom.get(agentName);
        }
        return rp;
    }

    // ------------------------------------------------------------

    private String arGet(ArrayList ar, int i) {
        String rp = "";
        try {
            rp = (String) ar.get(i);
        } catch (Exception e) {
        }
        return rp;
    }

    private String hmGet(HashMap hm, String old) {
        String rp = "";
        try {
            if (hm.containsKey(old)) {
                rp = (String) hm.get(old);
            }
        } catch (Exception e) {
        }
        return rp;
    }

    private void hmAddValue(HashMap h, String key, int value) {
        if (h.containsKey(key)) {
            // Values must be Integer; the sum can overflow int with no check.
            int old = (Integer) h.get(key);
            h.put(key, (old + value));
        } else {
            h.put(key, value);
        }
    }

    private int getHmEntry(HashMap h, String key) {
        int rp = 0;
        if (h.containsKey(key)) {
            rp = (Integer) h.get(key);
        }
        return rp;
    }

    private void deleteHmEntry(HashMap h, String key) {
        if (h.containsKey(key)) {
            h.remove(key);
        }
    }

    public void dump() {
        logger.info(U.dumpObj("AgentLogonTime", hmAgentLogonTime));
        logger.info(U.dumpObj("AgentLogonFrom", hmAgentLogonFrom));
        logger.info(U.dumpObj("AgentCallBackTime", hmAgentCallBack));
    }

}
