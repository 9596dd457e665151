package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO;

import it.garlevan.tpf.common.containers.LTable;

/**
 * A data object whose report is computed from the full report.
 */
public interface DOItem
{
	/**
	 * Calcola, solo se va fatto!, il Report dal full report
	 * @return reduced table
	 */
	public LTable calcReport();
}
