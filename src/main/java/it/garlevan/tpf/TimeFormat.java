package it.garlevan.tpf;

/**
 * Formati data/ora predefiniti, da usare con U.gtData e U.stringToDate al posto
 * di una stringa SimpleDateFormat.
 */
public enum TimeFormat {
    /** Timestamp MySQL, es. "2025-01-31 14:05:00" */
    DATA_MYSQL("yyyy-MM-dd HH:mm:ss"),
    /** Data/ora leggibile da JavaScript, es. "2025-01-31T14:05:00" */
    JS_DATE("yyyy-MM-dd'T'HH:mm:ss");

    /** Il pattern SimpleDateFormat corrispondente */
    public final String formatString;

    /**
     * Used as a SimpleDateFormat pattern, so letter case matters: MM is month, mm is minutes.
     */
    TimeFormat(String formatString) {
        this.formatString = formatString;
    }
}
