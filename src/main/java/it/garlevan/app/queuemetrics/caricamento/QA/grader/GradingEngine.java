package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.DbCallQaFinder;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderResultRow;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRow;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRows;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATarget;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetIndividualAgents;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.TargetSet;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main engine for grading operations.
 */
public class GradingEngine implements AutoCloseable {

  /** System targets */
  TargetSet obTargets = new TargetSet();

  /** Calls considered */
  List<TakenCall> lCallsOK = null;

  /** Table with agents */
  LTable ltAgentiNoti = new LTable();

  /** Internal table with rows */
  GraderRows obGraderRows = new GraderRows();

  /** List of results */
  GraderRows obResults = new GraderRows();

  /**
   * Active agent groups for group targets. The key is the agent and the value is its group.
   */
  Map<String, String> hmAgentGroups = new HashMap<>();

  /**
   * Active outcomes. The key is the outcome and the value is its status.
   */
  Map<String, String> hmOutcomesStatus = new HashMap<>();

  /** Form to which we link */
  int formId = 0;

  /** Targets per agent */
  int targetAgent_num = 0;
  float targetAgent_perc = 0;

  //// ---------- STATS
  int stats_nRigheIniziali = 0;
  int stats_nRigheEstratte = 0;
  long stats_durTotale = 0;
  long stats_durSqlCheckForm = 0;
  int stats_nRicercheAudio = 0;
  long stats_durRicercheAudio = 0;
  int stats_nRigheConForm = 0;
  //// ---------- STATS -END

  Connection conn = null;
  CallVerifier callVerifier = null;
  /**
   * The default finder queries the database and can be replaced through setCallQaFinder.
   */
  CallQaFinder callQaFinder = new DbCallQaFinder();

  LContext oC = null;

  private static final Logger logger = LoggerFactory.getLogger(GradingEngine.class);

  public GradingEngine(LContext oC) {

    this.oC = oC;
  }

  /**
   * Set the calls considered
   *
   * @param calls as CallsOk Object as by standard
   */
  public void setCallsOK(List<TakenCall> calls) {
    lCallsOK = calls;
  }

  /**
   * Set the reference formid to check for existing records
   */
  public void setFormId(int formId) {
    this.formId = formId;

  }

  /**
   * Set the Agents to be monitored
   */
  public void setAgent(String Agent, String Campagna) {
    // An empty group removes the agent; otherwise the latest call for the agent wins.
    if (hmAgentGroups.containsKey(Agent)) {
      hmAgentGroups.remove(Agent);
    }
    if (Campagna.length() > 0) {
      hmAgentGroups.put(Agent, Campagna);
    }
  }

  /**
   * Set the Outcome to be monitored
   */
  public void setOutcome(String outcome, String status) {
    // An empty status removes the outcome; otherwise the latest call for the outcome wins.
    if (hmOutcomesStatus.containsKey(outcome)) {
      hmOutcomesStatus.remove(outcome);
    }

    if (status.length() > 0) {
      hmOutcomesStatus.put(outcome, status);
    }
  }

  /**
   * Add a target to the processing
   */
  public void addTarget(QATarget obT) {
    obTargets.addTarget(obT);
  }

  /**
   * Add a metatarget (num calls for agent / perc calls for agents)
   */
  public void setMetaTargetsForIndividualAgents(int Agent_num, float Agent_perc) {
    targetAgent_num = Agent_num;
    targetAgent_perc = Agent_perc;
  }

  /**
   * Get as TargetSet
   */
  public TargetSet getTargets() {
    return obTargets;
  }

  public boolean hasValidTargets() {
    return GraderTargets.hasValidTargets(obTargets, targetAgent_num, targetAgent_perc);
  }

  /**
   * Get results as GraderRows
   */
  public GraderRows getResults() {
    return obResults;
  }

  /**
   * Get all results
   */
  public GradingResults getAllResults() {
    GradingResults ret = new GradingResults();
    ret.rowsSuggested = getResults();
    ret.targets = getTargets();
    ret.callsOkConsidered = lCallsOK;
    return ret;
  }

  /**
   * Set the table of known agents
   */
  public void setTableAgentiNoti(LTable ltAgentiNoti) {
    this.ltAgentiNoti = ltAgentiNoti;
  }

