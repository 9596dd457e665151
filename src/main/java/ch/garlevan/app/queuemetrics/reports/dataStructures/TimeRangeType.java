package ch.garlevan.app.queuemetrics.reports.dataStructures;

/**
 * This enum defines the types of a TimeRange.
 */
enum TimeRangeType {
    DATETIME("DATETIME"),
    FORMULA("FORMULA");

    /**
     * The string equals the constant's name, so toString and getTimeRangeType give the same text.
     */
    private String timeRangeType;

    TimeRangeType(String timeRangeType) {
        this.timeRangeType = timeRangeType;
    }

    public String getTimeRangeType() {
        return timeRangeType;
    }
}
