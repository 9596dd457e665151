/*
 * Holds one call detail record from the Enswitch API, with each field kept as the raw JSON string.
 * Empty strings are the defaults for fields the answer leaves out.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * One call detail record, as listed by cdrs/list.
 */
public class SvcCdrsList {

    public String uniqueid = "";
    public String callid = "";
    public String stype = "";
    public String snumber = "";
    public String dtype = "";
    public String dnumber = "";
    /**
     * start and end stay as text; nothing here parses them into dates.
     */
    public String start = "";
    public String end = "";

    @Override
    public String toString() {
        return "SvcCdrsList{" +
                "uniqueid=" + uniqueid +
                ", callid=" + callid +
                ", stype=" + stype +
                ", snumber=" + snumber +
                ", dtype=" + dtype +
                ", dnumber=" + dnumber +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
