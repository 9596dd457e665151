/*
 * ConfKey describes one configuration property for an editor: its name, description, allowed
 * options, numeric range, default, current value, unit and an optional context-table source. Each
 * fluent method stores one value and returns this, so a definition is one chain that starts from
 * property(name, description). The three option lists are parallel: withOption appends to all of
 * them at once, so index i in each refers to the same option. The constructor sets blockId to
 * "key" so the object carries its JSON type tag. getSearchableContent folds the text fields into
 * one lowercase string for matching.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.List;

public class ConfKey extends ConfKeyBase {

	/**
	 * Both the blockId written by the constructor and the type name that ConfKeyJsonMixIn maps to
	 * this class.
	 */
	public static final String key = "key";
	
	private String name = "";
	
	private String description = "";
	/**
	 * Parallel to optionLabels and optionDescriptions; withOption keeps the three the same length,
	 * but the list setters replace each one on its own.
	 */
	private List<String> optionValues = new ArrayList<String>();
	private List<String> optionLabels = new ArrayList<String>();
	private List<String> optionDescriptions = new ArrayList<String>();
	/**
	 * Range bounds are kept as text: minVal(int) and maxVal(int) convert with String.valueOf.
	 */
	private String minVal = "";
	private String maxVal = "";
	private String defaultVal = "";
	private String currentVal = "";
	private String unitOfMeasure = "";
	/**
	 * When non-empty, ConfKeyConfigParser replaces the three option lists with rows of this table;
	 * the two indexes below are the column numbers it reads.
	 */
	private String contextTable = "";
	private int contextTableIndexForValue = 0;
	private int contextTableIndexForDescription = 0;
	
	private List<String> secKeys = new ArrayList<String>();
	
	public ConfKey() {
		super();
		super.setBlockId(key);
	}
	
	/**
	 * Entry point of a definition chain, for example property(name,
	 * description).defaultVal(30).asSeconds().
	 */
	public static ConfKey property(String name, String description) {
		ConfKey rv = new ConfKey();
		rv.setName(name);
		rv.setDescription(description);
		return rv;
	}
	
	public ConfKey defaultVal(String val) {
		defaultVal = val;
		return this;
	}
	
	/**
	 * defaultVal(30) stores the text "30".
	 */
	public ConfKey defaultVal(int val) {
		return defaultVal(String.valueOf(val));
	}
	
	public ConfKey defaultTrue() {
		return defaultVal("true");
	}
	
	public ConfKey defaultFalse() {
		return defaultVal("false");
	}
	
	/**
	 * validValues(1, 60) leaves minVal "1" and maxVal "60".
	 */
	public ConfKey validValues(int min, int max) {
		return minVal(min).maxVal(max);	
	}
	
	public ConfKey minVal(int val) {
		this.minVal = String.valueOf(val);
		return this;
	}
	
	public ConfKey maxVal(int val) {
		this.maxVal = String.valueOf(val);
		return this;
	}
	
	/**
	 * The unit is stored as literal text, parentheses included, so asSeconds() gives "(s)".
	 */
	public ConfKey asSeconds() {
		return withUnit("(s)");
	}
	
	public ConfKey asMillis() {
		return withUnit("(ms)");
	}
	
	public ConfKey asNumber() {
		return withUnit("(n)");
	}
	
	public ConfKey asHours() {
		return withUnit("(h)");
	}

	public ConfKey withUnit(String uom) {
		this.unitOfMeasure = uom;
		return this;
	}
	
	
	/**
	 * Appends one entry to each parallel list so their indexes stay aligned; duplicate values are
	 * not checked.
	 */
	public ConfKey withOption(String opt, String optlabel, String optdesc) {
		optionValues.add(opt);
		optionLabels.add(optlabel);
		optionDescriptions.add(optdesc);
		return this;
	}
	
	public ConfKey withBoolOptions(String l1, String l2) {
		// Yields value "true" at index 0 and "false" at index 1, both with empty descriptions.
		return withOption("true", l1, "").withOption("false", l2, "");
	}
	
	public ConfKey withOptionYesNo() {
		// The labels are lookup keys that the parser passes through its multilanguage step, not
		// display text.
		return withBoolOptions("propedit_option_yes","propedit_option_no");
	}
	
	public ConfKey withOptionEnabledDisabled() {
		return withBoolOptions("propedit_option_enabled","propedit_option_disabled");
	}
	
	public ConfKey withOptionTrueFalse() {
		return withBoolOptions("propedit_option_true","propedit_option_false");
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Getters return the live list, so a caller that changes it changes this key.
	 */
	public List<String> getOptionValues() {
		return optionValues;
	}
	public void setOptionValues(List<String> optionValues) {
		this.optionValues = optionValues;
	}
	public List<String> getOptionDescriptions() {
		return optionDescriptions;
	}
	public void setOptionDescriptions(List<String> optionDescriptions) {
		this.optionDescriptions = optionDescriptions;
	}
	public String getMinVal() {
		return minVal;
	}
	public void setMinVal(String minVal) {
		this.minVal = minVal;
	}
	public String getMaxVal() {
		return maxVal;
	}
	public void setMaxVal(String maxVal) {
		this.maxVal = maxVal;
	}
	public String getDefaultVal() {
		return defaultVal;
	}
	public void setDefaultVal(String defaultval) {
		this.defaultVal = defaultval;
	}

	public List<String> getSecKeys() {
		return secKeys;
	}

	public void setSecKeys(List<String> secKeys) {
		this.secKeys = secKeys;
	}

	public String getCurrentVal() {
		return currentVal;
	}

	public void setCurrentVal(String currentVal) {
		this.currentVal = currentVal;
	}

	public List<String> getOptionLabels() {
		return optionLabels;
	}

	public void setOptionLabels(List<String> optionLabels) {
		this.optionLabels = optionLabels;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public String getContextTable() {
		return contextTable;
	}

	public void setContextTable(String contextTable) {
		this.contextTable = contextTable;
	}

	public int getContextTableIndexForValue() {
		return contextTableIndexForValue;
	}

	public void setContextTableIndexForValue(int contextTableIndexForValue) {
		this.contextTableIndexForValue = contextTableIndexForValue;
	}

	public int getContextTableIndexForDescription() {
		return contextTableIndexForDescription;
	}

	public void setContextTableIndexForDescription(int contextTableIndexForDescription) {
		this.contextTableIndexForDescription = contextTableIndexForDescription;
	}

	/**
	 * Concatenates name, description, every option label, every option description and the current
	 * value, each lowercased and followed by one space; null fields are skipped, but a null
	 * element inside an option list makes toLowerCase throw. Example: name "Foo", description
	 * "Bar", no options and currentVal "" give "foo bar  ".
	 */
	public String getSearchableContent() {
		StringBuilder sb = new StringBuilder();
		if (this.name!=null) {
			sb.append(this.name.toLowerCase()).append(" ");
		}
		if (this.description!=null) {
			sb.append(this.description.toLowerCase()).append(" ");
		}
		if (this.optionLabels!=null) {
			for(String s : this.optionLabels) {
				sb.append(s.toLowerCase()).append(" ");
			}
		}
		if (this.optionDescriptions!=null) {
			for(String s : this.optionDescriptions) {
				sb.append(s.toLowerCase()).append(" ");
			}
		}
		if (this.currentVal!=null) {
			sb.append(this.currentVal.toLowerCase()).append(" ");
		}
		return sb.toString();
	}
	
	
}
