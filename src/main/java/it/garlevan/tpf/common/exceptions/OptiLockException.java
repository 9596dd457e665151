package it.garlevan.tpf.common.exceptions;

/**
 * An optimistic lock violation: the record changed (or vanished) since it was read.
 */
public class OptiLockException extends TpfException {

    /**
     * Kept only for toString, so the statement shows in logs but not in getMessage.
     */
    private final String sql;

    public OptiLockException(String sql, String msg) {
        super(msg);
        this.sql = sql;
    }

    @Override
    public String toString() {
        return super.toString() + " SQL: " + sql;
    }
}
