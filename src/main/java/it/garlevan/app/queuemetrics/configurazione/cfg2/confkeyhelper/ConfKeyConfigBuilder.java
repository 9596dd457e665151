/*
 * Builds a ConfKeyConfig fluently: config() starts a builder, each category(...) call appends one
 * category with its features in the order given, and build() returns the accumulated root.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ConfKeyConfigBuilder {

	private final ConfKeyConfig conf = new ConfKeyConfig();
	
	public static ConfKeyConfigBuilder config() {
		return new ConfKeyConfigBuilder();
	}
	
	public ConfKeyConfigBuilder category(String title, String label, ConfKeyFeature... features){ 
		ConfKeyCategory cat = new ConfKeyCategory();
		cat.setTitle(title);
		cat.setLabel(label);
		// Copies the varargs into a new ArrayList so the category's feature list can be added to
		// later.
		cat.setFeatures(new ArrayList<ConfKeyFeature> (Arrays.asList(features)));
		conf.getCategories().add(cat);
		return this;		
	}
	
	public ConfKeyConfig build() {
		// Returns the same instance each time, so categories added after build() still show up in
		// it.
		return conf;
	}

}
