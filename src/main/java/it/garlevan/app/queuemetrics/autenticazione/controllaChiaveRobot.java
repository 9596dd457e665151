/*
 * Guards access by requiring the session's user to hold the ROBOT key, failing the request with a
 * TechException otherwise.
 */
package it.garlevan.app.queuemetrics.autenticazione;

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
 * Questo processore richiede che l'utente abbia la chiave ROBOT 
 */
public class controllaChiaveRobot implements TpfProcessorInterface
{
    /**
     * Passing means returning normally; nothing is written to the context or session.
     */
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
        throws UserException, OptiLockException, TechException
    {
        HttpSession session = request.getSession();

        LContext contesto= (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");

        // recupero l'utente
        LUser user= (LUser) session.getAttribute("TPF_USER");
        // The user must already be stored under TPF_USER; a missing attribute leaves user null,
        // and this call throws a NullPointerException instead of the TechException.
        if (!user.hasKey("ROBOT")) 
        {
                // Thrown as a technical error rather than a UserException.
                throw new TechException("The user must be holding the key ROBOT in order to access the report mode");
        }
        
        // --- a questo punto tutto ok, consento l'abilitazione
    } // end doRun
} // end class
