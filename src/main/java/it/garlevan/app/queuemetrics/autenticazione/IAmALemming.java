/*
 * Each run ends by throwing an IllegalArgumentException, so the processor never completes. The
 * LEMMING_mode value from the session context chooses the message: the modes "jdbc", "disk" and
 * "sess" each have a fixed text, and any other value gets a generic one. The session's decoder and
 * user are fetched but never used.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.Str;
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

/** Deliberately fails with an error chosen by LEMMING_mode */
public class IAmALemming implements TpfProcessorInterface {

    /** 
    * Always throws; the message depends on the LEMMING_mode context value.
    */
    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection c) throws UserException,OptiLockException,TechException
    {   
        HttpSession session = req.getSession();
        LContext cx = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder dex = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser luser = (LUser)session.getAttribute("TPF_USER");

        // The mode passes through Str.lc before matching, and the case labels are compared exactly
        // as written.
        switch (Str.lc(cx.getS("LEMMING_mode")))
        {
            case "jdbc": 
                {
                // Each case ends in a throw, so no break is needed and no case falls through to
                // the next.
                throw new IllegalArgumentException("Access denied for user");
                }
                
            case "disk":
                {
                throw new IllegalArgumentException("(errno: 30)");
                }
                
            case "sess":
                {
                throw new IllegalArgumentException("The agent is null");
                }

            // This covers every mode not listed above.
            default:
                throw new IllegalArgumentException("A lemming just dies. Poor thing.");
        }
    }
    
}
