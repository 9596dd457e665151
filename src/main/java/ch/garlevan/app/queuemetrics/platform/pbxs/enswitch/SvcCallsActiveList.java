package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * One leg of an active call, as listed by calls/active/list; legs of the same call share the callid.
 */
public class SvcCallsActiveList {

    /**
     * All fields default to "" so a field the answer leaves out reads as empty, not null.
     */
    public String uniqueid = "";
    /**
     * Legs of one call share this value, so group by callid, not uniqueid.
     */
    public String callid = "";
    public String stype = "";
    public String snumber = "";
    public String ctype = "";
    public String cnumber = "";
    public String dtype = "";
    public String dnumber = "";

    @Override
    public String toString() {
        return "SvcCallsActiveList{" +
                "uniqueid=" + uniqueid +
                ", callid=" + callid +
                ", stype=" + stype +
                ", snumber=" + snumber +
                ", ctype=" + ctype +
                ", cnumber=" + cnumber +
                ", dtype=" + dtype +
                ", dnumber=" + dnumber +
                '}';
    }
}
