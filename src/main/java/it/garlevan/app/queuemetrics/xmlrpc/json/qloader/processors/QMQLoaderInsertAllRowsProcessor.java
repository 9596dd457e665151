/*
 * Stores batches of queue_log rows sent by a QLoader client and moves single rows to a retract
 * partition. An insertAll request goes through process into writeRowsOnPartition, which writes the
 * batch on the request's partition and, when one is set, again on its squashed partition. Each row
 * gets the next unique_row_count for its partition and time_id, and is inserted only if no row
 * with the same eleven column values exists. After each batch, the time span of the rows actually
 * written is checked against the cached data for that partition, and the cache is reset on
 * overlap.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.TimePeriod;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes a request "insertAll"
 */
public class QMQLoaderInsertAllRowsProcessor extends QmQLoaderProcessorBase<QmQLoaderInsertAllRowsVector> {

    private static final Logger logger = LoggerFactory.getLogger(QMQLoaderInsertAllRowsProcessor.class);
    /**
     * Result prefixes for process: the answer is one of these followed by a number, e.g.
     * "PENDING/0" when stored PBX actions wait for the request's token.
     */
    public static final String PENDING_ACTIONS = "PENDING/";
    public static final String NO_PENDING_ACTIONS = "NOACTIONS/";
    
    // Let's have to mark an upload in case you want to look at it
    private static boolean logUploadsAsErrors = U.cint(System.getProperty("qm.live.logupload")) == 1;

    /**
     * Retracted rows keep their data but move to the partition _rv_ plus the original name, e.g.
     * P001 becomes _rv_P001, so lookups on P001 no longer see them.
     */
    public static final String RETRACT_PREFIX = "_rv_";  

    @Override
    protected QmQLoaderInsertAllRowsVector getNewAnswerInstance() {
        return new QmQLoaderInsertAllRowsVector();
    }

    /**
     * Gets the connection and partition settings from the base class and writes the request rows.
     * It then reports whether stored PBX actions are waiting for the request's token.
     */
    @Override
    protected void process(QmQLoaderInsertAllRowsVector vout) throws TechException, UserException {

        // Insert all rows
        int inserted = 0;
        Connection conn = getParent().getConnection();
        String part = getPartition();
        
        QmQLoaderInsertAllRowsVector request = getRequest();
        // An empty squashed partition means the rows go to the main partition only.
        writeRowsOnPartition(conn, request.getRows(), part,  getSquashedPartition() );        

        // The pending check runs after the rows are written, with the connection fetched again
        // from the parent.
        boolean donePending = StoredPbxAction.haveWaitingActions( getParent().getConnection(), request.getToken());
        String donePendingStr = donePending ? PENDING_ACTIONS : NO_PENDING_ACTIONS;
        
        vout.setResult(donePendingStr + inserted);

    }
    
    /**
     * Write on a given partition a batch of PBX rows
     */
    public static void writeRowsOnPartition(Connection conn, List<QmQLoaderInsertAllRowsVector.QlogRow> rows, String partition, String squashedPartition) throws TechException {
        // Duplicates are checked per partition, so a row already on the main partition can still
        // be written on the squashed one. squashedPartition must not be null, since isEmpty is
        // called on it.
        writeRowsOnSinglePartition(conn, rows, partition);
        if ( ! squashedPartition.isEmpty() ) {
            writeRowsOnSinglePartition(conn, rows, squashedPartition);
            
            // Now let's see if it is worth deleting the old
            cleanupSourcePartitionForSquashed(partition);
        }
    }
    
    
    /**
     * Write the set of rows (each one under a synchronized method!) and invalidates the cache if needed...
     */
    private static void writeRowsOnSinglePartition(Connection conn, List<QmQLoaderInsertAllRowsVector.QlogRow> rows, String partition) throws TechException {
        // Counts only the rows really inserted; rows rejected as duplicates are left out.
        int inserted = 0;
        final int totalRows = rows.size(); 
        
        long startTime = System.currentTimeMillis();
        // The period grows only with the time_id of inserted rows, so the cache check below covers
        // new data alone.
        TimePeriod importedTimePeriod = TimePeriod.zero();
        for ( QmQLoaderInsertAllRowsVector.QlogRow xrow : rows ) {
            // Each row takes the class lock on its own, so other writers may run between two rows
            // of the same batch.
            if ( insertRow( conn, xrow, partition ) ) {
                inserted++;
                importedTimePeriod = importedTimePeriod.extend( U.cint(xrow.getTimeId()));
            }
        }
        // Runs once per batch, after the loop, rather than once per row.
        invalidateIfNeeded( partition, importedTimePeriod );

        // Now let's get some stats
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        
        String firstRow = ""; 
        String lastRow = "";
        // The delay figures treat time_id as epoch seconds: with now at 1000 and a first row at
        // 940, elapsedS is 60.
        int now = (int) (endTime / 1000);
        // An empty batch skips this block and logs empty row strings with no delay.
        if ( !rows.isEmpty() ) {
            QmQLoaderInsertAllRowsVector.QlogRow firstEl = rows.get(0);
            QmQLoaderInsertAllRowsVector.QlogRow lastEl = rows.get(rows.size()-1);
            
            lastRow = lastEl.toDebug();
            int elapsedS = now - U.cint(firstEl.getTimeId());
            int elapsedE = now - U.cint(lastEl.getTimeId());
            
            // firstRow is reused to hold the whole summary: first row -> last row Delay:
            // [first..last].
            firstRow = Str.str( firstEl.toDebug(), " -> ", lastRow, " Delay: [" + elapsedS, ".." + elapsedE, "]");
            
       }

        String dupes = "";
        // For example, 10 rows with 8 inserted adds " with dupes: inserted: 8" to the log line.
        if ( inserted != totalRows ) {
            dupes = " with dupes: inserted: " + inserted;
        }
        String msg = "InsertAll on part: {} batch of size: {} {} - {} - Run in {} ms";
        // Error level is used when the qm.live.logupload system property is 1 or when any row was
        // skipped; a clean batch logs at warn.
        if ( logUploadsAsErrors || inserted != totalRows ) {
            logger.error(  msg, partition, totalRows, dupes, firstRow, duration );
        } else {
            logger.warn( msg, partition, totalRows, dupes, firstRow, duration );            
        }

        
    }
    
