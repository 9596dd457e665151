/*
 * Returns the current user's memos as a list of tasks loaded through TaskFactory. processRequest
 * sets the reply to OK, loads the tasks that match a database filter built from the user's numeric
 * id, and copies them into the reply. Any exception replaces the status with ERROR and a localized
 * message, and the failure goes to the error tracker.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the memos of the current user.
 */
public class QAPFetchMemos extends JsonSvcV2_InSessionSvc<QAPFetchMemos.QAPFetchMemosInput> {
    private final static Logger logger = LoggerFactory.getLogger(QAPFetchMemos.class);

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
        doLoadFromJsonParm(request, "parameters", QAPFetchMemosInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        QAPFetchMemosInput ini = getInput();

        QAPFetchMemosResponse rpl = new QAPFetchMemosResponse();

        try {
            // The status is set to OK first, and the catch block overwrites it on failure.
            rpl.setup(OutputReply.Status.OK, 0);

            // The filter selects tasks addressed to or created by the user. In SQL, AND binds
            // tighter than OR, so a task qualifies if it has not expired yet, or if it has status
            // 0 and was created or became valid today.
            BasicTask[] tk = TaskFactory.loadTasks(
                    this.getConnection(),
                    this.getDecoder(),
                    this.getUser(),
                    "(to_user = '" + getUser().getNumericUserId() + "' OR sys_user_creazione = '"
                            + getUser().getNumericUserId() + "') AND "
                            + "(expires_on > CURRENT_TIMESTAMP OR task_status IN (0) AND (DATE(sys_dt_creazione) = CURDATE() OR DATE(valid_from) = CURDATE()))");

            rpl.memos = new ArrayList<>();

            // Recall tasks are added through a cast and then skip the generic add with continue,
            // so each task is added exactly once.
            for(BasicTask tk1 : tk) {
                switch(tk1.getTypeId()) {
                    case TaskFactory.TASK_TYPE_RECALL:
                        rpl.memos.add((RecallTask) tk1);
                    continue;
                    default:
                        break;
                }

                rpl.memos.add(tk1);
            }


        } catch (Exception ex) {
            // The client receives a localized generic text; the details go only to the error
            // tracker.
            String msg = this.getDecoder().k("qap_agent_notifications_error");

            QmErrorTracker.notifyError(ex, this.getLContext());

            // We wrap exceptions in a nice packet
            rpl.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return rpl;
    }

    // ------------------------------------------------------------
    // INPUT and OUTPUT objects
    // ------------------------------------------------------------

    public static class QAPFetchMemosResponse extends OutputReply implements Serializable {
        /**
         * The list starts empty and is replaced by a new list only once the load has succeeded.
         */
        public List<BasicTask> memos = Collections.emptyList();

        public void setup(OutputReply.Status status, int msecs, String message) {
            this.status = status;
            this.runTimeMs = msecs;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }


    public static class QAPFetchMemosInput  implements Serializable {
    }

    // ------------------------------------------------------------
    // END OF IN and OUT objects
    // ------------------------------------------------------------
}
