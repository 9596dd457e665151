package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.tpf.StreamU;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Base class for rewriters.
 * Introduces an internal cache, and handles the caching part.
 * Subclasses will specify two main policies:
 * - from a given value, obtain another value.
 * - from a given cel, obtain a CEL with a modified value.
 */
public abstract class CachedDbRewriter extends QlogRewriter implements Serializable {

    // Keys we never change
    // Initialized with caller = "" . The trick is that at the first call,
    // For instance, to getCallerNumber(), we check the cache. Miss. Then
    // we query the DB, not finding it. So we add it to the cache, but
    // with null. This trick signals to the cache that this value is
    // known to be empty and no additional query is required.

    public static class Cache implements Serializable {

        /**
         * This constructor allows to build a cache object with some values
         * that are considered to be static and must be kept as they are.
         * @param vals vals[0] -> vals[0]
         */
        public static Cache build(String ... vals) {
            // Every listed value maps to itself, so rewriteRecord finds it with an equal mapping
            // and returns the record unchanged; duplicates simply overwrite the same entry.
            Cache c = new Cache();
            for (String s : vals) {
                c.valuesToKeep.put(s,s);
            }
            return c;
        }

        /**
         * Values we need to keep:
         * If the field is empty, we keep it as it is
         * If we don't know the field, we tag it with "", and subsquent
         * lookupts will check the field and decide before running an actual
         * query on the db.
         */
        public static Cache defaultNumbersNotToChange() {
            // An empty caller, "none" and "unknown" are never looked up: scan skips them because
            // they are already keys here.
            return build( "", "none", "unknown");
        }

        /**
         * A null value is meaningful here: it marks a value already known to have no match, so
         * containsKey, not get, must be used to test membership.
         */
        Map<String,String> valuesToKeep = new HashMap<>();

        // Remembers the time when this object was created
        final long tstCreated = System.currentTimeMillis();

        /**
         * Private so that instances come only from build(); setup still creates an empty one
         * directly when none is given.
         */
        private Cache () {

        }

        public Cache putIntern(String key, String val) {
            this.valuesToKeep.put(key, Interner.intern(val));
            return this;
        }

        /**
         * Stores null on purpose, so later runs skip both the query and the rewrite for this key.
         */
        public Cache putKnownMissing(String key) {
            this.valuesToKeep.put(key, null);
            return this;
        }

        // Time elapsed in ms since the object was created
        public long getAgeMs() {
            return System.currentTimeMillis() - tstCreated;
        }
    }

    /**
     * Requires an internal cache during building
     */
    public void setup(Connection conn, Cache cashe) {

        // Fails fast here rather than later in solveOnDb, where the connection is first used.
        if (conn == null) {
            throw new IllegalArgumentException("Connection is null.");
        }

        // This is a cold start: cache is empty. This means
        // we are rewriting numbers for the very first time on this run.
        if (cashe == null) {
            // An empty cache means every value goes to the database, including "", "none" and
            // "unknown", unlike defaultNumbersNotToChange().
            cashe = new Cache();
        }

        this.conn = conn;
        this.cache = cashe;
    }

    /**
     * Upper bound of distinct values per solveValues call; with 120000 distinct values this gives
     * three batches of 50000, 50000 and 20000.
     */
    public final static int MAX_CHUNK_SIZE = 50000;

    private Connection conn = null;
    private Cache cache = null;

    // This map has unrefined values as keys and sql-postponable as values
    private Map<String, String> normalizedValues = new HashMap<>();
    // This is the map of values-as-key to knownName
    private Map<String, String> decodeValues = new HashMap<>();

    /**
     * Two passes: scan all record types first so every distinct value is queried in a few batched
     * calls, then rewrite using the decoded map.
     */
    @Override
    public void rewrite() {

        // DO NOT MODIFY THE INPUT: rewritten records go into new lists
        final List<TakenCall> tc = new ArrayList<>(input.tc.size());
        final List<LostCall> lc = new ArrayList<>(input.lc.size());
        final List<BasicCall> bc = new ArrayList<>(input.bc.size());
        final List<InfoRecord> ir = new ArrayList<>(input.ir.size());

        output.tc = tc;
        output.lc = lc;
        output.bc = bc;
        output.ir = ir;

        // Scan, collect the values that need to be looked up
        for (TakenCall r : input.tc) {
            scan(r);
        }

        for (LostCall r : input.lc) {
            scan(r);
        }

        for (BasicCall r : input.bc) {
            scan(r);
        }

        for (InfoRecord r : input.ir) {
            scan(r);
        }

        // Must run after all scans and before any rewriteRecord, which reads decodeValues.
        solveOnDb();

        // At this point we can rewrite the numbers
        for (TakenCall r : input.tc) {
            tc.add((TakenCall) rewriteRecord(r));
        }
        for (LostCall r : input.lc) {
            lc.add((LostCall) rewriteRecord(r));
        }
        for (BasicCall r : input.bc) {
            bc.add((BasicCall) rewriteRecord(r));
        }
        for (InfoRecord r : input.ir) {
            ir.add(rewriteRecord(r));
        }

        // Destroy all the stuff that is part of the reference chain we DO NOT
        // want to persist.
        this.conn = null;

        // Only the cache survives the run; these maps are released since they hold per-run data,
        // while getCache() can be reused to warm-start the next rewriter.
        this.normalizedValues = null;
        this.decodeValues = null;

    }

