/*
 * Exercises finding, playing and marking call recordings through QmRun. The first test writes a
 * call and two files into a temporary folder used as default.monitored_calls. It finds the call's
 * recording with GetInteractionRecordings, streams it through the URL that lookup returns, and
 * checks that a file not in that list is refused. It then adds, reads and deletes a marker. The
 * second test gets a recording from a local HTTP recorder through the JSON listener and plays it
 * through the media proxy, including the 502 returned when the stored link does not answer.
 */
package it.garlevan.app.queuemetrics.callListen;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;


import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** A call's recordings found, played and tagged. */
class RecordingsTest {

    @Test
    void findPlayAndTagRecordings() throws Exception {
        // The call is placed two hours back, and the epoch second in the id keeps it distinct
        // between runs.
        long t = System.currentTimeMillis() / 1000 - 7200;
        String id = "rec58-" + t;
        call(t, id, "q58", "Agent/58");
        Path audio = Files.createTempDirectory("qm-audio"), wav = audio.resolve(id + "-in.wav");
        // Only the file named after the call id is matched. other-call.wav sits in the same folder
        // as a file that must not be served.
        Files.write(wav, new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        Files.writeString(audio.resolve("other-call.wav"), "RIFF");
        QmRun r = QmRun.signIn("admin", "admin");
        try (var p = props("default.monitored_calls", audio.toString())) {

            // the call's file is found in the recordings folder, and only that one may be played
            JsonNode rec = r.json("GetInteractionRecordings", "{\"callId\":\"" + id + "\",\"server\":\"\",\"agent\":\"Agent/58\",\"queue\":\"q58\",\"tstEnter\":\"" + t + "\"}");
            assertEquals(1, rec.get("recordingList").size());
            String url = rec.get("recordingList").get(0).get("url").asText();
            // Name and the URL's path before '?' are joined into one string, so a single assertion
            // reports both on failure.
            assertEquals(id + "-in.wav|qm_popup_streamAudio.do", rec.get("recordingList").get(0).get("name").asText() + "|" + url.substring(0, url.indexOf('?')));
            // The query part of the returned URL is decoded and posted as TPF_XPAR1, as the player
            // page would.
            r.param("TPF_XPAR1", java.net.URLDecoder.decode(url.substring(url.indexOf('?') + 1), "UTF-8"));
            r.verb("qm_popup_streamAudio");
            // Streaming does not write a body here: it sets the file to send and its MIME type. An
            // empty SYS_DIRECT_PRINT means no error text was produced.
            assertEquals(wav + "|audio/wav|", r.ctx().getS("SYS_FILE_PRINT") + "|" + r.ctx().getS("SYS_MIME_TYPE") + "|" + r.ctx().getS("SYS_DIRECT_PRINT"));
            // A real file in the allowed folder is still refused, because it is not in the list
            // the lookup returned.
            r.param("TPF_XPAR1", audio.resolve("other-call.wav").toString());
            r.verb("qm_popup_streamAudio");
            assertTrue(r.ctx().getS("SYS_DIRECT_PRINT").contains("Illegal file access: the file is not in the list of allowed files."));

            // markers on the recording
            r.json("AddMarker", "{\"call_id\":\"" + id + "\",\"record_title\":\"" + id + "-in.wav\",\"color\":\"ff0000\",\"time\":\"12\",\"duration\":\"3\",\"message\":\"rude\"}");
            JsonNode mk = r.json("GetMarkers", "{\"call_id\":\"" + id + "\"}").get("markerList").get(0);
            // The color "ff0000" is read back upper-cased with a leading '#'.
            assertEquals("#FF0000|12|3|rude", mk.get("color").asText() + "|" + mk.get("time").asText() + "|" + mk.get("duration").asText() + "|" + mk.get("message").asText());
            assertEquals(1, r.json("GetInteractionRecordings", "{\"callId\":\"" + id + "\",\"server\":\"\"}").get("markerList").size());
            // Deleting needs both the id and the optilock value just read.
            r.json("DeleteMarker", "{\"id\":\"" + mk.get("id").asText() + "\",\"optilock\":\"" + mk.get("optilock").asText() + "\"}");
            assertEquals("0", r.json("GetMarkers", "{\"call_id\":\"" + id + "\"}").get("markerList").get(0).get("visible").asText()); // hidden, kept
            // The lookup lists only visible markers, so the hidden one drops out even though
            // GetMarkers still returns it.
            assertEquals(0, r.json("GetInteractionRecordings", "{\"callId\":\"" + id + "\",\"server\":\"\"}").get("markerList").size());
        }
    }

    @Test
    void playThroughTheMediaProxy() throws Exception {
        byte[] mp3 = "ID3-recording-59".getBytes();
        HttpServer recorder = recorder("rec59", mp3);
        String base = "http://127.0.0.1:" + recorder.getAddress().getPort();
        try (var p = props("audio.server", "it.garlevan.app.queuemetrics.callListen.listeners.JsonListener", "audio.jsonlistener.url", base + "/find",
                "mediaproxy.enabled", "true")) {
            QmRun r = QmRun.signIn("admin", "admin");
            JsonNode rec = r.json("GetInteractionRecordings", "{\"callId\":\"rec59\",\"server\":\"\",\"agent\":\"Agent/59\",\"queue\":\"q59\",\"tstEnter\":\"1700000000\"}");
            String url = rec.get("recordingList").get(0).get("url").asText();
            assertTrue(url.contains("qm_playback_proxy.do?id="), url);
            // The id is taken after "id=" and URL-decoded before being passed to the proxy verb.
            QmRun.Reply play = r.svc("qm_playback_proxy", "id", java.net.URLDecoder.decode(url.substring(url.indexOf("id=") + 3), "UTF-8"));
            assertEquals(200, play.status);
            assertArrayEquals(mp3, play.body.toByteArray());
            // Playing through the proxy stores the recorder's media URL in record_links under the
            // file name.
            assertEquals(base + "/media/rec59.mp3", one("SELECT url FROM record_links WHERE name = 'rec59.mp3'"));
            // the PBX does not answer: a gateway error
            sql("UPDATE record_links SET url = 'http://127.0.0.1:9/media/rec59.mp3' WHERE name = 'rec59.mp3'");
            // The same id now fails with 502. This shows the proxy reads the link from
            // record_links on each play rather than reusing the first fetch.
            assertEquals(502, r.svc("qm_playback_proxy", "id", java.net.URLDecoder.decode(url.substring(url.indexOf("id=") + 3), "UTF-8")).status);
        } finally {
            recorder.stop(0);
        }
    }
}
