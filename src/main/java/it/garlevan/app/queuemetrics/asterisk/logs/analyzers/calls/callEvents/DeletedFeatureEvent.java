/*
 * Records the removal of a previously added feature. build copies code and description from the
 * original FeatureEvent, uses the given timestamp as the removal time and keeps the original's
 * timestamp. The gap between the two becomes the event's duration.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class DeletedFeatureEvent extends FeatureEvent {
    private int originalTimestamp = 0;

    public static DeletedFeatureEvent build(int timestamp, FeatureEvent dee) {
        DeletedFeatureEvent dest = new DeletedFeatureEvent();
        dest.setTimestamp(timestamp);
        dest.setCode(dee.getCode());
        dest.setEvDescription(dee.getEvDescription());
        dest.setOriginalTimestamp(dee.getTimestamp());
        return dest;
    }

    @Override
    public String getDescription() {
        return "evt_feature_deleted";
    }

    @Override
    public int getEventDuration() {
        // Removal minus addition, e.g. added at 100 and deleted at 160 gives 60; a removal at or
        // before the addition gives 0 rather than a negative span.
        final int rv = getTimestamp()-getOriginalTimestamp();
        if (rv>0) {
            return rv;
        }else{
            return 0;
        }
    }

    public int getOriginalTimestamp() {
        return originalTimestamp;
    }

    public void setOriginalTimestamp(int originalTimestamp) {
        this.originalTimestamp = originalTimestamp;
    }

    @Override
    public String toString() {
        return "DeletedFeatureEvent{" +
                "originalTimestamp=" + originalTimestamp +
                '}';
    }
}
