/*
 * Returns the session segments of one agent. processRequest reads the tables CODA_ltAgenti,
 * CODA_ltOK and CODA_ltKO from the session's LContext. It lets
 * AG22_AgentSessionOverview.computeList build segments from them and keeps only those whose agent
 * equals the requested one. The tables must already be in the context, because nothing in this
 * class fills them.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.AG22_AgentSessionOverview;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.SessionSegment;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSessionDetails extends JsonSvcV2_InSessionSvc<GetSessionDetails.GetSessionDetailsInput> {

    private static final Logger logger = LoggerFactory.getLogger ( GetSessionDetails.class.getCanonicalName() );

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    HttpServletRequest httpRequest = null;

    /** Sets the incoming request */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        // Parses the request parameter named parameters as JSON into GetSessionDetailsInput, which
        // getInput returns in processRequest.
        doLoadFromJsonParm ( request, "parameters", GetSessionDetailsInput.class );
    }


    @Override
    public Object processRequest() throws TechException {

        GetSessionDetailsInput input = getInput();
        GetSessionDetailsResponse response = new GetSessionDetailsResponse();
        // Set to ERROR first; it becomes OK only if the computation and filter finish. If they
        // throw, the exception leaves this method instead.
        response.setup( OutputReply.Status.ERROR, 0 );

        // The agent match is exact and case-sensitive through equals. An agent with no segments
        // gives an empty list with status OK.
        response.sessionSegments = (ArrayList<SessionSegment>) AG22_AgentSessionOverview
                .computeList( getLContext().getLt("CODA_ltAgenti"),
                        getLContext().getLt("CODA_ltOK"),
                        getLContext().getLt("CODA_ltKO")
                ).stream().filter( s-> s.agent.equals(input.agent)).collect(Collectors.toList());

        response.setup( OutputReply.Status.OK, 0 );

        return response;
    }


    /* -------------------------------------------------- convenience subclasses  -------------------------------------------------- */


    public static class GetSessionDetailsResponse extends OutputReply implements Serializable{

        /**
         * Starts as an empty list, so the field is not null even when no segment is assigned.
         */
        public ArrayList<SessionSegment> sessionSegments = new ArrayList<>();

        public void setup(OutputReply.Status status, int runTimeMs, String msg )  {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }
    }

    public static class GetSessionDetailsInput implements Serializable {
        public String agent;
    }
}
