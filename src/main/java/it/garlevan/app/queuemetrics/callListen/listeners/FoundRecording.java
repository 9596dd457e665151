package it.garlevan.app.queuemetrics.callListen.listeners;

import java.io.Serializable;

/**
 * A recording that may be listenable, here represented.
 */
public class FoundRecording implements Serializable {

    /**
     * Simple way to create the entry
     * @param url
     * @param desc
     * @return
     */
    public static FoundRecording plainAudio(String url, String desc) {
        FoundRecording ret = new FoundRecording();
        ret.dataUrl = url;
        ret.description = desc;
        ret.type = RecordingType.AUDIO;
        return ret;
    }

    /**
     * Possible types of recordings.
     */
    public static enum RecordingType { UNDEF, AUDIO, AUDIO_VIDEO, CHAT };


    /**
     * A human-readable description. Typically, nothing fancy, no HTML mark-up.
     */
    public String description = "";

    /**
     * The core of the property. It may be an opaque data string.
     */
    public String dataUrl = "";

    /**
     * URL of the video data, if any.
     */
    public String videoUrl = "";

    /**
     * If the length of the data is known, it can be provided. Otherwise, -1.
     */
    public int length_sec = -1;

    /**
     * Set to TRUE if the content can be expected to be encrypted.
     */
    public boolean encrypted = false;

    /**
     * The type of the message.
     */
    public RecordingType type = RecordingType.UNDEF;


}
