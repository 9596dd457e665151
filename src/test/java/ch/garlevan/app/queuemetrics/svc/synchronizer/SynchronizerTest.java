/*
 * Drives the configuration synchronizer end to end: a source is read into configuration JSON,
 * compared with the stored configuration into create and delete instructions, and the resulting
 * action set is committed, after which the database tables are queried. The helpers chain the
 * calls: svc returns a "status body" text, and field strips the status and pulls one JSON field
 * whose text is spliced into the next request. Single-call services run with the administrator's
 * credentials, while the in-session services run in an administrator page run that carries chunked
 * compares between calls. Further tests cover stored member lists, per-action errors, the push API
 * and how SQueue equality behaves in a hash set.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration synchronizer: a source is read, compared with the database and the resulting
 * actions committed, through its web services (single call with credentials, or in the page's
 * session, in chunks) and through the QmPushCfgService JSON API.
 */
class SynchronizerTest {

    /** A service called with the administrator's credentials; returns "status body". */
    static String svc(String verb, String... params) throws Exception {
        // The credentials are fixed to admin:admin; the reply's toString is the status followed by
        // the body, such as "412 MISSING_KEYUSRADMIN" as asserted further down.
        return QmRun.client("admin:admin").svc(verb, params).toString();
    }

    /** The JSON field of a "status body" answer. */
    static String field(String answer, String name) throws Exception {
        // substring(4) skips a three-digit status and its space, so "200
        // {\"configuration\":{...}}" leaves the JSON object; the node's toString gives JSON text
        // that can be pasted straight into the next request, and a missing field makes get return
        // null and toString throw.
        return QmRun.JSON.readTree(answer.substring(4)).get(name).toString();
    }

    /** A queue of a configuration. */
    static SQueue sq(String name, String composition) {
        // Only the name and the composition are set, the two fields the hash-set test compares on.
        SQueue q = new SQueue();
        q.setQueue_name(name);
        q.setQueue_composition(composition);
        return q;
    }

    @Test
    void queueLogFileIsReadComparedAndCommitted(@TempDir Path dir) throws Exception {
        // Three pipe-separated queue_log rows for one call of Agent/917 on queue k17q: it enters
        // the queue, is connected and is completed by the agent.
        Path ql = Files.writeString(dir.resolve("queue_log"), "1768040000|s1|k17q|NONE|ENTERQUEUE||555\n"
                + "1768040005|s1|k17q|Agent/917|CONNECT|5\n1768040065|s1|k17q|Agent/917|COMPLETEAGENT|5|60|1\n");
        // The file path follows the quef: prefix in the source; the read answer must hold the
        // agent as agent/917, in lower case although the log writes Agent/917.
        String read = svc("SyncReadConfigurationSingleSvc", "sourceInput", "{\"sourceType\":\"SOURCETYPE_QUEUELOG\",\"source\":\"quef:" + ql + "\"}");
        assertTrue(read.contains("\"agent_id\":\"agent/917\"") && read.contains("\"queue_name\":\"k17q\""), read);
        // The configuration now stored is read as the old side of the comparison.
        String current = svc("SyncReadConfigurationSingleSvc", "sourceInput", "{\"sourceType\":\"SOURCETYPE_CURRENT\"}");
        // With CREATEONLY_USR the compare must list an agent action before a queue action among
        // the create instructions and leave the delete instructions empty.
        String cmp = svc("SyncCompareConfigurationSingleSvc", "configurationInput",
                "{\"oldCfg\":" + field(current, "configuration") + ",\"newCfg\":" + field(read, "configuration") + ",\"mode\":\"CREATEONLY_USR\"}");
        // (?s) lets . cross line breaks, and the pattern also fixes the order of the fields it
        // names.
        assertTrue(cmp.matches("(?s).*\"createInstructions\":\\[\\{\"type\":\"agentAction\".*\"agent_id\":\"agent/917\".*\"type\":\"queueAction\".*\"queue_name\":\"k17q\".*\"deleteInstructions\":\\[\\].*"), cmp);
        String done = svc("SyncCommitActionsSingleSvc", "actionsInput", "{\"actionSet\":" + field(cmp, "actionSet") + "}");
        assertTrue(done.contains("\"result\":\"OK\",\"errorMap\":{}"), done);
        // After the commit the agent is in agenti_noti, the queue in code_possibili, and, with the
        // _USR mode, the agent's id is also a login in arch_users.
        assertEquals("agent/917", one("SELECT group_concat(nome_agente) FROM agenti_noti WHERE nome_agente='agent/917'"));
        assertEquals("k17q", one("SELECT group_concat(composizione_coda) FROM code_possibili WHERE nome_coda='k17q'"));
        assertEquals("agent/917", one("SELECT group_concat(login) FROM arch_users WHERE login='agent/917'"));
        // A class-3 user with no keys is refused before its input is read, with the status 412 and
        // the missing key's name.
        user("s17plain", "p", 3, "");
        assertEquals("412 MISSING_KEYUSRADMIN", QmRun.client("s17plain:p").svc("SyncReadConfigurationSingleSvc", "sourceInput", "{}").toString());
    }

