/*
 * Names the verbs of queue log rows, each tied to the lowercase text stored in the database.
 * buildFromDb maps stored text back to a constant through a map filled once when the class loads,
 * and toDatabaseValue, also used as the JSON form, gives the same text back, so a value written
 * and read again yields the same constant. Text with no matching constant becomes UNKNOWN.
 */
package it.garlevan.app.queuemetrics.asterisk.logs;

import com.fasterxml.jackson.annotation.JsonValue;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.util.HashMap;
import java.util.Map;

public enum QlogVerb implements WithPersistentDatabaseValue {
    ENTERQUEUE("enterqueue"),
    AGENTATTEMPT("agentattempt"),
    RINGNOANSWER("ringnoanswer"),
    RINGING("ringing"),
    RINGCANCELED("ringcanceled"),
    CONNECT("connect"),
    COMPLETEAGENT("completeagent"),
    COMPLETECALLER("completecaller"),
    TRANSFER("transfer"),
    EXITKEY("exitwithkey"),
    EXITTIMEOUT("exitwithtimeout"),
    EXITEMPTY("exitempty"),
    SYSCOMPAT("syscompat"),
    ABANDON("abandon"),
    AGENTDUMP("agentdump"),
    QUEUESTART("queuestart"),
    CONFIGRELOAD("configreload"),
    AGENTLOGIN("agentlogin"),
    AGENTLOGOFF("agentlogoff"),
    AGENTCBLOGIN("agentcallbacklogin"),
    AGENTCBLOGOFF("agentcallbacklogoff"),
    PAUSEALL("pauseall"),
    UNPAUSEALL("unpauseall"),
    PAUSE("pause"),
    UNPAUSE("unpause"),
    ADDMEMBER("addmember"),
    REMMEMBER("removemember"),
    CALLSTATUS("callstatus"),
    PAUSEREASON("pausereason"),
    HEARTBEAT("heartbeat"),
    ADDMEMBER2("addmember2"),
    CALLOUTBOUND("calloutbound"),
    INFO("info"),
    HOTDESK("hotdesk"),
    MOH_START("calleronhold"),
    MOH_END("calleroffhold"),
    DID("did"),

    // Metadati aggiuntivi
    ATTENDEDTRANSFER("attendedtransfer"),
    BLINDTRANSFER("blindtransfer"),

    /**
     * This is the unknown verb.
     */
    UNKNOWN("?");


    /**
     * NONE is a plain string constant, not a member of the enum, so buildFromDb("none") returns
     * UNKNOWN.
     */
    public final static String NONE = "none";
    public final static String NONE_UC = Str.uc(NONE);

    public final String dbValue;
    private final String upperValue;

    /**
     * The uppercase form is computed once here, so uc() only returns a stored field.
     */
    QlogVerb(String newValue) {
        dbValue = newValue;
        upperValue = Str.uc(newValue);
    }

    public String uc() {
        return upperValue;
    }

    public String lc() {
        return dbValue;
    }

    /**
     * Filled in the static block after all constants exist; lookup is exact and case-sensitive, so
     * "enterqueue" gives ENTERQUEUE but "ENTERQUEUE" gives UNKNOWN.
     */
    private static final Map<String, QlogVerb> BY_DB_VALUE = new HashMap<>();

    static {
        for (QlogVerb e : values()) {
            BY_DB_VALUE.put(e.dbValue, e);
        }
    }


    /**
     * A null argument matches no entry, so it also yields UNKNOWN.
     */
    public static QlogVerb buildFromDb(String dbValue) {
        return BY_DB_VALUE.getOrDefault(dbValue, UNKNOWN);
    }


    @Override
    @JsonValue
    final public String toDatabaseValue() {
        return dbValue;
    }
}
