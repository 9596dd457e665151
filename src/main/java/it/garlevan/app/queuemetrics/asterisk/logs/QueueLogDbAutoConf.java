package it.garlevan.app.queuemetrics.asterisk.logs;

import ch.garlevan.app.queuemetrics.reports.rewriters.AnalyzingRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a map from each queue to the agents seen on it, reading the queue_log table. Queue and
 * agent names are stored lowercased as they come from loadData, but accepted agents are stored as
 * "Agent/<id>" with that capital prefix.
 */
public class QueueLogDbAutoConf {

    //<editor-fold desc="Campi">

    /**
     * Memorizza agenti e code.
     */
    private final Map<String, Set<String>> agentsOnQueues;

    /**
     * When true, asAgent also accepts names that match none of the Agent/, Local/ and SIP/PJSIP
     * forms, and isQueueAllowed drops queues named by six hex digits.
     */
    public boolean msTeamsMode;

    /**
     * Local/<id>@<context>: only the part between the slash and the first '@' becomes the id, so
     * "local/101@from-queue" gives "Agent/101".
     */
    private Pattern ptLocalAgents = Pattern.compile("(?i)^local/(?<id>.+)@.+$");
    private Pattern ptNormalAgents = Pattern.compile("(?i)^agent/(?<id>.+)$");
    /**
     * Both "sip/" and "pjsip/" match, so the id is the same for either technology, e.g.
     * "pjsip/200" gives "Agent/200".
     */
    private Pattern ptPjSipAgents = Pattern.compile("(?i)^(pj)?sip/(?<id>.+)$");

    //</editor-fold>

    //<editor-fold desc="Costruttore">

    public QueueLogDbAutoConf() {

        // A HashMap, so getQueueNames has no set order, while each queue's agent set is a TreeSet
        // and is sorted.
        agentsOnQueues = new HashMap<>();
        msTeamsMode = false;
    }

    /**
     * The cfg argument is ignored; every instance made here has msTeamsMode set to true.
     */
    public static QueueLogDbAutoConf build(LProperties cfg) {
        QueueLogDbAutoConf r = new QueueLogDbAutoConf();
        // La modalità Teams è sempre attiva; la configurazione non viene letta.
        r.msTeamsMode = true;
        return r;
    }
    //</editor-fold>

    //<editor-fold desc="Gestione dei dati">

    /**
     * Carica i dati dalla base dati direttamente.
     *
     * @param conn connessione
     * @throws TechException errore di lettura
     */
    public void loadData(Connection conn) throws TechException {

        // Accede alla tabella queue_log per ottenere tutti gli agenti.
        LTitledTable dati = SQL.selectLtt(conn, "select queue, agent from queue_log where "
                + "(queue != 'NONE' and queue != ''"
                + "      and verb != 'IREF' "
                + "and (`partition` not like '_RV_%') ) "
                + " group by agent, queue order by queue asc, agent asc");

        // Names are lowercased before the checks, so the case-insensitive patterns and isNone see
        // one form of each name.
        for (int t = 0; t < dati.numRows(); t++) {
            addAgentOnQueue(Str.lc(dati.getS(t, "queue")), Str.lc(dati.getS(t, "agent")));
        }
    }

    //</editor-fold>

    //<editor-fold desc="Funzioni per la gestione degli agenti">

    /**
     * Aggiunge alla lista degli agenti, coda e agenti.
     *
     * @param qname nome della coda
     * @param agName nome dell'agente
     */
    protected void addAgentOnQueue(String qname, String agName) {

        // A rejected queue is never put in the map, so it does not show up even with no agents.
        if (!isQueueAllowed(qname)) {
            return;
        }

        // The queue is added before the agent check, so a queue whose agents are all rejected
        // still exists with an empty set.
        assertQueueExists(qname);

        ValidAgent va = asAgent(agName);
        if (va.isValid) {
            assertAgentonQExists(qname, va.correctName);
        }
    }

    /**
     * Rejects placeholder names (NONE, empty, "?") and, in Teams mode only, names made of exactly
     * six hex digits, e.g. "a1b2c3".
     */
    private boolean isQueueAllowed(String qname) {

        if (isNone(qname)) {
            return false;
        }
        if (msTeamsMode && rxpTeamsCodaDaIgnorare.matcher(qname).matches()) {
            return false;
        }
        return true;
    }

    private boolean isNone(String qname) {
        return "NONE".equalsIgnoreCase(qname)
                || "".equalsIgnoreCase(qname)
                || "?".equalsIgnoreCase(qname);
    }

    /**
     * Assicura che questa coda esista
     *
     * @param qname nome della coda
     */
    private void assertQueueExists(String qname) {
        if (!agentsOnQueues.containsKey(qname)) {
            agentsOnQueues.put(qname, new TreeSet<String>());
        }
    }

    /**
     * Assicura che questo agente sia in questa coda
     *
     * @param qname nome della coda
     * @param agName nome dell'agente
     */
    private void assertAgentonQExists(String qname, String agName) {
        // The TreeSet drops duplicates, so the same agent reached through several channel forms is
        // stored once.
        agentsOnQueues.get(qname).add(agName);
    }

    /**
     * Ottiene una collezione con tutti i nomi delle code esistenti.
     *
     * @return collezione di code
     */
    public Set<String> getQueueNames() {
        // Returns the live key set, not a copy; changes made through it change this object.
        return agentsOnQueues.keySet();
    }

