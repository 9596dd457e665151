/*
 * Answers whether a given row is already stored. It counts the queue_log rows on the request's
 * partition whose time_id, call_id, queue, agent, verb and data1 to data5 all equal the request's
 * values, and returns that count as text.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckExistingRowVector;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Let's ask the system if it already has a row in the system
 */
public class QmQLoaderCheckExistingRowProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckExistingRowVector> {

    private static final Logger logger = LoggerFactory.getLogger(QmQLoaderCheckExistingRowProcessor.class);


    @Override
    protected QmQLoaderCheckExistingRowVector getNewAnswerInstance() {
        return new QmQLoaderCheckExistingRowVector();
    }

    @Override
    protected void process(QmQLoaderCheckExistingRowVector vout) throws TechException {

        QmQLoaderCheckExistingRowVector vin = getRequest();

        List<String> d = checkParameters( vin.getParameters() );

        // Each value is escaped with SQL.quoteString and wrapped in quotes, time_id included, as a
        // string; unique_row_count is not compared.
        String sql = "SELECT COUNT(*) FROM queue_log WHERE "
                + "`partition` = '" + SQL.quoteString(getPartition()) + "' "
                + " and time_id= '" + SQL.quoteString(String.valueOf(vin.getTimeId())) + "' "
                + " and call_id = '" + SQL.quoteString(vin.getCallId()) + "' "
                + " and queue= '" + SQL.quoteString(vin.getQueue()) + "' "
                + " and agent= '" + SQL.quoteString(vin.getAgent()) + "' "
                + " and verb=  '" + SQL.quoteString(vin.getVerb()) + "' "
                + " and data1= '" + SQL.quoteString(d.get(0)) + "' "
                + " and data2= '" + SQL.quoteString(d.get(1)) + "' "
                + " and data3= '" + SQL.quoteString(d.get(2)) + "' "
                + " and data4= '" + SQL.quoteString(d.get(3)) + "' "
                + " and data5= '" + SQL.quoteString(d.get(4)) + "' ";

        // The result is the raw count, e.g. "0" when the row is absent or "2" when two identical
        // rows exist.
        String v = SQL.selectScalare(getParent().getConnection(), sql);
        // Logged at error level on every call.
        logger.error("Check existing row: Found" + v );
        vout.setResult( v );
    }
}
