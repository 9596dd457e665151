/*
 * Turns an info verb text into one of these constants by comparing lowercased text, giving NONE
 * when no constant matches.
 */
package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.tpf.Str;

public enum QlogInfoVerb {
    DID("DID"),
    IVR("IVR"),
    IVRWAIT("IVRWAIT"),
    IVRAPPEND("IVRAPPEND"),
    IVRSTART("IVRSTART"),
    IVRHANGUP("IVRHANGUP"),
    IVRGOAL("IVRGOAL"),
    TAG("TAG"),
    FTR("FTR"),
    NOFTR("NOFTR"),
    VAR("VAR"),
    REQSKILL("REQSKILL"),

    NONE("?");

    final String lc, uc;

    QlogInfoVerb(String s) {
        lc = Str.lc(s);
        uc = Str.uc(s);
    }

    /**
     * Linear scan of every constant, so "IvrGoal" and "ivrgoal" both give IVRGOAL; text equal to
     * NONE's "?" also ends at NONE.
     */
    public static QlogInfoVerb toVerb(String s) {
        final String lv = Str.lc(s);
        for (QlogInfoVerb v : QlogInfoVerb.values()) {
            if (v.lc.equals(lv)) {
                return v;
            }
        }
        return NONE;
    }
}
