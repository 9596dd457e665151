package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * Carries a single queue_log row to insert; same row layout as the check vector. The processor
 * factory tests for this class before its parent, so each gets its own processor.
 */
public class QmQLoaderInsertRowVector extends QmQLoaderCheckExistingRowVector {

	@Override
	public String getName() {
		// Overrides the parent's label, so an insert is not reported as a check.
		return "Insert Row";
	}

	/**
	 * The row in the form used by the batch insert.
	 */
	public QmQLoaderInsertAllRowsVector.QlogRow asRow() {
		QmQLoaderInsertAllRowsVector.QlogRow r = new QmQLoaderInsertAllRowsVector.QlogRow();
		r.setTimeId(getTimeId());
		r.setCallId(getCallId());
		r.setQueue(getQueue());
		r.setAgent(getAgent());
		r.setVerb(getVerb());
		// The parameters array is shared with this vector, not copied.
		r.setParameters(getParameters());
		return r;
	}
}
