/*
 * Returns the raw queue_log rows of one call as text. The log source for the requested server
 * comes from the properties ('cluster.<server>.queuelog', falling back to
 * Props.defaultQueueLogFile), and only a source containing 'sql:' is handled: the rest of it is
 * the partition, and the rows for that call id and partition are fetched in time_id order. Any
 * other source gives an ERROR reply with an empty log.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInteractionQueueLog extends JsonSvcV2_InSessionSvc<GetInteractionQueueLog.GetInteractionQueueLogInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetInteractionQueueLog.class);

    /**
     * Stored by setRequest; processRequest itself reads only the input loaded from it.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }


    @Override
    public void setRequest(HttpServletRequest httpReq) throws TpfException
    {
        httpRequest = httpReq;
        this.doLoadFromJsonParm(httpRequest, "parameters", GetInteractionQueueLog.GetInteractionQueueLogInput.class);
    }


    public Object processRequest() throws TechException
    {
        GetInteractionQueueLogInput in = this.getInput();
        GetInteractionQueueLogResponse out = new GetInteractionQueueLogResponse();
        out.setup(OutputReply.Status.ERROR, 0);
        try {
            // An empty server uses the default queue log source; a null server throws here and
            // ends in the catch block with the ERROR reply.
            String qlog = in.server.length() == 0 ?
                    Props.defaultQueueLogFile(getProps()) :
                    getProps().getS("cluster." + in.server + ".queuelog", Props.defaultQueueLogFile(getProps()) );
            // The whole source is lower-cased and every 'sql:' removed, so 'SQL:P001' gives
            // partition 'p001'; a source without 'sql:' leaves the partition empty.
            String part =(qlog.toLowerCase().contains("sql:")) ? qlog.toLowerCase().replaceAll("sql:","") : "";
            String query = "";
            if (part.length() > 0) {
                // The ten selected columns are read by index below, so their order here fixes the
                // layout of each output line.
                query = "SELECT time_id, call_id, queue, agent, verb, data1, data2, data3, data4, data5 from queue_log where call_id = "+ SQL.qq(in.interactionId)+" AND `partition` = "+SQL.qq(part)+" ORDER BY time_id ASC";
                LTable queueLog =  SQL.selectLt(this.getConnection(), query);
                StringBuilder log = new StringBuilder();
                for (LRow row : queueLog.rows()) {
                    // Each row becomes one line of ten fields, each followed by '|', e.g. time_id
                    // 1000, call_id abc, queue q1, agent a1, verb v and empty data give
                    // '1000|abc|q1|a1|v||||||' and a newline.
                    log.append(row.getS(0)).append("|");
                    log.append(row.getS(1)).append("|");
                    log.append(row.getS(2)).append("|");
                    log.append(row.getS(3)).append("|");
                    log.append(row.getS(4)).append("|");
                    log.append(row.getS(5)).append("|");
                    log.append(row.getS(6)).append("|");
                    log.append(row.getS(7)).append("|");
                    log.append(row.getS(8)).append("|");
                    log.append(row.getS(9)).append("|");
                    log.append("\n");
                }
                // The status becomes OK only after every row is appended, so an exception during
                // the query or the loop leaves the ERROR reply built at the start.
                out.setup(OutputReply.Status.OK, 0);
                out.queueLog = log.toString();
                logger.error("Success retrieving Data: Partition: "+part+" Server: "+in.server+" InteractionID: "+in.interactionId);
                out.message = "Success retrieving Data: Partition: "+part+" Server: "+in.server+" InteractionID: "+in.interactionId;
            } else {
                out.setup(OutputReply.Status.ERROR, 0);
                out.queueLog = "";
                out.message = "Error retrieving Data: Partition: "+part+" Server: "+in.server+" InteractionID: "+in.interactionId;
                logger.error("Error retrieving Data: Partition: "+part+" Server: "+in.server+" InteractionID: "+in.interactionId);
            }
        } catch (Exception e)
        {
            // The catch block keeps out as first built, with ERROR status and an empty queueLog.
            logger.error("Error retrieving Data. InteractionID: "+in.interactionId);
            QmErrorTracker.notifyError(e, this.getLContext());
        }
        return out;
    }


    public static class GetInteractionQueueLogResponse extends OutputReply implements Serializable
    {
        public String queueLog = "";
        /**
         * Sets status, runtime and message together and stamps srvTime with the current time in
         * milliseconds.
         */
        public void setup(OutputReply.Status st, int runtimeMs, String msg) {
            super.status = st;
            super.runTimeMs = runtimeMs;
            super.message = msg;
            super.srvTime = System.currentTimeMillis();
        }
    }


    public static class GetInteractionQueueLogInput implements Serializable
    {
        /**
         * interactionId is matched against call_id; server picks the cluster.<server>.queuelog
         * property.
         */
        public String interactionId;
        public String server;
    }
}
