package ch.garlevan.app.queuemetrics.qap.amo;

/**
 * Possible outcomes of an attempt to reserve a number.
 */
public enum ReservationAttempt {
    /**
     * A number was reserved.
     */
    NUMBER_RESERVED,

    /**
     * No number could be reserved from the lists checked.
     */
    CANNOT_RESERVE,

    /**
     * The attempt was terminated.
     */
    TERMINATED
}
