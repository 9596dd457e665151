/*
 * Serves live listening on an agent's call. It first publishes the spy modes the user is permitted
 * to use, then loads the real-time listener class named by audio.liveserver. The listener receives
 * user, properties, context, connection, agent, server, direction and base URL before init or
 * listenToCall runs. Listeners needing an extension popup split the work across two requests,
 * while the others do both steps at once.
 */
package it.garlevan.app.queuemetrics.callListen;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.callListen.RTlisteners.ClassicQMListenerRT;
import it.garlevan.app.queuemetrics.callListen.RTlisteners.PluggableRTListener;
import it.garlevan.tpf.U;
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

/**
 * Monitor remote audio
 */
public class remoteAudioMonitor implements TpfProcessorInterface {
	
	@Override
	public void doRun( HttpServletRequest request, ServletContext cs, Connection qmDb ) throws UserException, OptiLockException, TechException {
		
		HttpSession session = request.getSession();
		LContext rCont  = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decod  = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser miou      = (LUser) session.getAttribute("TPF_USER");
		
		// Are we opening the popup?
		boolean isPopup = rCont.getS("TPF_VERBO").equalsIgnoreCase("qm_popup_audiomon");
		
		// Load properties
		LProperties props = FA.props(cs);
		
		// Create the available action list, and render it
		LTable opts = new LTable();
		// A row is added only for modes whose permission key the user holds; a user with only
		// MON_WHISPER gets a single row, WHISPER, at index 0.
		addToTable( opts, PBXConsole.SpyMode.SPY, decod.k("rt_pop_chanspy"),  miou, "MON_AUDIO" );
		addToTable( opts, PBXConsole.SpyMode.WHISPER, decod.k("rt_pop_whisper"), miou, "MON_WHISPER" );
		addToTable( opts, PBXConsole.SpyMode.BARGE, decod.k("rt_pop_barge"), miou, "MON_BARGE" );
		rCont.putLt("POPUP_availableSpyActions", opts);
		
		// Prepare the listening class
		String agent = rCont.getS("POPUP_agent");
		String server = rCont.getS("POPUP_server");
		// Only "I" in either case counts as inbound; any other value, including empty, is treated
		// as outbound.
		boolean isInbound =  rCont.getS("POPUP_direction").equalsIgnoreCase("I");
	
		// What mode are we in? Popup or parallel mode?
		U.log(request, cs, "Live listen: agent: '" + agent + "' serv: '" + server + "' Inbound?" + isInbound + " Phase1?" + isPopup );
		// An empty agent skips all listener work, but the spy-mode list above is still published.
		if ( agent.length() > 0 ) {
			
			// Without the property the classic listener class is used.
			String s = props.getS("audio.liveserver", ClassicQMListenerRT.class.getCanonicalName() );
			PluggableRTListener p = null;
			U.log(request, cs, "audio.liveserver is " + s );
			try {
				p = (PluggableRTListener) U.newInstance( s );
			} catch (TechException te) {
				U.log(request, cs, "Error instantiating: " + s );
				U.log(request, cs, U.stringifyException(te) );
			}
			
			if (p != null) {
				
				p.setUser(miou);
				p.setProperties(props);
				p.setContext(rCont);
				p.setConnection(qmDb);
				p.setStandardInputData(agent, server, isInbound);
				
				// Compute the baseURL
				String baseUrl = FA.getPublicQmBaseUrlWithSlash(request, props);
				p.setBaseUrl(baseUrl);
				// The same slash-terminated URL serves as both the base URL and the base webapp.
				p.setBaseWebapp( baseUrl );
				
				// For a popup-needing listener, the qm_popup_audiomon request runs only init and a
				// later request with another verb runs only listenToCall.
				if (p.isListenerNeedingExtensionPopup()) {
					if (isPopup) {
						p.init();
					} else {
						p.listenToCall();
					}
				} else {
					p.init();
					p.listenToCall(); 	
				}
				
				// Replenish our log output
				U.log(request, cs, p.getLoggerOutput() );
				
			}	
		}
		
		
		
	}
	
	private void addToTable( LTable lst, PBXConsole.SpyMode mode, String desc, LUser miou, String permissionKey ) {
		//Only build the list with elements we have permission for
		if (miou.hasKey(permissionKey)) {
			// numRows gives the next free row index, which keeps rows contiguous; column 0 holds
			// the enum name and column 1 the translated label.
			int n = lst.numRows();
			lst.putS(n, 0, mode.name() );
			lst.putS(n, 1, desc );
		}
	}
	
}
