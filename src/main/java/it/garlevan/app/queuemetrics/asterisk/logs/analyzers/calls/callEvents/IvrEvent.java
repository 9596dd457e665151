/*
 * Represents one step of a call's IVR navigation, such as a digit, a start, a goal or a hangup, as
 * chosen by its Type. Outside code creates instances only through build, since the constructor is
 * private. updateTimestampDuration moves and resizes an existing step. Its description is the
 * type's label key, its duration is the stored value, and its parameters join digit and context.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class IvrEvent extends CallEvent {
    private String digit = "";
    private String context = "";
    private int duration = 0;
    /**
     * UNDEFINED until a type is set; its label is Undef.
     */
    private Type type = Type.UNDEFINED ;

    /**
     * Private, so code outside the class must use build and supply every field at once.
     */
    private IvrEvent() {
        super();
    }

    public static IvrEvent build(Type t, int timestamp, String digit, String context, int duration) {
        IvrEvent dest = new IvrEvent();
        dest.setType(t);
        dest.setTimestamp(timestamp);
        dest.setDigit(digit);
        dest.setContext(context);
        dest.setDuration(duration);
        return dest;
    }


    /**
     * Overwrites start and length together; unlike build it leaves type, digit and context
     * untouched.
     */
    public void updateTimestampDuration(int timestamp, int duration) {
        this.setTimestamp(timestamp);
        this.setDuration(duration);
    }

    @Override
    public String getDescription() {
        return getType().toString();
    }

    @Override
    public int getEventDuration() {
        return getDuration();
    }

    @Override
    public String getDescriptionParms() {
        // With a context the result reads digit@context, e.g. digit 3 in context menu gives
        // 3@menu; an empty context yields just the digit, and a null context throws here.
        if (this.getContext().length()>0) {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.getDigit());
            sb.append("@");
            sb.append(this.getContext());
            return sb.toString();
        }else{
            return this.getDigit();
        }
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getDigit() {
        return digit;
    }

    public void setDigit(String digit) {
        this.digit = digit;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "IvrEvent{" +
                "digit='" + digit + '\'' +
                ", context='" + context + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                '}';
    }

    /**
     * Each constant carries the label key returned by toString, which getDescription uses as the
     * event description.
     */
    public enum Type {
        UNDEFINED ("Undef"),
        IVR_DIGIT ("evt_ivr_digit"),
        IVR_ALLDIGITS ("evt_ivr_alldigits"),
        IVR_START ("evt_ivr_start"),
        IVR_WAITONLY ("evt_ivr_waitonly"),
        IVR_GOAL ("evt_ivr_goal"),
        IVR_HANGUP ("evt_ivr_hangup"),
        IVR_AUTOHANGUP ("evt_ivr_autohangup")
        ;
        private final String decoded; // full label

        Type(String decoded) {
            this.decoded=decoded;
        }

        @Override
        public String toString() {
            return this.decoded ;
        }
    }
}
