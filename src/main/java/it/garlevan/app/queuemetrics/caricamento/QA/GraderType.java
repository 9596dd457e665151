package it.garlevan.app.queuemetrics.caricamento.QA;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * Various types of graders
 *
 *
 */
public enum GraderType implements WithPersistentDatabaseValue {
    UNKNOWN("unknown"),
    GRADER("grader"),
    AGENT("agent"),
    CALLER("caller"),
    LLM("llm");

    private final String value;

    private GraderType(String val) {
        value = val;
    }

    /**
     * Gets the enum value corresponding to a given string
     *
     * @param val string to parse
     * @return corresponding enum value
     */
    public static GraderType buildFromDb(String val) {
        // Any string that matches no constant's database value yields UNKNOWN rather than an
        // exception, so stored rows with unexpected values still load.
        return WithPersistentDatabaseValue.fromDatabaseValue( val, values(), UNKNOWN );
    }

    /**
     * Gets the string that should be saved into a database field
     *
     * @return the value of this object
     */
    @Override
    @JsonValue
    public String toDatabaseValue() {
        // Also used by Jackson as the serialized form, so renaming a value changes both the
        // database column and the JSON output.
        return value;
    }
}
