/*
 * Serves an agent request that either reserves and dials an assisted manual outbound call or
 * fetches one already known by id, and answers with a Response. setRequest keeps the HTTP request
 * and parses the JSON "parameters" field into Input, and processRequest then chooses the branch
 * from Input: an empty existingAmoId leads to doReservation over currentAmoQueues, and any other
 * value leads to doLookup by that id. Both branches hand the real work to
 * AssistedManualOutboundManager, and the stored HTTP request goes to the manager only when
 * reserving. An exception in either branch becomes an ERROR reply with timing and message and is
 * not passed on to the caller.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.amo.AmoAttempt;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.NumberState;
import ch.garlevan.app.queuemetrics.qap.amo.ReservationAttempt;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service 
 * - reserves an AMO call for the given list of queues and dials it
 * - or looks up an existing AMO call by its id
 * 
 */
public class ReserveAMOCall extends JsonSvcV2_InSessionSvc<ReserveAMOCall.Input> {

    private static final Logger logger = LoggerFactory.getLogger(ReserveAMOCall.class);

    /**
     * Set by setRequest or setRequestWithoutInput; doReservation passes it to the manager, so one
     * of those must run before processRequest reserves.
     */
    HttpServletRequest httpRequest = null;


    @Override
    public String[] withSecurityKeys() {
        // Names AGENT as the security key this service asks of its caller.
        return new String[]{"AGENT"};
    }

    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        // Parses the JSON found in the "parameters" request parameter into an Input, which
        // getInput returns later.
        doLoadFromJsonParm(request, "parameters", Input.class);
    }
    
    /**
     * Entry point for callers that supply the Input through setParameters instead of as JSON; the
     * request is still stored because doReservation needs it.
     */
    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException
    {
        this.httpRequest = request;
        // setup a session object for this request
        setHttpSession(request.getSession(), false);
    }

    protected void setParameters(Input input){
        setInput(input);
    }

    /**
     * The branch in processRequest depends on existingAmoId alone: a non-empty value wins even
     * when currentAmoQueues is also set.
     */
    public static class Input implements Serializable
    {
        public String existingAmoId = "";  // set when a call arrive and we know it is an AMO call
        public List<String> currentAmoQueues = null; // set when the agent wants to reserve a call, at button push time


        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder("Input{");
            sb.append("currentAmoQueues=").append(currentAmoQueues);
            sb.append('}');
            return sb.toString();

        }

    }


    /**
     * One earlier attempt on the number, adding who made it and when to the AmoAttempt fields;
     * statusCode is inherited.
     */
    public static class PreviousAMOAttempt extends AmoAttempt implements Serializable {
        public String userName = "";
        public long timeHappened = 0L;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PreviousAMOAttempt{");
            sb.append("userName='").append(userName).append('\'');
            sb.append(", timeHappened=").append(timeHappened);
            sb.append(", statusCode='").append(statusCode).append('\'');
            sb.append(", ");
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    public static class Response extends OutputReply implements Serializable
    {
        public ReservationAttempt callMatched = ReservationAttempt.TERMINATED;
        public long reserverdUpTo   = 0L;
        public String numberId      = "";
        public String queueName     = "";
        public int queueId          = -1;
        public String listName      = "";
        public int listId           = -1;
        public String number        = "";
        public NumberState numState = NumberState.TODO;
        public Map<String,String> attributes = new HashMap<>();
        public int currentRecall = 0;
        public List<PreviousAMOAttempt> previousAttempts = new ArrayList<>();
        public String knownUniqueId = "";
        public int userIdLastUpdate = 0;
        public String optilock = "";

        /**
         * Fills the OutputReply status fields and stamps srvTime with the server's current epoch
         * milliseconds; runTimeMs is the elapsed time measured by the caller.
         */
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Response{");
            sb.append("callMatched=").append(callMatched);
            sb.append(", reserverdUpTo=").append(reserverdUpTo);
            sb.append(", numberId='").append(numberId).append('\'');
            sb.append(", queueName='").append(queueName).append('\'');
            sb.append(", queueId=").append(queueId);
            sb.append(", listName='").append(listName).append('\'');
            sb.append(", listId=").append(listId);
            sb.append(", number='").append(number).append('\'');
            sb.append(", numState=").append(numState);
            sb.append(", attributes=").append(attributes);
            sb.append(", currentRecall=").append(currentRecall);
            sb.append(", previousAttempts=").append(previousAttempts);
            sb.append(", knownUniqueId='").append(knownUniqueId).append('\'');
            sb.append(", userIdLastUpdate=").append(userIdLastUpdate);
            sb.append(", optilock='").append(optilock).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * Both factories return a fresh Response that differs from the defaults only in
         * callMatched.
         */
        public static Response terminated() {
            Response r = new Response();
            r.callMatched = ReservationAttempt.TERMINATED;
            return r;
        }

        public static Response cannotReserve() {
            Response r = new Response();
            r.callMatched = ReservationAttempt.CANNOT_RESERVE;
            return r;
        }
    }



    @Override
    public Object processRequest() throws TechException {
        Input input = this.getInput();
        Response r = new Response();
        // Started before either branch so that runTimeMs covers the manager work, on success and
        // on failure alike.
        MiniTimer t = new MiniTimer();

        try {
            // Discriminate: lookup or reservation
            if (Str.s(input.existingAmoId).isEmpty()) {
                logger.info("Reserving AMO call for queues {}", input.currentAmoQueues);
                // doReservation returns its own Response, which replaces the blank one created
                // above.
                r = doReservation(input.currentAmoQueues);
            } else {
                logger.info("Looking up existing AMO call with id {}", input.existingAmoId);
                r = doLookup(input.existingAmoId);
            }
            r.setup(OutputReply.Status.OK, t.durationMs());
        } catch (Exception ex) {
            String message = Str.str("Error reserving call: ", ex.toString());
            // Reported to the error tracker with the session context as well as placed in the
            // reply message.
            QmErrorTracker.notifyError(ex, "Error reserving call", getLContext());
            r.setup(OutputReply.Status.ERROR, t.durationMs(), message);
        }

        return r;
    }

    // ===============================================================================
    // Start: reservation


    private Response doReservation(List<String> currentAmoQueues) throws TechException {
        Response r = new Response();
        // A null or empty queue list ends with TERMINATED before any manager is built or the
        // database is touched; for example queues [] gives callMatched TERMINATED and, in
        // processRequest, status OK.
        if (currentAmoQueues == null || currentAmoQueues.isEmpty()) {
            logger.warn("Reservation failed because no AMO queues specified");
            r.callMatched = ReservationAttempt.TERMINATED;
        } else {
            // Built with the user and the stored HTTP request, which is why setRequest or
            // setRequestWithoutInput must run first.
            AssistedManualOutboundManager amo = AssistedManualOutboundManager.buildWithSyslog(getUser(), this.httpRequest, null);

            // Translate queues from asterisk names to our IDs
            List<String> queues = AssistedManualOutboundManager.queuesAsAsteriskToQueueIds(currentAmoQueues, getLContext().getLt("DATI_code"));

            // Reserve
            r = amo.reserve(getConnection(), this.getUser(), queues);

            // Dials only when the manager really reserved a number, using the numberId it
            // returned; CANNOT_RESERVE and TERMINATED results go back without a dial.
            if (r.callMatched == ReservationAttempt.NUMBER_RESERVED) {
                amo.dial(getConnection(), this.getUser(), r.numberId);
            }
        }
        return r;
    }


    private Response doLookup(String uniqueId) throws TechException {
        // Lookup builds its manager without the HTTP request and returns the manager's Response
        // unchanged.
        return AssistedManualOutboundManager.buildWithSyslog(getUser()).lookupAMOCallById(getConnection(), uniqueId);
    }

    private Response fakeResponse(List<String> currentAmoQueues, String uniqueId, Response r) {
        logger.error("Faking results");
        int now = (int) (new Date().getTime() / 1000L);
        switch (U.randomInt(0, 10)) {
            case 0:
                r.callMatched = ReservationAttempt.TERMINATED;
                break;
            case 1:
                r.callMatched = ReservationAttempt.CANNOT_RESERVE;
                break;
            default:
                if (uniqueId == null) {
                    uniqueId = U.randomNumber(1000, 1999);
                }
                r.callMatched = ReservationAttempt.NUMBER_RESERVED;
                r.reserverdUpTo = now + 300L;
                r.numberId = uniqueId;
                r.number = "+41" + U.randomNumber(2000, 9999) + uniqueId;
                Map<String, String> attr = new HashMap<>();
                attr.put("NAME", Str.rand("Ann","Beth","Cal","Dan","Ella","Fred","Guy"));
                attr.put("SURNAME", Str.rand("Smith", "Jones","Williams","Taylor","Brown","Davies"));
                attr.put("REASON", Str.rand("Debt Collection", "Happy Birthday", "Won the lottery"));
                attr.put("CRM_ID", U.randomNumber(1000,9999));
                r.attributes = attr;

                int recall = U.randomInt(0,3);
                List<PreviousAMOAttempt> tent = new ArrayList<>();
                for (int i=0; i<recall; i++) {
                    PreviousAMOAttempt pa = new PreviousAMOAttempt();
                    pa.userName = "Agent/" + U.randomNumber(100, 200);
                    pa.timeHappened = now - 1000L * (i + 1) + U.randomInt(0,120);
                    pa.statusCode = Str.rand("", "b", "dnc", "ni");
                    tent.add(pa);
                }
                r.previousAttempts = tent;

                r.currentRecall = recall;

                String q = Str.rand(currentAmoQueues);
                r.queueName = "Name of " + q;
                r.listName = "Q_" + q + "-" + U.randomNumber(1,9);
        }
        return r;
    }


}
