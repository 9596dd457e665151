package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

public enum NumberState implements WithPersistentDatabaseValue {
    TODO("todo"),
    RESERVED("reserved"),
    DIALED("dialed"),
    PLACED("placed"),
    FINISHED_OK("ok"),
    FINISHED_KO("ko"),
    BLACKLISTED("blklist")
    ;

    final String databaseLabel;
    NumberState(String lbl) {
        databaseLabel = lbl;
    }

    public boolean isNew() {
        return this == TODO;
    }

    /**
     * A number ends finished ok, finished ko or blacklisted. Those three states are terminal, and
     * every other state is still in progress.
     */
    public boolean isTerminal() {
        return this == FINISHED_KO || this == FINISHED_OK || this == BLACKLISTED;
    }

    public String toDatabaseValue() {
        return databaseLabel;
    }

    /**
     * A label that matches no state gives null.
     */
    public static NumberState buildFromDb(String s) {
        return WithPersistentDatabaseValue.fromDatabaseValue(s, NumberState.values(), null);
    }
}
