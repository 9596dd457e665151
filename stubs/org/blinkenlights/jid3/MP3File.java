// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3;

import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * An MP3 file whose ID3 tags are changed. Changes are kept in memory until sync() writes the file:
 * the new ID3v2 tag goes first, replacing any ID3v2 tag already there, and removeTags() also drops
 * an ID3v1 tag at the end.
 */
public class MP3File {

    private final File file;
    private ID3V2_3_0Tag tag = null;
    private boolean removeTags = false;

    public MP3File(File file) {
        this.file = file;
    }

    /** Marks the ID3v1 and ID3v2 tags of the file for removal, and forgets any tag set so far. */
    public void removeTags() {
        removeTags = true;
        tag = null;
    }

    public void setID3Tag(ID3V2_3_0Tag tag) {
        this.tag = tag;
    }

    /** Writes the pending changes to the file. */
    public void sync() throws ID3Exception {
        try {
            byte[] in = Files.readAllBytes(file.toPath());
            int from = 0;
            int to = in.length;
            if ((removeTags || tag != null) && in.length >= 10 && in[0] == 'I' && in[1] == 'D' && in[2] == '3') {
                // Size is syncsafe (7 bits a byte) and excludes the 10-byte header and the footer, if flagged
                from = 10 + ((in[6] & 0x7f) << 21 | (in[7] & 0x7f) << 14 | (in[8] & 0x7f) << 7 | (in[9] & 0x7f))
                        + ((in[5] & 0x10) != 0 ? 10 : 0);
            }
            if (removeTags && to - from >= 128 && in[to - 128] == 'T' && in[to - 127] == 'A' && in[to - 126] == 'G') {
                to -= 128;
            }
            if (from > to) {
                throw new ID3Exception("Bad ID3v2 tag size in " + file);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(to - from + 1024);
            if (tag != null) {
                out.write(tag.toBytes());
            }
            out.write(in, from, to - from);
            Files.write(file.toPath(), out.toByteArray());
            removeTags = false;
        } catch (IOException e) {
            throw new ID3Exception("Cannot write tags of " + file + ": " + e.getMessage(), e);
        }
    }
}
