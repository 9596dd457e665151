package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

import it.garlevan.app.queuemetrics.liveData.actions.PServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Carries what is needed to download one Enswitch recording (server, record group, recording id and
 * unique id) inside a single file name, and reads it back. Each part is coded as URL-safe Base64, so
 * the name is "esw-" and four such parts joined by dots.
 */
public class EnswitchInputFileCoder {

    private static final String PREFIX = "esw-";

    public PServer server = PServer.empty();
    public String recordGroupId = "";
    public String recordingId = "";
    public String unqId = "";

    public String asFilename() {
        StringBuilder sb = new StringBuilder(PREFIX);
        String sep = "";
        // The order is fixed; fromFilename reads the parts back in the same order.
        for (String s : new String[] {server.getServerId(), recordGroupId, recordingId, unqId}) {
            sb.append(sep);
            sep = ".";
            // URL-safe Base64 without padding uses only letters, digits, "-" and "_", so no part
            // can hold the "." separator. Example: "ab" becomes "YWI".
            sb.append(Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)));
        }
        return sb.toString();
    }

    /**
     * Reads back a name made by asFilename; anything else throws IllegalArgumentException.
     */
    public static EnswitchInputFileCoder fromFilename(String filename) {
        // The -1 limit keeps trailing empty parts, so an empty unique id still gives four parts.
        String[] p = filename.startsWith(PREFIX) ? filename.substring(PREFIX.length()).split("\\.", -1) : new String[0];
        if (p.length != 4) {
            throw new IllegalArgumentException("Not an Enswitch recording name: " + filename);
        }
        EnswitchInputFileCoder c = new EnswitchInputFileCoder();
        c.server = new PServer(dec(p[0]));
        c.recordGroupId = dec(p[1]);
        c.recordingId = dec(p[2]);
        c.unqId = dec(p[3]);
        return c;
    }

    private static String dec(String s) {
        // Invalid Base64 in a part also throws IllegalArgumentException, from the decoder.
        return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
