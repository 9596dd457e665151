/*
 * Plain data holder for one recording entry, with string fields that all start empty so reads
 * never see null. hasStypeOrDtypeAs matches a name against either type field, and toString builds
 * a one-line dump for logging.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

public class SvcRecordingRecordingsList {
    
    public String ctype="";
    public String cnumber="";
    public String stype = "";
    public String snumber = "";
    public String dtype = "";
    public String dnumber = "";
    public String asteriskid = "";
    public String uniqueid = "";
    public String callid = "";
    public String recordgroup = "";
    public String recordid = "";
    public String path = "";
    
    /**
     * Case-insensitive match against stype or dtype; the call is made on name, so a null name
     * throws.
     */
    public boolean hasStypeOrDtypeAs( String name ) {
        return (name.equalsIgnoreCase( stype ) || name.equalsIgnoreCase(dtype) );
    }
    
    @Override
    public String toString() {
        return "SvcRecordingRecordingsList{" +
                "ctype=" + ctype +
                ", cnumber=" + cnumber+
                ", stype=" + stype +
                ", snumber=" + snumber +
                ", asteriskid=" + asteriskid +
                ", uniqueid=" + uniqueid +
                ", callid=" + callid +
                ", recordgroup=" + recordgroup +
                ", recordid=" + recordid +
                ", path=" + path +
                '}';
    }
}
