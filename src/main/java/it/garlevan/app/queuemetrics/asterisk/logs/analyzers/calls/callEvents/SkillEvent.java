/*
 * Records a skill requirement set on a call at a given time, pairing a skill name with a numeric
 * value. Instances come only from build, as the constructor is private. It reports evt_skillreq,
 * zero duration and an empty agent code, and formats its parameters as name, colon and value.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class SkillEvent extends CallEvent {
    private String skillRequested = "";
    /**
     * Zero until build sets it; it is printed as a number, not validated against any range.
     */
    private int skillValue = 0;

    private SkillEvent() {
        super();
    }

    public static SkillEvent build(int timestamp, String skillReq, int skillVal) {
        SkillEvent dest = new SkillEvent();
        dest.setTimestamp(timestamp);
        dest.setSkillRequested(skillReq);
        dest.setSkillValue(skillVal);
        return dest;
    }

    @Override
    public String getDescription() {
        return "evt_skillreq";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        // Example: skill S1 with value 50 gives "S1: 50"; a null skill name prints as null because
        // string concatenation does not reject it.
        return this.getSkillRequested() + ": " + this.getSkillValue();
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getSkillRequested() {
        return skillRequested;
    }

    public void setSkillRequested(String skillRequested) {
        this.skillRequested = skillRequested;
    }

    public int getSkillValue() {
        return skillValue;
    }

    public void setSkillValue(int skillValue) {
        this.skillValue = skillValue;
    }

    @Override
    public String toString() {
        return "SkillEvent{" +
                "skillRequested='" + skillRequested + '\'' +
                ", skillValue=" + skillValue +
                '}';
    }
}
