/*
 * Loads the stored transcription of a call and turns it into the text given to the LLM grader.
 * Every load call shares the same Transcripts instance and connection, looks the call up by its
 * call id as a TRANSCRIPTION chat type, and throws a TechException when the transcription has no
 * segments.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import ch.garlevan.app.queuemetrics.chats.Transcripts;
import ch.garlevan.app.queuemetrics.chats.bo.ChatType;
import ch.garlevan.app.queuemetrics.chats.bo.Transcription;

import it.garlevan.app.queuemetrics.caricamento.QA.grader.QaAiGrader;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Database implementation of {@link QaAiGrader.TranscriptLoader}, based on the
 * Transcripts BOs of the transcription engine.
 */
public class DbTranscriptLoader implements QaAiGrader.TranscriptLoader {

	private final Transcripts transcripts;
	private final Connection conn;

	public DbTranscriptLoader(Transcripts transcripts, Connection conn) {
		this.transcripts = transcripts;
		this.conn = conn;
	}

	/**
	 * Creates its own Transcripts instance; the other constructor lets the caller pass one in.
	 */
	public DbTranscriptLoader(Connection conn) {
		this(new Transcripts(), conn);
	}

	public String load(GraderRow row)
			throws TechException {

		Transcription oTranscription = transcripts.loadTranscriptionByCallId(
				conn, row.getCallID(), ChatType.TRANSCRIPTION);
		if (oTranscription.segments == null || oTranscription.segments.isEmpty())
			throw new TechException("No transcription found for call " + row.getCallID());

		return oTranscription.toLlmTranscript();
	}

}
