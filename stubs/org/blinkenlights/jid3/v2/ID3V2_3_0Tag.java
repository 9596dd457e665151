// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3.v2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ID3v2.3 tag. Setting a single frame (title, artist, TRCK...) replaces the previous one of the
 * same id; COMM and USLT frames are added, one after the other.
 */
public class ID3V2_3_0Tag {

    private final Map<String, ID3V2Frame> frames = new LinkedHashMap<>();
    private final List<ID3V2Frame> multiFrames = new ArrayList<>();

    private void set(ID3V2Frame f) {
        frames.put(f.getId(), f);
    }

    public void setAlbum(String album) {
        set(new ID3V2Frame("TALB", album));
    }

    public void setArtist(String artist) {
        set(new ID3V2Frame("TPE1", artist));
    }

    /** The genre is written as free text. */
    public void setGenre(String genre) {
        set(new ID3V2Frame("TCON", genre));
    }

    public void setTitle(String title) {
        set(new ID3V2Frame("TIT2", title));
    }

    public void setTRCKTextInformationFrame(TRCKTextInformationID3V2Frame frame) {
        set(frame);
    }

    public void setTLENTextInformationFrame(TLENTextInformationID3V2Frame frame) {
        set(frame);
    }

    public void setTRDATextInformationFrame(TRDATextInformationID3V2Frame frame) {
        set(frame);
    }

    public void addCOMMFrame(COMMID3V2Frame frame) {
        multiFrames.add(frame);
    }

    public void addUSLTFrame(USLTID3V2Frame frame) {
        multiFrames.add(frame);
    }

    /** The whole tag: "ID3", version 3.0, no flags, syncsafe size, then the frames. */
    public byte[] toBytes() {
        ByteArrayOutputStream fr = new ByteArrayOutputStream();
        frames.values().forEach(f -> f.writeTo(fr));
        multiFrames.forEach(f -> f.writeTo(fr));
        int n = fr.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream(n + 10);
        out.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0,
                (byte) (n >>> 21 & 0x7f), (byte) (n >>> 14 & 0x7f), (byte) (n >>> 7 & 0x7f), (byte) (n & 0x7f)});
        out.writeBytes(fr.toByteArray());
        return out.toByteArray();
    }
}