    /**
     * Inserts a row with the given unique_row_count, unless an identical row already exists in the partition
     */
    public static synchronized boolean insertRowIfNotExisting(Connection conn, String partition, QmQLoaderInsertAllRowsVector.QlogRow row, int unique_row_count) throws TechException {

        // SQL.qq is applied to each value before it goes into the WHERE and INSERT text; time_id
        // is first converted with U.cint.
        String SQ_partition = SQL.qq(partition);
        String SQ_time_id = SQL.qq(U.cint(row.getTimeId()));
        String SQ_call_id = SQL.qq(row.getCallId());
        String SQ_queue = SQL.qq(row.getQueue());
        String SQ_agent = SQL.qq(row.getAgent());
        String SQ_verb = SQL.qq(row.getVerb());
        // data1 to data5 are read as the first five entries of the list that checkParameters
        // returns.
        List<String> parameters = checkParameters(row.getParameters());
        String SQ_data1 = SQL.qq(parameters.get(0));
        String SQ_data2 = SQL.qq(parameters.get(1));
        String SQ_data3 = SQL.qq(parameters.get(2));
        String SQ_data4 = SQL.qq(parameters.get(3));
        String SQ_data5 = SQL.qq(parameters.get(4));
        // unique_row_count is not part of the WHERE clause, so a row equal in the other eleven
        // columns counts as a duplicate whatever its count.
        String SQ_unique_row = SQL.qq( unique_row_count);

        String WHERE = getWhereClauseToFindOneRow(SQ_partition, SQ_time_id, SQ_call_id, SQ_queue, SQ_agent, SQ_verb, SQ_data1, SQ_data2, SQ_data3, SQ_data4, SQ_data5);

        // This method and retractRow are static synchronized, so within one JVM no other such call
        // runs between the count and the insert below.
        int ct = SQL.selectInt(conn, Str.str(
                "SELECT count(*) FROM queue_log ", 
                WHERE
         ));

        if ( ct == 0 ) {

            String sql_insert
                    = Str.str(
                            " INSERT INTO `queue_log`  ( `partition` , `time_id` ,  ",
                            "  `call_id` , `queue` , `agent` , `verb` ,  ",
                            "  `data1` , `data2` , `data3` , `data4`, `data5`, ",
                            "  `unique_row_count` ) VALUES ( ",
                            SQ_partition, ", ",
                            SQ_time_id, ", ",
                            SQ_call_id, ", ",
                            SQ_queue, ", ",
                            SQ_agent, ", ",
                            SQ_verb, ", ",
                            SQ_data1, ", ",
                            SQ_data2, ", ",
                            SQ_data3, ", ",
                            SQ_data4, ", ",
                            SQ_data5, ", ",
                            SQ_unique_row, " )");

            // An OptiLockException from the insert is rethrown as a TechException carrying its
            // text.
            try {
                SQL.insertSql(conn, sql_insert, new LUser());
            } catch (OptiLockException e) {
                throw new TechException(e.toString());
            }
            return true;
        } else {
           // We didn't insert

            String msg = row.toDebug();
            // Rejected duplicates are logged at debug level unless qm.live.logupload is 1.
            if ( logUploadsAsErrors ) {
                logger.error( "Duplicate row rejected on {}: {}", SQ_partition, msg );
            } else {
                logger.debug( "Duplicate row rejected on {}: {}", SQ_partition, msg );                
            }
            return false;
        }

    }
    
