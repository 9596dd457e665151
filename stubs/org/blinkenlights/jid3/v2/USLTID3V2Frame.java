// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3.v2;

/** A USLT (unsynchronised lyrics / text) frame: language, content descriptor and text. */
public class USLTID3V2Frame extends ID3V2Frame {

    public USLTID3V2Frame(String language, String contentDescriptor, String text) {
        super("USLT", language, contentDescriptor, text);
    }
}