  /**
   * Dump some internal informations about the grading process
   */
  public String dumpState() {
    final StringBuffer sb = new StringBuffer();
    sb.append("FORM ID#:").append(formId).append("\n");
    sb.append("CALLS:\n").append(obGraderRows.toString()).append("\n");
    sb.append("TARGETS:\n").append(obTargets.toString()).append("\n");
    sb.append("RESULTS:\n").append(obResults.toString()).append("\n");
    sb.append("STATS:\n")
        .append(" Initial rows: ").append(stats_nRigheIniziali)
        .append(" Extracted rows: ").append(stats_nRigheEstratte)
        .append(" Tot time: ").append(stats_durTotale).append(" ms").append("\n");

    // Integer percentage of initial rows that already have a form, for example 3 of 40 gives 7%.
    sb.append(" SQL form fetch time: ").append(stats_durSqlCheckForm).append(" ms")
        .append(" found ").append(stats_nRigheConForm).append(" rows ")
        .append(" [hit ratio ").append(stats_nRigheIniziali > 0 ? (stats_nRigheConForm * 100 / stats_nRigheIniziali) : 0).append("%]")
        .append("\n");

    // Extracted rows per audio search, for example 5 results from 8 searches gives 62%.
    sb.append(" Audio searches: ").append(stats_nRicercheAudio)
        .append(" took: ").append(stats_durRicercheAudio).append(" ms")
        .append(" [hit ratio ").append(stats_nRicercheAudio > 0 ? ((stats_nRigheEstratte * 100) / stats_nRicercheAudio) : 0).append("%]")
        .append("\n");

    return sb.toString();
  }

  /** Reset the statistics */
  private void resetStats() {
    stats_durRicercheAudio = 0;
    stats_durSqlCheckForm = 0;
    stats_durTotale = 0;
    stats_nRicercheAudio = 0;
    stats_nRigheEstratte = 0;
    stats_nRigheIniziali = 0;
    stats_nRigheConForm = 0;
  }

  /** Set the SQL connector for operations that need to check in the db */
  public void setConnector(Connection conn) {
    this.conn = conn;
  }

  /** Set the audio verifier. */
  public void setCallVerifier(CallVerifier verifier) {
    callVerifier = verifier;
  }

  public void setCallQaFinder(CallQaFinder callQaFinder) {
    this.callQaFinder = callQaFinder;
  }

  /**
   * Calculate scores of the calls.
   *
   * @param iMaxRighe max rows to be extracted
   */
  public void run(int iMaxRighe) {
    // setCallsOK must be called first because lCallsOK starts null. Nothing here clears rows,
    // targets or results from an earlier call, so each run adds to them.
    final long tsStart = System.currentTimeMillis();
    // TreeSets drop duplicates, so each agent gets exactly one per-agent target, visited in sorted
    // order.
    final Set callList = new TreeSet();
    final Set agentList = new TreeSet();

    stats_nRigheIniziali = lCallsOK.size();
    // First, let's get the informations about the calls
    for (int i = 0; i < lCallsOK.size(); i++) {
      final GraderRow obNR = new GraderRow();
      obNR.loadFromCallsOk(lCallsOK.get(i), i, hmAgentGroups, hmOutcomesStatus);
      obGraderRows.addRow(obNR);
      // register the agent
      agentList.add(obNR.getAgent());
      callList.add(obNR.getCallID());
    }

    // Process metatargets
    Iterator itAgenti = agentList.iterator();
    while (itAgenti.hasNext()) {
      final String ak = (String) itAgenti.next();
      final String sAgentDecode = FA.decodificaAgenteWithIcon(ak, ltAgentiNoti);
      final QATargetIndividualAgents obTIA = new QATargetIndividualAgents(ak);
      obTIA.setDecoratedParameter(sAgentDecode);
      obTIA.setTargetPercent(targetAgent_perc);
      obTIA.setTargetAbsolute(targetAgent_num);
      addTarget(obTIA);
    }

    // Every row gets an explicit completed flag before the target phases run.
    Set existingFormsForTheseCalls = loadFormInformation(formId, callList);

    // Set the completed form flag for any grade row
    for (int i = 0; i < obGraderRows.numRows(); i++) {
      GraderRow obRR = obGraderRows.getRow(i);
      if (existingFormsForTheseCalls.contains(obRR.getCallID())) {
        obRR.setFormCompleted(true);
      }
      else {
        obRR.setFormCompleted(false);
      }
    }

    // Do some weight calculation
    obTargets.runPhase1DataCollection(obGraderRows);
    obTargets.runPhase2TargetSetting(obGraderRows);

    obGraderRows.reindex();

    // Pick weighted random rows until enough rows with recordings are found
    GraderRow oR = null;
    // Rows without recordings are skipped and not counted. The loop stops when no row is returned
    // or iMaxRighe results exist. The body runs at least once, so one result can be added even
    // when iMaxRighe is zero or less.
    do {
      oR = obGraderRows.getRandowWeightedRow();
      if (oR != null) {
        LTable ltRecordings = hasRecordings(oR);
        if (ltRecordings.numRows() > 0) {
          GraderResultRow obRES = oR.cloneToResultRow();
          obRES.setAudioCalls(ltRecordings);
          obResults.addRow(obRES);
        }
      }
    }
    while (oR != null && obResults.numRows() < iMaxRighe);

    stats_durTotale = System.currentTimeMillis() - tsStart;
    stats_nRigheEstratte = obResults.numRows();

  }

