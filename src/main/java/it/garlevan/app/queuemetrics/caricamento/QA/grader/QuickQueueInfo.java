package it.garlevan.app.queuemetrics.caricamento.QA.grader;

/**
 * Queue information for the grader search. performGraderSearch declares one but never fills or
 * reads it, so it carries no data.
 */
public class QuickQueueInfo {
}