    @Test
    void singleCommitThatWorksAnswersOk() throws Exception {
        // An empty action set commits nothing and still answers OK with an empty error map.
        String done = svc("SyncCommitActionsSingleSvc", "actionsInput", "{\"actionSet\":{}}");
        assertTrue(done.contains("\"status\":\"OK\"") && done.contains("\"errorMap\":{}"), done);
    }

    @Test
    void pageComparesInChunksAndCommits() throws Exception {
        QmRun adm = QmRun.admin();
        // The load verb forwards to the synchronizer page, whose default mode is CR_UPD_DEL_USR.
        assertEquals("$WEBAPP/synchronizer.jsp", adm.verb("qm_synchronizer_load"));
        assertTrue(adm.page("/synchronizer.jsp").contains("\"default.synchronizer_mode\" : \"CR_UPD_DEL_USR\""));
        String old = field(adm.svc("SyncReadConfigurationInSessionSvc", "sourceInput", "{\"sourceType\":\"SOURCETYPE_CURRENT\"}").toString(), "configuration");
        String q = "{\"tenants\":[{\"tenant_id\":\"\",\"queues\":[{\"queue_name\":\"k18q\",\"queue_composition\":\"k18q\"}]}]}";
        String a = "{\"tenants\":[{\"tenant_id\":\"\",\"agents\":[{\"agent_id\":\"agent/918\",\"agent_name\":\"Nine\"}]}]}";
        // Chunk 1 of 2 carries the stored configuration and the queues only; the answer OK_PARTIAL
        // shows that more chunks are awaited.
        String part = adm.svc("SyncCompareConfigurationInSessionSvc", "configurationInput",
                "{\"oldCfg\":" + old + ",\"newCfg\":" + q + ",\"mode\":\"CREATEONLY\",\"chunkNumber\":1,\"nOfChunks\":2}").toString();
        assertTrue(part.contains("\"status\":\"OK_PARTIAL\""), part);
        // Chunk 2 sends an empty old side and only the agents, yet the final OK answer holds both
        // the agent and the k18q queue of chunk 1, so the chunks are gathered in the session.
        String cmp = adm.svc("SyncCompareConfigurationInSessionSvc", "configurationInput",
                "{\"oldCfg\":{},\"newCfg\":" + a + ",\"mode\":\"CREATEONLY\",\"chunkNumber\":2,\"nOfChunks\":2}").toString();
        assertTrue(cmp.contains("\"status\":\"OK\"") && cmp.contains("\"agent_id\":\"agent/918\"") && cmp.contains("\"queue_name\":\"k18q\""), cmp);
        String done = adm.svc("SyncCommitActionsInSessionSvc", "actionsInput", "{\"actionSet\":" + field(cmp, "actionSet") + "}").toString();
        assertTrue(done.contains("\"status\":\"OK\"") && done.contains("\"errorMap\":{}"), done);
        // The agent's agent_name is stored as its descr_agente.
        assertEquals("Nine", one("SELECT descr_agente FROM agenti_noti WHERE nome_agente='agent/918'"));
        assertEquals("1", one("SELECT count(*) FROM code_possibili WHERE nome_coda='k18q'"));
    }

