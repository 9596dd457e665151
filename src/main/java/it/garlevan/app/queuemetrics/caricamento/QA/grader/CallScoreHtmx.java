/*
 * Handles an HTMX request that grades one call with the AI grader and returns two fragments: the
 * re-rendered call row and the stats block. The grader runs only when the user holds the QA_TRACK
 * key. The outcome status decides the row status, the poll delay and which AiGradingStats counters
 * are bumped. The retry count travels through the request as nRetry, and each render sends it back
 * so the next request can read it.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.AiGradingStats;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.DbQaFormSpecLoader;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.DbQaScoreWriter;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.DbTranscriptLoader;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRow;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QaChannelReserver;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scores a single call with the AI grader and renders the resulting row.
 */
public class CallScoreHtmx extends HtmxProcessor {

  private static final Logger logger = LoggerFactory.getLogger(CallScoreHtmx.class);

  @Override
  public Logger getLogger() {
    return logger;
  }

  /**
   * Fixed delay before polling again when the channel reservation is busy.
   */
  private static final int RETRY_BUSY_MS = 5 * 1000;

  /**
   * Base for the error retry delay, multiplied by the retry number in retryDelayMs.
   */
  private static final int RETRY_ERROR_MS = 15 * 1000;

  /**
   * An error that brings the count to at most this value stays TEMPORARY_ERROR; the fourth error
   * becomes IN_ERROR.
   */
  static final int MAX_RETRIES = 3;

  @Override
  public HtmxResponse process(HttpServletRequest request) throws TechException {
    final GraderRow row = GraderRow.buildFromRequest(request);
    final int formId = row.getFormId();
    // Retry count sent back by the previous render of this row; it only grows on generic grading
    // errors.
    final int nRetry = U.cint(Web.get(request, "nRetry", ""));

    final DateTimeLocalizer localizer = new DateTimeLocalizer(getDecoder());
    // Without QA_TRACK no grader is built, so no channel is reserved and no DB work is done; the
    // row ends as IN_ERROR.
    final QaAiGrader.Outcome outcome = getUser().hasKey("QA_TRACK") //
        ? buildGrader(row.getCallID()).grade(row, formId)
        : QaAiGrader.Outcome.cannotScore(
            "User does not have the QA_TRACK key");
    final AiGradingStats aiStats = performAiGraderSearch.initAiTranscriptionStats(getLContext());
    final LContext lContext = getLContext();
    final LTable ltAgentiListaNera = lContext.getLt("DATI_code");
    final LTable ltAgentiDecode = lContext.getLt("DATI_agenti");
    final HtmxResponse response = new HtmxResponse();
    response.addTarget(
        renderOutcomeRow(row, outcome, nRetry, aiStats, ltAgentiListaNera, ltAgentiDecode, localizer));
    // Must come after renderOutcomeRow, which updates aiStats before getResult() is read here.
    response.addTarget(LoadNewCallsHtmx.currentStats(true, aiStats.getResult(), getDecoder()));
    return response;
  }

  /**
   * All four collaborators share the request's single connection.
   */
  private QaAiGrader buildGrader(final String callId) throws TechException {
    final Connection connection = getConnection();
    final boolean llmVerbose = Props.llmVerbose(FA.props(getServletContext()));
    final LDecoder decoder = getDecoder();
    return new QaAiGrader(
        new QaChannelReserver(new TranscriptionWorkers(), connection, getUser(), callId,
            llmVerbose),
        new DbQaFormSpecLoader(connection),
        new DbTranscriptLoader(connection),
        new DbQaScoreWriter(
            connection,
            getUser(),
            decoder,
            getLContext().getLt("DATI_QAE_ltForms")));
  }

  private String renderOutcomeRow(final GraderRow row, final QaAiGrader.Outcome outcome, final int nRetry,
      final AiGradingStats aiStats, final LTable ltAgentiListaNera, final LTable ltAgentiDecode,
      final DateTimeLocalizer localizer) {
    switch (outcome.status) {
      case GRADED:
        aiStats.addTranscriptionAttempt();
        // Duration is reported in whole seconds (for example, 2500 ms becomes 2).
        aiStats.addTranscribedOk(outcome.score, outcome.totalTokens());
        return LoadNewCallsHtmx.htmlRow(row, LoadNewCallsHtmx.CallTranscriptionStatus.TRANSCRIBED, 0,
            ltAgentiListaNera, ltAgentiDecode,
            localizer, outcome.durationMs / 1000, outcome.score, outcome.totalTokens(), nRetry,
            getUser().hasKey("QA_TRACK"));
      // Busy is not counted as an attempt and nRetry is passed back unchanged, so waiting for a
      // channel never uses up retries.
      case RESERVATION_BUSY:
        return LoadNewCallsHtmx.htmlRow(row, LoadNewCallsHtmx.CallTranscriptionStatus.PENDING, RETRY_BUSY_MS,
            ltAgentiListaNera, ltAgentiDecode, localizer, -1, -1, -1, nRetry, false);
      // Terminal failure with no tokens spent, and a zero delay.
      case CANNOT_SCORE:
        aiStats.addTranscriptionAttempt();
        aiStats.addTranscribedError(0);
        return LoadNewCallsHtmx.htmlRow(row, LoadNewCallsHtmx.CallTranscriptionStatus.IN_ERROR, 0,
            ltAgentiListaNera, ltAgentiDecode,
            localizer, -1, -1, -1, nRetry, false);
      // Tokens spent on the failed attempt are still counted. For example, nRetry=2 gives
      // nextRetry=3: TEMPORARY_ERROR with a 45000 ms delay. nRetry=3 gives 4: IN_ERROR, with a
      // delay of 60000 ms still computed.
      default: {
        aiStats.addTranscriptionAttempt();
        aiStats.addTranscribedError(outcome.totalTokens());
        final int nextRetry = nRetry + 1;
        return LoadNewCallsHtmx.htmlRow(row, statusAfterError(nextRetry), retryDelayMs(nextRetry),
            ltAgentiListaNera, ltAgentiDecode, localizer, -1, -1, outcome.totalTokens(),
            nextRetry, false);
      }
    }
  }

  static LoadNewCallsHtmx.CallTranscriptionStatus statusAfterError(final int nextRetry) {
    return nextRetry <= MAX_RETRIES
        ? LoadNewCallsHtmx.CallTranscriptionStatus.TEMPORARY_ERROR
        : LoadNewCallsHtmx.CallTranscriptionStatus.IN_ERROR;
  }

  /**
   * Linear backoff: 15 s, 30 s, 45 s for retries 1 to 3.
   */
  static int retryDelayMs(final int nextRetry) {
    return RETRY_ERROR_MS * nextRetry;
  }
}
