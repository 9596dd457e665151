/*
 * Maps the one-letter symbols used in date formulas to time units through a case-sensitive lookup,
 * so m means minutes and M means months.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import java.util.HashMap;
import java.util.Map;

/**
 * The time units used in formulas, looked up by their symbol.
 */
enum TimeUnit {
    SECONDS("s"),
    MINUTES("m"),
    HOURS("h"),
    DAYS("d"),
    WEEKS("w"),
    MONTHS("M"),
    YEARS("y");

    public final String timeUnit;

    TimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    public String getTimeUnit() {
        return this.timeUnit;
    }

    private static final Map<String, TimeUnit> lookup = new HashMap<>();

    static {
        for (TimeUnit unit : values()) {
            lookup.put(unit.getTimeUnit(), unit);
        }
    }

    /**
     * Returns null for any unknown symbol, including null or text longer than one letter.
     */
    public static TimeUnit get(String timeUnit) {
        return lookup.get(timeUnit);
    }
}
