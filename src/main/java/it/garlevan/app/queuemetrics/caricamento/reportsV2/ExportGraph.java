package it.garlevan.app.queuemetrics.caricamento.reportsV2;

/**
 * The graph of an exported section. Exporters render tables only, so a section's graph carries
 * no data yet and is left null.
 */
public class ExportGraph {
}
