/*
 * Records a tag code attached to a call at a given timestamp, created through the static build
 * factory. It reports the fixed evt_call_tag label, zero duration, the code as its parameter and
 * an empty agent code.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class CallTagEvent extends CallEvent{
    private String code = "";


    /**
     * Sets both fields in one step; the bare constructor leaves timestamp 0 and code empty.
     */
    public static CallTagEvent build(int timestamp, String code) {
        CallTagEvent dest = new CallTagEvent();
        dest.setTimestamp(timestamp);
        dest.setCode(code);
        return dest;
    }


    @Override
    public String getDescription() {
        return "evt_call_tag";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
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

    @Override
    public String toString() {
        return "CallTagEvent{" +
                "code='" + code + '\'' +
                '}';
    }
}
