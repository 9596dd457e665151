/*
 * Adds a meeting task from an HTTP request. fromJson takes the login and password from HTTP
 * authentication and the task fields from request parameters. tskAddMeeting writes them all into
 * the session context, then runs the report-parameter, logon, login, robot-key and meeting-insert
 * classes in that order. Failures in that run are reported in the result block rather than thrown;
 * missing credentials fail in fromJson before any class runs.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.tasks.transactions.insertMeetingTask;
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

public class    QmAddTaskMeetingService extends AnyService {
    private final Logger logger = LoggerFactory.getLogger(QmAddTaskMeetingService.class);

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials uac = loadCredentials();
        // Each absent parameter arrives as an empty string, so none of these fields is null here.
        return tskAddMeeting(uac.login, uac.password,
                reqGetS("recipient"), reqGetS("valid_from"), reqGetS("valid_to"), reqGetS("process"),
                reqGetS("title"), reqGetS("message"), reqGetS("date"), reqGetS("duration"), reqGetS("notes"), reqGetS("reason"));
    }


    public HashMap tskAddMeeting(String user, String pass, String recipient, String dtValidFrom, String dtValidUntil, String process, String title, String mMsg, String dtMeeting, String duration, String mNotes, String reason)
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
        c.putS("taskReason", reason);
        c.putS("taskProcessField", process);

        c.putS( "taskMeetingTitle", title);
        // The message is stored twice, under taskMessage and taskMeetingMessage, so both keys hold
        // the same text.
        c.putS( "taskMeetingMessage", mMsg);
        c.putS( "taskMeetingDate", dtMeeting);
        c.putS( "taskDuration", duration);

        c.putS("TPF_VERBO", "xmlrpc_prl_task_add_meeting");

        HashMap r = new HashMap();

        long startTime = System.currentTimeMillis();
        // If any class before insertMeetingTask throws, the insert is not reached. Every
        // Throwable, including one from insertMeetingTask, becomes an ERR block with the exception
        // text, and the map is still returned.
        try {
            runClass(preparaParametriReport.class);

            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);

            // Process request
            runClass(insertMeetingTask.class);

            setResultBlockOk(r, startTime);
        } catch(Throwable t) {
            setResultBlockErr(r, t, startTime);
        }

        return r;
    }
}
