/*
 * Enumerates the content types a chat segment can carry, each paired with the exact string written
 * to and read from the database column. That same string is what Jackson writes when a constant is
 * serialized to JSON.
 */
package ch.garlevan.app.queuemetrics.chats.bo;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * The content type of a chat segment, as stored in <code>chat_segments.mime_type</code>.
 */
public enum ChatMimeType implements WithPersistentDatabaseValue {
    TEXT_PLAIN("text/plain"),
    IMAGE_JPEG("image/jpeg"),
    IMAGE_PNG("image/png"),
    IMAGE_WEBP("image/webp"),
    VIDEO_MP4("video/mp4"),
    AUDIO_OGG("audio/ogg"),
    AUDIO_MPEG("audio/mpeg"),
    APPLICATION_PDF("application/pdf"),
    APPLICATION_MSWORD("application/msword"),
    APPLICATION_DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    APPLICATION_XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    APPLICATION_XLS("application/vnd.ms-excel"),
    REACTION("qm/reaction"),
    /**
     * This is the fallback for stored strings that match no constant, so an unexpected type in a
     * row still yields a value.
     */
    UNKNOWN("?");

    public final String dbValue;

    ChatMimeType(String dbValue) {
        this.dbValue = dbValue;
    }

    /** Unknown database values map to UNKNOWN. */
    public static ChatMimeType buildFromDb(String sDbRep) {
        return WithPersistentDatabaseValue.fromDatabaseValue(sDbRep, values(), UNKNOWN);
    }

    /**
     * Jackson writes the constant as its dbValue, e.g. IMAGE_PNG becomes "image/png", so JSON and
     * the database use one spelling.
     */
    @JsonValue
    @Override
    public String toDatabaseValue() {
        return dbValue;
    }
}
