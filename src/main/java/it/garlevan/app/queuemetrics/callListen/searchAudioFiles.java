/*
 * Looks up the recording URLs of one call and stores them in the request context as
 * POPUP_FILES_ltList. The web entry point pulls the context and user from the session and
 * delegates to doRunExternal, which other callers can use directly. The search goes through a
 * listener from PluggableListener's factory. That listener is given the call identity, timestamp,
 * queue, agent and direction, asked whether the call exists, and then closed.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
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

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Search audio files
 */
public class searchAudioFiles implements TpfProcessorInterface {
	
	private static final Logger logger = LoggerFactory.getLogger(searchAudioFiles.class);
	
	@Override
	public void doRun( HttpServletRequest request, ServletContext cs, Connection qmDb ) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext rCont  = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decod  = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser miou      = (LUser) session.getAttribute("TPF_USER");
		
		// Delegate to the new operation
		doRunExternal(cs, rCont, request, miou, qmDb);
		
	}
	
	/**
	 * Just looks up the list
	 */
	public void doRunExternal( ServletContext cs, LContext rCont, HttpServletRequest request, LUser miou, Connection qmDb ) throws TechException {
		
		LProperties props = FA.props(cs);
		QMUId qmid = new QMUId(rCont, "POPUP_AUDIO_callid", "POPUP_AUDIO_server");
		
		String server = qmid.getServer();
		String callid = qmid.getASTUId();
		// Every search is logged at warn level with the server and call id, before any permission
		// check.
		logger.warn("Searching audio: srv: '{}' clid: '{}'", server, callid);
		
		// The table starts empty, so POPUP_FILES_ltList is still set when the user lacks
		// CALLMONITOR, the call id is empty or the call is not found.
		LTable res = new LTable();
		
		// Do we have an incoming or an outgoing call?
		boolean inbound = rCont.getI("QAE_outbound") == 0;
		
		// Both conditions must hold; an empty call id skips the listener entirely.
		if (miou.hasKey("CALLMONITOR") && callid.length() > 0) {
			
			// Call a pluggable listener to prepare the call list
			PluggableListener pl = PluggableListener.pluggableListenerFactory(props, miou, request, qmDb);
			pl.setCallId(qmid, rCont.getI("QAE_call_tst"), rCont.getS("QAE_queue"), rCont.getS("QAE_agent"), inbound);
			if (pl.isCallPresent()) {
				res = pl.getCallUrls();
			}
			// close is called whether or not the call was found, and before the listener's log
			// output is read.
			pl.close();
			
			// Replenish our log output
			U.log(request, cs, pl.getLoggerOutput() );
			
		}

		// Return the data
		rCont.putLt("POPUP_FILES_ltList", res);
		
	}
	
	private ArrayList listFiles( String idir, String spec ) {
		
		ArrayList ret = new ArrayList();
		File dir = new File(idir);
		File[] files = dir.listFiles();
		// File.listFiles returns null for a path that is not a directory or cannot be read, and
		// that case yields an empty list.
		if (files == null) {
			return ret;
		}
		
		for ( int i = 0; i < files.length; i++ ) {
			File file = files[i];
			String fname = file.toString();
			
			if (file.isFile() ) {
				// The match is a substring test on the whole path, so a folder name also counts;
				// spec "abc" matches "/x/abc/y.txt".
				if (fname.indexOf(spec) > -1) {
					ret.add(fname);
				}
			} else if (file.isDirectory()) {
				// Subdirectories are searched recursively and their matches appended after those
				// found so far at this level.
				ret.addAll( listFiles(fname, spec) );
			}
		}
		
		return ret;
		
	}
	
}
