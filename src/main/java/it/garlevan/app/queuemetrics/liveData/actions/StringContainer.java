package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;

/**
 * Base of the typed string parameters passed to PBX actions (agent code, extension, server...):
 * an id tagged with the name of its container.
 */
public abstract class StringContainer {

	private final String id;

	public StringContainer(String id) {
		// A null id is stored as an empty string.
		this.id = Str.s(id);
	}

	/**
	 * @return The short tag of this container, e.g. "AG" for agents
	 */
	public abstract String getContainerName();

	public String getId() {
		return id;
	}

	/**
	 * @return The id in a form that can be written as a queue_log field
	 */
	public String getQlogSafeValue() {
		return makeQlogSafeValue(id);
	}

	/**
	 * Queue_log fields are separated by "|" and lines by newlines, so these become spaces.
	 * A null value gives an empty string.
	 */
	public static String makeQlogSafeValue(String s) {
		// "a|b\n" becomes "a b " after the replace, then "a b" after trim.
		return Str.s(s).replaceAll("[|\\r\\n]", " ").trim();
	}

	/**
	 * Example: an agent "Agent/101" prints as "AG:Agent/101".
	 */
	@Override
	public String toString() {
		// Uses the stored id, not the queue_log-safe form.
		return getContainerName() + ":" + id;
	}
}
