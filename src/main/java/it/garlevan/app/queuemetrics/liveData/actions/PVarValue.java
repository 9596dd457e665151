/*
 * String container whose container name is "VAL". It adds no behaviour of its own.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class PVarValue extends StringContainer {

	@Override
	public String getContainerName() {
		return "VAL";		
	}
	
	public PVarValue(String id) {
		super(id);
	}

}
