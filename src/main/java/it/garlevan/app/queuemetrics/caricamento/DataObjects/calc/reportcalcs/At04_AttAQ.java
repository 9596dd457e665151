/*
 * Builds a report of failed delivery attempts grouped by agent and queue. init stores the taken
 * and lost call lists, and calcReport needs them to be set, since a plain instance holds null
 * lists. calcReport walks every lost attempt of every call and keeps one Dt per (agent, queue)
 * pair in a map; each Dt counts its attempts and keeps the latest ending timestamp. Each Dt then
 * appends one row, and the rows are sorted by that timestamp, newest first, with column indices
 * taken from the ordinals of C.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.tuples.TupS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * → DOT_AT04_AttAQ
 * - Ultimo tentativo fallito
 * - Coda M_Queue
 * - Agent agent
 * - # di tentativi agent name nella coda
 *
 */
public class At04_AttAQ implements DOItem {

  List<TakenCall> takenCalls = null;
  List<LostCall> lostCalls = null;

  /**
   * Both lists are stored as given and are read only when calcReport runs.
   */
  public static At04_AttAQ init(List<TakenCall> takenCalls, List<LostCall> lostCalls) {
    At04_AttAQ aq = new At04_AttAQ();
    aq.lostCalls = lostCalls;
    aq.takenCalls = takenCalls;

    return aq;
  }

  @Override
  public LTable calcReport() {
    Map<TupS, At04_AttAQ.Dt> m = new HashMap<>();
    // Taken and lost calls feed the same map, so an agent's attempts on a queue are summed across
    // both kinds of call; the final row order comes only from the sort below.
    takenCalls.stream().forEach(c -> processCall(c, m));
    lostCalls.stream().forEach(c -> processCall(c, m));
    LTable table = new LTable();
    for (At04_AttAQ.Dt value : m.values()) {
      value.addToLTable(table);
    }

    // Ordina a decrescente per l'ultimo tentativo fallito
    table.sortI(C.LAST_FAILED_ATTEMPT.ordinal(), false);

    return table;
  }

  /**
   * Every attempt is charged to the call's queue, and a call with no lost attempts adds nothing.
   */
  private void processCall(BasicCall call,Map<TupS, Dt> m){
    List<AttemptEvent> attempts = call.getListOfLostAttempts();
    String queueName = call.getQueue();
    for (AttemptEvent attemptEvent : attempts) {
      String agentName = attemptEvent.getAgent();
      int tstAttemptEnding = attemptEvent.getEndingTimestamp();
      // Example: attempts by agent A on queue Q ending at 100 and 250 leave one Dt with count 2
      // and last timestamp 250.
      Dt.get(m, agentName, queueName)
              .countAttempt(tstAttemptEnding);
    }
  }


  /**
   * Ordinals are the column indices: QUEUE 0, AGENT 1, LAST_FAILED_ATTEMPT 2, FAILED_ATTEMPTS_N 3.
   */
  public enum C {
    QUEUE,
    AGENT,
    LAST_FAILED_ATTEMPT,
    FAILED_ATTEMPTS_N,
  }

  static class Dt {
    String agent = "";
    String queue = "";
    int nFailedAttempts = 0;
    int tstLastFailedAttempt =0;

    public static Dt get(Map<TupS, Dt> m, String agent, String queue) {
      // The key is built as (agent, queue), so first and last map back to those fields when the
      // pair is first seen.
      Dt ret = m.computeIfAbsent(new TupS(agent, queue), k -> {
        Dt dt = new At04_AttAQ.Dt();
        dt.agent = k.first;
        dt.queue = k.last;

        return dt;
      });

      return ret;
    }

    public void countAttempt(int tstAttemptEnding) {
      nFailedAttempts++;
      // The comparison is strict against a start of 0, so an attempt ending at 0 or earlier is
      // counted but leaves the timestamp at 0.
      if(tstAttemptEnding>tstLastFailedAttempt){
        tstLastFailedAttempt = tstAttemptEnding;
      }
    }


    public void addToLTable(LTable table) {
      // Each call appends a new row after the current last one.
      int row = table.numRows();

      table.putS(row, C.QUEUE.ordinal(), queue);
      table.putS(row, C.AGENT.ordinal(), agent);
      table.putI(row, C.FAILED_ATTEMPTS_N.ordinal(), nFailedAttempts);
      table.putI(row, C.LAST_FAILED_ATTEMPT.ordinal(), tstLastFailedAttempt);
    }

  }


}
