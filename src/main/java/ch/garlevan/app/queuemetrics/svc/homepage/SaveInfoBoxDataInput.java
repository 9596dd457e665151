/*
 * Holds the infobox layout string saved as the homepage.infoboxes preference.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import java.io.Serializable;

public class SaveInfoBoxDataInput implements Serializable {

	public String infoBoxData = "";
}
