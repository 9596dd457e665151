/*
 * Holds one test for each group of application classes, mostly run in memory: a Jackson mix-in
 * that picks loader vector subtypes by commandId, number and agent-code cleaning, traffic periods,
 * a text differ, the agent filter, chat transcriptions, security keys read as typed JSON, and the
 * object dumper's cycle detection. Only the security key test uses the database and an
 * administrator run.
 */
package it.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.chats.bo.ChatType;
import ch.garlevan.app.queuemetrics.chats.bo.Transcription;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.AgentFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.diff.TextDiffer;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfigParser;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyBase;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyCategory;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyClasses;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyConfig;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyConfigParser;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.test.ObjectDumper;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.QmQLoaderVectorMixIn;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * One rule for each group of application classes.
 */
class AppClassesTest {

    @Test
    void qloaderInsertVectorIsReadFromTheApiJsonThroughItsMixIn() throws Exception {
        // The mix-in lets commandId choose the subclass, so reading through the base type yields
        // an insert-row vector.
        ObjectMapper m = new ObjectMapper().addMixIn(QmQLoaderVectorBase.class, QmQLoaderVectorMixIn.class);
        // ACCEPT_SINGLE_VALUE_AS_ARRAY lets a single value stand where an array is expected.
        ObjectReader rd = m.reader().with(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY).forType(QmQLoaderVectorBase.class);
        QmQLoaderInsertRowVector v = assertInstanceOf(QmQLoaderInsertRowVector.class, rd.readValue(
                "{\"commandId\":\"insertRow\",\"token\":\"P001\",\"timeId\":\"1700000000\",\"callId\":\"c-1\","
                        + "\"queue\":\"q1\",\"agent\":\"Agent/1\",\"verb\":\"ENTERQUEUE\",\"parameters\":[\"\",\"555\"]}"));
        // The row keeps queue and agent as given, and parameter index 1 is "555".
        assertEquals("P001 q1 Agent/1 555", v.getToken() + " " + v.asRow().getQueue() + " " + v.asRow().getAgent()
                + " " + v.asRow().getParameters()[1]);
        // Written through the base type the answer keeps commandId, so it can be read again the
        // same way.
        String answer = m.writerFor(QmQLoaderVectorBase.class).writeValueAsString(v);
        assertTrue(answer.contains("\"commandId\":\"insertRow\""), answer);
        // The round trip keeps the time, call id and verb, which toDebug joins with pipes.
        assertEquals("1700000000|c-1|ENTERQUEUE", ((QmQLoaderInsertRowVector) rd.readValue(answer)).asRow().toDebug());
    }

    @Test
    void numbersAreNormalizedToTheirDigits() {
        // Only digits are kept: "+41 (0)91-123 45" loses the plus, spaces, parentheses and
        // hyphens, leaving 4109112345, and null gives an empty string.
        assertEquals("4109112345", NumberNormalizer.normalize("+41 (0)91-123 45"));
        assertEquals("123", NumberNormalizer.normalize("12-3"));
        assertEquals("", NumberNormalizer.normalize(null));
        // The pipe, queue_log's field separator, becomes a space and the trailing CR LF is
        // removed.
        assertEquals("Agent/1 x", new PAgentCode("Agent/1|x\r\n").getQlogSafeValue());
    }

    @Test
    void trafficPeriodsTakeWhatStartsAtTheirStartOnly() {
        // two calls answered at 900 and one agent session ending at 900, in two periods of 900 s
        LTable ok = new LTable(), sessions = new LTable();
        // putI takes row, column and value; column 9 of each answered call and columns 1 and 2 of
        // the session are the times used here.
        ok.putI(0, 9, 900);
        ok.putI(1, 9, 900);
        sessions.putI(0, 1, 0);
        sessions.putI(0, 2, 900);
        // From 0 to 1800 in steps of 900 gives two rows: the calls at 900 fall in row 1, not row
        // 0, while the session ending at 900 counts in row 0 only.
        LTable t = logCodeLib.getTrafficAnalysisByPeriod(0, 1800, 900, sessions, ok, new LTable(), new HashMap(), 20, 5);
        // calls and most sessions: none and one in the first period, two and none in the second
        assertEquals("0 1|2 0", t.getI(0, 1) + " " + t.getI(0, 24) + "|" + t.getI(1, 1) + " " + t.getI(1, 24));
    }