    /** Deleting agents unknown to the system, in the middle and at the end, rewrites the member list without gaps. */
    @Test
    void unknownAgentsAreDeletedFromTheStoredMemberList() throws Exception {
        // The queue is created first, then its member list is overwritten by SQL with four
        // pipe-separated agents.
        queue("k20q", "k20q");
        sql("UPDATE code_possibili SET agenti_membri = 'agent/920|agent/gone|agent/921|agent/last' WHERE nome_coda = 'k20q'");
        String del = "{\"type\":\"agentOnQueueAction\",\"mode\":\"DELETE\",\"agentOnQueue\":{\"agent_id\":\"agent/%s\",\"queue_name\":\"k20q\",\"queue_composition\":\"k20q\"}}";
        // One deletion hits the middle of the list and one its end; the result keeps the order of
        // the rest with no empty or trailing entry.
        String done = svc("SyncCommitActionsSingleSvc", "actionsInput", "{\"actionSet\":{\"deleteInstructions\":[" + del.formatted("gone") + "," + del.formatted("last") + "]}}");
        assertTrue(done.contains("\"errorMap\":{}"), done);
        assertEquals("agent/920|agent/921", one("SELECT agenti_membri FROM code_possibili WHERE nome_coda='k20q'"));
    }

    /** An association that cannot be written is its action's error: a queue that is not there, a member list not found to rewrite. */
    @Test
    void agentOnQueueThatCannotBeWrittenIsAnError() throws Exception {
        queue("k22q", "k22q");
        // The template takes the mode, the uniqueId that keys errors, and the queue name and
        // composition.
        String aoq = "{\"type\":\"agentOnQueueAction\",\"mode\":\"%s\",\"uniqueId\":%d,\"agentOnQueue\":{\"agent_id\":\"agent/922\",\"queue_name\":\"%s\",\"queue_composition\":\"%s\"}}";
        // The create names a queue that does not exist; the delete names k22q with the composition
        // k22other, which does not match the stored one, so no member list is found to rewrite.
        String done = svc("SyncCommitActionsSingleSvc", "actionsInput", "{\"actionSet\":{\"createInstructions\":[" + aoq.formatted("CREATE", 9221, "k22none", "k22none")
                + "],\"deleteInstructions\":[" + aoq.formatted("DELETE", 9222, "k22q", "k22other") + "]}}");
        // errorMap is keyed by each action's uniqueId, and the create's error names the missing
        // queue.
        assertTrue(done.contains("\"9221\":") && done.contains("k22none") && done.contains("\"9222\":"), done);
    }

    /** Queues equal by name in another case, or by composition alone, find each other in a hash set. */
    @Test
    void equalQueuesAreFoundInAHashSet() {
        // Set.of is copied into a HashSet so that lookups go through hashCode and equals.
        Set<SQueue> set = new HashSet<>(Set.of(sq("k21q", "k21a")));
        // K21Q matches by name whatever the case and k21other by composition alone; for a HashSet
        // to find both, hashCode must also agree in each case.
        assertTrue(set.contains(sq("K21Q", "k21b")) && set.contains(sq("k21other", "k21a")));
    }

    @Test
    void pushedConfigurationIsApplied() throws Exception {
        // The configuration goes as the data parameter; success is a text starting with "200 "
        // whose JSON, written with spaces around the colon, holds the message okay.
        QmRun.Reply out = QmRun.stats("admin:admin", "QmPushCfgService", "data", "{\"tenants\":[{\"tenant_id\":\"\",\"queues\":[{\"queue_name\":\"k19q\",\"queue_composition\":\"k19q\"}]}]}");
        assertTrue(out.toString().startsWith("200 ") && out.text().contains("\"message\" : \"okay\""), out.text());
        assertEquals("1", one("SELECT count(*) FROM code_possibili WHERE nome_coda='k19q'"));
    }
}
