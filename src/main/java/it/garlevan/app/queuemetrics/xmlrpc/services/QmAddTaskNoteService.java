/*
 * Adds a note task. fromJson takes the caller's credentials from HTTP authentication, and the
 * recipient, validity dates, process, message and notes from request parameters. tskAddNote puts
 * them into the session context before running the report-parameter, logon, login, robot-key and
 * note-insert classes in turn. A failure inside that run is returned as an ERR result block, while
 * a missing or failed HTTP login throws from fromJson instead.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.tasks.transactions.insertNoteTask;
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

public class    QmAddTaskNoteService extends AnyService {
    private final Logger logger = LoggerFactory.getLogger(QmAddTaskNoteService.class);

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {

        HttpCredentials uac = loadCredentials();
        // Parameters that are absent are passed on as empty strings.
        return tskAddNote(uac.login, uac.password,
                reqGetS("recipient"), reqGetS("valid_from"), reqGetS("valid_to"), reqGetS("process"), reqGetS("message"), reqGetS("notes"));
    }


    public HashMap tskAddNote(String user, String pass, String recipient, String dtValidFrom, String dtValidUntil, String process, String mMsg, String mNotes)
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
        // Unlike the meeting and training tasks, no taskReason is written here.
        c.putS("taskProcessField", process);

        c.putS("TPF_VERBO", "xmlrpc_prl_task_add_note");

        HashMap r = new HashMap();


        long startTime = System.currentTimeMillis();

        // If any earlier class throws, insertNoteTask does not run. Every Throwable ends up as an
        // ERR block, and the map is still returned.
        try {
            runClass(preparaParametriReport.class);
            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);

            // Process request
            runClass(insertNoteTask.class);

            setResultBlockOk(r, startTime);
        } catch(Throwable t) {
            setResultBlockErr(r, t, startTime);
        }

        return r;
    }
}
