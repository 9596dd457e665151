/*
 * Lists the chat kinds, each tied to the exact string stored in the type column and written in
 * JSON.
 */
package ch.garlevan.app.queuemetrics.chats.bo;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * The kinds of chat, as stored in <code>chats.type</code>.
 */
public enum ChatType implements WithPersistentDatabaseValue {
    TRANSCRIPTION("Transcription"),
    CHAT("Chat"),
    WHATSAPP("WhatsApp");

    public final String dbValue;

    ChatType(String dbValue) {
        this.dbValue = dbValue;
    }

    /** An unknown value throws IllegalArgumentException. */
    public static ChatType buildFromDb(String sDbRep) {
        // The null fallback is what turns an unrecognised string into an error, unlike
        // ChatMimeType and ChatStatus, which fall back to a constant.
        return WithPersistentDatabaseValue.fromDatabaseValue(sDbRep, values(), null);
    }

    @JsonValue
    @Override
    public String toDatabaseValue() {
        return dbValue;
    }
}
