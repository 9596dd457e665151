// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3.v2;

/** A TRDA frame: the recording dates, as free text. */
public class TRDATextInformationID3V2Frame extends ID3V2Frame {

    public TRDATextInformationID3V2Frame(String recordingDates) {
        super("TRDA", recordingDates);
    }
}
