/*
 * Lists the call variables the analyzers recognize, each holding its queue-log name after Str.lc.
 * buildIfKnown maps a name back to a constant.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.tpf.Str;

import java.io.Serializable;

public enum QmVariable implements Serializable {


    QM_CASE("QM_CASEID"),

    // If we look up by cases, obviously we get the client
    QM_CLIENT("QM_CLIENTID"),

    QM_AMO_NUMBER("QM_NUMID"),

    UNKNOWN("?");


    public final String qlogValue;

    QmVariable(String qlogValue) {
        this.qlogValue = Str.lc(qlogValue);
    }

    public PVarName asPVar() {
        return new PVarName(qlogValue);
    }

    /**
     * Matching is exact against the stored name; empty or unmatched names give UNKNOWN, and a null
     * name throws NullPointerException.
     */
    public static QmVariable buildIfKnown(String qlogValue) {
        if (qlogValue.isEmpty()) return UNKNOWN;
        for (QmVariable qm : values()) {
            if (qm.qlogValue.equals(qlogValue))
                return qm;
        }
        return UNKNOWN;
    }
}
