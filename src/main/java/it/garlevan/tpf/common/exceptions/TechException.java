package it.garlevan.tpf.common.exceptions;

/**
 * A technical error: database, I/O or a broken invariant. The controller shows the error page.
 */
public class TechException extends TpfException {

    public TechException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause, so its stack trace is printed under this one.
     */
    public TechException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
