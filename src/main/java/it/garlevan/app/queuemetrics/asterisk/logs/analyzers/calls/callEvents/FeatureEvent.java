/*
 * Records a feature added to a call at a given time, with a code and a free-text description,
 * created through build. It reports evt_feature_added, zero duration, the code as parameter and an
 * empty agent code. DeletedFeatureEvent extends it and copies these fields to describe a later
 * removal of the same feature.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class FeatureEvent extends CallEvent {
    private String code = "";
    private String evDescription = "";

    public static FeatureEvent build(int timestamp, String featurCode, String extDescription) {
        FeatureEvent dest = new FeatureEvent();
        dest.setTimestamp(timestamp);
        dest.setCode(featurCode);
        dest.setEvDescription (extDescription);
        return dest;
    }


    @Override
    public String getDescription() {
        return "evt_feature_added";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        // Only the code goes into the parameter string; evDescription is kept on the object but is
        // not shown here.
        return getCode();
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEvDescription() {
        return evDescription;
    }

    public void setEvDescription(String evDescription) {
        this.evDescription = evDescription;
    }

    @Override
    public String toString() {
        return "FeatureEvent{" +
                "code='" + code + '\'' +
                ", evDescription='" + evDescription + '\'' +
                '}';
    }
}
