package ch.garlevan.app.queuemetrics.reports.dataStructures;

/**
 * Each constant carries a lowercase name; buildFromSourceString matches on the constant name via
 * valueOf, not on this string.
 */
public enum ReactGraphType
{
    BAR("bar"),
    BUBBLE("bubble"),
    DOUGHNUT("doughnut"),
    ERROR("error"),
    LINE("line"),
    PIE("pie"),
    RADAR("radar"),
    SLA("sla"),
    // Waiting Room Graphs (handmade, do not correspond to any chartJs Elements)
    CALLDISTRIBUTION("calldistribution");

    ReactGraphType(String reactGraphType) {
        this.reactGraphType = reactGraphType;
    }

    private final String reactGraphType;

    public String getReactGraphType() {
        return this.reactGraphType;
    }
}
