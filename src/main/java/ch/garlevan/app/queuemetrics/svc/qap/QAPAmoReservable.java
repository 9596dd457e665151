package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAmoReservable extends JsonSvcV2_InSessionSvc<QAPAmoReservable.Input> {

    private static final Logger logger = LoggerFactory.getLogger(QAPAmoReservable.class);

    HttpServletRequest httpRequest = null;

    public String[] withSecurityKeys() {
        return QAPAgentState.SECURITY_KEYS_QAP;
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", Input.class);
    }

    /**
     * Supporta il caricamento di questo servizio riutilizzando logiche di un altro
     * @param httpRequest
     * @throws TpfException
     */
    protected void setRequestWithoutInput(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        setHttpSession(httpRequest.getSession(), false);
    }

    /**
     * Supporta il caricamento di questo servizio riutilizzando logiche di un altro
     * @param input
     */
    protected void setParameters(Input input) {
        setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {
        ReservableResponse outputObj = new ReservableResponse();
        long t1 = System.currentTimeMillis();

        try {
            Input inp = getInput();
            // A missing body or a missing queues list gives an error reply, not a zero count. An
            // empty list passes this check and yields 0 with OK.
            if( inp == null || inp.queues == null ) {
                outputObj.setup(OutputReply.Status.ERROR, timer( t1 ) );
                outputObj.message = "Missing queues parameter";
            } else {

                // The set drops duplicate queue names, so a queue listed twice is counted once.
                // Example: queues [q1, q2] against rows (q1, 3), (q3, 4) and (q2, 2) give 3 + 2 =
                // 5.
                Set<String> targets = new HashSet<>( inp.queues );
                LTitledTable tbl = AssistedManualOutboundManager.getAmoNumbersToDo( getConnection() );

                int n = 0;
                for( int i=0; i<tbl.numRows(); i++) {
                    if( targets.contains( tbl.getS(i, "composizione_coda") )) {
                        n += tbl.getI(i, "todo_count");
                    }
                }

                outputObj.setup(OutputReply.Status.OK, timer( t1 ) );
                outputObj.nReservableCalls = n;
            }
        } catch (Throwable e) {
            QmErrorTracker.notifyError( e, "Exception retrieving amo reservable calls", getLContext() );
            outputObj.setup(OutputReply.Status.ERROR, timer( t1 ) );
            outputObj.message = "Error retrieving amo reservable calls";
        }

        return outputObj;
    }

    /**
     * Elapsed milliseconds since t1, narrowed to int for setup's time argument.
     */
    private int timer( long t1 ) {
        return (int)( System.currentTimeMillis() - t1 );
    }

    public static class Input implements Serializable {
        public List<String> queues;
    }

    public static class ReservableResponse extends OutputReply implements Serializable {
        public int nReservableCalls = 0;
    }

}
