/*
 * Adds a training task. fromJson takes the credentials from HTTP authentication and the common
 * task fields plus the training title, URL, id and CBT name from request parameters.
 * tskAddTraining maps them onto context keys and runs the same report-parameter, logon, login and
 * robot-key chain before insertTrainingTask. The outcome is written into the returned map as an OK
 * or ERR result block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.tasks.transactions.insertTrainingTask;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class    QmAddTaskTrainingService extends AnyService {
    private final Logger logger = LoggerFactory.getLogger(QmAddTaskTrainingService.class);

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials uac = loadCredentials();
        // The request parameter reason arrives as mCboTheory and is stored as taskReason.
        // training_id and training_cbtname become a6_id and a6_cboname.
        return tskAddTraining(uac.login, uac.password,
            reqGetS("recipient"), reqGetS("valid_from"), reqGetS("valid_to"), reqGetS("process"),
            reqGetS("message"), reqGetS("notes"), reqGetS("reason"),
            reqGetS("training_title"), reqGetS("training_url"), reqGetS("training_id"), reqGetS("training_cbtname")
        );
    }


    public HashMap tskAddTraining(String user, String pass, String recipient, String dtValidFrom, String dtValidUntil, String process, String mMsg, String mNotes, String mCboTheory, String title, String url, String a6_id, String a6_cboname)
        throws UserException, TechException, OptiLockException
    {
        LContext c = getLContext();

        c.putS("user", user);
        c.putS("pass", pass);

        c.putS("taskToUser", recipient);
        c.putS("taskValidFrom", dtValidFrom);
        c.putS("taskValidTo", dtValidUntil);

        // Optional parameters
        c.putS("taskMessage", mMsg );

        c.putS("taskNotes", mNotes);
        c.putS("taskReason", mCboTheory);
        c.putS("taskProcessField", process);

        // The title goes under taskTitle, not the taskMeetingTitle key used for meetings.
        c.putS( "taskTitle", title);
        c.putS( "taskTrainingURL", url);
        c.putS( "taskTrainingID", a6_id);
        c.putS( "taskTrainingCBTCode", a6_cboname);

        c.putS("TPF_VERBO", "xmlrpc_prl_task_add_training");

        HashMap r = new HashMap();
        long startTime = System.currentTimeMillis();

        // A throw from any of the authentication classes skips insertTrainingTask. Every Throwable
        // is turned into an ERR block instead of leaving this method.
        try {
            runClass(preparaParametriReport.class);

            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);

            // Process request
            runClass(insertTrainingTask.class);

            setResultBlockOk(r, startTime);
        } catch(Throwable t) {
            setResultBlockErr(r, t, startTime);

        }

        return r;
    }
}
