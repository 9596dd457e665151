package it.garlevan.tpf.common.exceptions;

import it.garlevan.tpf.common.containers.LDecoder;

/**
 * An error caused by the user's input: the controller goes back to the previous page and shows the message.
 * When {@code localizable} is set the message is a key of the language bundle.
 */
public class UserException extends TpfException {

    private final boolean localizable;

    /**
     * Messages are plain text by default; only the two-argument form with true marks a bundle key.
     */
    public UserException(String msg) {
        this(msg, false);
    }

    public UserException(String msg, boolean localizable) {
        super(msg);
        this.localizable = localizable;
    }

    /** The message in the user's language: translated through the decoder when it is a key. */
    public String asLocalizedMsg(LDecoder dec) {
        // Without a decoder, a key comes back untranslated, as the raw key.
        if (localizable && dec != null) {
            return dec.k(getMessage());
        }
        return getMessage();
    }
}
