/*
 * Answers a high-water-mark query by returning the largest time_id stored in queue_log for the
 * partition resolved from the request token.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHighWaterMark;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmQLoaderCheckHighWaterMarkProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckHighWaterMark> {
	private static final Logger logger = LoggerFactory.getLogger(QmQLoaderCheckHighWaterMarkProcessor.class);

	@Override
	protected QmQLoaderCheckHighWaterMark getNewAnswerInstance() {
		return new QmQLoaderCheckHighWaterMark();
	}

	@Override
	protected void process(QmQLoaderCheckHighWaterMark response) throws TechException, UserException {
		// We return the highest time_id stored for this partition
		logger.error("Checking HWM");
		String sql = "SELECT max(time_id)  " +
				" FROM queue_log " +
				" WHERE `partition`=" + SQL.qq(getPartition());
		// The single column of the one-row result comes back as a string and is passed to the
		// response unchanged, so the loader receives exactly what the helper returns.
		String hwm = SQL.selectScalare(getParent().getConnection(), sql);
		response.setResult(hwm);
	}
}