    @Test
    void textDifferListsChangesAsGnuDiff() {
        TextDiffer td = new TextDiffer();
        assertEquals("\n==== DIFF 2c2\n< b\n---\n> x\n\n==== DIFF 4a5\n> e\n", td.diff("a\nb\nc\nd", "a\nx\nc\nd\ne"));
        assertEquals("\n==== DIFF 2,3d1\n< b\n< c\n", td.diff("a\nb\nc\nd", "a\nd"));
        // Equal texts give an empty string.
        assertEquals("", td.diff("a\nb", "a\nb"));
    }

    @Test
    void agentFilterWithNoAgentInCommonLetsNobodyThrough() {
        AgentFilter f = new AgentFilter();
        f.setAgentsByQueue(new ArrayList<>(List.of("agent/1")));
        f.setAgentsByLocation(new ArrayList<>(List.of("agent/2")));
        f.addFilterAgent("agent/3");
        // Three agent sets with nothing in common do not give an empty list but a list holding
        // only the EMPTY_SET marker.
        assertEquals(List.of(AgentFilter.EMPTY_SET), f.getAllowedAgents());
    }

    @Test
    void uploadedTranscriptionBecomesTheLlmTranscript() throws Exception {
        // "WhatsApp" maps to ChatType.WHATSAPP; starts are in milliseconds, so 65000 prints as
        // 1:05 and 70500 as 1:10, and the segment marked replaced_by is left out of the
        // transcript.
        Transcription t = GarlevanJsonSerializer.getMapper().readValue("{\"type\":\"WhatsApp\",\"segments\":["
                + "{\"speaker\":\"Agent\",\"start\":65000,\"text\":\"Hello\"},"
                + "{\"speaker\":\"Caller\",\"start\":1000,\"text\":\"old\",\"action\":\"replaced_by\"},"
                + "{\"speaker\":\"Caller\",\"start\":70500,\"text\":\"Hi\"}]}", Transcription.class);
        assertEquals(ChatType.WHATSAPP, t.type);
        assertEquals("(1:05) [Agent] Hello\n(1:10) [Caller] Hi\n", t.toLlmTranscript());
    }

    @Test
    void securityKeysTravelAsJsonTypedByBlockId() throws Exception {
        ObjectMapper m = ConfKeyConfigParser.getMapperWithMixins();
        String keys;
        try (Connection c = QmRun.conn()) {
            // The classes' security keys are read from the database as JSON text.
            keys = SecKeyConfigParser.getClassesSecurityKeys(c);
        }
        // The mapper's mix-ins turn the base type into the subtype the JSON names, here
        // SecKeyClasses.
        SecKeyClasses classes = assertInstanceOf(SecKeyClasses.class, m.readValue(keys, SecKeyBase.class));
        // Class 2 must hold the AGENT key.
        assertTrue(classes.getClasses().stream().anyMatch(k -> k.getId().equals("2") && k.getKeys().contains("AGENT")), keys);

        QmRun r = QmRun.admin();
        SecKeyConfig cfg = assertInstanceOf(SecKeyConfig.class,
                m.readValue(SecKeyConfigParser.getSecurityKeyConfigurationFile(r.context(), r.dec()), SecKeyBase.class));
        SecKeyCategory first = cfg.getCategories().getFirst();
        assertTrue(!first.getKeys().isEmpty() && !first.getDescription().isEmpty(), first.toString());
    }

    /**
     * Fixture for the dumper: next lets an instance point at itself, and the static root holds an
     * instance of the same type.
     */
    static class Node {
        static Node root = new Node();
        int id = 7;
        String name = "n";
        Node next;
    }

    /** A node that points back at itself, of a type that holds one of its own: one int is its size. */
    @Test
    void objectDumperStopsWhereTheGraphComesBack() {
        Node n = new Node();
        n.next = n;
        // The cast picks String.valueOf(Object) whatever dumpObject's declared type.
        String dump = String.valueOf((Object) ObjectDumper.dumpObject(n, 0));
        // The dump reports a size of 4 and writes CYCLE for next instead of descending into the
        // same node again.
        assertTrue(dump.startsWith("Size: 4\n") && dump.contains("-next (Type: class " + Node.class.getName() + "): CYCLE"), dump);
    }
}
