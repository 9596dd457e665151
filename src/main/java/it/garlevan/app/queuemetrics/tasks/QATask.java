/*
 * Holds one quality-assessment task: the graded call's id, the form, the call timestamp, queue,
 * score and an issue flag. These values travel to and from three stored data elements as
 * pipe-separated strings through getData and setData, so the two methods must keep the same
 * layout. Titles and messages are built from the same fields. Sending defaults a missing expiry to
 * one week after the valid date. Status notifications for statuses 2, 3 and 4 add note tasks, and
 * updateIssueScore rewrites the third element after recomputing the flag.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This is the Task which holds QA filling.
 * 
 * Data elements:
 * 
 * 0=call-id
 * 1=formId|formName
 * 2=callTst|stQueue|stScore|isIssue (1 or 0)
 */
public class QATask extends BasicTask {

    /**
     * These defaults survive when setData receives an element with the wrong number of parts,
     * because it then leaves the fields untouched.
     */
    private int formId = 0;
    private String astClid = "";
    private String formName = "";
    private String callTst = "";
    private String stQueue = "";
    private String stScore = "";
    private boolean itemIsIssue = false;

    /**
     * Sets every field in one call without checking any of them.
     */
    public void setTaskInfo(int formId, String formName, String callTst, String astClid, String stQueue, String stScore,
        boolean itemIsIssue) {
        this.formId = formId;
        this.formName = formName;
        this.callTst = callTst;
        this.astClid = astClid;
        this.stQueue = stQueue;
        this.stScore = stScore;
        this.itemIsIssue = itemIsIssue;
    }

    @Override
    public void initValidActions() {
        getValidActions().viewDetailAction = "qm_qa_load.do";
        getValidActions().refusedAction = "";
    }

    public String getAstClid() {
        return astClid;
    }

    @Override
    public String getTypeString() {
        return "QA";
    }

    public int getFormId() {
        return formId;
    }

    @Override
    public int getTypeId() {
        return TaskFactory.TASK_TYPE_QA;
    }

    @Override
    public String getIconName() {
        return "/img/icons_silk/magnifier.png";
    }

    @Override
    public String getTitle() {
        String predType = "QA Scored: ";

        if (itemIsIssue)
            predType = "QA - ISSUE: ";

        // predType ends with a space and the next literal starts with one, so an issue with score
        // 7.5 reads "QA - ISSUE:  Average score 7.5" with two spaces.
        return predType + " Average score " + stScore;
    }

    @Override
    public String getMessage() {
        GregorianCalendar dt = new GregorianCalendar();
        // callTst holds seconds, so it is scaled to milliseconds; "1700000000" becomes
        // 1700000000000.
        dt.setTimeInMillis(U.clng(callTst) * 1000L);

        String date, time;
        date = FA.getData(dt);
        time = FA.getTime(dt);

        String rW = "Call graded - "
                + "Form: " + formName + ", "
                + "Date: " + date + ", "
                + "Time: " + time + ", "
                + "Queue: " + stQueue + ", "
                + "Score: " + stScore + " - "
                + super.getMessage();

        // The issue prefix goes in front of the finished text with no space after the colon.
        if (itemIsIssue)
            rW = "QA - ISSUE:" + rW;
        return rW;
    }

    @Override
    public String getMessageForIcon() {
        String rW = "Call graded - " +
                "Form: " + formName + "  "
                + super.getMessageForIcon();

        return rW;
    }

    @Override
    protected void updateUserInformation(LUser user) {
        // Nothing to do
    }

    @Override
    protected String getData(int b) {
        String c = "";

        switch (b) {
            case 0:
                c = sanitizeNullString(astClid);
                break;
            case 1:
                // Produces "formId|formName", for example "12|Sales", which is the two-part form
                // setData expects back.
                c = formId + "|" + sanitizeNullString(formName);
                break;
            case 2:
                // Produces "callTst|queue|score|flag", with the flag written as 1 or 0.
                c = sanitizeNullString(callTst) + "|" + sanitizeNullString(stQueue)
                        + "|" + sanitizeNullString(stScore) + "|" + (itemIsIssue ? "1" : "0");
                break;
        }
        return c;
    }

    @Override
    protected BasicTask setData(int b, String c) {
        switch (b) {
            case 0:
                this.astClid = c;
                break;
            case 1:
                ArrayList l = U.split(c, "|");
                // Only exactly two parts are accepted; a form name that itself contains "|" splits
                // into more parts and the element is left unapplied.
                if (l.size() == 2) {
                    formId = U.cint((String) l.get(0));
                    formName = (String) l.get(1);
                }
                break;
            case 2:
                ArrayList l1 = U.split(c, "|");
                // Three or more parts set the first three values and reset the flag. Only a fourth
                // part can turn the flag on, so "1700000000|400|8.5" yields a non-issue.
                if (l1.size() >= 3) {
                    callTst = (String) l1.get(0);
                    stQueue = (String) l1.get(1);
                    stScore = (String) l1.get(2);
                    itemIsIssue = false;
                }
                if (l1.size() == 4) {
                    // Any fourth value other than "0" marks an issue, so "1" and "yes" both count.
                    itemIsIssue = (((String) l1.get(3)).compareTo("0") != 0);
                }
                break;
        }
        return this;
    }

