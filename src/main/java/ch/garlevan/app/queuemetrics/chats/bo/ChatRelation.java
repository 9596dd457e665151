package ch.garlevan.app.queuemetrics.chats.bo;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * How a segment relates to another one, as stored in <code>chat_segment_relations.relation</code>.
 */
public enum ChatRelation implements WithPersistentDatabaseValue {
    REPLACED_BY("replaced_by"),
    DELETED("deleted"),
    REFERS_TO("refers_to"),
    REACTION("reaction");

    public final String dbValue;

    ChatRelation(String dbValue) {
        this.dbValue = dbValue;
    }

    /** An unknown value throws IllegalArgumentException. */
    public static ChatRelation buildFromDb(String sDbRep) {
        // With no fallback, a stored relation outside these four stops the read instead of being
        // taken as another relation.
        return WithPersistentDatabaseValue.fromDatabaseValue(sDbRep, values(), null);
    }

    /**
     * JSON carries the database value, e.g. "replaced_by".
     */
    @JsonValue
    @Override
    public String toDatabaseValue() {
        return dbValue;
    }
}
