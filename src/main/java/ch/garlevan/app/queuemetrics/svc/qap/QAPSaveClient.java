/*
 * Handles a JSON request that creates or updates a client record, then answers with that record as
 * read back from the database. Input comes from the "parameters" request field through setRequest,
 * or from another service that calls setRequestWithoutInput and then setParameters. processRequest
 * builds a Client from the input, saves it through Clients, and reloads it by the returned id. Any
 * failure, including a returned id of zero, becomes an ERROR reply with a decoded message instead
 * of an exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Client;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;
import ch.garlevan.app.queuemetrics.qap.dataStructures.RowStatus;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPSaveClient extends JsonSvcV2_InSessionSvc<QAPSaveClient.QAPSaveClientInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPSaveClient.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{""};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // Parses the "parameters" JSON into a QAPSaveClientInput, which processRequest later reads
        // through getInput.
        doLoadFromJsonParm(httpRequest, "parameters", QAPSaveClientInput.class);
    }

    /**
     * This is used from other services so that we skip the parsing of request parameters,
     * and we use a context saved in memory.
     */
    protected void setRequestWithoutInput(HttpServletRequest hsr) throws TpfException {
        this.httpRequest = hsr;
        // Binds the request's existing session without parsing any input. The caller must still
        // supply parameters through setParameters before processRequest runs, because
        // processRequest reads getInput.
        setHttpSession(hsr.getSession(), false);
    }

    /**
     * Parameters are set by the other service and the service is given a context,
     * so the execution can continue as normal
     *
     * @param parms
     */
    protected void setParameters(QAPSaveClientInput parms) {
        setInput(parms);
    }


    @Override
    public Object processRequest() throws TechException {
        QAPSaveClientInput parms = getInput();
        QAPSaveClientResponse resp = new QAPSaveClientResponse();
        try {

            // The reply starts as OK, and the catch block below overwrites it with ERROR on any
            // failure.
            resp.setup(OutputReply.Status.OK, 0);

            // Save client
            Client c = Client.build(parms.id, parms.name, parms.contact,
                    parms.email, parms.status, parms.notes, parms.optilock, parms.externalRef, parms.secKey);

            int idClient = Clients.saveClient(c, getConnection(), getUser(), getLContext(), getDecoder(), getProps());

            // A returned id of 0 is treated as a failed save, so it is thrown here and reported
            // through the same catch as other errors.
            if ( idClient == 0 ) {
                throw new TechException("Error while saving Client.");
            }

            // The reply carries the row reloaded by id rather than an echo of the input; a save
            // that returns 17 answers with loadClient(17).
            resp.client = Clients.loadClient(getConnection(), idClient);

        } catch (Exception ex) {
            String msg = QmErrorTracker.errorAsMessage(getDecoder(), "qap_save_client_error", ex);
            QmErrorTracker.notifyError(ex, getLContext());
            resp.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return resp;
    }
    // ------------------------------------------------------------------------
    // TO FILL WITH REQUEST PARMS
    public static class QAPSaveClientInput implements Serializable {

        public int id = 0;
        public String name = "";
        public String externalRef = "";
        public String contact = "";
        public String email = "";
        /**
         * A client gets the active row status code unless the request sets another one.
         */
        public int status = RowStatus.ACTIVE.dbCode;
        public String notes = "";
        public String secKey = "";
        public String optilock = "";
    }
    // ------------------------------------------------------------------------
    // TO FILL WITH RESULTS TO BE SENT TO CLIENT
    public static class QAPSaveClientResponse extends OutputReply implements Serializable {

        public Client client;

        public void setup(OutputReply.Status st, int runTime, String msg) {
            status = st;
            runTimeMs = runTime;
            message = msg;
            // Stamps the reply with the current server time in epoch milliseconds; the only call
            // to this overload in this class passes 0 for runTime.
            srvTime = System.currentTimeMillis();
        }
    }
}
