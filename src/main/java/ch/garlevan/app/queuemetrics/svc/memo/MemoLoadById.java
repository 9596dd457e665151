/*
 * JSON service that loads one memo, a BasicTask, by its task_id for the session's user. setRequest
 * parses the "parameters" request value into MemoLoadByIdInput, and processRequest then queries
 * TaskFactory.loadTasks with a task_id filter and puts the first match in a MemoLoadByIdResponse.
 * No match or any exception turns the reply into an ERROR status with a translated message;
 * setRequest has to run first so that getInput holds the parsed id.
 */
package ch.garlevan.app.queuemetrics.svc.memo;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply.Status;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to return a data from the memo list, by memo id (task_id).
 */
public class MemoLoadById extends JsonSvcV2_InSessionSvc<MemoLoadById.MemoLoadByIdInput> {

    private static final Logger logger = LoggerFactory.getLogger(MemoLoadById.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[] {""};
    }

    @Override
    public void setRequest(HttpServletRequest rq) throws TpfException {
        httpRequest = rq;
        doLoadFromJsonParm(rq, "parameters", MemoLoadByIdInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        final MemoLoadByIdInput input = getInput();
        final MemoLoadByIdResponse jsonRsp = new MemoLoadByIdResponse();

        try {
            // The reply starts as OK and is only overwritten on the two failure paths below.
            jsonRsp.setup(Status.OK, 0);
            BasicTask[] vals = TaskFactory.loadTasks(getConnection(), getDecoder(), getUser(), " task_id = " + SQL.qq(input.id));
            // If several rows matched, only the first element of the array is returned.
            if (vals.length > 0) {
                jsonRsp.memo = vals[0];
            } else {
                final String err = getDecoder().k("memo_loadbyid_missing");
                logger.error(err);
                jsonRsp.setup(Status.ERROR, 0, err);
            }
        } catch (Exception ex) {
            final String err = getDecoder().k("memo_loadbyid_error");
            QmErrorTracker.notifyError(ex, getLContext());
            jsonRsp.setup(Status.ERROR, 0, err);
        }
        return jsonRsp;
    }


    static public class MemoLoadByIdInput implements Serializable {
        public String id = "";
    }

    /**
     * memo stays null on both error paths, so callers should check status before reading it.
     */
    static public class MemoLoadByIdResponse extends OutputReply implements Serializable {
        public BasicTask memo = null;

        public void setup(Status status, int runTime, String message) {
            this.status = status;
            this.runTimeMs = runTime;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }
}
