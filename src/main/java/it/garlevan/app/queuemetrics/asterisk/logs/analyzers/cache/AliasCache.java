/*
 * Keeps one shared map from alias to agent name, built on first use from the agenti_noti rows
 * whose aliases column is not empty. loadIfNeeded fills the map once and then returns a new LTable
 * of agent/alias rows on every call, and reset drops the map so that the next loadIfNeeded reads
 * the database again. All three public methods synchronize on the single instance, so loading,
 * resetting and reading stats never interleave.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliasCache {

    static final Logger logger = LoggerFactory.getLogger(AliasCache.class);

    private static final AliasCache INSTANCE = new AliasCache();

    public static AliasCache getInstance() { return INSTANCE; }

    /**
     * Null means not loaded yet. Once loaded, it is an unmodifiable map keyed by alias, with the
     * agent as the value.
     */
    private Map<String,String> aliases = null;

    private long lastUpdate = 0;

    private long timeToLoadMs = 0;

    public synchronized LTable loadIfNeeded(Connection c) throws TechException {
        if (aliases==null) {
            // With nothing cached and no connection, an empty table is returned and nothing is
            // stored, so a later call with a real connection still loads the map.
            if (c==null) {
                logger.error("Returning empty aliases because connection==null");
                return new LTable();
            } else {
                long start = System.currentTimeMillis();
                loadWhenNeeded(c);
                // lastUpdate and timeToLoadMs are written only here. reset leaves them as they
                // are, but stats ignores them while aliases is null.
                lastUpdate = System.currentTimeMillis();
                timeToLoadMs = lastUpdate - start;
                logger.warn("AliasCache loaded in {} ms - {} elements found", timeToLoadMs, aliases.size());
            }
        }

        // A new table is built from the map on each call, so callers never hold the cached map
        // itself.
        return asLTable(aliases);
    }

    public synchronized void reset() {
        logger.warn("AliasCache reset");
        aliases = null;
    }

    public synchronized String stats()  {
        if (aliases == null) return "Object not initialized yet";
        return "Elements: "+aliases.size()+", last loaded at "+new Date(lastUpdate)+", took "+timeToLoadMs+" ms";
    }

    protected void loadWhenNeeded(Connection c) throws TechException {
        LTable t = loadAliasesFromDb(c);
        aliases = aliasesToMap(t);
    }

    private LTable loadAliasesFromDb(Connection c) throws TechException {
        String aliasQuery = "SELECT nome_agente, aliases "
                + "       FROM agenti_noti "
                + "       WHERE  length(aliases) > 0";
        LTable t = SQL.selectLt(c, aliasQuery);
        return t;
    }

    /**
     * The aliases column of each row is split on '|'. Every trimmed, non-empty alias maps to the
     * trimmed agent, and a row with an empty agent adds nothing. For example, ("a1", "x|y| ")
     * gives x→a1 and y→a1. If two rows share an alias, the later row wins because put overwrites
     * the earlier value.
     */
    protected Map<String,String> aliasesToMap(LTable t) {
        HashMap<String,String> m = new HashMap<String, String>();
        for(int i=0; i<t.numRows(); i++) {
            String agent = Str.lc( t.getS(i,0) ).trim();
            List<String> listAliases = U.split(Str.lc(t.getS(i,1)), "|");
            Iterator<String> i2 = listAliases.iterator();
            while(i2.hasNext()) {
                String a = i2.next().trim();
                if (a.length()>0 && agent.length()>0) {
                    m.put(a, agent);
                }
            }
        }

        return Collections.unmodifiableMap(m);
    }

    protected LTable asLTable(Map<String,String> m) {
        LTable t = new LTable();
        Iterator<Map.Entry<String, String>> i = m.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry<String, String> me = i.next();
            String alias = me.getKey();
            String agent = me.getValue();
            // The row index equals the current row count, so each entry appends one row with the
            // agent in column 0 and the alias in column 1. Row order follows HashMap iteration and
            // is not sorted.
            int riga = t.numRows();
            t.putS(riga, 0, agent);
            t.putS(riga, 1, alias);
        }
        return t;
    }

}
