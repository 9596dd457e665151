/*
 * Performs a soft hangup ("H") or a transfer ("N") on a call chosen in the realtime popup, writing
 * a status code into the session context. The popup call id is parsed by QMUId into a channel id
 * and a server, and both are passed to the PBX console. ActionPopupException yields its own code,
 * and any other Throwable yields "NE". An audit code set per action is logged at the end.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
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
 * The actions related to a call: soft hangup and transfer
 * 
 */
public class performCallActionsPopup extends basePerformActionPopup implements TpfProcessorInterface {


  

    /**
     * Runs the call action requested by the popup
     */
    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession ses = req.getSession();

        LContext context = (LContext) ses.getAttribute("TPF_CONTESTO");
        LUser user = (LUser) ses.getAttribute("TPF_USER");
        LProperties props = FA.props(sc);
        
        int auditCode = 0;
        
        String popupFunc = context.getS("POPUP_func");
        // Both the channel id and the server come from this single popup call id.
        QMUId myCallId = new QMUId(context.getS("POPUP_callId"));
        String chan = myCallId.getASTUId();
        String server = myCallId.getServer();
        
        // Obtained before the try block, so a failure here propagates to the caller instead of
        // becoming "NE".
        PBXConsole con = PlatformFactory.getPbxConsole(user, props, conn, PlatformFactory.Page.REALTIME);
        
        try
        {
            
            if (popupFunc.equalsIgnoreCase("H"))
            {
            	// The audit code is set before the console call, so it is logged even when the
            	// hangup fails.
            	auditCode = 2401;
                con.softHangup(new PExtension(context.getS("POPUP_extension")), 
                        new PServer(server), 
                        new PUnqId(chan),
                        new PAgentCode(context.getS("POPUP_agentcode")));
                
            }
            else if (popupFunc.equalsIgnoreCase("N"))
            {
            	auditCode = 2402;
                con.transfer(new PExtension(context.getS("POPUP_extension")), 
                        new PServer(server),
                        new PUnqId(chan),
                        new PAgentCode(context.getS("POPUP_agentcode")),
                        new PExtension(context.getS("POPUP_transfer_extension"))
                        );
                
            }
            else
            {
                logger.error("Unknown call popup subverb: '" + popupFunc + "'");
    			throw new ActionPopupException("KO");
            }
            
            setPopupResponseOK(context);
        }
        catch (ActionPopupException exc)
        {
            setPopupResponse(context, exc.getStatusCode());
        }
        catch (Throwable exc)
        {
            logger.error("Crashed executing popup", exc);
            setPopupResponse(context, "NE");
        }
        
        // Unknown codes leave auditCode at 0, so nothing is logged for them.
        if (auditCode != 0)
        {
        	logger.info("Performing syslog action : " + auditCode);
        }
        
    } //doRun

}
