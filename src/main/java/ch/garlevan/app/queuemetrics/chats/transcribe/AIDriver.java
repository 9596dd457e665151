/*
 * Lists the AI back ends that can be configured for transcription and grading. Each constant
 * carries its stored code and flags that say whether a URL or token must be supplied and whether
 * it can transcribe, diarize or grade. The same code is written both to the database and, through
 * the JSON value annotation, to JSON, and buildFromDb turns it back into a constant.
 */
package ch.garlevan.app.queuemetrics.chats.transcribe;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

public enum AIDriver implements WithPersistentDatabaseValue {

    /**
     * Flags follow the constructor order urlRequired, tokenRequired, canTranscribe, canDiarize,
     * canGrade; for example, KROKOAI_TTS needs a URL but no token, and transcribes without
     * diarizing.
     */
    OPENAI_TTS("openai-tts", "OpenAI transcriptions", false, true, true, true, false),
    OPENAI_API_TTS("openai-api-tts", "OpenAI-compatible transcriptions", true, false, true, true, false),
    DEEPGRAM_TTS("deepgram-tts", "Deepgram transcriptions", false, true, true, true, false),
    KROKOAI_TTS("krokoai-tts", "KrokoAI transcriptions", true, false, true, false, false),
    OPENAI("openai", "OpenAI LLM", false, true, false, false, true),
    ANTHROPIC("anthropic", "Anthropic LLM", false, true, false, false, true),
    /**
     * Fallback for stored codes that match nothing, with every flag false.
     */
    UNKNOWN("?", "?", false, false, false, false, false);
    ;

    public final String dbValue;
    public final String description;
    public final boolean urlRequired;
    public final boolean tokenRequired;
    public final boolean canTranscribe;
    public final boolean canDiarize;
    public final boolean canGrade;

    AIDriver(String dbValue,
             String description,
             boolean urlRequired,
             boolean tokenRequired,
             boolean canTranscribe,
             boolean canDiarize,
             boolean canGrade) {
        this.dbValue = dbValue;
        this.description = description;
        this.urlRequired = urlRequired;
        this.tokenRequired = tokenRequired;
        this.canTranscribe = canTranscribe;
        this.canDiarize = canDiarize;
        this.canGrade = canGrade;
    }

    // Maps a database value back to its driver; UNKNOWN when nothing matches.
    public static AIDriver buildFromDb(String sDbRep) {
        return WithPersistentDatabaseValue.fromDatabaseValue(sDbRep, AIDriver.values(), AIDriver.UNKNOWN);
    }

    @JsonValue
    @Override
    public String toDatabaseValue() {
        return dbValue;
    }
}
