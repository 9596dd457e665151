/*
 * Picks the agent page as the destination after a login. If the session user is logged on, has a
 * masterkey other than "1" and holds the AGENT key, SYS_DESTINAZIONE is set to QAPAGENTPAGE. In
 * every other case the context is left as it was, so any destination already set stands.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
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

public class redirectToIconPage implements TpfProcessorInterface {

    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException,
            TechException {

        HttpSession session = request.getSession();

        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        // Determiniamo l'esito della login
        String masterkey = user.getMasterkey();

        //
        // Se l'utente e' loggato ed e' un agente, va alla pagina agente
        //
        if (user.userLoggedOn() && masterkey.compareTo("1") != 0) {
            // Users without the AGENT key keep whatever destination was set earlier.
            if (user.hasKey("AGENT")) {
                // The property defaults to false, so the agent-page destination is applied unless
                // it is explicitly disabled in the configuration.
                if (!FA.props(servletContext).getB("default.disable_directlogin_to_agentpage", false)) {
                    contesto.putS("SYS_DESTINAZIONE", "QAPAGENTPAGE");
                }
            }
        }

    }
}
