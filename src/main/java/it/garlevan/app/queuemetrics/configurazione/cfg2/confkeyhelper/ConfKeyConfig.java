/*
 * Root node of the configuration tree: an ordered list of ConfKeyCategory objects, tagged with
 * blockId "config" by the constructor.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.List;

public class ConfKeyConfig extends ConfKeyBase {

	// THIS IS USED BY JACKSON
	public static final String rootName = "config";
	
	/**
	 * Starts empty; ConfKeyConfigBuilder.category appends to this list in place through the
	 * getter.
	 */
	private List<ConfKeyCategory> categories = new ArrayList<ConfKeyCategory>();
	
	public ConfKeyConfig() {
		super();
		super.setBlockId(rootName);
	}

	public List<ConfKeyCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<ConfKeyCategory> categories) {
		this.categories = categories;
	}
	
}
