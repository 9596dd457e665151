/*
 * ConfKeyFeature groups related ConfKey entries under a label and a description, and sits between
 * a category and its keys. The static feature(...) factory builds one in a single call from
 * varargs keys, and the constructor tags it with blockId "feature" for JSON typing. The parser
 * translates the description and walks getKeys().
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfKeyFeature extends ConfKeyBase {

	public static final String keyfeature = "feature";
	
	private String label = "";
	private String description = "";
	private List<ConfKey> keys = new ArrayList<ConfKey>();
	
	public ConfKeyFeature() {
		super();
		super.setBlockId(keyfeature);
	}
	
	
	/**
	 * Keys keep the order they are passed in; passing none gives an empty, growable list.
	 */
	public static ConfKeyFeature feature(String label, String description, ConfKey... keys) {
		ConfKeyFeature rv = new ConfKeyFeature();
		rv.setLabel(label);
		rv.setDescription(description);
		rv.setKeys(new ArrayList<ConfKey>(Arrays.asList(keys)));
		return rv;
		
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<ConfKey> getKeys() {
		return keys;
	}
	public void setKeys(List<ConfKey> keys) {
		this.keys = keys;
	}
	
}
