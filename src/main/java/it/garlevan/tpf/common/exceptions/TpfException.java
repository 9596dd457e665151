package it.garlevan.tpf.common.exceptions;

/**
 * Base of the framework's checked exceptions.
 */
public class TpfException extends Exception {

    /**
     * Extends Exception, so every method that throws it or a subclass must declare it.
     */
    public TpfException(String msg) {
        super(msg);
    }

    public TpfException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
