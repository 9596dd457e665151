package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Date;

/**
 * Recall task, holds the caller id to call back
 */
public class RecallTask extends BasicTask {
    /**
     * The only stored value; it is persisted as data element 0.
     */
    private String callerId = "";

    @Override
    public int getTypeId() {
        return TaskFactory.TASK_TYPE_RECALL;
    }

    @Override
    public String getTypeString() {
        return "Recall";
    }

    @Override
    public String getIconName() {
        return "/img/icons_silk/phone_sound.png";
    }

    @Override
    public String getTitle() {
        // The title shows only the task id, not the caller id.
        return "Recall: #" + getTaskId();
    }

    @Override
    public void initValidActions() {
        // No valid actions to set up for this task
    }

    @Override
    protected String getData(int b) {
        String rW = "";

        switch (b) {
            case 0:
                rW = callerId;
                break;
            // -- Data elements 1 and 2 are not used in this task
            case 1:
            case 2:
                break;
            default:
                // Only elements 0 to 2 exist, so any other index is rejected here and in setData.
                throw new IllegalArgumentException();
        }
        return rW;
    }

    /**
     * Initial deadline set to 1 week in advance
     */
    @Override
    public BasicTask sendToUser(int uTo, Date valid, Date expires, Connection c, LUser oUser, String notes)
            throws TechException, OptiLockException {
        // Check for expiration date
        if (valid == null)
            valid = new Date();

        if (expires == null) {
            // 604800000 ms is one week, so a missing expiry defaults to seven days after the
            // valid-from date.
            expires = new Date(valid.getTime() + 604800000L);
        }

        // Proceed
        return super.sendToUser(uTo, valid, expires, c, oUser, notes);
    }

    /**
     * Initial deadline set to 1 week in advance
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
     * Goes through setData so that the caller id is stored in the same slot that is persisted as
     * data1.
     */
    public BasicTask setCallerId(String callerId) {
        return setData(0, callerId);
    }

    @Override
    protected BasicTask setData(int b, String c) {
        switch (b) {
            case 0:
                this.callerId = c;
                break;
            // -- Data elements 1 and 2 are not used in this task
            case 1:
            case 2:
                break;
            default:
                throw new IllegalArgumentException();
        }
        return this;
    }

    @Override
    protected void updateUserInformation(LUser user) {
        // Nothing to update
    }
}
