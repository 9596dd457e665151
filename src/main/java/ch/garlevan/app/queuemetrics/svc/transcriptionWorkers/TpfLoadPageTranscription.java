/*
 * Prepares the transcription page by storing two JSON strings in the session's TPF context. doRun
 * reads the context, decoder and user from the session and builds a TranscriptionSettings from the
 * user, the current live server statuses from SvcLoadLiveTranscription and the layout direction of
 * the decoder's language. It then stores the complete translations and the settings under separate
 * keys, where the page script can read them.
 */
package ch.garlevan.app.queuemetrics.svc.transcriptionWorkers;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Loads Configuration Informations for Transcription HTML Page
 * 
 * 
 */
public class TpfLoadPageTranscription implements TpfProcessorInterface {

	private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageTranscription.class);

	@Override
	public void doRun(HttpServletRequest r, ServletContext servletContext, Connection c) throws UserException, OptiLockException, TechException {
		HttpSession s = r.getSession();
		// The three session attributes must already be present; the context and decoder are used
		// without a null check.
		LContext tpfContext = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		TranscriptionSettings transcrSettings = new TranscriptionSettings();
		transcrSettings.setupUser(user);
		
		// Reuses the live-status service's static entry point, so the page opens with the same
		// sorted server list that later refreshes return.
		SvcLoadLiveTranscription.Response outLiveTranscr = SvcLoadLiveTranscription.runExternal(c, user);
		transcrSettings.liveTranscriptionStatuses = outLiveTranscr.liveTranscriptionStatuses;
		// The direction comes from the decoder's language and overwrites the field's default of
		// true.
		transcrSettings.ltr = FA.isLtrLanguage(decoder);

		// send localized labels to JS
		tpfContext.putS("TRANSCRIPTION_LanguageLabels", BaseJsonService.toJson(decoder.getCompleteTranslation()));

		tpfContext.putS("TRANSCRIPTION_cfg", BaseJsonService.toJson(transcrSettings));
	}
	
	public static class TranscriptionSettings extends BaseSystemSettings{
		/**
		 * The empty default keeps the JSON field a list even when the settings are serialized
		 * before it is filled.
		 */
		public List<SvcLoadLiveTranscription.LiveServerStatus> liveTranscriptionStatuses = Collections.emptyList();
		public boolean ltr = true;
	}
}
