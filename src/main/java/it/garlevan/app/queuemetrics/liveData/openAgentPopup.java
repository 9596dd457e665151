/*
 * Prepares the agent popup: it fills in the agent code and extension when they are missing, takes
 * column 4 of the DATI_agente row for the popup's call id, and keeps only the possible call
 * statuses whose column 3 passes FA.isQueuePresentInQueueList against that value, storing them as
 * POPUP_callstatus_available.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.Props;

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

public class openAgentPopup implements TpfProcessorInterface {

    public openAgentPopup() {
    }

    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext context = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoderObj = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser userObj = (LUser) session.getAttribute("TPF_USER");
        LProperties props = FA.props(servletContext);

        if (!context.defined("POPUP_agentcode")) {
            // The agent code is the login text after the first '/', e.g. login "agent/101" gives
            // "101"; a login without '/' leaves POPUP_agentcode undefined.
            int i = userObj.getLogin().indexOf('/');
            if (i > -1) {
                context.putS("POPUP_agentcode", userObj.getLogin().substring(i + 1));
            }
        }

        boolean hotdeskEnabled = Props.isHotdesking(props);
        // With hotdesking on, the logon extension is used only when non-empty, otherwise
        // POPUP_extension keeps its previous value; with hotdesking off the extension is set to
        // the agent code.
        if (hotdeskEnabled && context.getS("DATI_agente_logon_extension").length() != 0) {
            context.putS("POPUP_extension", context.getS("DATI_agente_logon_extension"));
        }
        if (!hotdeskEnabled) {
            context.putS("POPUP_extension", context.getS("POPUP_agentcode"));
        }
        // Abbiamo l'extension

        /*
         *	Recupero la coda dell'agente.
         */
        String callId = context.getS("POPUP_callid");
        LTable t = context.getLt("DATI_agente");
        // Column 9 of DATI_agente holds the call id; when no row matches, the value stays empty
        // and the filter below receives an empty string.
        int rif = FA.searchInLTable(t, 9, callId);
        String extension = "";
        if (rif >= 0) {
            extension = t.getS(rif, 4);
        }



        LTable tall = context.getLt("DATI_callstatus_possibili");
        LTable result = new LTable();
        // Filtro i callstatus esistenti in base alla coda
        for (int i = 0; i < tall.numRows(); i++) {
            if (FA.isQueuePresentInQueueList(tall.getS(i, 3), extension, con, userObj)) {
                // Whole matching rows are copied, keeping the order of DATI_callstatus_possibili.
                result.addLtRow(tall, i);
            }
        }
        context.putLt("POPUP_callstatus_available", result);
        context.eliminaPrefisso("POPUP_forcequeues");
    }
}
