/*
 * Request fields for GetInfoBoxesFor; both start as empty strings.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import java.io.Serializable;

public class GetInfoBoxesForInput implements Serializable {

	public String location = "";
	public String query = "";

}
