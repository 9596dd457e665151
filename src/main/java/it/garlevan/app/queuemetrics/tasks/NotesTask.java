/*
 * A notes task with no payload of its own: its data slots read as empty and ignore writes, so only
 * the shared BasicTask fields carry its content. When it is sent, a missing start defaults to now
 * and a missing expiry to one week later, and then BasicTask saves it.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class NotesTask extends BasicTask {
    @Override
    public int getTypeId() {
        return TaskFactory.TASK_TYPE_NOTES;
    }
    @Override
    public String getTypeString() {
        return "Notes";
    }
    @Override
    public String getIconName() {
        return "/img/icons_silk/script.png";
    }
    @Override
    public String getTitle() {
        return "Notes: #" + getTaskId();
    }

    /**
     * Keeps BasicTask's default actions.
     */
    public void initValidActions() {
        // Come default ...
    }

    protected String getData(int n) {
        return "";
    }

    @Override
    public BasicTask sendToUser(int u, java.util.Date validFrom, java.util.Date expiresOn, Connection conn, LUser oU, String infos) throws TechException, OptiLockException {
        if ( validFrom == null ) validFrom = new java.util.Date();
        // 604,800,000 ms after validFrom is one week. An expiry given by the caller is kept
        // unchanged.
        if ( expiresOn == null ) expiresOn = new java.util.Date( validFrom.getTime() + (1000 * 3600 * 24 * 7) ); // Una settimana...

        return super.sendToUser(u, validFrom, expiresOn, conn, oU, infos);
    }

    @Override
    public BasicTask sendToGroup(int g, java.util.Date validFrom, java.util.Date expiresOn, Connection conn, LUser oU) throws TechException, OptiLockException {
        if ( validFrom == null ) validFrom = new java.util.Date();
        if ( expiresOn == null ) expiresOn = new java.util.Date( validFrom.getTime() + (1000 * 3600 * 24 * 7) ); // Una settimana...

        return super.sendToGroup(g, validFrom, expiresOn, conn, oU);
    }

    protected void updateUserInformation(LUser oU) {

    }

    /**
     * Ignores the value, so data1 to data3 are stored as empty strings.
     */
    protected BasicTask setData(int n, String value) {
        return this;
    }
}
