/*
 * Row states, each with the integer code stored for it.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

public enum RowStatus {
    ACTIVE(0),
    CLOSED(1),
    MERGED(2);

    public final int dbCode;

    RowStatus(int dbCode) {
        this.dbCode = dbCode;
    }

    /**
     * Gives " in (0, 1) ", which matches ACTIVE and CLOSED rows and leaves out MERGED.
     */
    public static String sqlInActiveOrNot() {
        return " in (" + ACTIVE.dbCode + ", " + CLOSED.dbCode + ") ";
    }
}
