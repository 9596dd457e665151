/*
 * Adds nothing to SmartTable; its constructor only forwards name and table to it.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * SmartTable base class for dashboard tables.
 */
public class NoExportButtons_SmartTable extends SmartTable {

	public NoExportButtons_SmartTable(String stTableName, LTable lt) {
		super(stTableName, lt);
	}

}
