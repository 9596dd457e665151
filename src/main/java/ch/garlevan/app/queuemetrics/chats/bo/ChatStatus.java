package ch.garlevan.app.queuemetrics.chats.bo;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * The state of a chat, as stored in <code>chats.status</code>.
 */
public enum ChatStatus implements WithPersistentDatabaseValue {
    OK("ok"),
    ERROR("error"),
    SKIP("skip");

    public final String dbValue;

    ChatStatus(String dbValue) {
        this.dbValue = dbValue;
    }

    /** Unknown database values map to ERROR. */
    public static ChatStatus buildFromDb(String sDbRep) {
        // The ERROR fallback keeps a chat with an unreadable status from passing as OK.
        return WithPersistentDatabaseValue.fromDatabaseValue(sDbRep, values(), ERROR);
    }

    /**
     * JSON carries "ok", "error" or "skip", not the constant name.
     */
    @JsonValue
    @Override
    public String toDatabaseValue() {
        return dbValue;
    }
}
