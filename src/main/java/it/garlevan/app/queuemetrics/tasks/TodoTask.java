package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Date;

/**
 * Todo task, holds no data elements
 */
public class TodoTask extends BasicTask {

    @Override
    public int getTypeId() {
        return TaskFactory.TASK_TYPE_TODO;
    }

    @Override
    public String getTypeString() {
        return "Todo";
    }

    @Override
    public String getIconName() {
        return "/img/icons_silk/report.png";
    }

    @Override
    public String getTitle() {
        return "Todo: #" + getTaskId();
    }

    @Override
    public void initValidActions() {
        // No valid actions to set up for this task
    }

    @Override
    protected String getData(int b) {
        // This Task doesn't contain any data element
        String rW = "";

        return rW;
    }

    /**
     * Initial deadline set to 7 days in advance.
     */
    @Override
    public BasicTask sendToUser(int uTo, Date valid, Date expires, Connection c, LUser oUser, String notes)
            throws TechException, OptiLockException {
        // Check for expiration date
        if (valid == null)
            valid = new Date();

        if (expires == null) {
            // 604800000 ms is seven days, so a missing expiry defaults to one week after
            // valid-from.
            expires = new Date(valid.getTime() + 604800000L);
        }

        // Proceed
        return super.sendToUser(uTo, valid, expires, c, oUser, notes);
    }

    /**
     * Initial deadline set to 7 days in advance
     */
    @Override
    public BasicTask sendToGroup(int uTo, Date valid, Date expires, Connection c, LUser oUser)
            throws TechException, OptiLockException {

        // Check for expiration date
        if (valid == null)
            valid = new Date();

        if (expires == null) {
            expires = new Date(valid.getTime() + 604800000L);
        }

        // Proceed
        return super.sendToGroup(uTo, valid, expires, c, oUser);
    }

    /**
     * All data values are ignored, so nothing set through setData is kept and getData always
     * returns an empty string.
     */
    @Override
    protected BasicTask setData(int b, String c) {
        // No data elements are currently required
        return this;
    }

    @Override
    protected void updateUserInformation(LUser user) {
        // Nothing to update
    }
}
