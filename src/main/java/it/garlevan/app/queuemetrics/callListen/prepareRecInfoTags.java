/*
 * Fills the request context with the tags of one recorded call, plus flags telling the page
 * whether deleting and adding tags is allowed. The web entry point takes the context and user from
 * the session and delegates to doRunExternal, which other callers can invoke directly with their
 * own context, user and connection. The call is identified by the POPUP_AUDIO_callid and
 * POPUP_AUDIO_server context values.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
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
 * Prepare a list of recording info tags for a call
 */
public class prepareRecInfoTags implements TpfProcessorInterface {
	
	@Override
	public void doRun( HttpServletRequest request, ServletContext cs, Connection qmDb ) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext rCont  = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decod  = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser miou      = (LUser) session.getAttribute("TPF_USER");
		
		doRunExternal(cs, miou, rCont, qmDb);
		
	}
	
	public void doRunExternal( ServletContext cs, LUser miou, LContext rCont, Connection qmDb ) throws TechException {
		
		LProperties props = FA.props(cs);
		// The call identity is built from the two context keys holding call id and server, and it
		// is built even when the user lacks CALLMONITOR.
		QMUId qmid = new QMUId(rCont, "POPUP_AUDIO_callid", "POPUP_AUDIO_server");
		
		if (miou.hasKey("CALLMONITOR")) {
			RecInfoTagHelper rith = new RecInfoTagHelper();
			rith.init(qmDb, miou);
			// Without CALLMONITOR, POPUP_FILES_TAGS_ltList is not written at all, so that context
			// entry is left untouched.
			LTable tags = rith.readTags(qmid);
			rCont.putLt("POPUP_FILES_TAGS_ltList", tags);
		}
		
		// Do we have the delete?
		if (miou.hasKey("CALLMONITOR_DELTAGS")) {
			// The flags are stored as the strings "1" or "0" and are set independently of
			// CALLMONITOR and of each other.
			rCont.putS("RECORD_TAG_DELETE_ENABLED", "1");	
		} else {
			rCont.putS("RECORD_TAG_DELETE_ENABLED", "0");
		}
		
		// Do we have the add?
		if (miou.hasKey("CALLMONITOR_ADDTAGS")) {
			rCont.putS("RECORD_TAG_ADD_ENABLED", "1");
		} else {
			rCont.putS("RECORD_TAG_ADD_ENABLED", "0");
		}
		
		// SYS_FILE_PRINT is reset to an empty string on every run.
		rCont.putS("SYS_FILE_PRINT", "");
	
	}

}
