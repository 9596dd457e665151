/*
 * Common base of every config node, holding the blockId text that Jackson uses as the JSON type
 * tag.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.io.Serializable;

public class ConfKeyBase  implements Serializable {

	// THIS IS USED BY JACKSON!
	public static final String blockIdName = "blockId";
	
	protected String blockId = "";

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}
	
	
}
