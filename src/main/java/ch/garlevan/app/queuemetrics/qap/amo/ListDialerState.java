/*
 * Gives the dialer state of a list, either open or completed. Each state is stored by a short
 * label, and isOpen tests for the open state.
 */
package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * This enumeration defines the possible dialer states of a list.
 */
public enum ListDialerState implements WithPersistentDatabaseValue {
    OPEN("open"),
    COMPLETED("completed");

    final String databaseLabel;
    ListDialerState(String lbl) {
        databaseLabel = lbl;
    }

    public boolean isOpen() {
        return this == OPEN;
    }
    public String toDatabaseValue() {
        return databaseLabel;
    }

    /**
     * A label that matches no state gives null.
     */
    public static ListDialerState buildFromDb(String s) {
        return WithPersistentDatabaseValue.fromDatabaseValue(s, ListDialerState.values(), null);
    }
}
