/*
 * Reports the live state of every transcription server candidate for the transcription page.
 * runExternal asks TranscriptionWorkers for all candidates and, for each one, for its active or
 * recently completed channels. It pairs them in a LiveServerStatus and sorts the list by each
 * candidate's list order priority. The request carries no fields, and TpfLoadPageTranscription
 * calls runExternal directly to fill its start-up settings.
 */
package ch.garlevan.app.queuemetrics.svc.transcriptionWorkers;

import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcLoadLiveTranscription extends JsonSvcV2_InSessionSvc<SvcLoadLiveTranscription.Request> {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(SvcLoadLiveTranscription.class);

	@Override
	public String[] withSecurityKeys() {
		return new String[]{"TRANS_SERVER"};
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
		// The input is loaded from the request but never read, because the status covers all
		// servers.
		return runExternal(getConnection(), getUser());
	}
	
	public static Response runExternal(Connection c, LUser u) throws TechException {
		Response out = new Response();

		List<LiveServerStatus> serverStatusList = new ArrayList<>();
		TranscriptionWorkers tw = new TranscriptionWorkers();
		for(TranscriptionWorkers.ServerCandidate sc : tw.findAllCandidates(c)) {
			LiveServerStatus lsa = new LiveServerStatus();
			lsa.candidate = sc;
			// Each candidate costs one extra channel query, so the number of queries grows with
			// the number of servers.
			lsa.channelList = tw.findActiveOrRecentlyCompletedChannels(c, sc.serverId);
			serverStatusList.add(lsa);
		}
		
		// sort by list order priority; entries without a candidate go last
		serverStatusList.sort(Comparator.comparing(sa -> sa.candidate == null ? Integer.MAX_VALUE : sa.candidate.getListOrderPriority()));
		
		// List.sort is stable, so candidates with equal priority keep the order findAllCandidates
		// returned them in.
		out.liveTranscriptionStatuses = serverStatusList;
		
		return out;
	}
	
	// ---------------------------------------------------------------------------------------------
	
	public static class Request {
	}
	
	public static class Response {
		public String status = "OK";
		public List<LiveServerStatus> liveTranscriptionStatuses;
	}
	
	/**
	 * Pairs one server candidate with its channel list so the client can render both from one JSON
	 * entry.
	 */
	public static class LiveServerStatus{
		public TranscriptionWorkers.ServerCandidate candidate;
		public List<TranscriptionWorkers.ServerChannel> channelList; 
	}

}
