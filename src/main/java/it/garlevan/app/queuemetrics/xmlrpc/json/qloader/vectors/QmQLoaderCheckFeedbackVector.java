/*
 * Carries both directions of a feedback exchange. The loader's outcomes for earlier actions arrive
 * in results, and newly generated actions are sent back in actions.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import java.util.Arrays;
import java.util.List;

public class QmQLoaderCheckFeedbackVector extends QmQLoaderVectorBase {

	private QmQLoaderFeedbackActionContainer[] actions;
	private QmQLoaderFeedbackActionResult[] results;

	@Override
	public String toString() {
		return "QmQLoaderCheckFeedbackVector{" +
				"actions=" + Arrays.toString(actions) +
				", results=" + Arrays.toString(results) +
				'}';
	}

	@Override
	public String getName() {
		return "Check Feedback";
	}

	public QmQLoaderFeedbackActionContainer[] getActions() {
		return actions;
	}

	public void setActions(QmQLoaderFeedbackActionContainer[] actions) {
		this.actions = actions;
	}

	/**
	 * Copies the list into an array, so an empty list gives an empty array rather than null.
	 */
	public void setActionsAsList(List<QmQLoaderFeedbackActionContainer> lst) {
		QmQLoaderFeedbackActionContainer[] container = lst.toArray(new QmQLoaderFeedbackActionContainer[0]);
		setActions(container);
	}

	public QmQLoaderFeedbackActionResult[] getResults() {
		return results;
	}

	public void setResults(QmQLoaderFeedbackActionResult[] results) {
		this.results = results;
	}
}
