/*
 * Signals a licence problem as a user-level error, with an optional severity flag passed to
 * UserException.
 */
package ch.garlevan.app.queuemetrics.backend;

import it.garlevan.tpf.common.exceptions.UserException;

/**
 * License exception with severity
 * 
 */
public class LicenseException extends UserException {

    public LicenseException(String msg, boolean sev) {
        super(msg, sev);
    }
    
    public LicenseException(String msg) {
        super(msg);
    }
    
    
}
