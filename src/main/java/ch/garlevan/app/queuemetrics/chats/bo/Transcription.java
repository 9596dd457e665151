package ch.garlevan.app.queuemetrics.chats.bo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A chat or call transcription, as exchanged in JSON: the chat header and its segments.
 * An empty Transcription (null id) stands for "not found".
 */
public class Transcription {
    public String id;
    public String driverId = "";
    public ChatType type = ChatType.TRANSCRIPTION;
    public String fileName = "";
    public Date startedAt;
    public String lang = "";
    public ChatStatus status = ChatStatus.OK;
    public List<TranscriptionSegment> segments = new ArrayList<>();

    /**
     * The transcript as text for the LLM, one line per live segment in the form
     * "(m:ss) [speaker] message". Segments that were replaced or deleted are left out.
     */
    public String toLlmTranscript() {
        StringBuilder sb = new StringBuilder();
        // Null segments give an empty transcript instead of failing.
        if (segments == null) return "";
        for (TranscriptionSegment s : segments) {
            // Segments with REFERS_TO or REACTION are still written; only replaced and deleted
            // ones are dropped.
            if (s.action == ChatRelation.REPLACED_BY || s.action == ChatRelation.DELETED) continue;
            // A start of -1 ("not given") shows as "(0:00)". Example: start 125000 ms gives sec
            // 125, shown as "(2:05)".
            int sec = Math.max(s.start, 0) / 1000;
            sb.append('(').append(sec / 60).append(':').append(String.format("%02d", sec % 60)).append(") [")
              .append(s.speaker).append("] ").append(s.text).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", type=" + type + ", driverId=" + driverId
            + ", fileName=" + fileName + ", segments=" + (segments == null ? 0 : segments.size()) + "}";
    }
}
