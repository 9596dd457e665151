package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a series of existing "known" strings, which are used for performing check "select k from t where k in (....)"
 * The checker: """Delays the access to the db by getting a list of keys to check, and get them in one query.
 * <p/>
 * Will autmatically require again the items not yet known
 * <p/>
 * The class is NOT thread safe. You must access it sequentially
 * <p/>
 * Must be subclassed to generate the value container
 */

public abstract class LDbChecker<C> {


    /**
     * Cache of lookups. A key mapped to null means it was queried and not found, so it is not
     * queried again; containsKey tells this apart from a key never asked for.
     */
    Map<String, C> knownItems = new HashMap<String, C>();

    // Common vars initialized upon "setup()"
    String sourceSql = "";
    String keyField = "";


    public static final String KEY_IN_VALS = "##KEY_IN_VALS##";


    // Stats
    public int nElemsRequested = 0;
    public int nElemsQueried = 0;
    public int nElemsFound = 0;
    public long queryTimeMs = 0; // Time used to query data

    /**
     * Initialize the query. The query must have this format:
     * Select keyField [..] FROM atable WHERE [...] KEY_IN_VALS
     */
    public LDbChecker<C> setup(String keyField, String sql) {

        // Both checks are plain substring tests, so they do not prove the key field is actually
        // selected.
        if (!sql.contains(keyField)) {
            throw new IllegalArgumentException("The query must contain required key field. Key: '" + keyField + "' Q: '" + sql + "'");
        }

        if (!sql.contains(KEY_IN_VALS)) {
            throw new IllegalArgumentException("The query must contain " + KEY_IN_VALS + ".  Q: '" + sql + "'");
        }


        this.keyField = keyField;
        this.sourceSql = sql;

        return this;
    }

    /**
     * Returns one entry per requested key, in request order, with duplicates kept. Entries are
     * null for keys not in the database. Only uncached keys hit the database, in a single query.
     */
    public List<C> solve(Connection c, List<String> keyList) throws TechException {

        // Counts every key requested, duplicates and cache hits included.
        this.nElemsRequested += keyList.size();

        // Collect the key to load
        Set<String> realKeys2Load = new HashSet<String>();
        for (String k : keyList) {
            if (!knownItems.containsKey(k)) {
                realKeys2Load.add(k);
            }
        }

        // Load the missing ones
        if (!realKeys2Load.isEmpty()) {
            long now = System.currentTimeMillis();
            LTitledTable ltt = loadResults(c, realKeys2Load);
            long elapsed = System.currentTimeMillis() - now;

            // Counts distinct uncached keys, since duplicates were collapsed by the set.
            this.nElemsQueried += realKeys2Load.size();
            this.nElemsFound += ltt.numRows();
            this.queryTimeMs += elapsed;

            // Adds the found items to the known keys.
            for (int i = 0; i < ltt.numRows(); i++) {
                String key = ltt.getS(i, keyField);
                C container = asContainer(ltt, i);
                // Keys returned by the query are dropped from the set; whatever is left after the
                // loop was not found.
                realKeys2Load.remove(key);
                knownItems.put(key, container);
            }
            // For the still missing keys, store null
            for (String key : realKeys2Load) {
                knownItems.put(key, null);
            }
        }


        List<C> finalList = new ArrayList<C>(keyList.size());
        for (String key : keyList) {
            finalList.add(knownItems.get(key));
        }


        return finalList;
    }

    /**
     * Builds the cached value for one row; rowNum ranges from 0 to numRows()-1.
     */
    public abstract C asContainer(LTitledTable ltt, int rowNum);

    /**
     * basic method for loading the results
     *
     * @param c    Connection
     * @param keys list of keys to load
     * @return ltt
     * @throws TechException if there is an error loading or querying the database
     */
    public LTitledTable loadResults(Connection c, Set<String> keys) throws TechException {
        // The KEY_IN_VALS marker is replaced by an IN clause on keyField built from the keys.
        return SQL.selectLtt(c, Str.replace(sourceSql, KEY_IN_VALS, SQL.clauseIn(keyField, keys)));
    }


    public String statsBanner() {
        StringBuilder sb = new StringBuilder();
        sb.append("LDbChecker: Requested: ").append(nElemsRequested);
        sb.append(" Queried: ").append(nElemsQueried).append(" in ").append(queryTimeMs).append("ms");
        sb.append(" (Found: ").append(nElemsFound).append(")");
        return sb.toString();
    }

}
