/*
 * Keeps one lazily built QlogTwoLevelCache per partition in a process-wide singleton map, keyed by
 * the lower-cased partition name. fetchData and fetchMaxTst create and seed a partition's cache on
 * first use, while getLockedCacheCoverage only reads a cache that already exists. Locking has two
 * stages: the map lock covers lookup and creation, then the lock on the partition's own cache
 * object covers refreshing and reading it, so different partitions can refresh at the same time.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QlogSingletonHandler {
    
    private static QlogSingletonHandler INSTANCE = new QlogSingletonHandler();
    private QlogSingletonHandler() {
    }
    public static QlogSingletonHandler getInstance() {
        return INSTANCE;
    }


    /**
     * Maps each lower-cased partition name to its cache; every access in this class holds the lock
     * on this map.
     */
    private final Map<String, QlogTwoLevelCache> hmDati = new HashMap<>();


    /**
     * Callers must hold the hmDati lock. The cache is put in the map only after init returns, so
     * if seeding throws, nothing is stored and the next call tries again. schemaName, settings and
     * connection are used only on that first creation; later calls for the same partition get the
     * existing cache whatever they pass. Seeding runs under the map lock, so it holds up lookups
     * for every partition until it ends.
     */
    private QlogTwoLevelCache getObject(String partition, 
                                              String schemaName, 
                                              QlogParserSettings demoSettings, 
                                              Connection dbConnection) throws TechException {
        
        if (hmDati.containsKey(partition)) {
            return hmDati.get(partition);
        } else {
            // Need to load data for this new partition
            QlogTwoLevelCache ql = new QlogTwoLevelCache();
            ql.init(partition, schemaName, demoSettings, dbConnection);
            hmDati.put(partition, ql);
            
            return ql;    
        }
    }
    
    public List<RigaLog> fetchData(String partition, 
                                   String schemaName,
                                   int timeMin,
                                   int timeMax,
                                   QlogParserSettings demoSettings, 
                                   Connection dbConnection) throws TechException {

        QlogTwoLevelCache ql = null;
        List<RigaLog> arr = null;
        
        // Lower-casing makes "Sales" and "sales" share one cache entry.
        partition = Str.lc(partition);
        
        synchronized(hmDati) {
            ql = getObject(partition, schemaName, demoSettings, dbConnection);
        }
            
        // The refresh and the view happen under one lock on the cache, so no other thread can add
        // or purge rows between the two steps.
        synchronized(ql) {
            ql.readNewdataFromDb(dbConnection);
            arr = ql.getView(timeMin, timeMax);
        }
        return arr;
    }
          

    /**
     * Dropped caches are rebuilt and reseeded from the database on the next fetch; a thread that
     * already holds one finishes its work against the old instance.
     */
    public void reset() {
        synchronized(hmDati) {
            hmDati.clear();
        }
    }

    public void reset(String partition) {
        partition = Str.lc(partition);
        synchronized(hmDati) {
            hmDati.remove(partition);
        }
    }
    
    public String getStats() {
        StringBuilder sb = new StringBuilder();
        QlogTwoLevelCache ql = null;
        int n = 0;
        synchronized(hmDati) {
            for(var k: hmDati.keySet()) {
                sb.append(k).append(" -> \n");
                ql = hmDati.get(k);
                sb.append(ql.getStats());
                sb.append("\n");
                n++;
            }
        }
        // n counts the partitions listed, so an empty map yields only the placeholder text.
        if (n == 0) {
            sb.append(" -- no data -- ");
        }
        return sb.toString();
    }


    /**
     * Returns the latest tst in the cache for this partition, minus
     * nMaxExtraSecs; 0 if the latest tst is not after nMaxExtraSecs.
     * 
     * @param partition
     * @param schemaName
     * @param demoSettings
     * @param dbConnection
     * @param nMaxExtraSecs
     * @return
     * @throws TechException 
     */
    public int fetchMaxTst(String partition, 
                           String schemaName,
                           QlogParserSettings demoSettings, 
                           Connection dbConnection,
                           int nMaxExtraSecs) throws TechException {
        
        QlogTwoLevelCache ql = null;
        
        partition = Str.lc(partition);
        int latestTstInQlCache = 0;
        
        synchronized(hmDati) {
            ql = getObject(partition, schemaName, demoSettings, dbConnection);
        }
            
        synchronized(ql) {
            latestTstInQlCache = ql.getLatestTstInQlCache();
        }
        // Example: a latest tst of 1000 with nMaxExtraSecs 300 gives 700, while a latest tst of
        // 300 or less gives 0, so the result is never negative.
        if (latestTstInQlCache > nMaxExtraSecs) return latestTstInQlCache - nMaxExtraSecs;
        return 0;        
    }

    /**
     * Returns the locked time period for a partition.
     * A locked period is a time range which is guaranteed to be coherent
     * between queue_log and cache.
     * 
     * @param partition
     * @return 
     */
    public TimePeriod getLockedCacheCoverage(String partition) {
        
        QlogTwoLevelCache ql = null;
        
        partition = Str.lc(partition);
        
        synchronized(hmDati) {
            // Unlike the fetch methods, this lookup never creates or seeds a cache, so a partition
            // that has not been fetched yet reports no coverage.
            ql = hmDati.get(partition);
        }

        if (ql == null) {
            // no cache means no data, and no data means
            // no coverage
            return TimePeriod.zero();
        }
        
        synchronized(ql) {
            return ql.getLockedCoverage();
        }
    }    
    
}
