package it.garlevan.app.queuemetrics.liveData.actions;

public class PServer extends StringContainer {

	@Override
	public String getContainerName() {
		return "SRV";
	}
	
	/**
	 * Constructor. Will throw an exception if we have "wrong" Server IDs, such as
	 * "tcp:" + something 
	 * @param id Server ID
	 */
	public PServer( String id) {
		super(id);
		// Ids beginning "tcp:" are rejected after construction has started, so no PServer with
		// such an id is ever returned.
		if (id.startsWith("tcp:")) throw new IllegalArgumentException("Wrong server code. Got " + id);
	}	
	
	/**
	 * @return Server ID
	 */
	public String getServerId() {
		return getId();
	}
	
	/**
	 * Empty server ID
	 * @return An empty Server object
	 */
	public static final PServer empty() {
		// An empty id passes the "tcp:" check.
		return new PServer("");
	}
	
}
