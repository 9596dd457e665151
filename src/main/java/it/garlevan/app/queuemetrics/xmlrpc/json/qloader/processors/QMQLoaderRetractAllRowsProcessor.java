/*
 * Retracts a batch of rows by moving each match to the _rv_ partition through
 * QMQLoaderInsertAllRowsProcessor.retractRow. It works first on the request's partition and then,
 * when one is set, on its squashed partition. The span of the rows actually moved is checked
 * against the partition cache, which is reset on overlap, and the answer is OK.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.TimePeriod;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderRetractAllRowsVector;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retract a list of rows by setting the field partition to "_rv_"+partition.
 */
public class QMQLoaderRetractAllRowsProcessor extends QmQLoaderProcessorBase<QmQLoaderRetractAllRowsVector> {

    private static final Logger logger = LoggerFactory.getLogger(QMQLoaderRetractAllRowsProcessor.class);
    /**
     * When the qm.live.logupload system property is 1, each partition's retraction is logged at
     * error level; otherwise it is not logged here.
     */
    private static boolean logUploadsAsErrors =
		U.cint(System.getProperty("qm.live.logupload")) == 1;

    @Override
    protected QmQLoaderRetractAllRowsVector getNewAnswerInstance() {
        return new QmQLoaderRetractAllRowsVector();
    }

    @Override
    protected void process(QmQLoaderRetractAllRowsVector vout) throws TechException, UserException {

        Connection conn = getParent().getConnection();
        String partition = getPartition();
        retractRowsOnPartition(conn, getRequest().getRows(), partition, getSquashedPartition());

        vout.setResult( "OK" );
    }

    /**
     * Retracts a bunch of rows on the given partition and, if present, on the squashed partition
     */
    public static void retractRowsOnPartition(Connection conn, List<QmQLoaderInsertAllRowsVector.QlogRow> rows, String partition, String squashedPartition) throws TechException {
        // squashedPartition must be non-null; unlike inserts, no cleanup step follows the squashed
        // pass.
        retractRowsOnSinglePartition(conn, rows, partition);
        if ( ! squashedPartition.isEmpty() ) {
            retractRowsOnSinglePartition(conn, rows, squashedPartition);    
        }
    }

    /**
     * Retracts on a given partition a batch of PBX rows and returns how many were retracted
     */
    private static int retractRowsOnSinglePartition(Connection conn, List<QmQLoaderInsertAllRowsVector.QlogRow> rows, String partition) throws TechException {

        long start = System.currentTimeMillis();
        int retracted = 0;
        // Only retracted rows widen the period, so a request matching nothing reaches the cache
        // check with the zero period.
        TimePeriod importedTimePeriod = TimePeriod.zero();
        for (QmQLoaderInsertAllRowsVector.QlogRow xrow : rows) {
            if (QMQLoaderInsertAllRowsProcessor.retractRow(conn, partition, xrow)) {
                retracted++;
                importedTimePeriod = importedTimePeriod.extend( U.cint(xrow.getTimeId()));
            }
        }
        // Retracted rows change what the cache may hold, so the same overlap test used after
        // inserts is applied here.
        QMQLoaderInsertAllRowsProcessor.invalidateIfNeeded(partition, importedTimePeriod);
        long elapsed = System.currentTimeMillis() - start;
        if ( logUploadsAsErrors ) {
            logger.error("Partition '{}': Retracted {} rows out of {} requested - took {} ms", partition, retracted, rows.size(), elapsed );
        }
        // retractRowsOnPartition ignores this count; it is only reported in the log above.
        return retracted;
    }
}
