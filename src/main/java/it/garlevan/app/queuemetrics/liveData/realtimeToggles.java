/*
 * Handles a request that flips one real-time display option kept in the session's context. The
 * first character of TPF_XPAR1 picks the option and the second is stored as its value. For
 * example, "a0" sets REALTIME_toggle_agents to "0". Letters other than c, a, s and q change
 * nothing.
 */
package it.garlevan.app.queuemetrics.liveData;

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

public class realtimeToggles implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection con)
			throws UserException, OptiLockException, TechException 
	{	
		HttpSession session=request.getSession();
		LContext ctx=(LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder=(LDecoder)session.getAttribute("TPF_DECODER");        
        LUser user=(LUser)session.getAttribute("TPF_USER");
		

        // Padding with three spaces keeps both substrings valid for a parameter shorter than two
        // characters. A bare "s" therefore stores a single space as the value.
        String sPar=ctx.getS("TPF_XPAR1")+"   ";
        String sWhichToggle=sPar.substring(0,1);
        String sToggleValue=sPar.substring(1,2);
        
        if (sWhichToggle.equalsIgnoreCase("c")) {
        	ctx.putS("REALTIME_toggle_calls", sToggleValue);
        } else if (sWhichToggle.equalsIgnoreCase("a")) {
        	ctx.putS("REALTIME_toggle_agents", sToggleValue);
        }
        
        if (sWhichToggle.equalsIgnoreCase("s")) {
        	ctx.putS("REALTIME_toggle_memberagentsonly", sToggleValue);
        	
        	// Per precedenza
        	if (sToggleValue.equalsIgnoreCase("1")) {
            	// Switching member-agents-only on also resets the location filter to "0".
            	// Switching it off leaves that filter as it was.
            	ctx.putS("REALTIME_F_idLocation","0");
        	}
        }
        
        if (sWhichToggle.equalsIgnoreCase("q")) {
        	ctx.putS("REALTIME_toggle_showAllSubqueues", sToggleValue);
        }
        
                
	}

}