    /**
     * Initial deadline set to 1 week in advance.
     */
    @Override
    public BasicTask sendToUser(int uTo, Date valid, Date expires, Connection c, LUser oUser, String notes)
            throws TechException, OptiLockException {

        // Check for expiration date
        if (valid == null)
            valid = new Date();

        // 604800000 ms is 7 × 24 × 3600 × 1000, one week after valid, which has already defaulted
        // to now.
        if (expires == null) {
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

        // Uses the same one-week default as sendToUser.
        if (expires == null) {
            expires = new Date(valid.getTime() + 604800000L);
        }

        // Proceed
        return super.sendToGroup(uTo, valid, expires, c, oUser);
    }

    /**
     * For task statuses 2, 3 and 4, feedback notes are sent to the
     * sender and to the supervisor of the recipient.
     */
    @Override
    public BasicTask notifyTaskStatus(Connection c, LContext oCtx, LUser u)
            throws TechException, OptiLockException {

        // The decoder supplies the localized prefix of the note text.
        LDecoder oDec = getoDec();

        // Nothing to do
        if ((getTaskStatus() != 2) &&
                (getTaskStatus() != 3) &&
                (getTaskStatus() != 4))
            ;
        else {
            // Date and time of the call
            GregorianCalendar dt = new GregorianCalendar();
            dt.setTimeInMillis(U.clng(callTst) * 1000L);

            String date, time;
            date = FA.getData(dt);
            time = FA.getTime(dt);

            String msg = oDec.k("tsk_disputed_qamsg") + ": "
                    + "" + formName + ", "
                    + "Date: " + date + ", "
                    + "Time: " + time + ", "
                    + "Queue: " + stQueue + ", "
                    + "Score: " + stScore
                    ;

            // A note is sent to the user who sent the task
            BasicTask t;
            // Each note is a separate NOTES task linked to this task through setRelatedTo and
            // expires one week after now.
            t = TaskFactory.buildTask(TaskFactory.TASK_TYPE_NOTES);
            t.setRelatedTo(getTaskId());
            t.setMessage(msg);
            t.sendToUser(getUserFrom(), new Date(), new Date(new Date().getTime() + 604800000L), c, u, "");

            // Additionally, if the recipient has a supervisor, notify them too
            int supId = FA.retrieveUsersSupervisor(getUserTo(), c);
            // A supervisor id of 0 means none was found, so only the sender is notified.
            if (supId != 0) {
                t = TaskFactory.buildTask(TaskFactory.TASK_TYPE_NOTES);
                t.setRelatedTo(getTaskId());
                t.setMessage(msg);
                t.sendToUser(supId, new Date(), new Date(new Date().getTime() + 604800000L), c, u, "");
            }
        }

        // Runs for every status, after any notes have been sent.
        return super.notifyTaskStatus(c, oCtx, u);
    }

    /**
     * Marks the task as an issue if its score is below the threshold
     * and stores the updated data.
     * 
     * @param c
     * @param threshold
     * @throws TechException
     */
    public void updateIssueScore(Connection c, int threshold) throws TechException {
        // We update based on score. If score < threshold, we mark
        // the whole task as an issue
        itemIsIssue = (U.cfloat(stScore.replace(",", ".")) < threshold);
        String sql;
        // getData(2) is read after the flag changes so that the new flag is the value stored; only
        // data3 of this task row is touched.
        sql = "UPDATE `qm_tasks` "
                + "      SET data3 = '" + SQL.quoteString(getData(2)) + "' "
                + "    WHERE task_id = " + getTaskId();
        SQL.execSql(c, sql);
    }

    /**
     * Loads a QA qadata_id based on the given task_id
     * 
     * @param c
     * @param oDec
     * @param oUser
     * @param task_id
     * 
     * @throws TechException
     */
    public static int loadQadataIdByTakId(Connection c, LDecoder oDec, LUser oUser, int task_id)
            throws TechException {

        int rW = 0;

        // loadTask throws TechException unless exactly one row matches, and the cast requires that
        // task to be a QA task.
        QATask t = (QATask) TaskFactory.loadTask(c, oDec, oUser, task_id);

        // The call id and form id restored from data elements 0 and 1 identify the matching
        // qa_data row.
        String sql = "select qadata_id "
                + "from qa_data "
                + "where call_id = " + SQL.qq(t.astClid) + ""
                + " and form_id = " + SQL.qq(t.formId) + "";

        // The single selected value is converted to an int, which is returned as the qadata_id.
        rW = U.cint(SQL.selectScalare(c, sql));

        return rW;
    }
}
