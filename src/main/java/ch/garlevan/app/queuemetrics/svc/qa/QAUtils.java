/*
 * Fills a context with the call details a QA form needs, each under a QAE_ key. The caller id is
 * passed through FA.bonificaCallerPerQA before it is stored. The readable status text is looked up
 * in the call_status table over the given connection. When that lookup yields null, the raw status
 * code itself becomes the description.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAUtils {

    private static final Logger logger = LoggerFactory.getLogger(QAUtils.class);

    public static void setupQACallInfo(
            String agent, 
            String callTst,
            String queue, 
            String caller, 
            String statusCode, 
            LContext lc, Connection con) throws TechException {        
        
        lc.putS("QAE_agent", agent);
        lc.putS("QAE_call_tst", callTst);
        lc.putS("QAE_queue", queue);
        lc.putS("QAE_caller", FA.bonificaCallerPerQA(caller));
        lc.putS("QAE_stcode", statusCode);
        // Needs a live connection because the description is read from the database at this point.
        lc.putS("QAE_stcodeDesc", getStatusCodeDescription(statusCode, con));
    }

    private static String getStatusCodeDescription(String statusCode, Connection con) throws TechException {
        // The status code is passed through SQL.quoteString before being embedded in the query
        // text.
        String descriptionSQL = "SELECT status_descr   FROM call_status  WHERE status_code = '" + SQL.quoteString(statusCode) + "'";
        String description = SQL.selectScalare(con, descriptionSQL);
        if (description == null) {
            description = statusCode;
        }
        return description;
    }

}
