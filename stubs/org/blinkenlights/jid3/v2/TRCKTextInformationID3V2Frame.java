// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3.v2;

/** A TRCK frame: track number out of the total, as "3/5". */
public class TRCKTextInformationID3V2Frame extends ID3V2Frame {

    public TRCKTextInformationID3V2Frame(int trackNumber, int totalTracks) {
        super("TRCK", trackNumber + "/" + totalTracks);
    }
}
