/*
 * Creates a task addressed to a user or a group from JSON input and returns the created task in
 * the reply. TaskFactory builds the task from the numeric type, and the task is filled with
 * message, notes, call id, target user and the logged-in user as sender. The validFrom and
 * expiresOn strings are parsed into millisecond timestamps that bound the delivery window. Any
 * failure, including an unparsable timestamp, is caught and turned into an ERROR reply with a
 * localized message.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.RecallTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a note.
 */
public class QAPCreateNote extends JsonSvcV2_InSessionSvc<QAPCreateNote.QAPCreateNoteInput> {
    private final static Logger logger = LoggerFactory.getLogger(QAPCreateNote.class);

    /**
     * Standard request object, to be populated from JSON object,
     * decorated by security stuff in doLoadFromJsonParm.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[] { "" };
    }

    /**
     * Main entry point to service.
     * @param request
     * @throws TpfException
     */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPCreateNoteInput.class);
    }

    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        setHttpSession(request.getSession(), false);
    }

    protected void setParameters(QAPCreateNoteInput iInput) {
        setInput(iInput);
    }


    @Override
    public Object processRequest() throws TechException {
        QAPCreateNoteInput ini = getInput();

        QAPCreateNoteResponse rpl = new QAPCreateNoteResponse();

        try {
            // The status is set to OK up front. The catch block overwrites it, so an exception
            // anywhere below yields ERROR and leaves task unset.
            rpl.setup(OutputReply.Status.OK, 0);

            BasicTask t = TaskFactory.buildTask(ini.type);
            t.setMessage(ini.message);
            t.setNotes(ini.notes);
            t.setCallId(ini.interactionId);

            t.setUserTo(ini.toUser);
            // The sender is always the logged-in user, whatever the input says.
            t.setUserFrom(getUser().getNumericUserId());

            // Both values are epoch milliseconds for java.util.Date; the default "-1" becomes one
            // millisecond before the epoch. A non-numeric string throws NumberFormatException,
            // which the catch below handles.
            long valid = Long.parseLong(ini.validFrom);
            long expiry = Long.parseLong(ini.expiresOn);

            // Recall tasks also carry the caller id
            if(ini.type == TaskFactory.TASK_TYPE_RECALL) {
                ((RecallTask)t).setCallerId(ini.callerId);
            }

            // And send to the target

            if (ini.classTo > 0) {
                // A positive classTo sends the task to that group. Zero or a negative value sends
                // it to toUser instead.
                t.sendToGroup(ini.classTo,
                        new Date(valid),
                        new Date(expiry),
                        this.getConnection(),
                        this.getUser()
                );
            } else {
                t.sendToUser(ini.toUser,
                        new Date(valid),
                        new Date(expiry),
                        this.getConnection(),
                        this.getUser(),
                        ""
                );
            }

            // The task is attached to the reply only after the send has returned without error.
            rpl.task = t;

        } catch (Exception ex) {
            // The client receives only a localized generic text; the exception detail goes to the
            // error tracker alone.
            String msg = this.getDecoder().k("qap_create_note_error");

            QmErrorTracker.notifyError(ex, this.getLContext());

            // We wrap exceptions in a nice packet
            rpl.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return rpl;
    }

    // ------------------------------------------------------------
    // INPUT and OUTPUT objects
    // ------------------------------------------------------------

    public static class QAPCreateNoteResponse extends OutputReply implements Serializable {
        public BasicTask task;

        public void setup(OutputReply.Status status, int msecs, String message) {
            this.status = status;
            this.runTimeMs = msecs;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }


    /**
     * With the defaults, a notes-type task goes to a single user (classTo 0) and its validity
     * window starts and ends at -1 ms.
     */
    public static class QAPCreateNoteInput  implements Serializable {
        public String message = "";
        public String notes = "";
        public String interactionId = "";
        public String validFrom = "-1";
        public String expiresOn = "-1";
        public String callerId = "";
        public int classTo = 0;
        public int toUser = 0;
        public int type = TaskFactory.TASK_TYPE_NOTES;
    }

    // ------------------------------------------------------------
    // END OF IN and OUT objects
    // ------------------------------------------------------------
}
