// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3;

/** A failure reading or writing the ID3 tags of a file. */
public class ID3Exception extends Exception {

    public ID3Exception(String msg) {
        super(msg);
    }

    public ID3Exception(String msg, Throwable cause) {
        super(msg, cause);
    }
}
