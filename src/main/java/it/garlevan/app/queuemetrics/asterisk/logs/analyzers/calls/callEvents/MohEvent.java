package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * Music on hold from the start timestamp to mohEnd; mohEnd 0 means still playing.
 */
public class MohEvent extends CallEvent {

    private int mohEnd=0;
    private String mohClass="";


    /** Returns true if this MohEvent is still open, ie: not finished */
    public boolean isOpen () {
        // A timestamp of 0 counts as not started, so an event with both values 0 is not open and
        // has duration 0.
        if (this.getMohEnd()==0 && this.getTimestamp()>0) {
            return true;
        }else{
            return false;
        }
    }

    /** Returns the Moh duration as expressed by the ending timestamp less the record's timestamp.
     * It cannot be computed for open records, they will thus return 0 as a duration */
    public int getDuration () {
        if (!isOpen()) {
            // Example: start 200, end 245 gives 45. No clamping is done, so an end before the
            // start gives a negative value.
            return this.getMohEnd()-this.getTimestamp();
        }else{
            return 0;
        }
    }

    public static MohEvent build (String className, int timestampStart) {
        MohEvent dest = new MohEvent();
        dest.setMohClass(className);
        dest.setTimestamp(timestampStart);
        dest.setMohEnd(0);
        return dest;
    }


    @Override
    public String getDescription() {
        return "evt_moh";
    }

    @Override
    public int getEventDuration() {
        // An open event reports 0 because there is no end time to measure against yet.
        if(isOpen()) {
            return 0;
        }else{
            return getDuration();
        }
    }

    @Override
    public String getDescriptionParms() {
        return getMohClass();
    }

    @Override
    public String getAgentCode() {
        return "";
    }



    public int getMohEnd() {
        return mohEnd;
    }

    public void setMohEnd(int mohEnd) {
        this.mohEnd = mohEnd;
    }

    public String getMohClass() {
        return mohClass;
    }

    public void setMohClass(String mohClass) {
        this.mohClass = mohClass;
    }

    @Override
    public String toString() {
        return "MohEvent{" +
                "mohEnd=" + mohEnd +
                ", mohClass='" + mohClass + '\'' +
                '}';
    }
}
