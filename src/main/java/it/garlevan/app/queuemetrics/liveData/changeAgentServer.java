/*
 * Resolves the cluster server named in CODA_AgentCluster_server against the list from
 * FA.getClusterServerList and copies that row's name, qlog and manager columns (0, 1, 2) into the
 * context. An empty name leaves the context untouched.
 */
package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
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

public class changeAgentServer implements TpfProcessorInterface {

    public changeAgentServer() {
    }

    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext context = (LContext) session.getAttribute("TPF_CONTESTO");

        LDecoder decoderObj = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser userObj = (LUser) session.getAttribute("TPF_USER");

        String server = context.getS("CODA_AgentCluster_server");
        LProperties props = FA.props(servletContext);

        if (server.length() > 0) {
            LTable t = FA.getClusterServerList(props, userObj);
            for (int i = 0; i < t.numRows(); i++) {
                // Matching ignores case and replaces the stored name with the list's spelling,
                // e.g. "SRV1" becomes "srv1" when that is the row's name. The loop does not stop
                // at a match, so with duplicate names the last matching row wins; with no match
                // the qlog and manager entries keep their earlier values.
                if (t.getS(i, 0).equalsIgnoreCase(server)) {
                    context.putS("CODA_AgentCluster_server", t.getS(i, 0));
                    context.putS("CODA_AgentCluster_qlog", t.getS(i, 1));
                    context.putS("CODA_AgentCluster_manager", t.getS(i, 2));
                }
            }
        }

    }
}
