// Small replacement for the jid3 library, written for this project (only what it calls).
package org.blinkenlights.jid3.v2;

/** A COMM (comment) frame: language, short description and text. */
public class COMMID3V2Frame extends ID3V2Frame {

    public COMMID3V2Frame(String language, String description, String text) {
        super("COMM", language, description, text);
    }
}
