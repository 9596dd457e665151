/*
 * Returns one page of transcription-channel history for a single server as a paged JsTable.
 * runExternal copies the caller's stored table state into a fresh LContext and sets the list verb,
 * a paging action and the server id as the query. It then runs ptTranscriptionChannels against it.
 * A SmartTableTransactor renders the resulting rows into labelled, decorated columns, adds paging
 * totals and writes the updated table state back, so the next request continues from the page just
 * shown. An invalid server id ends with a KO reply and no query.
 */
package ch.garlevan.app.queuemetrics.svc.transcriptionWorkers;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptTranscriptionChannels;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.transcriptionWorkers.TranscriptionChannelDeleteDecor;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcLoadHistoryTranscriptionPerServer extends JsonSvcV2_InSessionSvc<SvcLoadHistoryTranscriptionPerServer.Request> {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(SvcLoadHistoryTranscriptionPerServer.class);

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
		try {
			return runExternal(getConnection(), getInput(), getUser(), getDecoder(), getLContext(), getServletContext());
		} catch (UserException e) {
			throw new TechException(e.getMessage());
		} catch (OptiLockException e) {
			throw new TechException(e.getMessage());
		}
	}
	
	public static Response runExternal(Connection c, Request i, LUser u, LDecoder d, LContext contesto, ServletContext servletContext) throws TechException, UserException, OptiLockException {
		Response out = new Response();

        // A serverId below 1, including the default 0 when the JSON omits it, gives status KO with
        // no query run.
        if(i.serverId < 1) {
        	out.status = "KO";
        	out.error = "ServeId not valid";
            return out;
		} 
        // The 15 passed here matches the pagSz reported in the paging info below; both must change
        // together.
        ptTranscriptionChannels ptTC = new ptTranscriptionChannels(15);
		// A separate LContext keeps the verb and parameters set here out of the caller's context;
		// only the table state is shared, copied in here and copied back at the end.
		LContext lc = new LContext();
		lc.put("TABLEAICHAN__pt.ltable_list", contesto.getLt("TABLEAICHAN__pt.ltable_list"));
		lc.putS("TPF_VERBO","qm_cfg2_transcription_channels_list");
		// Only "N" or "P" in any letter case is passed on as the paging action; an empty or other
		// value falls back to "WithQuery", e.g. "p" is sent as is and "x" becomes WithQuery.
		if(!i.action.isEmpty() && (i.action.equalsIgnoreCase("N") || i.action.equalsIgnoreCase("P"))) {
			lc.putS("TPF_XPAR1",i.action);
		}else {
			lc.putS("TPF_XPAR1","WithQuery");
		}
		
		// The server id is stored as an integer query string, which restricts the listed channels
		// to that server.
		lc.putI("TABLEAICHAN__pt.querystring", i.serverId);
        
		// The query must run before the transactor is built, because the transactor reads its rows
		// and paging counters from the same LContext.
		ptTC.doRunExternal(lc, c, u, d, FA.props(servletContext));
		// The table prefix and verb must match the keys set above, or the transactor will not find
		// the state that was loaded.
		SmartTableTransactor st = new SmartTableTransactor(lc,"TABLEAICHAN","qm_cfg2_transcription_channels_list",ptTranscriptionChannels.SORTINGS);
				st.setDecoder(d);
                // Each column takes a translated header, a numeric argument, a width and a row
                // field, and uses DangerouslySetHTMLDecor to render that field.
                st.addColumn(d.k("edit_record_transcription_channel_agent"), 1, "200px", "agentid", new DangerouslySetHTMLDecor());
                st.addColumn(d.k("edit_record_transcription_channel_remote_media_file"),2, "50px", "mfile", new DangerouslySetHTMLDecor());
                st.addColumn(d.k("edit_record_transcription_channel_state"), 3, "50px", "state", new DangerouslySetHTMLDecor());
                st.addColumn(d.k("edit_record_transcription_channel_tokens"), 9, "50px", "tokens", new DangerouslySetHTMLDecor());
				st.addColumn(d.k("edit_record_transcription_channel_reserverd_at"), 6, "150px", "reservedat", new DangerouslySetHTMLDecor());
				st.addColumn(d.k("edit_record_transcription_channel_last_seen"), 7, "150px", "lseen", new DangerouslySetHTMLDecor());
				st.addColumn(d.k("edit_record_transcription_channel_tokens_in"), 4, "150px", "tokensIn", new DangerouslySetHTMLDecor());
				st.addColumn(d.k("edit_record_transcription_channel_tokens_out"), 5, "150px", "tokensOut", new DangerouslySetHTMLDecor());
				// The delete column has no row field; its decorator is initialised with the
				// current user, so what it shows can depend on that user.
				st.addColumn(d.k("edit_record_transcription_delete"), 10, "50px", new TranscriptionChannelDeleteDecor().init(u, 0, 3));
				
		JsTable outTable = st.renderJsTable();
		// The paging info is filled from the transactor's counters after rendering, so the client
		// receives the current page, page size, total rows and total pages together.
		outTable.finf = new JsTable.PagingFilterInfo();
				st.getPaginaCorrenteQuery();
				outTable.finf.curPg = st.getPaginaCorrenteQuery();
				outTable.finf.pagSz = 15;
				outTable.finf.totRs = st.getNRigheTotaliQuery();
				outTable.finf.totPg =st.getNPagineTotaliQuery();
				out.data=outTable;
				// store the table state back into the caller's TPF context
				contesto.putLt("TABLEAICHAN__pt.ltable_list", lc.getLt("TABLEAICHAN__pt.ltable_list"));
		return out;
	}
	
	// ---------------------------------------------------------------------------------------------
	
	public static class Request {
		public int serverId = 0;
		public String action = "";
	}
	
	/**
	 * Unlike the delete service's reply, this one does not extend OutputReply and uses the plain
	 * strings "OK" and "KO" as status.
	 */
	public static class Response {
        public String status = "OK";
		public String error = "";
		public JsTable data;
	}

}
