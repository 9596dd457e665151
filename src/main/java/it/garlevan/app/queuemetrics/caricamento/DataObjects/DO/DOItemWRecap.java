package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO;

import it.garlevan.tpf.common.containers.LTable;

/**
 * These elements not only have a report, but also a RECAP!
 * This interface is thrown upon the implementation of DOItem, therefore for it.
 */
public interface DOItemWRecap extends DOItem
{
	/**
	 * Calc the recap as needed ;-)
	 */
	public LTable calcRecap();
}
