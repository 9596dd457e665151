/*
 * Deletes a transcription channel on a JSON request whose "data" parameter names a channel id.
 * processRequest passes the session's connection, user and context to the static runExternal,
 * which can also be called directly. runExternal checks the user's keys, validates the id and
 * looks the channel up through TranscriptionWorkers. It marks channels as deleted only when the
 * channel exists and its state allows it, and then writes a SysLog entry. Every failure comes back
 * as a Response with an error text, not as an exception.
 */
package ch.garlevan.app.queuemetrics.svc.transcriptionWorkers;

import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.JsTable;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDeleteTranscriptionChannel extends JsonSvcV2_InSessionSvc<SvcDeleteTranscriptionChannel.Request> {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(SvcDeleteTranscriptionChannel.class);

	@Override
	public String[] withSecurityKeys() {
		// Both keys are required here, and runExternal checks them again for callers that bypass
		// this service.
		return new String[]{"TRANS_SERVER", "CHAT_DELETE"};
	}


	@Override
	public void setRequest(HttpServletRequest r) throws TpfException {
		doLoadFromJsonParm(r, "data", Request.class);
	}

	public void setParameters(Request input) {
		setInput(input);
	}

	@Override
	public Object processRequest() throws TechException {
		try {
			// UserException and OptiLockException are rethrown as TechException with only their
			// message kept, so callers see a single checked type.
			return runExternal(getConnection(), getInput(), getUser(), getDecoder(), getLContext(), getServletContext());
		} catch (UserException e) {
			throw new TechException(e.getMessage());
		} catch (OptiLockException e) {
			throw new TechException(e.getMessage());
		}
	}
	
	public static Response runExternal(Connection c, Request i, LUser u, LDecoder d, LContext contesto, ServletContext servletContext) throws TechException, UserException, OptiLockException {
		Response out = new Response();
		// The reply starts as ERROR and becomes OK only after a successful delete, so every early
		// exit reports failure.
		out.setup(OutputReply.Status.ERROR, 0);
		boolean canRun = true;
		if (!u.hasKey("CHAT_DELETE") || !u.hasKey("TRANS_SERVER")) {
			out.error = "User has not the required keys";
			canRun = false;
		}
		if (canRun) {
			int channeid = i.channelId;
			String channelidStr = Str.s(channeid);
			// Ids below 1, including the default 0 when the JSON omits channelId, are rejected
			// before any database lookup.
			if (channeid < 1) {
				out.error = "channelId cannot be empty";
				return out;
			}
			TranscriptionWorkers tw = new TranscriptionWorkers();
			TranscriptionWorkers.ServerChannel sc = tw.findChannelById(c, channelidStr);
			
			if (sc == null) {
				out.error = "Channel with given ID not found";
				canRun = false;
			}else if (TranscriptionWorkers.ChannelState.DONE.equals(sc.state) || !sc.state.isDeletable()) {
				out.error = "Channel with given ID is not in a deletable state";
				canRun = false;
			}
			
			if (canRun) {
				// The marking is keyed by the channel's media file, not by its id, so it works on
				// the channels tied to that file.
				tw.markChannelsDeletedForFile(c, sc.mediaFile);
				SysLog l = new SysLog();
				// The logged state is the one read before marking, which records what the channel
				// was when it was deleted.
				l.logChatDeleted(c, channelidStr, "", sc.state);
				out.status = OutputReply.Status.OK;
			}
		}
		return out;
	}
	
	// ---------------------------------------------------------------------------------------------
	
	public static class Request {
		public int channelId;
	}
	
	public static class Response extends OutputReply {
		public String error = "";
		public JsTable data;
	}

}
