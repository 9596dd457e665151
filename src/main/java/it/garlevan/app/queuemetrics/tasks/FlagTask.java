/*
 * A flag task with no payload of its own: its three data slots read as empty strings and ignore
 * writes, so only the shared BasicTask fields carry information. When it is sent, any missing
 * validity date is filled in before BasicTask saves it.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class FlagTask extends BasicTask {
    @Override
    public int getTypeId() {
        return TaskFactory.TASK_TYPE_FLAG;
    }
    @Override
    public String getTypeString() {
        return "Flag";
    }
    @Override
    public String getIconName() {
        return "/img/icons_silk/information.png";
    }
    @Override
    public String getTitle() {
        return "Flag: #" + getTaskId();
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
    public BasicTask sendToUser(int u, java.util.Date validFrom, java.util.Date expiresOn, Connection conn, LUser oU, String loggedInfo) throws TechException, OptiLockException {
        if ( validFrom == null ) validFrom = new java.util.Date();
        // The default window is one week from validFrom. 1000*3600*24*7 = 604,800,000 ms, which
        // still fits in an int before it is added to the long getTime value.
        if ( expiresOn == null ) expiresOn = new java.util.Date( validFrom.getTime() + (1000 * 3600 * 24 * 7) ); // Una settimana...

        return super.sendToUser(u, validFrom, expiresOn, conn, oU, loggedInfo);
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
     * Ignores the value, so data1 to data3 are always saved as empty strings.
     */
    protected BasicTask setData(int n, String value) {
        return this;
    }
}
