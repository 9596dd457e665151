package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * A downloaded recording, as given by recording/recordings/get: the audio is in data, coded as
 * said by encoding (base64 when asked so), of MIME type type.
 */
public class SvcRecordingRecordingsGet {

    public String recordid = "";
    public String uniqueid = "";
    public String type = "";
    public String encoding = "";
    /**
     * Can be large, so toString shows only its length; with base64 encoding it must be decoded
     * before use.
     */
    public String data = "";

    @Override
    public String toString() {
        // The audio itself is left out; only its size is shown.
        return "SvcRecordingRecordingsGet{" +
                "recordid=" + recordid +
                ", uniqueid=" + uniqueid +
                ", type=" + type +
                ", encoding=" + encoding +
                ", data=" + data.length() + " chars" +
                '}';
    }
}
