/*
 * Computes how long to wait before a number in a dialing list is tried again. The delay comes from
 * the base delay and the attempts already made: fixed, linear or doubling. Each mode is stored by
 * a short label.
 */
package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * This enumeration contains the possible stepping modes for rescheduling
 * in dialing lists.
 */
public enum DialerStepping implements WithPersistentDatabaseValue {
    FIXED("fix"),
    LINEAR("lin"),
    EXPONENTIAL("exp");

    final String databaseLabel;
    DialerStepping(String lbl) {
        databaseLabel = lbl;
    }

    public String toDatabaseValue() {
        return databaseLabel;
    }

    /**
     * A label that matches no mode gives null, so callers must handle null.
     */
    public static DialerStepping buildFromDb(String s) {
        return WithPersistentDatabaseValue.fromDatabaseValue(s, DialerStepping.values(), null);
    }

    /**
     * Example with delay 60 and nAttempts 3: FIXED gives 60, LINEAR gives 60*4 = 240, and
     * EXPONENTIAL gives 60*8 = 480.
     */
    public int timeToNextReschedule(int nAttempts, int delay) {
        switch(this) {
            case FIXED:
                return delay;

            case LINEAR:
                return delay * (1+nAttempts);

            case EXPONENTIAL:
                return delay * dueAlla(nAttempts);

            default:
                throw new IllegalArgumentException("Unknown stepping: " + this);
        }
    }

    /**
     * Returns 2 to the power n, with n capped at 16. The multiplier therefore never exceeds 65536;
     * for example n = 20 gives 65536.
     */
    public int dueAlla(int n) {
        if ( n > 16 )
            n = 16;
        return (1 << n);
    }
}
