/*
 * Pairs a stored preference name with the context label it is published under and the level it
 * belongs to; a higher level number wins, so user (30) outranks class (20), which outranks config
 * (10).
 */
package it.garlevan.app.queuemetrics.autenticazione.preferences;

public class PreferenceItem {

	public String props_name = "";
	public String context_name = "";

	public int currentLevel = LEVEL_UNDEF;

	public static final int LEVEL_CONFIG_PROPERTIES = 10;
	public static final int LEVEL_CLASS_PROPERTIES = 20;
	public static final int LEVEL_USER_PROPERTIES = 30;

	public static final int LEVEL_UNDEF = 0;

	public static PreferenceItem build( String props_name, String context_name ) {
		return build(props_name, context_name, LEVEL_UNDEF);
	}

	public static PreferenceItem build( String props_name, String context_name, int level ) {
		PreferenceItem p = new PreferenceItem();

		p.props_name = props_name;
		p.context_name = context_name;
		p.currentLevel = level;

		return p;
	}

}
