package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * Carries rows to be retracted; same layout as the insert vector.
 */
public class QmQLoaderRetractAllRowsVector extends QmQLoaderInsertAllRowsVector {

	/**
	 * Reuses the insert layout; only the name differs.
	 */
	@Override
	public String getName() {
		return "Retract All Rows";
	}
}
