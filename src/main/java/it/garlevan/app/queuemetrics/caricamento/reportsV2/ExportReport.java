package it.garlevan.app.queuemetrics.caricamento.reportsV2;

/**
 * The report being exported: its title and subtitle.
 */
public class ExportReport {

	/**
	 * Both fields start null until set.
	 */
	String title;
	String subtitle;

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
}
