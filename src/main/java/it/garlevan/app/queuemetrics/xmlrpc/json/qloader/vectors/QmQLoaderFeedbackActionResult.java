package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * The id must match a stored action id, since the outcome is written back to that action.
 */
public class QmQLoaderFeedbackActionResult extends QmQLoaderVectorBase {

	/**
	 * ID of the stored action this result refers to
	 */
	private String id = "";

	@Override
	public String getName() {
		return "Feedback Op Result Container";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


}
