package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Case;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON service that searches cases matching a free text query for the current user.
 */
public class QAPSearchCases extends JsonSvcV2_InSessionSvc<QAPSearchCases.QAPSearchCasesInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPSearchCases.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{""};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", QAPSearchCasesInput.class);
    }

    /**
     * This is used from other services so that we skip the parsing of request parameters,
     * and we use a context saved in memory.
     */
    protected void setRequestWithoutInput(HttpServletRequest hsr) throws TpfException {
        this.httpRequest = hsr;
        // The session is attached without parsing the request; the caller must supply the input
        // through setParameters.
        setHttpSession(hsr.getSession(), false);
    }

    /**
     * Parameters are set by the other service and the service is given a context,
     * so the execution can continue as normal
     *
     * @param parms
     */
    protected void setParameters(QAPSearchCasesInput parms) {
        setInput(parms);
    }


    @Override
    public Object processRequest() throws TechException {
        QAPSearchCasesInput parms = getInput();
        QAPSearchCasesResponse resp = new QAPSearchCasesResponse();
        try {

            resp.setup(OutputReply.Status.OK, 0);
            // At most 20 cases are requested. The query defaults to an empty string when the JSON
            // omits it.
            resp.cases = Cases.findCasesByQuery(getConnection(), parms.query, getUser(), 20);

        } catch (Exception ex) {
            // On failure the reply keeps the initial empty list, so callers always receive a
            // non-null cases field.
            String msg = QmErrorTracker.errorAsMessage(getDecoder(), "qap_search_cases_error", ex);
            QmErrorTracker.notifyError(ex, getLContext());
            resp.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return resp;
    }
    // ------------------------------------------------------------------------
    // TO FILL WITH REQUEST PARMS
    public static class QAPSearchCasesInput implements Serializable {

        public String query = "";
    }
    // ------------------------------------------------------------------------
    // TO FILL WITH RESULTS TO BE SENT TO CLIENT
    public static class QAPSearchCasesResponse extends OutputReply implements Serializable {

        /**
         * Starts as an immutable empty list, so it must be replaced, not added to.
         */
        public List<Case> cases = Collections.emptyList();

        public void setup(OutputReply.Status st, int runTime, String msg) {
            status = st;
            runTimeMs = runTime;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
