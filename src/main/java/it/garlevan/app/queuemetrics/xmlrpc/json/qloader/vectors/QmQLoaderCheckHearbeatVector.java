package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * This is so lame, it's barely worth being named "Vector"
 */
public class QmQLoaderCheckHearbeatVector extends QmQLoaderVectorBase {

	/**
	 * Time key reference of the heartbeat
	 */
	private String timeId;

	/**
	 * The time id is taken as text; the heartbeat processor checks that it is numeric before use.
	 */
	@Override
	public String getName() {
		return "Check Heartbeat";
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
}
