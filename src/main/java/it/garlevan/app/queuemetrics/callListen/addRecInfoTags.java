/*
 * Adds a tag to the recording of the call open in the popup. With the CALLMONITOR_ADDTAGS key, it
 * reads the tag fields from the session context, inserts the row through RecInfoTagHelper and logs
 * the insertion with SysLog. Without the key, it refuses with a UserException.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.QMUId;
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

/** Add a tag for specified rec info.
 */


public class addRecInfoTags implements TpfProcessorInterface
{
	
	
	@Override
	public void doRun(HttpServletRequest req, ServletContext oServlet, Connection conn) throws UserException, OptiLockException, TechException
	{
		HttpSession sess = req.getSession();
		LContext oCtx = (LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder)sess.getAttribute("TPF_DECODER");
		LUser oU = (LUser)sess.getAttribute("TPF_USER");

		if (oU.hasKey("CALLMONITOR_ADDTAGS"))
		{
			RecInfoTagHelper oHelper = new RecInfoTagHelper();
			oHelper.init(conn, oU);
			
			// Get values out of context
			String sColor = oCtx.getS("RECORD_TAG_COLOR");
			// The filename entry becomes the tag title; the colour must be a hex string, since
			// insertTag parses it in base 16.
			String sTag = oCtx.getS("RECORD_TAG_FILENAME");
			int iT = oCtx.getI("RECORD_TAG_TIME");
			int iD = oCtx.getI("RECORD_TAG_DURATION");
			String sMsg = oCtx.getS("RECORD_TAG_TEXT");
			// Find call id
			String sCallId = oCtx.getS("POPUP_callId");
			try
			{
				// POPUP_callId is put in the context by the popup loaders, such as
				// caricaDatiPopupIVR for IVR calls.
				QMUId oUniq = new QMUId(sCallId);
				
				// Add record
				String sRecID = oHelper.insertTag(oUniq, sTag, sMsg, sColor, iT, iD);
				
				// Log
				SysLog oL = new SysLog();
				oL.init(oU, req, oServlet);
				// Logging runs only after a successful insert, using the id that the insert
				// returned.
				oL.logRecordingTagInsertion(conn, sRecID, oUniq.getQMUId());
			}
			catch(OptiLockException e)
			{
				// An optimistic-lock failure becomes a UserException carrying the decoder's text
				// for record_tags_errordelete.
				String sMsgErr = oDec.k("record_tags_errordelete");
				throw new UserException(sMsgErr);
			}
		}
		else
		{
			throw new UserException("You need the proper key in order to add a new recording tag");
		}
	}

	


}
