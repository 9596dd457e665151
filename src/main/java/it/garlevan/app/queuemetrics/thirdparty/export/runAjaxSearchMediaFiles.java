package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This AJAX app runs the media interface searcher
 * and populates two variables with the result of the search: A JSON stringified arrays with the data
 * and a stringified array with the URLs of the files found.
 */
public class runAjaxSearchMediaFiles implements TpfProcessorInterface{

	public void doRun(HttpServletRequest req,ServletContext application,
			Connection cConn) throws TechException, UserException {

		// gets the standard request objects
		HttpSession ses = req.getSession();
		LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder oD = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser oU = (LUser) ses.getAttribute("TPF_USER");

		// gets parameters
		// EXPORT_JOB_UNIQUEID, EXPORT_JOB_Queue, EXPORT_JOB_TimeStamp, EXPORT_JOB_Agent, EXPORT_JOB_Server, EXPORT_JOB_Outbound
		String sUniqueId = oC.getS("EXPORT_JOB_UNIQUEID");
		String sQueue = oC.getS("EXPORT_JOB_Queue");
		int nTimeStamp = oC.getI("EXPORT_JOB_TimeStamp");
		String sAgent = oC.getS("EXPORT_JOB_Agent");
		String sServer = oC.getS("EXPORT_JOB_Server");
		// Only the exact value 1 counts as outbound. setCallId receives the negated flag.
		boolean bOutbound = oC.getI("EXPORT_JOB_Outbound") == 1;
		
		LTable ltList = new LTable();			
		// The result stays "OK" when the user lacks CALLMONITOR or the call is absent; the lists
		// are then simply empty.
		String sErr = "OK";
		LProperties oP = FA.props(application);
		try {
			
			
			// checks if we have access to the call monitor
			if (oU.hasKey("CALLMONITOR")) {

				PluggableListener listener = PluggableListener.pluggableListenerFactory(oP, oU, req, cConn);
				// The call is identified by server plus unique id, together with timestamp, queue
				// and agent.
				listener.setCallId(new QMUId(sServer,sUniqueId), nTimeStamp, sQueue, sAgent, !bOutbound);

				if (listener.isCallPresent()) {
					ltList = listener.getCallUrls();
				}			
			}
		
		} catch (Exception ex) {
			sErr = U.stringifyException(ex);
		}
		
		 // write all data into the context data area				 
		oC.putS("JSON_errormsg", sErr);
		oC.putS("JSON_dataOra",  (new Date()).toString());
		// Column 0 holds the file data and column 1 holds the URLs. Both arrays come from the same
		// table, so they have the same length and order.
		oC.putS("JSON_mediafiles", renderArrayFromTable(ltList, 0));
		oC.putS("JSON_mediafilesURLs", renderArrayFromTable(ltList, 1));
		oC.putLt("POPUP_FILES_ltList", ltList);
	}

	/**
	 * Renders one column of a table into a javascript array
	 */
	private String renderArrayFromTable(LTable ltList, int nCol) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		// A comma goes only between elements. Three rows give [a,b,c], and an empty table gives
		// [].
		for (int i=0; i<ltList.numRows(); i++) {
			sb.append(JSON.serialize(ltList.getS(i,nCol)));
			if (i<ltList.numRows()-1) sb.append(",");
		}
		sb.append("]");		
		return sb.toString();
	}

}
