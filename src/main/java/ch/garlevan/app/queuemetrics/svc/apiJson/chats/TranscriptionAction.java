/*
 * Actions a chat request can carry, each paired with the string used in JSON and in the database.
 * buildFromDb maps any unrecognised string to UNKNOWN, and @JsonValue makes Jackson write
 * CHANGE_SEGMENT as "changeSegment".
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

public enum TranscriptionAction implements WithPersistentDatabaseValue {
    UNKNOWN("?"),
    READ("read"),
    INSERT("insert"),
    APPEND("append"),
    CHANGE_NAMES("changeNames"),
    CHANGE_SEGMENT("changeSegment");

    public final String dbValue;

    TranscriptionAction(String v) {
        this.dbValue = v;
    }

    public static TranscriptionAction buildFromDb(String dbValue) {
        return WithPersistentDatabaseValue.fromDatabaseValue(dbValue, values(), UNKNOWN);
    }

    @JsonValue
    @Override public String toDatabaseValue() {
        return dbValue;
    }
}
