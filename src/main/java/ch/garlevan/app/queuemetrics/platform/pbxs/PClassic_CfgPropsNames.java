/*
 * Maps each one-letter function code of the classic call-file console to its configuration name,
 * with an optional separate name used under hot-desking. Only pause, unpause, add member and
 * remove member have a distinct hot-desking name; every other code uses one name for both.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PClassic_CfgPropsNames {
    /**
     * Filled once in the static block and wrapped as unmodifiable, so the set of codes cannot
     * change after the class is initialised.
     */
    private static final Map<String, PClassic_CfgPropsNames> functionCodeToName;
    static {
        Map<String, PClassic_CfgPropsNames> tmp = new HashMap<>();
        tmp.put("L", new PClassic_CfgPropsNames("agentlogin"));
        tmp.put("X", new PClassic_CfgPropsNames("agentlogoff"));
        tmp.put("P", new PClassic_CfgPropsNames("agentpause", "agentpause_ht"));
        tmp.put("U", new PClassic_CfgPropsNames("agentunpause", "agentunpause_ht"));
        tmp.put("A", new PClassic_CfgPropsNames("agentaddmember", "agentaddmember_ht"));
        tmp.put("R", new PClassic_CfgPropsNames("agentremovemember", "agentremovemember_ht"));
        tmp.put("E", new PClassic_CfgPropsNames("calloutcome"));
        tmp.put("F", new PClassic_CfgPropsNames("addfeature"));
        tmp.put("D", new PClassic_CfgPropsNames("removefeature"));
        tmp.put("C", new PClassic_CfgPropsNames("customdial"));
        tmp.put("T", new PClassic_CfgPropsNames("smssend"));
        tmp.put("H", new PClassic_CfgPropsNames("hangupcall"));
        tmp.put("N", new PClassic_CfgPropsNames("transfercall"));
        tmp.put("M", new PClassic_CfgPropsNames("monitoring"));
        tmp.put("O", new PClassic_CfgPropsNames("outmonitoring"));
        tmp.put("V", new PClassic_CfgPropsNames("writevar"));
        functionCodeToName = Collections.unmodifiableMap(tmp);
    }

    /**
     * An unknown code such as "Z" throws IllegalArgumentException instead of returning null. A
     * null code also throws, since HashMap.containsKey(null) is false here.
     */
    public static PClassic_CfgPropsNames getFn(String functionCode) {
        if (functionCodeToName.containsKey(functionCode)) {
            return functionCodeToName.get(functionCode);
        } else {
            throw new IllegalArgumentException("No function " + functionCode + " defined for Classic platform");
        }
    }

    private final String name;
    private final String hotDeskingName;

    /**
     * The single-name form sets both fields to the same value, so getFn("L").getHotDeskingName()
     * returns agentlogin.
     */
    PClassic_CfgPropsNames(String name) {
        this.name = name;
        this.hotDeskingName = name;
    }

    PClassic_CfgPropsNames(String name, String hotDeskingName) {
        this.name = name;
        this.hotDeskingName = hotDeskingName;
    }

    public String getName() { return name; }

    public String getHotDeskingName() { return hotDeskingName; }
}
