package it.garlevan.app.queuemetrics.xmlrpc.getInfo;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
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
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * @param {string} agentName the agent name we want to get the pause codes for
 *
 * @returns lt : the slave information as a lt, fields are
 *      agentName,
 *      pauseCode,
 *      pauseCodeDescription
 *      flags (BP or BNP or NBP or NBNP)
 */
public class PauseCodesForAgent implements TpfProcessorInterface {

    /**
     * Key in the request context that carries the agent name to look up.
     */
    public static final String ATTR_AGENT_NAME = "Agent_Name";
    public static final String BLK_RESPONSE = "Response";

    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession s = req.getSession();
        LContext ctxi = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");

        String agentName = ctxi.getS(ATTR_AGENT_NAME);
        LProperties props = FA.props(ctx);

        int aid = SQL.selectInt(conn, "select id_agente from agenti_noti where nome_agente = '" +
                SQL.quoteString(agentName) + "'");
        // A zero id is taken as "no such agent", so the request stops before any log-on is
        // attempted.
        if ( aid == 0) {
            throw new TechException("Unknown agent " + agentName);
        }

        // Then, we need a valid user for this agent
        int aid2 = SQL.selectInt(conn, "select user_id from arch_users where login = '" +
                SQL.quoteString(agentName) + "'");
        if ( aid2 == 0) {
            throw new TechException("Unknown user " + agentName);
        }

        // Now that we have the agent, let's log on
        LogOn logIn = FA.buildLogOn(conn, props);
        LUser agUser = null;
        try {
            agUser = logIn.autenticaUser(agentName, "x", false, true);
        }
        catch (LogonException e) {
            throw new TechException("Could not log on " + agentName + " - " +  e.toString());
        }

        // Ok. Now get the pause codes and read them out one by one,
        // returning the allowed ones
        LTable rsp = new LTable();
        // Column order matters below: 0 pcode, 1 pcode_desc, 2 read_key, 3 isBillable, 4
        // isPayable. The output keeps the pcode_desc ordering.
        LTable codes = SQL.selectLt(conn, "select pcode, pcode_desc, read_key, isBillable, isPayable from pause_codes order by pcode_desc");

        for (int i=0; i<codes.numRows(); i++) {
            // A code is returned only when the agent holds its read key; codes it does not hold
            // are left out.
            boolean k = agUser.hasKey( codes.getS(i,2) );

            if ( k ) {
                // Rows are appended at the current row count, so response rows stay contiguous
                // from 0.
                int w = rsp.numRows();
                rsp.putS(w, 0, agentName);
                rsp.putS(w, 1, codes.getS(i,0));
                rsp.putS(w, 2, codes.getS(i,1));
                rsp.putS(w, 3, mkCode( codes.getI(i, 3), codes.getI(i, 4) ));
            }
        }

        ctxi.putLt(BLK_RESPONSE, rsp);

    }

    /**
     * Builds one of four flags: BP, BNP, NBP or NBNP. Any value above 0 counts as set. For
     * example, mkCode(1, 0) gives "BNP" and mkCode(0, 1) gives "NBP".
     */
    private String mkCode(int iBillable, int iPayable) {
        String r = "";
        if (iBillable > 0) {
            r += "B";
        } else {
            r += "NB";
        }
        if (iPayable > 0) {
            r += "P";
        } else {
            r += "NP";
        }
        return r;
    }
}
