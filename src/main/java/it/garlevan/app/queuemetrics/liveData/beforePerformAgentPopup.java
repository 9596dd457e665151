/*
 * Runs before an agent popup action is performed: it reads the selected row of the DATI_code_agent
 * table and, only for the remove function "R", narrows that row's queue column to the result of
 * PreloadRealtimeAgentActionsPopup.getQueuesIntersection before writing it back.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class beforePerformAgentPopup implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(beforePerformAgentPopup.class);

    @Override
    public void doRun(HttpServletRequest request,
            ServletContext ctx,
            Connection con) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoderObj = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser userObj = (LUser) session.getAttribute("TPF_USER");
        LProperties props = FA.props(ctx);

        boolean includicorrenti = props.getB("realtime.all_includes_current_logins", false);
        // Any value other than exactly "1", including an empty one, leaves forcequeues false.
        boolean forcequeues = contesto.getS("POPUP_forcequeues").compareTo("1") == 0;
        // The logged-in queue list arrives separated by ':' and is rewritten with '|' separators,
        // e.g. "q1:q2" becomes "q1|q2".
        String logs = contesto.getS("POPUP_queuesLoggedIn").replace(":", "|");
        int posizione = contesto.getI("POPUP_queuesel");
        LTable tcode = contesto.getLt("DATI_code_agent");
        // POPUP_queuesel selects the row, and column 3 of that row holds the agent's queues.
        String qcorr = tcode.getS(posizione, 3);

        // Il filtro si applica solo se la colonna 0 della riga vale 0
        boolean needsFilter = tcode.getI(posizione, 0) == 0;

        if (contesto.getS("POPUP_func").compareToIgnoreCase("R") == 0) {
            // The intersection filter is requested only when the row's column 0 is 0 and the
            // properties also enable including current logins.
            qcorr = PreloadRealtimeAgentActionsPopup.getQueuesIntersection(con, userObj, qcorr, logs, forcequeues, needsFilter && includicorrenti);
            logger.info("Removing agent from queues: {}", qcorr);
        }

        // Written back in every case; for functions other than "R" this stores the unchanged
        // value.
        tcode.putS(posizione, 3, qcorr);

    }

}