  /**
   * Return the set of calls that already have a completed form
   *
   * @param formId Identification of the form to look for
   * @param callList Set of the call list to look for
   */
  private Set<String> loadFormInformation(int formId, Set<String> callList) {
    long tsStart = System.currentTimeMillis();
    Set<String> existingFormsForTheseCalls = new TreeSet<>();

    try {
      // On failure the error is reported and an empty set is kept, so every row is treated as
      // having no completed form.
      existingFormsForTheseCalls = callQaFinder.findGradedCalls(conn, formId, callList);
    }
    catch (TechException ex) {
      QmErrorTracker.notifyError(ex, "Error checking QA forms: {}", oC);
    }
    stats_durSqlCheckForm += System.currentTimeMillis() - tsStart;
    // Duration accumulates across calls, but the row count is overwritten.
    stats_nRigheConForm = existingFormsForTheseCalls.size();

    return existingFormsForTheseCalls;
  }

  /**
   * Figure out if we can give some recordings to this guy
   */
  private LTable hasRecordings(GraderRow oRow) {
    long tsStart = System.currentTimeMillis();
    LTable ret = new LTable();
    // Without a verifier every row gets an empty table, so run collects no results; the search is
    // still counted.
    if (callVerifier != null) {
      try {
        ret = callVerifier.verify(conn, oRow);
      }
      catch (TechException ex) {
        // A failed lookup leaves an empty table, so the row is skipped rather than aborting the
        // run.
        QmErrorTracker.notifyError(ex, "Error Retrieving recordings: {}", oC);
      }
    }
    stats_durRicercheAudio += System.currentTimeMillis() - tsStart;
    stats_nRicercheAudio += 1;
    return ret;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("GradingEngine{");
    sb.append("obTargets=").append(obTargets);
    sb.append(", lCallsOK=").append(lCallsOK);
    sb.append(", ltAgentiNoti=").append(ltAgentiNoti);
    sb.append(", obGraderRows=").append(obGraderRows);
    sb.append(", obResults=").append(obResults);
    sb.append(", hmAgentGroups=").append(hmAgentGroups);
    sb.append(", hmOutcomesStatus=").append(hmOutcomesStatus);
    sb.append(", formId=").append(formId);
    sb.append(", targetAgent_num=").append(targetAgent_num);
    sb.append(", targetAgent_perc=").append(targetAgent_perc);
    sb.append(", stats_nRigheIniziali=").append(stats_nRigheIniziali);
    sb.append(", stats_nRigheEstratte=").append(stats_nRigheEstratte);
    sb.append(", stats_durTotale=").append(stats_durTotale);
    sb.append(", stats_durSqlCheckForm=").append(stats_durSqlCheckForm);
    sb.append(", stats_nRicercheAudio=").append(stats_nRicercheAudio);
    sb.append(", stats_durRicercheAudio=").append(stats_durRicercheAudio);
    sb.append(", stats_nRigheConForm=").append(stats_nRigheConForm);
    sb.append(", conn=").append(conn);
    sb.append(", callVerifier=").append(callVerifier);
    sb.append(", callQaFinder=").append(callQaFinder);
    sb.append(", oC=").append(oC);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public void close() {
    // The connection given to setConnector is not closed here.
    if (callVerifier != null) {
      try {
        callVerifier.close();
      }
      catch (IOException ex) {
        QmErrorTracker.notifyError(ex, "Error closing call verifier: {}", oC);
      }
    }
  }

  public interface CallQaFinder {

    Set<String> findGradedCalls(Connection connection, int formId, Set<String> callIds) throws TechException;
  }

  public interface CallVerifier extends Closeable {

    LTable verify(Connection connection, GraderRow oRow) throws TechException;
  }

  /**
   * getAllResults fills these fields with the engine's own objects, not copies.
   */
  public static class GradingResults {

    public GraderRows rowsSuggested;
    public TargetSet targets;
    public List<TakenCall> callsOkConsidered;

    public GradingResults() {
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("GradingResults{");
      sb.append("rowsSuggested=").append(rowsSuggested);
      sb.append(", targets=").append(targets);
      sb.append(", callsOkConsidered=").append(callsOkConsidered);
      sb.append('}');
      return sb.toString();
    }
  }
}
