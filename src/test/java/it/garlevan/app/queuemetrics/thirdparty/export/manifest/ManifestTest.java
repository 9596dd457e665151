/*
 * Builds an MP3 that already carries an old ID3v2 header and a trailing 128-byte ID3v1 block, lets
 * ManifestXMLMP3_QA render the manifest for one call, then checks the written Manifest.xml and
 * parses the rewritten file's new ID3v2 tag frame by frame. The manager gets Init, addCallInfo and
 * a JDBC connection before renderManifest runs, and the connection is closed right after
 * rendering.
 */
package it.garlevan.app.queuemetrics.thirdparty.export.manifest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.thirdparty.export.CallInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * An exported recording tagged by the QA manifest, and its ID3v2 tag read back.
 */
class ManifestTest {

    @Test
    void mp3IsTaggedWithTheCallAndItsOldTagsReplaced() throws Exception {
        Path dir = Files.createTempDirectory("qm-manifest");
        byte[] audio = {(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x44, 1, 2, 3, 4};
        ByteArrayOutputStream old = new ByteArrayOutputStream();
        // Old ID3v2 header whose size bytes 0,0,0,4 declare a 4-byte body, the four zeros that
        // follow, so the old tag takes 14 bytes before the audio.
        old.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0});
        old.writeBytes(audio);
        // ID3v1-style trailer: "TAG" plus a title, zero-padded by copyOf to exactly 128 bytes.
        old.writeBytes(Arrays.copyOf("TAGold title".getBytes(StandardCharsets.ISO_8859_1), 128));
        Files.write(dir.resolve("call.mp3"), old.toByteArray());

        QmRun r = QmRun.admin();
        ManifestXMLMP3_QA m = new ManifestXMLMP3_QA();
        m.Init(1, dir.toString(), r.dec(), FA.props(r.context()));
        m.addCallInfo(1, new CallInfo("c1", "1700000000.7", "q-sales", 1700000000, "Agent/101", "555", "srv",
                "5", "65", "TAKEN", "1", "agent", "1", "1", "", "", true, false), false, false, "call.mp3", "");
        try (Connection c = QmRun.conn()) {
            m.setConnection(c);
            // An empty result is what a successful render returns here; Manifest.xml and the
            // retagged MP3 are then read from dir.
            assertEquals("", m.renderManifest());
        }
        String xml = Files.readString(dir.resolve("Manifest.xml"));
        assertTrue(xml.contains("<uniqueid>1700000000.7</uniqueid>") && xml.contains("<call_status>TAKEN</call_status>\n<queue_pos>1</queue_pos>"), xml);

        byte[] f = Files.readAllBytes(dir.resolve("call.mp3"));
        assertEquals("ID3", new String(f, 0, 3, StandardCharsets.ISO_8859_1));
        // ID3v2 tag size is synchsafe, seven bits from each of bytes 6 to 9, so bytes 0,0,1,0 give
        // 128; it excludes the 10-byte header.
        int size = (f[6] & 0x7f) << 21 | (f[7] & 0x7f) << 14 | (f[8] & 0x7f) << 7 | (f[9] & 0x7f);
        Map<String, String> frames = new TreeMap<>();
        // Each frame has a 10-byte header (4-character ID, 4-byte big-endian size, 2 flag bytes),
        // so the step skips header plus size until the declared tag end.
        for (int p = 10; p < 10 + size; p += 10 + ByteBuffer.wrap(f, p + 4, 4).getInt()) {
            int n = ByteBuffer.wrap(f, p + 4, 4).getInt();
            // Text starts at p+11 and runs n-1 bytes, skipping the frame's leading encoding byte;
            // repeated frame IDs are joined with "|".
            frames.merge(new String(f, p, 4, StandardCharsets.ISO_8859_1),
                    new String(f, p + 11, n - 1, StandardCharsets.ISO_8859_1), (a, b) -> a + "|" + b);
        }
        assertEquals("[COMM, TALB, TCON, TIT2, TLEN, TPE1, TRCK, TRDA, USLT]", frames.keySet().toString());
        // TLEN counts milliseconds in ID3, so the 65 passed in CallInfo reads back as 65000, and
        // the slash in Agent/101 becomes a dash in TPE1.
        assertEquals("UniqueID: 1700000000.7|Agent: Agent-101|Queue: q-sales|65000|1/1",
                String.join("|", frames.get("TALB"), frames.get("TPE1"), frames.get("TCON"), frames.get("TLEN"), frames.get("TRCK")));
        assertTrue(frames.get("TIT2").contains("CallStatus: TAKEN; UniqueID: 1700000000.7"), frames.get("TIT2"));
        // Everything after the new tag must equal the bare audio, which proves both the old
        // 14-byte tag and the 128-byte trailer were removed.
        assertArrayEquals(audio, Arrays.copyOfRange(f, 10 + size, f.length));
    }
}
