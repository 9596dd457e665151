/*
 * String container whose container name is "PAU". It adds no behaviour of its own.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class PPause extends StringContainer {

	@Override
	public String getContainerName() {
		return "PAU";
	}
	
	public PPause(String id) {
		super(id);		
	}

}
