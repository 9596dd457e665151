/*
 * Memoizes SQL query results in a process-wide singleton, keyed by query text, with each entry
 * expiring a caller-chosen number of milliseconds after it was loaded. getResult runs under the
 * instance lock: it counts the access, now and then purges expired entries, and returns or creates
 * the entry for a key. The sel* methods then lock only that entry, rerun the query if it has
 * expired and return a copy of the result. Static helpers wrap the singleton, including groups
 * with fixed lifetimes of 2 s, 10 s, 30 s and 2 min.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlCache {
    

   static final Logger logger = LoggerFactory.getLogger(SqlCache.class);
    
    // Singleton stuff
    private static SqlCache INSTANCE = new SqlCache();
    private SqlCache() {
    }
    public static SqlCache getInstance() {
        return INSTANCE;
    }    
    
    
    /**
     * The key is the plain SQL for LTable results, "LTT:" followed by the SQL for titled tables,
     * and a unionSignature string for unions. The same SQL read both ways therefore gets two
     * separate entries. Entries leave the map only through purgeCache or reset.
     */
    Map<String, SqlCacheResult> mRes = new HashMap<>();
    /**
     * These counters feed getStats: nAccess counts every getResult call, nFoundOk counts hits on
     * fresh entries and nFoundExpired counts hits on expired ones. Misses show up only in nAccess.
     */
    long nAccess = 0;
    long nFoundOk = 0;
    long nFoundExpired = 0;

    /**
     * Records when purgeCache last ran, so that purges happen at least MIN_CLEANUP_DISTANCE ms
     * apart.
     */
    long tstLastCleanup = 0;
    
    /**
     * A purge is attempted on every 1000th access, but it is skipped if the previous purge ran
     * less than 500 ms earlier.
     */
    private static final long CLEAN_EVERY = 1000;
    private static final long MIN_CLEANUP_DISTANCE = 500;

    /**
     * A new entry has expiresOn 0, so it counts as expired and the caller fills it at once. Only
     * this lookup runs under the instance lock; the queries run under each entry's own lock, so
     * slow queries for different keys do not block each other.
     */
    public synchronized SqlCacheResult getResult(String sSql) {
        nAccess++;
        // Example: the 2000th access purges unless a purge ran within the last 500 ms. A skipped
        // purge is not retried until the 3000th access.
        if (nAccess % CLEAN_EVERY == 0) purgeCache();
        if (mRes.containsKey(sSql)) {
            SqlCacheResult ris = mRes.get(sSql);
            if (ris.isExpired()) {
                nFoundExpired ++;
            } else {
                nFoundOk++;
            }
            return ris;
        } else {
            SqlCacheResult ris = new SqlCacheResult();
            mRes.put(sSql, ris);
            return ris;
        }
    }
    
    private void purgeCache() {
        int nGot=0, nRem=0;
        // nGot counts every entry examined and nRem counts the entries removed, as shown in the
        // log line.
        if (System.currentTimeMillis() - tstLastCleanup < MIN_CLEANUP_DISTANCE) return;
        
        List<String> allKeys = new ArrayList<>();
        // Expired keys are collected first and removed in a second pass, because removing from
        // mRes while iterating its key set would throw ConcurrentModificationException.
        Iterator<String> iter = mRes.keySet().iterator();
        while(iter.hasNext()) {
            String s = iter.next();
            if (mRes.get(s).isExpired()) allKeys.add(s);
            nGot++;
        }
        iter = allKeys.iterator();     
        while(iter.hasNext()) {
            String s = iter.next();
            mRes.remove(s);
            nRem++;
        }   
        tstLastCleanup = System.currentTimeMillis();
        
        logger.info("Cache purged: Removed " + nRem + " on " + nGot);
        
    }

    // --- Non-static methods -------------------------------------------------
    
    public static class SqlCacheResult {
        public long expiresOn = 0;
        public LTable results = null;
        /**
         * The LT paths fill results and the LTT paths fill resultsLtt; the key an entry was
         * created under decides which field it uses.
         */
        public LTitledTable resultsLtt = null;
        public boolean isExpired() {
            // The comparison is strictly greater, so an entry is still fresh at exactly expiresOn.
            if (System.currentTimeMillis() > expiresOn) return true;
            return false;
        }
    }    
    
    public LTable selLt(Connection cx, String sql, int nCacheForMsec) throws TechException {
        SqlCacheResult ris = getResult(sql);
        // Loading under the entry lock makes concurrent callers for the same query wait and then
        // find the entry fresh, so the query runs once per expiry.
        synchronized(ris) {
            if (ris.isExpired()) {
                // If the query throws, neither results nor expiresOn changes, so the entry stays
                // expired and the next call retries.
                ris.results = SQL.selectLt(cx, sql);
                ris.expiresOn = System.currentTimeMillis() + nCacheForMsec;
                logger.info("[Non-Cached query] {}", sql);
            } else {
                logger.debug("[Cached query] {}", sql);
            }
        }
        // The copy is made on every call, whether or not the query ran.
        return makeCopy(ris.results);
    }
    
    public LTitledTable selLtt(Connection cx, String sql, int nCacheForMsec) throws TechException {
        // The "LTT:" prefix keeps this entry apart from selLt's entry for the same SQL, because
        // the two fill different fields of SqlCacheResult.
        SqlCacheResult ris = getResult("LTT:" + sql);
        synchronized(ris) {
            if (ris.isExpired()) {
                ris.resultsLtt = SQL.selectLtt(cx, sql);
                ris.expiresOn = System.currentTimeMillis() + nCacheForMsec;
                logger.info("[Non-Cached LTT query] {}", sql);
            } else {
                logger.debug("[Cached LTT query] {}", sql);
            }
        }
        return makeCopy(ris.resultsLtt);
    }
    
    public LTitledTable selLttUnion(Connection cx, String[] allQueries, String tail, int nCacheForMsec) throws TechException {
        // The union key includes the kind, the tail and every query, so any change to one of them
        // gives a separate entry.
        String sql = unionSignature("LTT", allQueries, tail);
        SqlCacheResult ris = getResult(sql);
        synchronized(ris) {
            if (ris.isExpired()) {
                // FA builds and runs the union from the separate queries and the tail; the cache
                // sees only the combined result.
                ris.resultsLtt = FA.makeSqlUnionLtt(cx, allQueries, tail);
                ris.expiresOn = System.currentTimeMillis() + nCacheForMsec;
                logger.info("[Non-Cached LTT union query] {}", sql);
            } else {
                logger.debug("[Cached LTT union query] {}", sql);
            }
        }
        return makeCopy(ris.resultsLtt);
    }    
    
    public LTable selLtUnion(Connection cx, String[] allQueries, String tail, int nCacheForMills) throws TechException {
        String sql = unionSignature("LT", allQueries, tail);
        SqlCacheResult ris = getResult(sql);
        synchronized(ris) {
            if (ris.isExpired()) {
                ris.results = FA.makeSqlUnionLt(cx, allQueries, tail);
                ris.expiresOn = System.currentTimeMillis() + nCacheForMills;
                logger.info("[Non-Cached LT union query] {}", sql);
            } else {
                logger.debug("[Cached LT union query] {}", sql);
            }
        }
        return makeCopy(ris.results);
    }     
    
    /**
     * We always return copies, so that callers cannot modify
     * the cached tables.
     * 
     * @param ltt
     * @return 
     */
    private LTable makeCopy(LTable ltt) {
        // Copies the table cell by cell as strings through getS and putS, over the source's
        // numRows rows and nCols columns.
        LTable ltt2 = new LTable();
        for (int i=0; i<ltt.numRows(); i++) {
            for (int j=0; j<ltt.nCols(); j++) {
                    ltt2.putS(i, j, ltt.getS(i, j));
            }
        }
        return ltt2;
    }    
    
    private LTitledTable makeCopy(LTitledTable ltt) {
        LTitledTable ltt2 = new LTitledTable();
        for (int i=0; i<ltt.numRows(); i++) {
            for (int j=0; j<ltt.nCols(); j++) {
                String cname = ltt.getColumnName(j);
                    // Cells are written by column name, so the copy keeps the source's column
                    // titles.
                    ltt2.putS(i, cname, ltt.getS(i, j));
            }
        }
        return ltt2;
    }
    
    /**
     * Example: kind "LTT", tail " ORDER BY 1" and the queries A and B give "[UNION:LTT] ORDER BY
     * 1##A##B". The kind keeps LT and LTT unions of the same queries apart.
     */
    private String unionSignature(String cache, String[] allQueries, String tail) {
        StringBuilder sb = new StringBuilder();
        sb
                .append("[UNION:")
                .append(cache)
                .append("]")
                .append(tail)
                ;
        for(String s: allQueries) sb.append("##").append(s);
        return sb.toString();
    }
    
    public synchronized String getStats() {
        StringBuilder sb = new StringBuilder();
        long p = 0;
        // Integer percentage of accesses served fresh; for example, 250 fresh hits in 1000
        // accesses gives 25. The value stays 0 before any access, which avoids dividing by zero.
        if (nAccess > 0) p = nFoundOk * 100 / nAccess;
        sb.append("SqlCache ")
                .append(" Size: ").append(mRes.keySet().size())
                .append(" Requests received: ").append(nAccess)
                .append(" Cached fresh: ").append(nFoundOk)
                .append(" Cached stale: ").append(nFoundExpired)
                .append(" Efficiency: ").append(p).append("%")
                ;
        return sb.toString();
    }   
    
    public synchronized void reset() {
        mRes.clear();
        nAccess = 0;
        nFoundOk = 0;
        nFoundExpired = 0;
        // Setting tstLastCleanup to now also holds off any purge for the next 500 ms.
        tstLastCleanup = System.currentTimeMillis();
    }

    
    // --- Static methods -----------------------------------------------------
    
    public static LTable selectLt(Connection cx, String sql, int nCacheForMsec) throws TechException {
        return getInstance().selLt(cx, sql, nCacheForMsec);
    }
    
    public static LTitledTable selectLtt(Connection cx, String sql, int nCacheForMsec) throws TechException {
        return getInstance().selLtt(cx, sql, nCacheForMsec);
    }

    public static String selectScalare(Connection cx, String sql, int nCacheForMsec) throws TechException {
        // Returns the first cell of the first row of the cached result.
        return getInstance().selLt(cx, sql, nCacheForMsec).getS(0, 0);
    }
    
    public static int selectScalareI(Connection cx, String sql, int nCacheForMsec) throws TechException {
        // Reads the first cell through the same cache entry as selectScalare and converts it with
        // U.cint.
        return U.cint(selectScalare(cx, sql, nCacheForMsec));
    } 
    
    public static LTitledTable selectLttUnion(Connection cx, String[] allQueries, String tail, int nCacheForMills) throws TechException {
        return getInstance().selLttUnion(cx, allQueries, tail, nCacheForMills);
    }

    public static LTable selectLtUnion(Connection cx, String[] allQueries, String tail, int nCacheForMills) throws TechException {
        return getInstance().selLtUnion(cx, allQueries, tail, nCacheForMills);
    }

    // --- 2 sec cache --------------------------------------------------------
    
    public static LTable selectLt_2s(Connection cx, String sql) throws TechException {
        // Each group below fixes the lifetime in milliseconds: 2000 here, then 10000, 30000 and
        // 120000.
        return selectLt(cx, sql, 2 * 1000);
    }
    
    public static LTitledTable selectLtt_2s(Connection cx, String sql) throws TechException {
        return selectLtt(cx, sql, 2 * 1000);
    }

    public static String selectScalare_2s(Connection cx, String sql) throws TechException {
        return selectScalare(cx, sql, 2 * 1000);
    }
    
    public static int selectScalareI_2s(Connection cx, String sql) throws TechException {
        return selectScalareI(cx, sql, 2 * 1000);
    } 
    
    public static LTitledTable selectLttUnion_2s(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLttUnion(cx, allQueries, tail, 2 * 1000);
    }

    public static LTable selectLtUnion_2s(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLtUnion(cx, allQueries, tail, 2 * 1000);
    }    
    
    // --- 10 sec cache -------------------------------------------------------
    
    public static LTable selectLt_10s(Connection cx, String sql) throws TechException {
        // Results in this group stay fresh for 10000 ms after loading.
        return selectLt(cx, sql, 10 * 1000);
    }
    
    public static LTitledTable selectLtt_10s(Connection cx, String sql) throws TechException {
        return selectLtt(cx, sql, 10 * 1000);
    }

    public static String selectScalare_10s(Connection cx, String sql) throws TechException {
        return selectScalare(cx, sql, 10 * 1000);
    }
    
    public static int selectScalareI_10s(Connection cx, String sql) throws TechException {
        return selectScalareI(cx, sql, 10 * 1000);
    } 
    
    public static LTitledTable selectLttUnion_10s(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLttUnion(cx, allQueries, tail, 10 * 1000);
    }

    public static LTable selectLtUnion_10s(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLtUnion(cx, allQueries, tail, 10 * 1000);
    }    
    
    // --- 30 sec cache -------------------------------------------------------
    
    public static LTable selectLt_30s(Connection cx, String sql) throws TechException {
        // Results in this group stay fresh for 30000 ms after loading.
        return selectLt(cx, sql, 30 * 1000);
    }
    
    public static LTitledTable selectLtt_30s(Connection cx, String sql) throws TechException {
        return selectLtt(cx, sql, 30 * 1000);
    }

    public static String selectScalare_30s(Connection cx, String sql) throws TechException {
        return selectScalare(cx, sql, 30 * 1000);
    }
    
    public static int selectScalareI_30s(Connection cx, String sql) throws TechException {
        return selectScalareI(cx, sql, 30 * 1000);
    } 
    
    public static LTitledTable selectLttUnion_30s(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLttUnion(cx, allQueries, tail, 30 * 1000);
    }

    public static LTable selectLtUnion_30s(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLtUnion(cx, allQueries, tail, 30 * 1000);
    }        
    
    // --- 2 min cache -------------------------------------------------------
    
    public static LTable selectLt_2m(Connection cx, String sql) throws TechException {
        // Results in this group stay fresh for 2 * 60 * 1000 = 120000 ms after loading.
        return selectLt(cx, sql, 2* 60 * 1000);
    }
    
    public static LTitledTable selectLtt_2m(Connection cx, String sql) throws TechException {
        return selectLtt(cx, sql, 2 * 60 * 1000);
    }

    public static String selectScalare_2m(Connection cx, String sql) throws TechException {
        return selectScalare(cx, sql, 2 * 60 * 1000);
    }
    
    public static int selectScalareI_2m(Connection cx, String sql) throws TechException {
        return selectScalareI(cx, sql, 2 * 60 * 1000);
    } 
    
    public static LTitledTable selectLttUnion_2m(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLttUnion(cx, allQueries, tail, 2 * 60 * 1000);
    }

    public static LTable selectLtUnion_2m(Connection cx, String[] allQueries, String tail) throws TechException {
        return selectLtUnion(cx, allQueries, tail, 2 * 60 * 1000);
    }            
}
