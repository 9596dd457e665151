package it.garlevan.app.queuemetrics.callListen;

import static ch.garlevan.app.queuemetrics.svc.qa.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import ch.garlevan.app.queuemetrics.svc.qa.Fixtures;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A call's recordings found, played and tagged. */
class RecordingsTest {

    @Test
    void findPlayAndTagRecordings() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        String id = "rec58-" + t;
        call(t, id, "q58", "Agent/58");
        Path wav = audioDir().resolve(id + "-in.wav");
        Files.write(wav, new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        Files.writeString(audioDir().resolve("other-call.wav"), "RIFF");
        QmRun r = session("admin", "admin");

        // the call's file is found in the recordings folder, and only that one may be played
        JsonNode rec = json(r, "GetInteractionRecordings", "{\"callId\":\"" + id + "\",\"server\":\"\",\"agent\":\"Agent/58\",\"queue\":\"q58\",\"tstEnter\":\"" + t + "\"}");
        assertEquals(1, rec.get("recordingList").size());
        String url = rec.get("recordingList").get(0).get("url").asText();
        assertEquals(id + "-in.wav|qm_popup_streamAudio.do", rec.get("recordingList").get(0).get("name").asText() + "|" + url.substring(0, url.indexOf('?')));
        r.param("TPF_XPAR1", java.net.URLDecoder.decode(url.substring(url.indexOf('?') + 1), "UTF-8"));
        r.verb("qm_popup_streamAudio");
        assertEquals(wav + "|audio/wav|", r.ctx().getS("SYS_FILE_PRINT") + "|" + r.ctx().getS("SYS_MIME_TYPE") + "|" + r.ctx().getS("SYS_DIRECT_PRINT"));
        r.param("TPF_XPAR1", audioDir().resolve("other-call.wav").toString());
        r.verb("qm_popup_streamAudio");
        assertTrue(r.ctx().getS("SYS_DIRECT_PRINT").contains("Illegal file access: the file is not in the list of allowed files."));

        // markers on the recording
        json(r, "AddMarker", "{\"call_id\":\"" + id + "\",\"record_title\":\"" + id + "-in.wav\",\"color\":\"ff0000\",\"time\":\"12\",\"duration\":\"3\",\"message\":\"rude\"}");
        JsonNode mk = json(r, "GetMarkers", "{\"call_id\":\"" + id + "\"}").get("markerList").get(0);
        assertEquals("#FF0000|12|3|rude", mk.get("color").asText() + "|" + mk.get("time").asText() + "|" + mk.get("duration").asText() + "|" + mk.get("message").asText());
        assertEquals(1, json(r, "GetInteractionRecordings", "{\"callId\":\"" + id + "\",\"server\":\"\"}").get("markerList").size());
        json(r, "DeleteMarker", "{\"id\":\"" + mk.get("id").asText() + "\",\"optilock\":\"" + mk.get("optilock").asText() + "\"}");
        assertEquals("0", json(r, "GetMarkers", "{\"call_id\":\"" + id + "\"}").get("markerList").get(0).get("visible").asText()); // hidden, kept
        assertEquals(0, json(r, "GetInteractionRecordings", "{\"callId\":\"" + id + "\",\"server\":\"\"}").get("markerList").size());
    }

    @Test
    void playThroughTheMediaProxy() throws Exception {
        // a recorder answering the JSON listener's search and serving the audio
        byte[] mp3 = "ID3-recording-59".getBytes();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + recorder.getAddress().getPort();
        recorder.createContext("/find", x -> {
            byte[] b = ("[{\"name\":\"rec59\",\"url\":\"" + base + "/media/rec59.mp3\",\"type\":\"MP3\"}]").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        recorder.createContext("/media/", x -> {
            x.getResponseHeaders().set("Content-Type", "audio/mpeg");
            x.sendResponseHeaders(200, mp3.length);
            x.getResponseBody().write(mp3);
            x.close();
        });
        recorder.start();
        try {
            prop("audio.server", "it.garlevan.app.queuemetrics.callListen.listeners.JsonListener");
            prop("audio.jsonlistener.url", base + "/find");
            prop("mediaproxy.enabled", "true");
            QmRun r = session("admin", "admin");
            JsonNode rec = json(r, "GetInteractionRecordings", "{\"callId\":\"rec59\",\"server\":\"\",\"agent\":\"Agent/59\",\"queue\":\"q59\",\"tstEnter\":\"1700000000\"}");
            String url = rec.get("recordingList").get(0).get("url").asText();
            assertTrue(url.contains("qm_playback_proxy.do?id="), url);
            Fixtures play = run(r, "qm_playback_proxy", "id", java.net.URLDecoder.decode(url.substring(url.indexOf("id=") + 3), "UTF-8"));
            assertEquals(200, play.status);
            assertArrayEquals(mp3, play.body.toByteArray());
            assertEquals(base + "/media/rec59.mp3", one("SELECT url FROM record_links WHERE name = 'rec59.mp3'"));
        } finally {
            recorder.stop(0);
            prop("audio.server", "it.garlevan.app.queuemetrics.callListen.listeners.LocalFiles");
            prop("mediaproxy.enabled", "false");
        }
    }
}
