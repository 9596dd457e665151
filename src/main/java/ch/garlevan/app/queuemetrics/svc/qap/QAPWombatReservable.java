/*
 * Totals the reservable-call counters stored as ephemeral attributes for the queues named in the
 * request. processRequest looks up the single metric WBT:RESERVABLE_CALLS for those queues through
 * EphemeralData. It adds up the values of the attributes not marked expired and returns the sum
 * with the elapsed time. A missing input or queue list, or any Throwable raised along the way,
 * yields an ERROR reply with a fixed message instead of an exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.ephemeral.EphemeralData;
import ch.garlevan.app.queuemetrics.qap.ephemeral.bo.EphemeralAttribute;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service returns the number of expected incoming calls that can be reserved on
 * a given list of queues.
 * <p>
 * Parameters:
 * - a list of queues for which we want the information
 * <p>
 * Returns:
 * - a counter of reservable calls
 */
public class QAPWombatReservable extends JsonSvcV2_InSessionSvc<QAPWombatReservable.Input> {

    private static final Logger logger = LoggerFactory.getLogger(QAPWombatReservable.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // Uses the same security keys as QAPAgentState rather than defining its own.
        return QAPAgentState.SECURITY_KEYS_QAP;
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", Input.class);
    }

    @Override
    public Object processRequest() throws TechException {
        final WombatReservableResponse resp = new WombatReservableResponse();
        // Start time for timer, so runTimeMs covers the lookup and the summing on both the success
        // and the error paths.
        final long ts = System.currentTimeMillis();
        try {
            final Input input = getInput();
            if (input == null || input.queues == null) {
                resp.setup(OutputReply.Status.ERROR, timer(ts));
                resp.message = "Missing queues parameter";
                return resp;
            } else {
                final Set<String> metricsSet = new HashSet<String>();
                metricsSet.add("WBT:RESERVABLE_CALLS");
                // Copying into a set drops duplicate queue names, so a queue listed twice is not
                // looked up twice.
                final Set<String> queuesSet = new HashSet<String>(input.queues);
                final EphemeralData ephemeralData = new EphemeralData();
                final List<EphemeralAttribute> attributes =
                        ephemeralData.findAttributes(getConnection(), metricsSet, queuesSet, null);
                int reservable = 0;
                // Each value is converted with U.cint before adding. For example, three matching
                // attributes with values "3", "2" (expired) and "4" give 3 + 4 = 7.
                for (EphemeralAttribute attribute : attributes) {
                    if (!attribute.expired) {
                        reservable += U.cint(attribute.value);
                    }
                }
                resp.setup(OutputReply.Status.OK, timer(ts));
                resp.nReservableCalls = reservable;
                return resp;
            }
        } catch (Throwable t) {
            QmErrorTracker.notifyError(t, "Exception retrieving wombat reservable calls", getLContext());
            resp.setup(OutputReply.Status.ERROR, timer(ts));
            resp.message = "Error retrieving wombat reservable calls";
            return resp;
        }
    }

    /**
     * Milliseconds elapsed since ts.
     */
    private int timer(long ts) {
        // The elapsed time is narrowed to int because the setup calls take an int run time.
        return (int) (System.currentTimeMillis() - ts);
    }

    // ------------------------------------------------------------------------
    public static class Input implements Serializable {
        public List<String> queues;
    }

    // ------------------------------------------------------------------------
    public static class WombatReservableResponse extends OutputReply implements Serializable {
        /**
         * This stays 0 on error replies, since only the success path sets it.
         */
        public int nReservableCalls = 0;
    }

}
