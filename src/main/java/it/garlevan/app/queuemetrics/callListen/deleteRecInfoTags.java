/*
 * Deletes one recording tag, but only for users holding the CALLMONITOR_DELTAGS key. The tag id
 * and its expected optimistic-lock value come from the request context. RecInfoTagHelper performs
 * the delete and SysLog records it. An optimistic-lock conflict becomes a UserException carrying a
 * localized message.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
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
 * Delete a tag
 */
public class deleteRecInfoTags implements TpfProcessorInterface {
	
	@Override
	public void doRun( HttpServletRequest request, ServletContext cs, Connection qmDb ) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext rCont  = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decod  = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser miou      = (LUser) session.getAttribute("TPF_USER");
		
		// Without the key the method returns silently, with no error and no deletion.
		if ( miou.hasKey("CALLMONITOR_DELTAGS") ) {
			RecInfoTagHelper rith = new RecInfoTagHelper();
			rith.init(qmDb, miou);
			
			int tagId = rCont.getI("RECORD_TAG_ID");
			int previousOptiLock = rCont.getI("RECORD_TAG_OPTILOCK");
			
			try {
				rith.deleteTag(tagId, previousOptiLock);
				SysLog sysLog = new SysLog();
				sysLog.init(miou, request, cs);
				// The audit entry is written only after deleteTag returns normally, so a delete
				// that throws leaves no log record; the numeric id is passed as a string.
				sysLog.logRecordingTagDeletion(qmDb, "" +  tagId);
			} catch ( OptiLockException e ) {
				// The decoder supplies the translated text, so the user sees a readable message
				// instead of the lock failure.
				String msg = decod.k("record_tags_errordelete");
				throw new UserException(msg);
			}
		}
		
	}

}
