package it.garlevan.tpf.common.exceptions;

/**
 * A failed logon or a user lacking the rights for the action.
 */
public class LogonException extends UserException {

    /**
     * Built non-localizable: its message is shown as it is and never looked up in the decoder.
     */
    public LogonException(String msg) {
        super(msg);
    }
}