    // Used to count how many unique callers we are solving
    public int statsNumeroValoriCercati = 0;
    public int statsNumeroValoriTrovati = 0;
    public int statsNumeroBatchesCaricati = 0;

    // ------------------------------------------------------------------------------------------------------------------------------------------------------

    // This populates a caching scheme by getting all the items that MIGHT be passed
    // to the database;
    private void scan(InfoRecord r) {

        // Values already in the cache, including known-missing ones, are not normalized or queried
        // again.
        String v = extractValue(r);

        // Check if we have this in cache
        if (! cache.valuesToKeep.containsKey( v) ) {
            String normalizzato = normalizeValue(v);
            normalizedValues.put(v,normalizzato);
        }
    }

    public abstract Logger getLogger();

    public abstract String extractValue( InfoRecord ir);

    public String normalizeValue(String valueToNormalize) {
        return valueToNormalize;
    }


    // This will issue queries and return the decoded values
    public abstract Map<String,String> solveValues(Connection conn, List<String> uniqueValuesToQuery) throws TechException;


    // Change a record's details with decoded name
    public abstract InfoRecord modifyRecord(InfoRecord ir, String knownName);


    // Ask the database for the caller names having the UNIQUE numbers as input
    public void solveOnDb() {
        try {
            // Generate the batches, but first remove duplicated values
            final List<List<String>> batches = normalizedValues.entrySet()
                    .stream()
                    // Normalized values are already cleaned up and normalized
                    // for querying. This stream finds the UNIQUE values to be brough outside
                    .map( x-> x.getValue())
                    .distinct()
                    .collect(StreamU.chunked(MAX_CHUNK_SIZE))
                    .collect( Collectors.toList());

            int chunkIndex = 0;

            for (List<String> batch : batches) {

                MiniTimer mt = new MiniTimer();
                // Results are keyed by normalized value, matching what rewriteRecord looks up
                // through normalizedValues.
                Map<String,String> resolved = solveValues (conn, batch);

                decodeValues.putAll( resolved );

                mt.logSlow(getLogger(), "When solving chunk #{} (chunk size {} - decoded {})", chunkIndex++, batch.size(), resolved.size() );

                statsNumeroBatchesCaricati++;
                statsNumeroValoriCercati += batch.size();
                statsNumeroValoriTrovati += resolved.size();
            }
        }
        catch (TechException e) {
            getLogger().error("Error on db", e);
            // A database failure aborts the whole rewrite; the checked exception is rethrown as
            // unchecked because rewrite() cannot declare it.
            throw new IllegalArgumentException(U.stringifyException(e));
        }

    }


    /**
     * This scans a record and extracts the number to rewrite.
     * If no rewrite is needed we return the record as it is.
     */
    public InfoRecord rewriteRecord(InfoRecord record) {

        String v = extractValue( record);

        // Check if this is something we just keep as is.
        // Be sure to check for the containsKey because the mapping might be null
        // for actual non-existing cel, and get() would return null.

        if ( cache.valuesToKeep.containsKey(v) ) {
            // A null here means known missing; any non-null value is the display name, or the key
            // itself for values kept as-is.
            String ret = cache.valuesToKeep.get(v);
            if (ret == null) {
                // This value is known to be missing, keep as it is
                return record;
            }
            else {
                if ( ! ret.equals(v)) {
                    // Need something new
                    return modifyRecord(record, ret);
                }
                else {
                    // Cached value does not differ
                    // from the other. Return as it is.
                    return record;
                }
            }
        }

        // Now do the lookup from the normalized values
        // We always have a valid record here
        String refined = normalizedValues.get(v);

        // Might return null... means it's NOT a known number.
        String knownName = decodeValues.get(refined);

        if (knownName == null) {
            // Every lookup outcome is cached, found or not, so the same raw value is never queried
            // twice across runs sharing this cache.
            this.cache.putKnownMissing(v);
            return record;
        } else {
            // Ok, we have a name: make sure not to do this again
            this.cache.putIntern(v, knownName);
            // Record a new callerid into the record
            if ( ! knownName.equals(v)  ) {
                return modifyRecord(record, knownName);
            } else {
                return record;
            }
        }
    }

    public Cache getCache() {
        return cache;
    }
}
