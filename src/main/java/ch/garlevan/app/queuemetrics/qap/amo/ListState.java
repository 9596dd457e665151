package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * This enumeration defines the possible states of a list.
 */
public enum ListState implements WithPersistentDatabaseValue {
    OPEN("open"),
    PAUSED("paused");

    final String databaseLabel;
    ListState(String lbl) {
        databaseLabel = lbl;
    }

    public String toDatabaseValue() {
        return databaseLabel;
    }
}
