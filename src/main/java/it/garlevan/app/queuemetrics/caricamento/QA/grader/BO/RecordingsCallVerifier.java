/*
 * Looks up the recordings of one graded call through a pluggable listener and returns their media
 * URLs as a table, which is empty when no call is found. Each verify points the listener at the
 * row's call, reads URLs only if the call is present, then resets it; close closes the listener.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.GradingEngine;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link GradingEngine.CallVerifier} implementation that uses
 * {@link PluggableListener#isCallPresent()} to know if the call has any
 * recordings, and returns their media URLs.
 */
public class RecordingsCallVerifier implements GradingEngine.CallVerifier {

  private static final Logger logger = LoggerFactory
      .getLogger(RecordingsCallVerifier.class);

  private final PluggableListener pl;

  public RecordingsCallVerifier(PluggableListener pl) {
    this.pl = pl;
  }

  @Override
  public LTable verify(Connection conn, GraderRow row) throws TechException {
    // Starts empty so a call with no recordings yields a zero-row table rather than null.
    LTable ltScorda = new LTable();

    // The last argument is true for calls that are not outgoing.
    pl.setCallId(new QMUId(row.getCallID()), row.getTstEnter(), row.getQueue(),
        row.getAgent(), (!row.isOutgoing()));
    if (pl.isCallPresent()) {
      ltScorda = pl.getCallUrls();
    }

    // Reset runs whether or not the call was found, so the next verify does not start from this
    // row's call.
    pl.reset();

    logger.info(
        "Searched recordings for call {}: found {} media",
        row.getCallID(), ltScorda.numRows());
    return ltScorda;
  }

  @Override
  public void close() {
    pl.close();
  }

  @Override
  public String toString() {
    return "RecordingsCallVerifier{" +
        "pl=" + pl +
        '}';
  }
}
