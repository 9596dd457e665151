/*
 * Reserves one worker-pool channel tagged for QA LLM use and turns the server it lands on into a
 * ready LLM connection and client for the grader. Channels are released through release, which
 * marks them DONE or FAILED and records token usage. If the reserved server's settings cannot
 * produce a usable connection, the channel is unreserved as FAILED before the error is rethrown,
 * so no channel stays held by a reservation the grader never receives.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import ch.garlevan.app.queuemetrics.chats.transcribe.ReservationTag;
import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.LlmConnection;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaLlmClient;

import it.garlevan.app.queuemetrics.caricamento.QA.grader.QaAiGrader;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges the grader with the worker pool: reserves a free channel tagged
 * {@link ReservationTag#QA_LLM} and builds the connection from its server.
 */
public class QaChannelReserver implements QaAiGrader.ChannelReserver {

  private static final Logger logger = LoggerFactory.getLogger(QaChannelReserver.class);

  private final TranscriptionWorkers workers;
  private final Connection conn;
  private final LUser user;
  private final String callId;
  private final boolean verbose;

  public QaChannelReserver(TranscriptionWorkers workers, Connection conn, LUser user,
      String callId, boolean verbose) {
    this.workers = workers;
    this.conn = conn;
    this.user = user;
    this.callId = callId;
    this.verbose = verbose;
  }

  @Override
  public QaAiGrader.Reservation reserve() throws TechException {
    // The driver filter comes from the client's supported drivers, and the tag list holds only the
    // QA_LLM database value; both labels passed are derived from callId.
    TranscriptionWorkers.ServerFound found = workers.reserve(conn, user,
        QaLlmClient.supportedDriverDbValues(), Collections.singletonList(ReservationTag.QA_LLM.toDatabaseValue()),
        "transcribe-" + callId, "<" + callId + ">");
    // No free matching channel is reported to the caller as null, not as an exception.
    if (found == null) {
      return null;
    }
    try {
      TranscriptionWorkers.ServerCandidate cand = found.serverCandidate;
      QaLlmClient client = QaLlmClient.forLlmDriver(cand.driver, verbose);
      Map drvParms = cand.parameterMap();
      String model = Str.s(drvParms.get("model")).trim();
      // A blank model is fatal; the TechException is caught below, so the channel is unreserved
      // before the error reaches the caller.
      if (model.isEmpty()) {
        throw new TechException("QA LLM server '" + cand.serverName + "' has no 'model' in driver_parms");
      }
      String url = Str.s(cand.url).trim();
      // An empty server URL falls back to the driver's default URL, so only model is mandatory.
      if (url.isEmpty())
        url = QaLlmClient.defaultUrl(cand.driver);
      String authToken = Str.s(cand.authToken).trim();
      LlmConnection llmConn = new LlmConnection(url, authToken, model, drvParms);
      logger.info("Reserved QA LLM channel {} on server {} (driver {}, model {})",
          found.channelId, cand.serverName, cand.driver, model);
      return new QaAiGrader.Reservation(found.channelId, llmConn, client, cand.driver, cand.serverName);
    } catch (TechException e) {
      // don't leak a channel we cannot use
      logger.error("Unusable QA LLM reservation on channel {}, unreserving: {}",
          found.channelId, e.toString());
      // Zero token counts are recorded because no LLM call was made; the original exception is
      // then rethrown unchanged.
      workers.unreserve(conn, found.channelId, TranscriptionWorkers.ChannelState.FAILED, 0, 0);
      throw e;
    }
  }

  @Override
  public void release(QaAiGrader.Reservation reservation, boolean ok, int inTokens, int outTokens)
      throws TechException {
    // ok=true maps to DONE and anything else to FAILED; the caller's token counts are passed
    // through as given.
    TranscriptionWorkers.ChannelState state = ok ? TranscriptionWorkers.ChannelState.DONE
        : TranscriptionWorkers.ChannelState.FAILED;
    workers.unreserve(conn, reservation.channelId, state, inTokens, outTokens);
    logger.info("Released QA LLM channel {} as {} (tokensIn {}, tokensOut {})",
        reservation.channelId, state, inTokens, outTokens);
  }
}
