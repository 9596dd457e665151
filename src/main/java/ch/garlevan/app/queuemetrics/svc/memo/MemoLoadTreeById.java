/*
 * JSON service that loads a memo together with its parent and its direct children in one query.
 * setRequest parses the "parameters" request value into MemoLoadTreeByIdInput; processRequest
 * selects rows whose task_id is input.id or input.related_to, plus rows whose related_to equals
 * input.id, and returns them all in memos in the order loadTasks yields them. Any exception gives
 * an ERROR status with a translated message and leaves memos as the empty default list.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to return the tree around a given task_id
 *  - the item itself
 *  - its immediate parent
 *  - all its direct children
 */
public class MemoLoadTreeById extends JsonSvcV2_InSessionSvc<MemoLoadTreeById.MemoLoadTreeByIdInput> {

    private static final Logger logger = LoggerFactory.getLogger(MemoLoadTreeById.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[] {""};
    }

    @Override
    public void setRequest(HttpServletRequest rq) throws TpfException {
        httpRequest = rq;
        doLoadFromJsonParm(rq, "parameters", MemoLoadTreeById.MemoLoadTreeByIdInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        final MemoLoadTreeById.MemoLoadTreeByIdInput input = getInput();
        final MemoLoadTreeByIdResponse jsonRsp = new MemoLoadTreeByIdResponse();

        try {
            jsonRsp.setup(Status.OK, 0);
            // E.g. with id 42 and related_to 7, rows 42 and 7 come back together with every row
            // whose related_to is 42; the parent is found only through the id the caller supplies,
            // never looked up here.
            BasicTask[] vals = TaskFactory.loadTasks(getConnection(), getDecoder(), getUser(),
                    " task_id IN (" + SQL.qq(input.id) + "," + SQL.qq(input.related_to) + ") OR related_to = " + SQL.qq(input.id) );
            // Unlike MemoLoadById, an empty result is not an error here: the reply stays OK with
            // an empty list.
            jsonRsp.memos = Arrays.asList(vals);
        } catch (Exception ex) {
            // Reuses the same translation key as MemoLoadById, so both services report a failure
            // with the same message.
            final String err = getDecoder().k("memo_loadbyid_error");
            QmErrorTracker.notifyError(ex, getLContext());
            jsonRsp.setup(Status.ERROR, 0, err);
        }
        return jsonRsp;
    }

    static public class MemoLoadTreeByIdInput implements Serializable {
        public String id = "";
        /**
         * Id of the parent memo, supplied by the caller and used as-is in the query's IN list.
         */
        public String related_to = "";
    }

    static public class MemoLoadTreeByIdResponse extends OutputReply implements Serializable {
        public List<BasicTask> memos = Collections.emptyList();

        public void setup(Status status, int runTime, String message) {
            this.status = status;
            this.runTimeMs = runTime;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

}
