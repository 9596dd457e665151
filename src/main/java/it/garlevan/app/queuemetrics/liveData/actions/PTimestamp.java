/*
 * String container named "TST". getTimeStamp parses its id as a long and throws if the id is not a
 * plain decimal number.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class PTimestamp extends StringContainer {

	@Override
	public String getContainerName() {
		return "TST";
	}
	
	public PTimestamp(String id) {
		super(id);

	}

	public long getTimeStamp() {
		return Long.parseLong(getId());
	}
	
}
