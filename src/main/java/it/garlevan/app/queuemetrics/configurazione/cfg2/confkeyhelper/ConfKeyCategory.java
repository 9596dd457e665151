package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the tree: a title (translated by the parser), a label used as anchor, and its
 * features.
 */
public class ConfKeyCategory extends ConfKeyBase {

	/**
	 * Title and label start as "" rather than null.
	 */
	private String title = "";
	private String label = "";
	private List<ConfKeyFeature> features = new ArrayList<ConfKeyFeature>();

	/**
	 * blockId "category" is the name the mix-in maps to this class.
	 */
	public ConfKeyCategory() {
		super();
		// Set after super(), so this name is the one that stays.
		super.setBlockId("category");
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public List<ConfKeyFeature> getFeatures() {
		return features;
	}
	/**
	 * The list is kept as given; a null here replaces the empty default.
	 */
	public void setFeatures(List<ConfKeyFeature> features) {
		this.features = features;
	}
}
