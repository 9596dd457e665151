package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * QMQLoader utility service: get the top most time-id from the db
 */
public class QmQLoaderCheckHighWaterMark extends QmQLoaderVectorBase {

	/**
	 * Carries no fields; the high water mark is returned in the result.
	 */
	@Override
	public String getName() {
		return "Check High WaterMark";
	}
}
