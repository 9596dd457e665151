/*
 * Returns talk and idle time details for one agent within a time window. processRequest passes the
 * CODA_ltOK table from the session's LContext, together with the start and end bounds, to
 * OD07_TalkAndIdleTimes.computeList. It then keeps the entries for the requested agent whose
 * connect value lies in the window. The nested response class reuses the name
 * GetSessionDetailsResponse but is its own type, with a talkIdleDetails list.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details.OD07_TalkAndIdleTimes;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details.TalkIdleDetails;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTalkIdleDetails extends JsonSvcV2_InSessionSvc<GetTalkIdleDetails.GetTalkIdleDetailsInput> {

    private static final Logger logger = LoggerFactory.getLogger ( GetTalkIdleDetails.class.getCanonicalName() );

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    HttpServletRequest httpRequest = null;

    /** Sets the incoming request */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        // Parses the request parameter named parameters as JSON into GetTalkIdleDetailsInput,
        // which getInput returns in processRequest.
        doLoadFromJsonParm ( request, "parameters", GetTalkIdleDetailsInput.class );
    }


    @Override
    public Object processRequest() throws TechException {

        GetTalkIdleDetailsInput input = getInput();
        GetSessionDetailsResponse response = new GetSessionDetailsResponse();
        response.setup( OutputReply.Status.ERROR, 0 );

        // The window is half-open: with start 1000 and end 2000, an entry with connect 1000 is
        // kept and one with connect 2000 is dropped. The bounds go to computeList as well and are
        // checked again here.
        response.talkIdleDetails = (ArrayList<TalkIdleDetails>) OD07_TalkAndIdleTimes
                .computeList( getLContext().getLt("CODA_ltOK"), input.start, input.end
                ).stream().filter( s-> s.agent.equals(input.agent) && s.connect>=input.start && s.connect < input.end).collect(Collectors.toList());

        response.setup( OutputReply.Status.OK, 0 );

        return response;
    }


    /* -------------------------------------------------- convenience subclasses  -------------------------------------------------- */


    public static class GetSessionDetailsResponse extends OutputReply implements Serializable{

        /**
         * Empty by default, so the reply carries a list even if none is assigned.
         */
        public ArrayList<TalkIdleDetails> talkIdleDetails = new ArrayList<>();

        public void setup(OutputReply.Status status, int runTimeMs, String msg )  {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }
    }

    public static class GetTalkIdleDetailsInput implements Serializable {
        public String agent;
        /**
         * start and end are compared directly with each entry's connect value. An unset int field
         * is 0, and a window of start 0 and end 0 matches nothing.
         */
        public int start;
        public int end;
    }
}
