/*
 * Switches a transcription server between active and inactive on a JSON request holding a server
 * id and a status word. runExternal validates the id, maps the status to a boolean and delegates
 * to TranscriptionWorkers.activateDeactivateServer, reporting KO when that call returns false.
 */
package ch.garlevan.app.queuemetrics.svc.transcriptionWorkers;

import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcUpdateTranscriptionServerStatus extends JsonSvcV2_InSessionSvc<SvcUpdateTranscriptionServerStatus.Request> {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(SvcUpdateTranscriptionServerStatus.class);

	@Override
	public String[] withSecurityKeys() {
		return new String[]{"TRANS_SERVER"};
	}


	public void setParameters(Request input) {
		setInput(input);
	}


	@Override
	public void setRequest(HttpServletRequest r) throws TpfException {
		doLoadFromJsonParm(r, "data", Request.class);
	}


	@Override
	public Object processRequest() throws TechException {
		return runExternal(getConnection(), getUser(), getInput());
	}
	
	public static Response runExternal(Connection c, LUser u, Request i) throws TechException {
		int id = i.id;
		String status = i.status;
		// A missing or non-positive id fails the whole request with a TechException and no reply
		// object, unlike the KO result below.
		if (id <= 0) {
			throw new TechException("Server id not valid");
		}

		Response out = new Response();
		// Only the exact lowercase "active" activates; any other value, including null or
		// "Active", deactivates.
		boolean activate = "active".equals(status);

		TranscriptionWorkers tw = new TranscriptionWorkers();
		boolean done = tw.activateDeactivateServer(c, id, activate); 
		// A false result from activateDeactivateServer does not throw; the reply still arrives,
		// with status KO.
		if (!done) {
			out.status = "KO";
		}

		return out;
	}

	// ---------------------------------------------------------------------------------------------
	
	public static class Request {
		public int id;
		public String status;
	}
	
	public static class Response {
		public String status = "OK";
	}

}
