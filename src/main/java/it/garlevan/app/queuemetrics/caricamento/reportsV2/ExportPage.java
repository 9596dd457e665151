package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an exported report: a title, a short title and its sections, in order.
 */
public class ExportPage {

	String title;
	String shortTitle;
	/**
	 * Never null and starts empty; addSection appends, so sections keep the order they were added.
	 */
	List<ExportSection> sections = new ArrayList<ExportSection>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	/**
	 * Returns the live list, so changes to it change the page.
	 */
	public List<ExportSection> getSections() {
		return sections;
	}

	public void addSection(ExportSection section) {
		sections.add(section);
	}
}