    /**
     * Ottiene la collezione degli agenti in questa coda
     *
     * @param qName nome della coda
     * @return collezione di agenti
     */
    public Set<String> getQueueMembers(String qName) {
        if (agentsOnQueues.containsKey(qName)) {
            // Returns the stored set itself, so callers can change it; an unknown queue gives an
            // immutable empty set.
            return agentsOnQueues.get(qName);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Ottiene una lista di tutti gli agenti esistenti
     *
     * @return lista di agenti
     */
    public Set<String> getAgents() {

        // The union of every queue's members, sorted, with no duplicates.
        Set<String> tutti = new TreeSet<String>();
        for (Set<String> queues : agentsOnQueues.values()) {
            tutti.addAll(queues);
        }
        return tutti;
    }

    //</editor-fold>

    //<editor-fold desc="Gestione degli agenti">

    /**
     * Corregge i nomi degli agenti perché sembrino delle istanze Agent/
     * fittizie.
     *
     * @param agName nome dell'agente interno
     * @return eventualmente un agent/...
     */
    protected ValidAgent asAgent(String agName) {

        if (isNone(agName)) {
            return ValidAgent.invalid();
        }

        // This has to run before the patterns: it lowercases the technology prefix and strips the
        // channel name, so "SIP/200-0000abcd" can then match as "sip/...".
        agName = fixAgentName(agName);

        // Agent/1234
        Matcher m = ptNormalAgents.matcher(agName);
        if (m.matches()) {
            return ValidAgent.name("Agent", m.group("id"));
        }

        // Local/...@something
        m = ptLocalAgents.matcher(agName);
        if (m.matches()) {
            return ValidAgent.name("Agent", m.group("id"));
        }

        // SIP/... PJSIP/...
        m = ptPjSipAgents.matcher(agName);
        if (m.matches()) {
            return ValidAgent.name("Agent", m.group("id"));
        }

        // In Teams mode the checks below run in order and the first match wins: phone numbers,
        // unknown agents, the old "a" + six-hex ids and teams/ technology agents are all rejected.
        if (msTeamsMode) {

            // Controlla sul telefono
            m = AnalyzingRewriter.rxpTeamsNumeroDiTelefono.matcher(agName);
            if (m.matches()) {
                return ValidAgent.invalid();
            }

            // Omette gli agenti sconosciuti
            m = AnalyzingRewriter.rxpTeamsAgentiSconosciuti.matcher(agName);
            if (m.matches()) {
                return ValidAgent.invalid();
            }

            // Agenti obsoleti?
            m = rxpTeamsAgenteObsoleto.matcher(agName);
            if (m.matches()) {
                return ValidAgent.invalid();
            }

            // Agenti tecnici teams/...
            m = rxpTeamsTechnologyAgent.matcher(agName);
            if (m.matches()) {
                return ValidAgent.invalid();
            }

            // Agente normale

            if (!agName.toLowerCase().contains("teams/")) {
                if (agName.contains("/")) {
                    return ValidAgent.name("Agent", agName.split("/")[1]);
                } else {
                    return ValidAgent.name("Agent", agName);
                }
            }

            // This is reached only when "teams/" appears somewhere other than at the start, since
            // the earlier check rejects names that begin with teams/; the name is kept without the
            // Agent/ prefix.
            return ValidAgent.name(agName);
        }

        // Nessun agente trovato
        return ValidAgent.invalid();
    }

    /**
     * Individua i nomi obsoleti degli agenti in formato Teams.
     */
    public static final Pattern rxpTeamsAgenteObsoleto
            = Pattern.compile("(?i)^a[0-9a-f]{6}$");

    /**
     * Individua gli agenti tecnici in formato Teams (teams/...).
     */
    public static final Pattern rxpTeamsTechnologyAgent
            = Pattern.compile("(?i)^teams/.*$");

    /**
     * Individua i nomi delle code da ignorare in formato Teams:
     * un semplice ID di 6 caratteri esadecimali.
     */
    public static final Pattern rxpTeamsCodaDaIgnorare
            = Pattern.compile("(?i)^[0-9a-f]{6}$");

    /**
     * Corregge il nome degli agenti per adattarsi al formato interno.
     *
     * @param ag agente, formato qualunque
     * @return agente corretto
     */
    public String fixAgentName(String ag) {
        // With no slash, or nothing after it, the name comes back unchanged; otherwise the prefix
        // is lowercased and the channel name is stripped.
        TupS pieces = Str.splitInTwo(ag, "/");
        if (!pieces.last.isEmpty()) {
            return AnalizzaLog.stripChannelName(Str.str(Str.lc(pieces.first), "/", pieces.last));
        } else {
            return ag;
        }
    }

    /**
     * The result of checking an agent name. When not valid, correctName is always the empty
     * string; equality compares both fields.
     */
    public static class ValidAgent {

        public final boolean isValid;
        public final String correctName;

        private ValidAgent(boolean isValid, String correctName) {
            this.isValid = isValid;
            this.correctName = correctName;
        }

        public static ValidAgent invalid() {
            return new ValidAgent(false, "");
        }

        public static ValidAgent name(String name) {
            return new ValidAgent(true, name);
        }

        public static ValidAgent name(String prefix, String id) {
            return name(Str.str(prefix, "/", id));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ValidAgent that = (ValidAgent) o;
            return isValid == that.isValid && Objects.equals(correctName, that.correctName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(isValid, correctName);
        }

        @Override
        public String toString() {
            return "ValidAgent{"
                    + "isValid=" + isValid
                    + ", correctName='" + correctName + '\''
                    + '}';
        }
    }

    //</editor-fold>
}// QueueLogDbAutoConf
