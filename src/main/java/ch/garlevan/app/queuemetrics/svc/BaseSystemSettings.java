/*
 * Holds identity fields for a logged-on user, filled from an LUser by setupUser; until it runs
 * they keep defaults such as login_id -1 and masterkey "0".
 */
package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

public class BaseSystemSettings {

    public String mode = "";
    public int login_id = -1;
    public String login_name = "";
    public String login_fullname = "";
    public String login_email = "";
    public String login_keys = "";
    public String masterkey = "0";

    public BaseSystemSettings() {
    }

    /**
     * A null user fails at the first getter, before any field changes, and the
     * NullPointerException is rethrown as a TechException.
     */
    public void setupUser(LUser u) throws TechException {
        try {
            login_name = u.getLogin();
            login_fullname = u.getRealName();
            login_id = u.getNumericUserId();
            login_keys = u.getSetOfActiveKeys();
            masterkey = u.getMasterkey();
        } catch (NullPointerException npe) {
            throw new TechException("The agent is null. This usually means the agent session is expired");
        }

    }
}
