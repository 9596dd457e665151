/*
 * Maps each InfoBoxType to a new generator of the matching class; ICON is served by the agent-page
 * generator. Each call returns a fresh instance, which still needs setup before createInfoBox. The
 * class also lists the box type names used by default.
 */
package ch.garlevan.app.queuemetrics.homepage;

/**
 * Factory Class used to instantiate and return the appropriate info box
 * generator for a given infoBoxType.
 *
 */
public class InfoBoxFactory {

    public InfoBoxGenerator getInfoBoxGenerator(InfoBoxType infoBoxType) {
        switch (infoBoxType) {
            case WALLBOARDS:
                return new WallboardsInfoBoxGenerator();
            case REALTIME:
                return new RealtimeInfoBoxGenerator();
            case REPORTS:
                return new ReportsInfoBoxGenerator();
            case QA:
                return new QAInfoBoxGenerator();
            case TRANSCRIPTION:
                return new TranscriptionInfoBoxGenerator();
            case PAYROLL:
                return new PayrollInfoBoxGenerator();
            case SYNCHRONIZER:
                return new SynchronizerInfoBoxGenerator();
            case CONFIGURATION:
                return new ConfigurationInfoBoxGenerator();
            case SYSADMIN:
                return new SysAdminInfoBoxGenerator();
            case DIAGNOSTICS:
                return new DiagnosticsInfoBoxGenerator();
            case NEWS:
                return new NewsInfoBoxGenerator();
            case ICON:
                return new AgentPageInfoBoxGenerator();
            case SSAR:
                return new SSARInfoBoxGenerator();
            // UNKNOWN is the only constant without a case, so it lands here and yields null, which
            // callers must handle. A null argument throws NullPointerException at the switch
            // instead.
            default:
                return null;
        }
    }

    /**
     * Each name equals an InfoBoxType constant name, so InfoBoxType.decode maps it back to that
     * type. A new array is built on every call.
     */
    public static String[] getDefaultInfoBoxes(){
        return new String[]{"WALLBOARDS", "REALTIME", "REPORTS", "ICON", "SSAR", "NEWS"};
    }
}
