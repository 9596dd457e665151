/*
 * Holds the rows of one queue-log partition in memory in two QlogCache layers: cacheData with
 * every row from the data cutoff onward, and cacheHotdesking with HOTDESK rows that reach further
 * back. init must run first, because it loads presets into a DbFetchRows and a QlogMinimumDate and
 * then seeds both layers. After that, readNewdataFromDb tops up the data at most once per
 * updateThresholdMs and purges old rows at most once per purgeAfterMs, while getView and
 * getLockedCoverage read the layers. Nothing in this class takes a lock; QlogSingletonHandler
 * locks the instance around each use.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QlogTwoLevelCache {
    
   static final Logger logger = LoggerFactory.getLogger(QlogTwoLevelCache.class);

    
    /** How many seconds create overlap when loading new data */
    public final int ADDL_LOOKBACK_SEC = 5;
    
    /** Partition handled */
    public String partition = "";
    
    /** Last time data was added to caches */
    public long lastAddedTime = 0;
    
    /** Last time data was purged to caches */
    public long lastPurgedTime = 0;
    
    /** How often data is purged - milliseconds */
    public long purgeAfterMs = 2 * 60 * 1000;
    
    /** How often data is refreshed */
    public long updateThresholdMs = 500;
    
    /**
     * Builds the SQL text and runs it. Only init sets it, so every query method needs init to have
     * run first.
     */
    public DbFetchRows rowsLoader = null;
    
    
    
    /**
     * Supplies the cutoff timestamps and the hotdesking settings; it is also set only by init.
     */
    public QlogMinimumDate minDate = null;
    
    
    
    /**
     * Receives rows only while minDate.usesHotdesking() is true; otherwise it stays empty.
     */
    public QlogCache cacheHotdesking = new QlogCache();
    public QlogCache cacheData = new QlogCache();
    
    
    /**
     * Applies the same test as requiresUpdating(long), using the current clock.
     */
    boolean requiresUpdating() {
        return (System.currentTimeMillis() - lastAddedTime) > updateThresholdMs;
    }
    
    /**
     * Loads every row of the partition at or after the data cutoff, ordered by rowsLoader's ORDER
     * BY clause.
     */
    public List<RigaLog> sqlInitialize(Connection db) throws TechException {
        // Returns the very first seed ...
        // ...since this is executed once, it can be slow.
        int initialTst = minDate.getDateToKeep();
        String sql = Str.str("SELECT ", rowsLoader.getSqlFields(),
                "  FROM ", rowsLoader.tbl.stTable,
                " WHERE ", getWherePartition(), 
                "   AND ", SQL.qfld(rowsLoader.tbl.stFieldTimeId), " >= ", rowsLoader.formatTimestamp(initialTst),
                rowsLoader.getOrderBy()); 
        
        return rowsLoader.fetchRows(sql, db);
    }
    
    
    
    
    /**
     * Reads HOTDESK rows from the hotdesking cutoff up to, but not including, the data cutoff.
     * Because sqlInitialize starts exactly at the data cutoff, the HOTDESK rows that
     * addDataToCaches copies from the main seed are not loaded twice.
     */
    public List<RigaLog> sqlInitializeHotdesking(Connection db) throws TechException {
        // Returns the very first seed ...
        // ...since this is executed once, it can be slow.
        int initialTst = minDate.getDateToKeep();
        int initialHdTst = minDate.getDateToKeepHotdesking();
        String sql = Str.str("SELECT ", rowsLoader.getSqlFields(),
                "  FROM ", rowsLoader.tbl.stTable,
                " WHERE ", SQL.qfld(rowsLoader.tbl.stFieldVerb), " = ", SQL.qq(QlogVerb.HOTDESK),
                "   AND ", SQL.qfld(rowsLoader.tbl.stFieldTimeId), " >= ", rowsLoader.formatTimestamp(initialHdTst),
                "   AND ", SQL.qfld(rowsLoader.tbl.stFieldTimeId), " <  ", rowsLoader.formatTimestamp(initialTst),
                "   AND ", getWherePartition(), 
                rowsLoader.getOrderBy()); 
        
        return rowsLoader.fetchRows(sql, db);
    }    
    
    
    
    
    
    public List<RigaLog> sqlFetch(Connection db) throws TechException {
        
        int minimumFetchTimestamp = getMinimumFetchTimestamp();

        
        // Fetches rows from the minimum fetch timestamp onwards
        String sql = Str.str("SELECT ", rowsLoader.getSqlFields(),
                "  FROM ", rowsLoader.tbl.stTable,
                " WHERE ", getWherePartition(), 
                "   AND ", SQL.qfld(rowsLoader.tbl.stFieldTimeId), " >= ", rowsLoader.formatTimestamp(minimumFetchTimestamp),
                rowsLoader.getOrderBy()); 
        
        return rowsLoader.fetchRows(sql, db);
    }
    
    private int getMinimumFetchTimestamp() {
        // Check if we have *any* row
        if (cacheData.lastSecond > 0) {
            // Each refresh reads again from ADDL_LOOKBACK_SEC seconds before the newest cached
            // row, so the newest seconds are queried again: for a lastSecond of 1000 the query
            // asks for tst >= 995. QlogCache.addLot decides what happens to rows fetched a second
            // time.
            return cacheData.lastSecond - ADDL_LOOKBACK_SEC;
        } else {
            // When the data cache is empty, the fetch starts at the data cutoff, like the initial
            // seed.
            return minDate.getDateToKeep();
        }
    }
    
    public void init(String partition, 
                     String schemaName, 
                     QlogParserSettings demoSettings, 
                     Connection dbConnection) throws TechException{
        // Prepare the sql template
        DbFetchRows tpfSql = new DbFetchRows();
        tpfSql.loadPresets(demoSettings, schemaName);


        QlogMinimumDate tpfMinDate= new QlogMinimumDate();
        tpfMinDate.loadPresets(demoSettings);

        this.partition = partition;
        this.rowsLoader = tpfSql;
        this.minDate = tpfMinDate;

        
        // Seed
        int nHotdesks = 0;
        
        
        // The hotdesking seed comes first because its rows are older than the data cutoff. The
        // HOTDESK rows from the main seed then follow, so the hotdesking layer receives rows in
        // ascending tst order, as addDataToCaches expects.
        if (this.minDate.usesHotdesking()) {
            var zz = sqlInitializeHotdesking(dbConnection);
            cacheHotdesking.addLot(zz);
            nHotdesks = zz.size();
        }
        

        
        var zz = sqlInitialize(dbConnection);
        addDataToCaches(zz);
        
        logger.info("Seeding partition " + partition + ": "
                + "HotDesk " + nHotdesks + " "
                + "Initial:" + zz.size());

        
    }
    
    
    public void readNewdataFromDb(Connection dbConnection) throws TechException {
        
        long t = System.currentTimeMillis();
        
        // lastAddedTime starts at 0 and init does not set it, so the first call after seeding
        // always fetches again.
        if (requiresUpdating(t)) {

            var arr = sqlFetch(dbConnection);
            addDataToCaches(arr);            
            
            logger.info("Read new data: " + arr.size() + " - "
                    + "Took " + (System.currentTimeMillis() - t) + "ms"
                    );
            
            // The time is taken after the fetch, so the next threshold counts from when the rows
            // arrived.
            lastAddedTime = System.currentTimeMillis();
        }
        
        // lastPurgedTime also starts at 0, so the first call purges as well; after that, purges
        // run about every 120000 ms with the default purgeAfterMs.
        if (requiresPurging(t)) {
            
            t = System.currentTimeMillis();
            int n1 = cacheData.size();
            int n2 = cacheHotdesking.size();
            
            // Each layer is trimmed to its own cutoff, so the hotdesking layer keeps its longer
            // history.
            cacheData.removeOlderOrEqualThan(minDate.getDateToKeep());
            if (minDate.usesHotdesking())
                cacheHotdesking.removeOlderOrEqualThan(minDate.getDateToKeepHotdesking());            
            
            logger.info("Purged caches: "
                    +  " Data: " + n1 + "->" + cacheData.size()
                    +  " Hotd: " + n2 + "->" + cacheHotdesking.size()
                    +  " Took: " + (System.currentTimeMillis() - t) + " ms"
                    );
            lastPurgedTime = System.currentTimeMillis();   
                    
        }
    }
    
    private String getWherePartition() {
        // When no partition column is configured, the constant 1 serves as an always-true
        // condition and the table is read without filtering by partition.
        if (rowsLoader.tbl.stFieldPartition.isEmpty()) return " 1 ";
        return SQL.qfld(rowsLoader.tbl.stFieldPartition) + " = " + SQL.qq(partition) + " ";
    }
    
    
    private boolean requiresUpdating(long t) {
        return (t - lastAddedTime) > updateThresholdMs;
    }    
    
    private boolean requiresPurging(long t) {
        return (t - lastPurgedTime) > purgeAfterMs;
    }  
    
    
    public List<RigaLog> getView(int timeStart, int timeEnd) {
        
        List<RigaLog> r = new ArrayList<>(1000);
        
        if (minDate.usesHotdesking()) {
            // Hotdesking rows come first in the result and cover the hotdesking duration before
            // timeStart. For example, a timeStart of 10000 with a duration of 3600 asks that layer
            // for 6400 to 10000.
            r.addAll(cacheHotdesking.getView(timeStart - minDate.getHotDeskingDuration(), timeStart));
        }
        
        r.addAll(cacheData.getView(timeStart, timeEnd));
        
        
        logger.info("View " + partition + " (" + timeStart + "," + timeEnd + "): " + r.size() + " rows");
        
        return r;
    }

    public List<RigaLog> getFullView() {
        return getView(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }    
    
    /**
     * Adds data to the cache.
     * Works on the assumption that entries are ordered by tst ascending
     * @param arr 
     */
    private void addDataToCaches(List<RigaLog> arr) {
        // Every row goes into cacheData; HOTDESK rows are also copied into the hotdesking layer,
        // which keeps it current between seeds.
        cacheData.addLot(arr);
        if (minDate.usesHotdesking()) {
            List<RigaLog> qlHot = new ArrayList<>();
            for(RigaLog l: arr) {
                if (l.getVerb() == QlogVerb.HOTDESK) qlHot.add(l);
            }
            cacheHotdesking.addLot(qlHot);
        }
    }


    public String getStats() {
        var s = " Data: " + cacheData.getStats() + "\n"
                + " Hotd: " + cacheHotdesking.getStats();
        return s;
    }
    
    public int getLatestTstInQlCache() {
        // Is 0 while no row is cached, the same value getMinimumFetchTimestamp treats as empty.
        return cacheData.lastSecond;
    }
    
    
    /**
     * Computes the locked coverage available in the cache
     * 
     * @return 
     */
    public TimePeriod getLockedCoverage() {
        
        // A null coverage means that layer contributes nothing. Each non-null coverage is
        // stretched back to its layer's cutoff, because rows were loaded from that cutoff onward.
        TimePeriod hdCoverage = cacheHotdesking.getCoverage();
        if (hdCoverage != null) hdCoverage = hdCoverage.extend( minDate.getDateToKeepHotdesking() );
        TimePeriod qeCoverage = cacheData.getCoverage();
        if (qeCoverage != null) qeCoverage = qeCoverage.extend( minDate.getDateToKeep() );

        // Merge coverages, if they exist
        TimePeriod fullCache = null;
        // Example: a data coverage of 5000 to 9001, extended to a cutoff of 4000, becomes 4000 to
        // 9001. If lastSecond is 9000, the limit below is 8995 and cuts the coverage to 4000 to
        // 8995. A limit at or below 4000 would give zero.
        if ( (hdCoverage == null) && (qeCoverage == null) ) {
            fullCache = TimePeriod.zero();
        } else if (hdCoverage == null) {
            fullCache = qeCoverage;
        } else if (qeCoverage == null) {
            fullCache = hdCoverage;
        } else {
            fullCache = qeCoverage.merge(hdCoverage);
        }
        
        // This limit the coverage to the MinimumFetchDate
        // since that's the source for the cache
        fullCache = fullCache.limitBefore(getMinimumFetchTimestamp());
        
        return fullCache;
    }
    
    
    
}
