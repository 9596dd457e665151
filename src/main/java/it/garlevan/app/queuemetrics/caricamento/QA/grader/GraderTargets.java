/*
 * Builds the QA grading targets from submitted form values and copies them into a GradingEngine.
 * fromContext adds agent-group targets, then the all-calls target, then outcome targets to one
 * TargetSet. Each target takes a percentage from a "_min" field, parsed with the decoder's locale,
 * and an absolute count from a "_num" field. The per-agent meta targets (QAG_AGX_*) are kept apart
 * as a count and a percentage, and the engine expands them per agent only when it runs.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetAgentGroup;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetAllCalls;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetOutcomes;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.TargetSet;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

/**
 * Targets are set calculated.
 */
public class GraderTargets {

  /**
   * Fixed at construction; fromContext is the only way to build an instance.
   */
  private final TargetSet targets;
  private final int agentsNum;
  private final float agentsPerc;

  private GraderTargets(final TargetSet targets, final int agentsNum, final float agentsPerc) {
    this.targets = targets;
    this.agentsNum = agentsNum;
    this.agentsPerc = agentsPerc;
  }

  public static GraderTargets fromContext(final LContext oC, final LDecoder decoder) {
    final TargetSet targets = new TargetSet();
    addAgentGroupTargets(oC, decoder, targets);
    addAllCallsTarget(oC, decoder, targets);
    addOutcomeTargets(oC, decoder, targets);
    // The percentage is parsed with the user's locale, so a decimal comma is accepted where that
    // locale uses one.
    final float agentsPerc = FA.getFloatNum(oC.getS("QAG_AGX_min"), decoder.getLocale());
    final int agentsNum = oC.getI("QAG_AGX_num");
    return new GraderTargets(targets, agentsNum, agentsPerc);
  }

  public boolean hasValidTargets() {
    return hasValidTargets(targets, agentsNum, agentsPerc);
  }

  /**
   * Either per-agent meta target above zero is enough. Otherwise at least one target must not
   * report itself useless, and an empty set with zero meta values yields false.
   */
  public static boolean hasValidTargets(final TargetSet targets,
      final int agentsNum,
      final float agentsPerc) {
    if (agentsNum > 0 || agentsPerc > 0) {
      return true;
    }

    for (int i = 0; i < targets.numTargets(); i++) {
      if (!targets.getTarget(i).isUseless()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Targets are handed over in their insertion order, then the meta values, which GradingEngine
   * turns into one target per agent found in the calls.
   */
  public void applyTo(final GradingEngine engine) {
    for (int i = 0; i < targets.numTargets(); i++) {
      engine.addTarget(targets.getTarget(i));
    }
    engine.setMetaTargetsForIndividualAgents(agentsNum, agentsPerc);
  }

  private static void addAllCallsTarget(final LContext oC, final LDecoder decoder,
      final TargetSet targets) {
    final QATargetAllCalls obAllCalls = new QATargetAllCalls();
    obAllCalls.setTargetPercent(FA.getFloatNum(oC.getS("QAG_AC_min"), decoder.getLocale()));
    obAllCalls.setTargetAbsolute(oC.getI("QAG_AC_num"));
    targets.addTarget(obAllCalls);
  }

  private static void addAgentGroupTargets(final LContext oC, final LDecoder decoder,
      final TargetSet targets) {
    final LTable ltAgentGroups = oC.getLt("QAG_ltAgentGroups");
    for (int i = 0; i < ltAgentGroups.numRows(); i++) {
      // Column 0 is only a key fragment for the field names; for example "g1" reads QAG_val_g1_min
      // and QAG_val_g1_num. Column 1 names the group target.
      final String url = ltAgentGroups.getS(i, 0);
      final String description = ltAgentGroups.getS(i, 1);
      final QATargetAgentGroup obGT = new QATargetAgentGroup(description);
      obGT.setTargetPercent(
          FA.getFloatNum(oC.getS("QAG_val_" + url + "_min"), decoder.getLocale()));
      obGT.setTargetAbsolute(oC.getI("QAG_val_" + url + "_num"));
      targets.addTarget(obGT);
    }
  }

  private static void addOutcomeTargets(final LContext oC, final LDecoder decoder,
      final TargetSet targets) {
    final LTable ltOutcomes = oC.getLt("QAG_ltOutcomes");
    for (int i = 0; i < ltOutcomes.numRows(); i++) {
      // Column 1 (the status) both identifies the target and keys the field names. Column 0 is the
      // display text, passed through Str.safeHtml before being attached.
      final String status = ltOutcomes.getS(i, 1);
      final String sOutcomeDecode = ltOutcomes.getS(i, 0);
      final QATargetOutcomes obGT = new QATargetOutcomes(status);
      obGT.setTargetPercent(
          FA.getFloatNum(oC.getS("QAG_outcome_" + status + "_min"), decoder.getLocale()));
      obGT.setTargetAbsolute(oC.getI("QAG_outcome_" + status + "_num"));
      obGT.setDecoratedParameter(Str.safeHtml(sOutcomeDecode));
      targets.addTarget(obGT);
    }
  }

}
