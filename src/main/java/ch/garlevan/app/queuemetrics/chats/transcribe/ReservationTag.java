/*
 * Enumerates the short codes that mark what processing a reservation is for: plain transcription,
 * transcription with diarization, or LLM quality grading.
 */
package ch.garlevan.app.queuemetrics.chats.transcribe;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * The various reservation tags, as they are stored in the database.
 */

public enum ReservationTag implements WithPersistentDatabaseValue {
    UNKNOWN("?"),
    TRANSCRIBE("TR"),
    TRANSCRIBE_DIARIZE("TD"),
    QA_LLM("QA");

    public final String dbValue;

    ReservationTag(String dbValue) {
        this.dbValue = dbValue;
    }

    /**
     * Passes UNKNOWN as the fallback constant for codes that match no value.
     */
    public static ReservationTag buildFromDb(String sDbRep) {
        return WithPersistentDatabaseValue.fromDatabaseValue(sDbRep, ReservationTag.values(), ReservationTag.UNKNOWN);
    }

    @JsonValue
    @Override
    public String toDatabaseValue() {
        return dbValue;
    }
}
