/*
 * Moves schema 27 to 28, named 1.6.1S7, in three stages. First it adds pID and pFamily to
 * qm_tasks, then it recomputes an issue score for each QA task from its form's rating_2, and
 * finally it adds seckey_queues to qa_forms and call_status. The scoring stage is logged through
 * addUpdate under one label, with false on a TechException and true otherwise. A TechException
 * also returns early, so the seckey_queues columns are not added in that run.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.HashMap;

public class Ver161S7 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 27;
    }

    @Override
    public int getDbVersionAfter() {
        return 28;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S7";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;


        // add data in the issue tracker
        String txtUpdate = "Updating QA forms with issue information";
        addFieldIfMissing("qm_tasks", "pID", "VARCHAR( 255 ) NULL AFTER `task_status`");
        addFieldIfMissing("qm_tasks", "pFamily", "VARCHAR( 255 ) NULL AFTER `pID`");

        try {
            // Both filter arguments are null. The result's length is read directly, so it must not
            // be null.
            BasicTask[] allTasks = TaskFactory.loadQATaskForUdate161S7(getConnection(), null, null);

            HashMap h = new HashMap();
            // With no tasks the map stays empty, qa_forms is not read, and the loop below runs
            // zero times.
            if (allTasks.length != 0) {
                LTable lt = SQL.selectLt(getConnection(),
                        "SELECT form_id, rating_2 FROM `qa_forms` WHERE 1");
                for (int a = 0; a < lt.numRows(); a++) {
                    // Keys are the form_id text. If a form_id appears more than once, the later
                    // row's rating_2 wins.
                    h.put(lt.getS(a, 0), lt.getS(a, 1));
                }
            }

            // The h.size() != 0 test also skips every task when qa_forms has no rows.
            for (int i = 0; h.size() != 0 && i < allTasks.length; i++) {
                BasicTask bt = allTasks[i];
                if (bt.getTypeId() == TaskFactory.TASK_TYPE_QA) {
                    QATask qt = (QATask) bt;
                    String formId = "" + qt.getFormId();
                    int score = 100;
                    // A form missing from the map keeps the default of 100. For example, with only
                    // form 7 listed, a task on form 9 gets 100, and a task on form 7 gets U.cint
                    // of its rating_2.
                    if (h.containsKey(formId)) {
                        score = U.cint((String) h.get(formId));
                    }
                    qt.updateIssueScore(getConnection(), score);
                }
            }
        } catch (TechException ex) {
            addUpdate(txtUpdate, false);
            return;
        }
        addUpdate(txtUpdate, true);

        // Add key to the secret keys
        addFieldIfMissing("qa_forms", "seckey_queues", " TEXT NOT NULL AFTER `seckey_report` ");
        addFieldIfMissing("call_status", "seckey_queues", " TEXT NOT NULL AFTER `read_key` ");


    }


    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
