/*
 * Writes a HEARTBEAT row into queue_log for the partition that init resolved from the request
 * token. The time id comes from the request, the text columns are set to NONE, and the insert
 * result becomes the response result.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHearbeatVector;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

/**
 * QMQLoader utility service: HEARTBEAT feedback mechanism
 */
public class QmQLoaderCheckHeartbeatProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckHearbeatVector> {
	@Override
	protected QmQLoaderCheckHearbeatVector getNewAnswerInstance() {
		return new QmQLoaderCheckHearbeatVector(); }

	@Override
	protected void process(QmQLoaderCheckHearbeatVector response) throws TechException, UserException {

		QmQLoaderCheckHearbeatVector req = getRequest();
		// Let's plug the heartbeat.
		String timeId = req.getTimeId();

		// the time id is written into the statement as is, so it must be a plain number
		if (timeId != null && !timeId.matches("-?\\d+(\\.\\d+)?")) {
			// The pattern allows an optional minus sign, digits and an optional decimal part, so
			// '12' and '-3.5' pass while '12a' or '1e5' are rejected. A null time id skips this
			// check.
			throw new TechException("Invalid time id: '" + timeId + "'");
		}

		String sql = " INSERT INTO queue_log ( `partition`, `time_id`, `call_id`, `queue`, `agent`, `verb` ) VALUES " +
				" ('" + SQL.quoteString(getPartition()) + "', " + timeId + " , 'NONE', 'NONE', 'NONE', 'HEARTBEAT' ) ";

		String result;
		try {
			result = SQL.insertSql(getParent().getConnection(), sql, getParent().getLUser());
		} catch (OptiLockException e) {
			// An optimistic-lock failure is rethrown as TechException, so the base process() never
			// marks this response OK.
			throw new TechException(e.toString()); }
		response.setResult(result);

	}
}
