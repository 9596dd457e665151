/*
 * Common reply envelope holding a status, run time, server timestamp and message; subclasses add
 * their own payload fields.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

public abstract class OutputReply {

    public static enum Status {
        OK,
        OK_PARTIAL,
        ERROR,
        NO_SESSION,
        TOO_MANY_AGENTS,
        INVALID_SYNC_INPUT
    };

    /**
     * Defaults to ERROR, so a reply that never goes through setup reports an error.
     */
    public Status status = Status.ERROR;
    public int runTimeMs = 0;
    public long srvTime = 0;
    public String message = "";

    /**
     * Stamps srvTime with the current epoch milliseconds and returns this, so callers can chain it
     * or return it directly.
     */
    public OutputReply setup(Status status, int runTimeMs) {
        this.status = status;
        this.runTimeMs = runTimeMs;
        this.srvTime   = System.currentTimeMillis();
        return this;
    }
}