    /**
     * Retract a row by moving it to the retract partition
     */
    public static synchronized boolean retractRow(Connection conn, String partition, QmQLoaderInsertAllRowsVector.QlogRow row) throws TechException {

        String SQ_partition = SQL.qq(partition);
        String SQ_time_id = SQL.qq(U.cint(row.getTimeId()));
        String SQ_call_id = SQL.qq(row.getCallId());
        String SQ_queue = SQL.qq(row.getQueue());
        String SQ_agent = SQL.qq(row.getAgent());
        String SQ_verb = SQL.qq(row.getVerb());
        List<String> parameters = checkParameters(row.getParameters());
        String SQ_data1 = SQL.qq(parameters.get(0));
        String SQ_data2 = SQL.qq(parameters.get(1));
        String SQ_data3 = SQL.qq(parameters.get(2));
        String SQ_data4 = SQL.qq(parameters.get(3));
        String SQ_data5 = SQL.qq(parameters.get(4));

        String where_clause = getWhereClauseToFindOneRow(SQ_partition, SQ_time_id, SQ_call_id, SQ_queue, SQ_agent, SQ_verb, SQ_data1, SQ_data2, SQ_data3, SQ_data4, SQ_data5);

        int ct = SQL.selectInt(conn, Str.str(
                "SELECT count(*) FROM queue_log ", 
                where_clause
         ));
        
        // The UPDATE uses the same WHERE, so every matching copy is moved, not just one; true
        // means at least one row moved.
        if ( ct > 0 ) {
            SQL.execSql(conn, Str.str( "UPDATE queue_log ", " SET `partition` = ", SQL.qq(retractPartition(partition)), where_clause    ));
            return true;
        }
        return false;
    }
    
    /**
     * Add a prefix to the retract partition
     */
    public static String retractPartition( String partition) {
        // E.g. retractPartition("P001") returns "_rv_P001".
        return Str.str(RETRACT_PREFIX, partition);
    }    

    /**
     * Returns the partial WHERE clause to locate a row
     */
    private static String getWhereClauseToFindOneRow(String SQ_partition, String SQ_time_id, String SQ_call_id, String SQ_queue, String SQ_agent, String SQ_verb, String SQ_data1, String SQ_data2, String SQ_data3, String SQ_data4, String SQ_data5) {
        // Expects values already quoted by SQL.qq; the clause starts with WHERE, so callers append
        // it straight after the table name.
        return Str.str(
                    " WHERE `partition` = ", SQ_partition,
                "   AND `time_id` = ", SQ_time_id,
                "   AND `call_id` =  ", SQ_call_id ,
                "   AND `queue` = ", SQ_queue ,
                "   AND `agent` = ", SQ_agent ,
                "   AND `verb` = ", SQ_verb ,
                "   AND `data1` = ", SQ_data1 ,
                "   AND `data2` = ", SQ_data2 ,
                "   AND `data3` = ", SQ_data3 ,
                "   AND `data4` = ", SQ_data4 ,
                "   AND `data5` = ", SQ_data5
        );
    }

    /**
     * Finds the next unique id to be used for a row
     */
    public static int nextUniqueIdFor( Connection conn, String partition, int timeId ) throws TechException {
        // The count is scoped to one partition and one time_id: with existing counts 1 and 2 for
        // that time_id, the method returns 3.
        int max = SQL.selectInt(conn, 
            Str.str( "SELECT max(unique_row_count) from queue_log WHERE `partition`=", SQL.qq(partition), " and `time_id` = ", SQL.qq(timeId) ));
        return max + 1;
    }
    
    /**
     * Inserts a row with the next unique id, unless it already exists
     */
    public static boolean insertRow( Connection conn, QmQLoaderInsertAllRowsVector.QlogRow row, String partition ) throws TechException {
        // The id is computed before the duplicate check; a rejected row simply leaves it unused.
        int iRow_id = nextUniqueIdFor(conn, partition, U.cint(row.getTimeId()));
        return insertRowIfNotExisting(conn, partition, row, iRow_id);        
    }

    /**
     * Invalidate the cache if needed
     */
    public static void invalidateIfNeeded(String partition, TimePeriod importedPeriod) {
        TimePeriod cacheCoverage = QlogSingletonHandler.getInstance().getLockedCacheCoverage(partition);
        // Any overlaps value above -1 counts as a clash between the uploaded span and the cached
        // span, and resets the cache for that partition only.
        if ( importedPeriod.overlaps( cacheCoverage ) > -1 ) {
            QlogSingletonHandler.getInstance().reset( partition );
            logger.error("Invalidating cache '{}' because uploading {} and cache was: {}", partition, importedPeriod, cacheCoverage );
        }
    }

    /**
     * Cleanup of the source partition of a squashed partition.
     * It does not delete anything: once in a while it only logs that it would.
     */
    public static int cleanupSourcePartitionForSquashed(String partition) {
        int done = 0;
        // A U.randomInt(0, 1000) result below 10 lets roughly one call in a hundred reach the log
        // line; the method returns 0 in every case.
        if ( U.randomInt(0, 1000) < 10) done = 1;
            
            if ( done == 0 ) return 0;
            
            logger.error("I would clean up squashed  partition source '{}'  but I'm doing nothing at all", partition);
        
        return 0;
    }    
    

}
