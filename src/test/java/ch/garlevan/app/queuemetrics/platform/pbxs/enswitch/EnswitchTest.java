/*
 * Checks EnswitchHttpClient against EnswitchStandIn on a local port: a list query, a query with a
 * parameter, a not-found error the caller allows, and a failed login. It also checks that
 * EnswitchInputFileCoder's filename gives back the fields it was built from.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import enswitch.EnswitchStandIn;
import it.garlevan.tpf.common.exceptions.TechException;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Enswitch API client's requests and its reading of the answers, against the stand-in in stubs/enswitch.
 */
class EnswitchTest {

    @Test
    void clientPostsItsQueryAndReadsTheAnswer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        EnswitchStandIn.main(new String[] {String.valueOf(port), "admin", "secret"});
        String url = "http://127.0.0.1:" + port + "/api/json";

        List<SvcQueuesList> qs = EnswitchHttpClient.build(url, "admin", "secret")
                .runQuery("queues/list", new TypeReference<List<SvcQueuesList>>() {});
        assertEquals("801 sales", qs.getFirst().id + " " + qs.getFirst().name);

        // addParm takes a number here and a string below; both are expected to select a code.
        SvcCodesGet code = EnswitchHttpClient.build(url, "admin", "secret").addParm("code", 202)
                .runQuery("codes/get", new TypeReference<SvcCodesGet>() {});
        assertEquals("202 phone 4002", code.code + " " + code.dtype + " " + code.dnumber);

        // With the "404"/"NotFound" answer allowed, runQuery is expected to return null for the
        // unknown code 999 instead of throwing.
        assertNull(EnswitchHttpClient.build(url, "admin", "secret").addParm("code", "999")
                .allowedErrorResponse("404", "NotFound").runQuery("codes/get", new TypeReference<SvcCodesGet>() {}));
        // The wrong password must surface as a TechException whose message holds "Login failed".
        TechException e = assertThrows(TechException.class, () -> EnswitchHttpClient.build(url, "admin", "wrong")
                .runQuery("queues/list", new TypeReference<List<SvcQueuesList>>() {}));
        assertTrue(e.getMessage().contains("Login failed"), e.getMessage());
    }

    @Test
    void recordingFileNameCarriesItsPartsEvenWithoutAServer() {
        EnswitchInputFileCoder c = new EnswitchInputFileCoder();
        c.recordGroupId = "1";
        c.recordingId = "17";
        c.unqId = "1700000000.7";
        // Built with no server set; the round trip through asFilename and fromFilename must keep
        // the group, recording and unique ids, including the dot in the unique id.
        EnswitchInputFileCoder back = EnswitchInputFileCoder.fromFilename(c.asFilename());
        assertEquals("|1|17|1700000000.7", String.join("|", back.server.getServerId(), back.recordGroupId, back.recordingId, back.unqId));
    }
}
