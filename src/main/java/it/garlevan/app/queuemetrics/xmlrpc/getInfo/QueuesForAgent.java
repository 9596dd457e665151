/*
 * Looks up which queues a named agent belongs to, and in which role, using parameters held in the
 * session's LContext. The agent name is first checked against agenti_noti. A broad LIKE query then
 * narrows code_possibili to candidate rows, and isKnownFor confirms exact membership in each of
 * the three pipe-separated agent lists. Each confirmed queue becomes one row of a response table,
 * which is stored back into the same LContext under BLK_RESPONSE.
 */
package it.garlevan.app.queuemetrics.xmlrpc.getInfo;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * @param {string} agentName the agent name we want to get the queues for
 *
 * @returns lt : the slave information as a lt, fields are
 *      agentName,
 *      queueName,
 *      longQueueCode,
 *      statistical slot (from 0 to 2)
 */
public class QueuesForAgent implements TpfProcessorInterface {

    public static final String ATTR_AGENT_NAME = "Agent_Name";
    /**
     * Context key under which the result table is written, so callers read the response from here.
     */
    public static final String BLK_RESPONSE = "RSP";

    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession s = req.getSession();
        LContext ctxi = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");

        String agentName = ctxi.getS(ATTR_AGENT_NAME);
        FA.props(ctx);

        // A result of 0 is taken to mean no such agent, which stops the call before any queue
        // lookup.
        int aid = SQL.selectInt(conn, "select id_agente from agenti_noti where nome_agente = '" +
                SQL.quoteString(agentName) + "'");
        if ( aid == 0) {
            throw new TechException("Unknown agent " + agentName);
        }

        // Ok. Get a table of all queues, and process them.
        LTable rsp = new LTable();
        // The LIKE filters are plain substring matches, so they can return queues where the name
        // is only part of a longer entry; the loop below removes those.
        LTable allQ = SQL.selectLt(conn,
                "select id_coda, nome_coda, composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2" +
                "    from code_possibili " +
                " where agenti_membri like '%" + SQL.quoteString(agentName) + "%' " +
                "     or agenti_spilloff_1 like '%" + SQL.quoteString(agentName) + "%' " +
                "     or agenti_spilloff_2 like '%" + SQL.quoteString(agentName) + "%' " +
                "  order by composizione_coda");

        for (int i=0; i<allQ.numRows(); i++) {
            boolean km = isKnownFor( agentName, allQ.getS(i,3) );
            boolean ks1 = isKnownFor( agentName, allQ.getS(i,4) );
            boolean ks2 = isKnownFor( agentName, allQ.getS(i,5) );

            // Slot records the first list that holds the agent: members give 0, then spill-off 1,
            // then spill-off 2. E.g. for agent "agent/10" with agenti_membri "agent/101|agent/102"
            // and agenti_spilloff_1 "agent/10", km is false and ks1 is true, so slot is 1.
            int slot = -1;
            if (km) slot = 0;
            else
            if (ks1) slot = 1;
            else
            if (ks2) slot = 2;

            if (slot > -1) {
                int w = rsp.numRows();
                rsp.putS(w, 0, agentName);
                // Column 1 gets composizione_coda and column 2 gets nome_coda, in that order.
                rsp.putS(w, 1, allQ.getS(i,2));
                rsp.putS(w, 2, allQ.getS(i,1));
                rsp.putS(w, 3, ""+ slot);
            }
        }

        ctxi.putLt(BLK_RESPONSE, rsp);
    }

    /**
     * Lowercases both sides and, after splitting on the pipe with U.split, checks for one whole
     * matching entry, so differences in case still match but partial names do not.
     */
    private boolean isKnownFor(String an, String ls) {
        ls = ls.toLowerCase();
        return U.split(ls, "|").contains(an.toLowerCase());
    }
}
