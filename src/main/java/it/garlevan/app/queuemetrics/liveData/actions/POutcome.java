/*
 * String container whose container name is "OUTC". It adds no behaviour of its own.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class POutcome extends StringContainer {

	@Override
	public String getContainerName() {
		return "OUTC";
	}
	
	public POutcome(String id) {
		super(id);
	}

}
