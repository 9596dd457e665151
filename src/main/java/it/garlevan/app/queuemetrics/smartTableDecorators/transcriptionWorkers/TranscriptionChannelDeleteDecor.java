/*
 * Renders one table cell for each row of a transcription channel list. The cell holds a trash icon
 * link when the user may delete that channel, and is empty otherwise. init must run first to
 * supply the user and the column indexes of the channel id and status. decorate then reads those
 * two columns of the given row and does not use colKey or original.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.transcriptionWorkers;

import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscriptionChannelDeleteDecor extends InternationalizedDecor {
	static final Logger logger = LoggerFactory.getLogger(TranscriptionChannelDeleteDecor.class);
	private int statusCol;
	private int channelIdCol;
	private LUser oU;

	/**
	 * Returns this so it can be chained right after construction. The indexes are positions in the
	 * LTable that decorate later receives.
	 */
	public TranscriptionChannelDeleteDecor init(LUser oU, int channelIdCol, int statusCol) {
		this.oU = oU;
		this.statusCol = statusCol;
		this.channelIdCol = channelIdCol;
		return this;
	}

	@Override
	public String decorate(LTable oLg, int riga, int colKey, String original) throws TechException {
		TranscriptionWorkers.ChannelState channelStatus = TranscriptionWorkers.ChannelState.fromDatabaseValue(oLg.getS(riga, statusCol));
		// Deletion needs both the state's own deletable flag and a state other than DONE.
		boolean deleteAllowed = channelStatus.isDeletable() && !channelStatus.equals(TranscriptionWorkers.ChannelState.DONE);

		// A null user, or a user without the CHAT_DELETE key, gets the blank cell below.
		if (oU != null && oU.hasKey("CHAT_DELETE") && deleteAllowed) {
			String channelId = oLg.getS(riga, channelIdCol);
			String message = oLDec.k("edit_record_transcription_channel_confirm_delete");
			String safeMessage = Str.safeHtml(message);
			// The channel id and the message pass through BaseJsonService.toJson before being
			// spliced into the script text.
			String safeChannelId = BaseJsonService.toJson(channelId);
			String safeMessageJson = BaseJsonService.toJson(message);
			// On click the browser asks for confirmation, and it calls
			// window.qmDeleteTranscriptionChannel only if the page defines that function.
			String script = "if (window.confirm(" + safeMessageJson + ")"
					+ " && window.qmDeleteTranscriptionChannel) {"
					+ " window.qmDeleteTranscriptionChannel(" + safeChannelId + ");"
					+ " }";
			// The whole script goes through Str.safeHtml because it sits inside the single-quoted
			// href attribute.
			String href = Str.safeHtml("javascript:" + script);
			StringBuilder result = new StringBuilder();
			result.append("<td class='stData' style='width: 40px; text-align: center;'>");
			result.append("<div class='Q-button-icon'>");
			result.append("<a class='garlevan-icon' ");
			result.append(" garlevan-icon='trash' ");
			result.append(" title='").append(safeMessage).append("' ");
			result.append(" href='").append(href).append("'>");
			result.append("</a>");
			result.append("</div>");
			result.append("</td>");
			return result.toString();
		}

		return "<td class='stData'>&nbsp;</td>";
	}
}
