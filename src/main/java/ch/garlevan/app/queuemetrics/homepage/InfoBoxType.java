/*
 * Enumerates the home-page box kinds. Each carries a database name equal to its constant name,
 * except UNKNOWN, stored as "?".
 */
package ch.garlevan.app.queuemetrics.homepage;

public enum InfoBoxType {

    WALLBOARDS("WALLBOARDS"),
    REALTIME("REALTIME"),
    REPORTS("REPORTS"),
    QA("QA"),
    TRANSCRIPTION("TRANSCRIPTION"),
    PAYROLL("PAYROLL"),
    SYNCHRONIZER("SYNCHRONIZER"),
    CONFIGURATION("CONFIGURATION"),
    SYSADMIN("SYSADMIN"),
    DIAGNOSTICS("DIAGNOSTICS"),
    NEWS("NEWS"),
    ICON("ICON"),
    SSAR("SSAR"),
    UNKNOWN("?");

    private final String nameOnDatabase;

    private InfoBoxType(String name) {
        this.nameOnDatabase = name;
    }

    public String getNameOnDatabase() {
        return nameOnDatabase;
    }
    
    /**
     * Matches the constant name ignoring case, not the database name. So "news" yields NEWS, while
     * "?" and null both fall through to UNKNOWN.
     */
    public static InfoBoxType decode(String string) {
        for (InfoBoxType t: InfoBoxType.values()){
            if (t.name().equalsIgnoreCase(string)) return t;
        }
        return InfoBoxType.UNKNOWN;
    }
    
    
    
}
