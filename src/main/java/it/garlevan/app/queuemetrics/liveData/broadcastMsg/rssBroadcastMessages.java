/*
 * Builds an RSS feed of broadcast messages for the agent named by the request's user parameter.
 * doRun first fills a one-row header table with a title, a self link, a description, a language
 * and two timestamps. It then authenticates the user, loads the agent's queues through AgentReader
 * and asks BroadcastMessages for the messages that match those queues, the agent's supervisor,
 * location and numeric id. Each message becomes one item row. Both tables are stored in the
 * session context under RSS_feedInfo and RSS_articles even when the user is not found, and in that
 * case the item table stays empty.
 */
package it.garlevan.app.queuemetrics.liveData.broadcastMsg;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.BO.AgentLUser;
import it.garlevan.app.queuemetrics.agaw.BO.AgentReader;
import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;
import it.garlevan.app.queuemetrics.agaw.BO.ExtendedLogOn;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class rssBroadcastMessages implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest req, ServletContext ctxS, Connection conn) throws UserException, OptiLockException, TechException {

        // Init
        HttpSession session = req.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser usr = (LUser) session.getAttribute("TPF_USER");
        LProperties props = FA.props(ctxS);

        LTable lt = new LTable();
        LTable rssItems = new LTable();

        int now_stamp = getTimestamp(new Date());
        String user = ctx.getS("user");

        String webapp = Web.getWebappURI(req);
        String qmuri = FA.getQmPrefix(req, "qm_rss_tasks");
        String qmWebapp = props.getS("url.qm", qmuri);
        String rssroot = props.getS("url.rss", qmuri);

        // Fill the RSS information
        lt.putS(0, 0, "QueueMetrics 26.10.3 Broadcast Messages");
        // The self link points back at this feed for the same user. It is built on url.rss or,
        // when that property is unset, on the computed QM prefix.
        lt.putS(0, 1, rssroot + "/qm_rss_broadcasts.do?user=" + user);
        lt.putS(0, 2, "Broadcast Messages for " + user);
        lt.putS(0, 3, "en");
        // Both timestamp columns get the same current time in whole seconds.
        lt.putI(0, 4, now_stamp);
        lt.putI(0, 5, now_stamp);
        lt.putI(0, 6, 30);


        try {
            // Verify if such a user exists
            int pwdDefLevel = Props.pwdDefaultLevel(props);
            int pwdMinLevel = Props.pwdMinAllowedLevel(props);
            ExtendedLogOn me = new ExtendedLogOn(conn, pwdMinLevel, pwdDefLevel);
            // A LogonException here skips all item building, but the header table is still
            // published.
            AgentLUser agent = (AgentLUser) me.autenticaUser(user, "", false, false);

            AgentReader ar = new AgentReader(conn);
            ar.setAgent(user);
            ar.fastLoadAllDataForAgent();

            BroadcastMessages bc = new BroadcastMessages(conn);
            // Each returned row holds a MySQL datetime string in column 0 and the message text in
            // column 1.
            LTable ltm = bc.fetchAgentData(ar.getLoadedQueueList(), agent.getQMSupervisor(), agent.getQMLocation(), agent.getNumericUserId());

            for (int i = 0; i < ltm.numRows(); i++) {
                int stampMsg = FA.getTstsDataMysql(ltm.getS(i, 0));
                String msg = ltm.getS(i, 1);
                int code = msg.hashCode();
                // R is the next free row, so items keep the row order of ltm.
                int R = rssItems.numRows();

                rssItems.putS(R, 0, msg); // Title
                rssItems.putS(R, 1, ""); // Link
                rssItems.putS(R, 2, msg); // Description
                // The guid is derived from the hash of the text, so two messages with identical
                // text share a guid.
                rssItems.putS(R, 3, "MSG_HSH#" + code); // guid
                rssItems.putI(R, 4, stampMsg); // date

            }

        } catch (LogonException lex) {
            U.log(req, ctxS, "No user " + user);
        }

        // Put information in context so that we have it available
        ctx.putLt("RSS_feedInfo", lt);
        ctx.putLt("RSS_articles", rssItems);
    }

    /**
     * Converts a Date to whole Unix seconds by integer division of milliseconds and narrows the
     * result to int; for example, 1500 ms gives 1.
     */
    public int getTimestamp(Date dt) {
        long millis = dt.getTime();
        int ts_mysql = (int) (millis / 1000L);
        return ts_mysql;
    }
}
