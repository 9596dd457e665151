/*
 * Deletes one broadcast message row whose id comes from the TPF_XPAR1 context value. doRun reads
 * the context, decoder and user from the session, but it uses only the context. When the id is
 * zero or negative, no SQL is executed. Otherwise a single DELETE on broadcast_msg runs on the
 * supplied connection, and the caller owns that connection.
 */
package it.garlevan.app.queuemetrics.liveData.broadcastMsg;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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
 * Simply delete the message from the db
 */
public class deleteMsg implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser usr = (LUser) session.getAttribute("TPF_USER");

        int msg = ctx.getI("TPF_XPAR1");
        if (msg > 0) {
            SQL.execSql(conn, "DELETE FROM broadcast_msg WHERE id_msg = '" + msg + "'");
        }

    }
}
