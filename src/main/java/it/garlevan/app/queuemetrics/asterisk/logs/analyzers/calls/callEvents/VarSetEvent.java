/*
 * Records a variable set on a call at a given time as a name and value pair, created through
 * build. It reports evt_setvar with zero duration and an empty agent code. DeletedVarSetEvent
 * extends it and copies name and value when the variable is later removed.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class VarSetEvent extends CallEvent{
    private String name = "";
    private String value = "";

    public static VarSetEvent build(int timestamp, String name, String value) {
        VarSetEvent dest = new VarSetEvent();
        dest.setTimestamp(timestamp);
        dest.setName(name);
        dest.setValue(value);
        return dest;
    }

    @Override
    public String getDescription() {
        return "evt_setvar";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        // Example: name X with value 1 gives "X: 1"; a null name or value prints as null since
        // concatenation does not reject it.
        return this.getName() + ": " +this.getValue();
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "VarSetEvent{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
