// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3.v2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An ID3v2.3 frame: its id and body. Text is coded as ISO-8859-1 when it fits, otherwise as UTF-16
 * with byte order mark, as ID3v2.3 allows.
 */
class ID3V2Frame {

    private final String id;
    private final byte[] body;

    /** A text information frame. */
    ID3V2Frame(String id, String text) {
        this(id, null, null, text);
    }

    /** With a language, a frame of language, description and text (as COMM and USLT). */
    ID3V2Frame(String id, String lang, String desc, String text) {
        String all = (desc == null ? "" : desc) + text;
        boolean latin = all.chars().allMatch(c -> c < 0x100);
        Charset cs = latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(latin ? 0 : 1);
        if (lang != null) {
            b.writeBytes((lang + "   ").substring(0, 3).getBytes(StandardCharsets.ISO_8859_1));
            b.writeBytes(desc.getBytes(cs));
            b.writeBytes(latin ? new byte[1] : new byte[2]);
        }
        b.writeBytes(text.getBytes(cs));
        this.id = id;
        this.body = b.toByteArray();
    }

    String getId() {
        return id;
    }

    /** Header (id, size, no flags) then body. */
    void writeTo(ByteArrayOutputStream out) {
        out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        int n = body.length;
        out.writeBytes(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n, 0, 0});
        out.writeBytes(body);
    }
}
