/*
 * Groups the SIP account and phone options for an agent's phone: credentials, realm and URI,
 * connection recovery and timeout values, transfer sequences and auto-answer. Every value except
 * auto_answer is a string copied as given, with no parsing or checks, and the defaults are empty
 * strings and false.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

public class AgentPhoneSettings {
    public String username = "";
    public String password = "";
    public String display_name = "";
    public String realm = "";
    public String sipUri = "";

    public String connection_recovery_max_interval = "";
    public String connection_recovery_min_interval = "";
    public String no_answer_timeout = "";
    public String maxSessions = "";

    public String atxfer = "";
    public String atxferabort = "";
    public String atxfercomplete = "";
    public String atxferthreeway = "";
    public String atxferswap = "";

    public String blindxfer = "";

    public boolean auto_answer = false;

    /**
     * display_name is not a parameter; it is always set to username, e.g. username "201" gives
     * display_name "201".
     */
    public static AgentPhoneSettings build(String username, String password, String realm, String sipUri,
                                           String connection_recovery_max_interval,
                                           String connection_recovery_min_interval,
                                           String no_answer_timeout,
                                           String maxSessions,
                                           String atxfer,
                                           String atxferabort,
                                           String atxfercomplete,
                                           String atxferthreeway,
                                           String atxferswap,
                                           String blindxfer,
                                           boolean auto_answer) {
        AgentPhoneSettings s = new AgentPhoneSettings();
        s.username = username;
        s.display_name = username;
        s.password = password;
        s.realm = realm;
        s.sipUri = sipUri;

        s.connection_recovery_max_interval = connection_recovery_max_interval;
        s.connection_recovery_min_interval = connection_recovery_min_interval;
        s.no_answer_timeout = no_answer_timeout;
        s.maxSessions = maxSessions;

        s.atxfer = atxfer;
        s.atxferabort = atxferabort;
        s.atxfercomplete = atxfercomplete;
        s.atxferthreeway = atxferthreeway;
        s.atxferswap = atxferswap;
        s.auto_answer = auto_answer;

        s.blindxfer = blindxfer;

        return s;
    }

    /**
     * Prints username, realm and sipUri with a fixed "****" in place of the password, so the
     * password never appears in this output; display_name and the other options are left out.
     */
    @Override
    public String toString() {
        return username + " - " + "****" + " - " + realm + " - " + sipUri;
    }
}
