/*
 * Handles a single-row insert by turning the request into a QlogRow. It passes the row, as a
 * one-element list, to QMQLoaderInsertAllRowsProcessor.writeRowsOnPartition, so it gets the same
 * duplicate check, squashed-partition copy and cache invalidation as a batch.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertRowVector;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes a request "insertRow"
 */
public class QMQLoaderInsertRowVectorProcessor extends QmQLoaderProcessorBase<QmQLoaderInsertRowVector>   {
    private static final Logger logger = LoggerFactory.getLogger(QmQLoaderCheckHighWaterMarkProcessor.class);

    @Override
    protected QmQLoaderInsertRowVector getNewAnswerInstance() {
        return new QmQLoaderInsertRowVector();
    }

    @Override
    protected void process(QmQLoaderInsertRowVector vout) throws TechException, UserException {

        QmQLoaderInsertAllRowsVector.QlogRow row = getRequest().asRow();
        
        Connection conn = getParent().getConnection();
        
        logger.warn("Insert one row: " + row.getTimeId());
        
        List<QmQLoaderInsertAllRowsVector.QlogRow> rows = new ArrayList<QmQLoaderInsertAllRowsVector.QlogRow>(1);
        rows.add(row);
        // The answer is OK even when the row was rejected as a duplicate; writeRowsOnPartition
        // reports that only in the log.
        QMQLoaderInsertAllRowsProcessor.writeRowsOnPartition(conn, rows, getPartition(), getSquashedPartition());
        
        vout.setResult( "OK" );
    }

}
