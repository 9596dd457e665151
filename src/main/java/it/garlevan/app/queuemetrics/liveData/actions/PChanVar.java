package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A channel variable (name and value) passed along with a PBX action.
 */
public class PChanVar {

	private final String name;
	private final String value;

	public PChanVar(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// A variable QUEUE with value 100 prints "QUEUE=100".
		return name + "=" + value;
	}
}
