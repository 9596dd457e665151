/*
 * String container whose container name is "C". It adds no behaviour of its own.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class PCampaign extends StringContainer {

	@Override
	public String getContainerName() {
		return "C";
	}

	public PCampaign(String id) {
		super(id);
	}
	
}
