package it.garlevan.tpf.common.exceptions;

/**
 * A licence that cannot be read or validated.
 */
public class LicenceException extends TpfException {

    /**
     * Extends TpfException directly, so a catch of TechException or UserException does not take
     * it.
     */
    public LicenceException(String msg) {
        super(msg);
    }
}
