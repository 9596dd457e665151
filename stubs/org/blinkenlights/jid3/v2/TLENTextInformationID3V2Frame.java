// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3.v2;

/** A TLEN frame: length of the audio in milliseconds. */
public class TLENTextInformationID3V2Frame extends ID3V2Frame {

    public TLENTextInformationID3V2Frame(int milliseconds) {
        super("TLEN", Integer.toString(milliseconds));
    }
}
