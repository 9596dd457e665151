package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.Str;

/**
 * Each block of the report is enclosed in a section
 * Each section is composed of a title, a subtitle, and an Export Table with its values
 */

public class ExportSection {

	/**
	 * Table and graph can be null. toString prints the title, subtitle and table only.
	 */
	String title;
	String subtitle;
	ExportTable table;
	ExportGraph graph;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ExportTable getTable() {
		return table;
	}

	public void setTable(ExportTable table) {
		this.table = table;
	}

	public ExportGraph getGraph() {

		return graph;
	}

	public void setGraph(ExportGraph graph) {
		this.graph = graph;
	}

	public String toString() {

		String section = "Section:\n";
		section += "Title: " + title + "\n";
		section += "Subtitle: " + subtitle + "\n";
		section += "Table: " + table + "\n";

		return Str.str(section);

	}

}
