/*
 * Records the deletion of a variable set earlier on the call. build copies name and value from the
 * original VarSetEvent, takes the given timestamp as the deletion time and keeps the original
 * timestamp. The gap between them becomes its duration.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class DeletedVarSetEvent extends VarSetEvent {
    private int originalTimestamp = 0;

    public static DeletedVarSetEvent build(int timestamp, VarSetEvent de) {
        DeletedVarSetEvent dest = new DeletedVarSetEvent();
        dest.setTimestamp(timestamp);
        dest.setName(de.getName());
        dest.setValue(de.getValue());
        dest.setOriginalTimestamp(de.getTimestamp());
        return dest;
    }

    @Override
    public String getDescription() {
        return "evt_setvar_deleted";
    }

    @Override
    public int getEventDuration() {
        // Example: set at 200 and deleted at 230 gives 30; if originalTimestamp is not earlier
        // than the deletion, the result is clamped to 0.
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
        return "DeletedVarSetEvent{" +
                "originalTimestamp=" + originalTimestamp +
                '}';
    }
}
