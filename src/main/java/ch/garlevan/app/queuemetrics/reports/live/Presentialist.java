/*
 * Keeps one shared cache of log-parser results keyed by ALIndex partition. readSynchronized serves
 * the stored Result for the caller's partition unless it is older than triggerCacheMS; otherwise
 * it reruns ReportEngine.runLogParser and stores either the output or the stringified exception.
 * Failures are cached like successes, so an error is rethrown to each caller until the entry is
 * rebuilt or purged. Each call may also purge entries older than CLEANUP_LIMIT, at most once per
 * that interval, and updates the Stats that readableStats and takeSnapshot report. Callers receive
 * a fresh AnalyzingRewriter built from duplicates, not the cached one.
 */
package ch.garlevan.app.queuemetrics.reports.live;

import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.rewriters.AnalyzingRewriter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This macro-object is aware of live reports and agent allocation status.
 * It caches the analysis per partition and only re-runs it once the cached
 * result is older than the requested time.
 */
public class Presentialist {
    final static Logger logger = LoggerFactory.getLogger(Presentialist.class);

    /**
     * Serves both as the minimum gap between cleanup passes and as the age beyond which doCleanup
     * drops an entry: 20 * 1000 = 20000 ms.
     */
    final static long CLEANUP_LIMIT = 20 * 1000L; // cleanup interval; entries older than this are removed
    
    /**
     * Both fields are swapped whole by reset and touched only from synchronized methods or from
     * doCleanup, which is called under the same lock.
     */
    protected Stats stats = new Stats();
    protected Map<ALIndex, Result> results = new HashMap<>();

    
    /**
     * Protected so subclasses can create separate instances, while getInstance returns the shared
     * one.
     */
    protected Presentialist() {
        /* no-init */
    }
    
    /**
     * Created eagerly when the class loads.
     */
    private static Presentialist INSTANCE = new Presentialist(); 
    public static Presentialist getInstance() {
        return INSTANCE;
    }
    
    public AnalyzingRewriter read(AnalizzaLog lf, int atChunk, long triggerCacheMS) throws TechException {
        // The current time becomes the start point from which Stats measures the wait or the
        // analysis.
        return readSynchronized(lf, atChunk, triggerCacheMS, System.currentTimeMillis());
    }

    /**
     * now is the start time: the Stats updates measure from it to the moment they run, so on a
     * miss the recorded time includes the whole parse. Because the method is synchronized, callers
     * for every partition queue behind a single parse.
     */
    public synchronized AnalyzingRewriter readSynchronized(AnalizzaLog lf, int atChunk, long triggerCacheMS, long now) throws TechException {
        ALIndex index = lf.deriveIndex();
        Result result = results.get(index);
        
        // A hit needs an entry no older than triggerCacheMS; e.g. with 5000 ms, an entry created
        // 4000 ms ago is served and one created 6000 ms ago is rebuilt.
        if (result != null && !result.needsRunning(triggerCacheMS)) {
            logger.debug("Cached version");
            stats.updateCached(now);
        }
        else {
            logger.warn("Recomputing - {}", stats);
            try {
                // Any exception from the parser is caught and stored as a ko result, which
                // replaces any older good result for this partition.
                result = Result.ok(ReportEngine.runLogParser(lf, atChunk));
            }
            catch (Exception e) {
                result = Result.ko(e);
            }    
            results.put(index, result);
            // cachedKo counts recomputations, whether they failed or not; cachedOk counts cache
            // hits.
            stats.updateAnalysis(now);
        }
        
        // Read fresh after any parse. Since lastCleanupRunAt starts at 0, the first call after
        // construction or reset always cleans up.
        long cleanupTime = System.currentTimeMillis();
        if (cleanupTime - stats.lastCleanupRunAt > CLEANUP_LIMIT) {
            doCleanup();
            // Records the cleanup's duration and sets lastCleanupRunAt to the end of the cleanup.
            stats.updateCleanup(cleanupTime);
        }

        // Rethrows as TechException when the stored result holds an exception, including on a
        // cache hit.
        return result.getDupeOrRaise();
    }

    protected void doCleanup() {
        List<ALIndex> eliminate = new ArrayList<>();
        
        /* we iterate each result and find the ones that are stale. If so, we want them out */
        for(Map.Entry<ALIndex,Result> e:results.entrySet()) {
            // isValid is true when the entry is older than CLEANUP_LIMIT. Keys are collected first
            // and removed after the loop, so the map is not modified while it is being iterated.
            boolean isValid = e.getValue().needsRunning(CLEANUP_LIMIT);
            if (isValid) {
                eliminate.add(e.getKey());
            }
        }
        
        if (!eliminate.isEmpty()) {
            logger.error("Removing {} stale entries from Presentialist", eliminate.size());
            for(ALIndex i:eliminate) {
                logger.info("Now removing: {}", i);
                results.remove(i);
            }
        }
    }
    
    public synchronized void reset() {
        stats = new Stats();
        results = new HashMap<>();
    }
    
    public synchronized String readableStats() {
        long totalCalls = stats.cachedOk+stats.cachedKo;
        // Hit rate is cachedOk*100 / (cachedOk+cachedKo); e.g. 30 hits and 10 recomputations give
        // 3000 / 40 = 75 %. The long counters are cast to int before dividing.
        int hitRate_percent = U.safeDiv((int) stats.cachedOk*100, (int) totalCalls);
        int avgAnalysis_ms = U.safeDiv((int) stats.totalAnalysisTimeMs, (int) stats.cachedKo);
        int waitAvg_ms = U.safeDiv((int) stats.totalWaitTimeMs, (int) stats.cachedOk);
        // Seconds since the last cleanup. With lastCleanupRunAt still 0, this is the time since
        // the epoch.
        long lastCleanup_sec = Presentialist.durationMs(stats.lastCleanupRunAt, System.currentTimeMillis()) / 1000;
        String r1= Str.str(
            "All hits: "+totalCalls, 
            " - Efficiency: "+hitRate_percent, "%\n",
            "Avg analysis time: "+avgAnalysis_ms, " ms (tot: "+stats.totalAnalysisTimeMs/1000, " s on "+stats.cachedKo,
            " hits) - Avg wait time: "+waitAvg_ms, " ms (tot: "+stats.totalWaitTimeMs/1000, " s on "+stats.cachedOk,
            " hits) - Total clean-up time: "+stats.totalCleanupTimeMs, " ms ("+stats.cleanupCycles, " cycles, last "+lastCleanup_sec, " s ago)\n",
            "Data partitions: "+results.size()
        );
        List<String> res = new ArrayList<>();
        res.add(r1);
        // Appends one line per cached partition: its key description followed by the result's
        // description.
        for(Map.Entry<ALIndex,Result> e:results.entrySet()) {
            res.add(Str.str(" - ", e.getKey().toCacheDescription(), ": ", e.getValue().toCacheDescription()));
        }
        return Str.join(res, "\n");
    }

    /**
     * Copies the stats and builds one PartitionSnapshot per entry. takenAt is supplied by the
     * caller, not read from the clock.
     */
    public synchronized Snapshot takeSnapshot(long takenAt) {
        List<PartitionSnapshot> pp = new ArrayList<>();
        
        for(Map.Entry<ALIndex, Result> e:results.entrySet()) {
            PartitionSnapshot ps = PartitionSnapshot.of(e.getKey(), e.getValue());
            pp.add(ps);
        }
        
        return new Snapshot(takenAt, stats.duplicate(), pp);
    }
    
    /**
     * A copy of the shared mapper, so these settings do not affect it. It serializes every field
     * regardless of visibility, ignores getters, and writes classes with no serializable
     * properties instead of failing on them.
     */
    private final static ObjectMapper SNAPSHOT_MAPPER = 
            GarlevanJsonSerializer.getMapper()
            .copy()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    public static String snapshotToJson(Snapshot s) throws TechException {
        try {
            return SNAPSHOT_MAPPER.writeValueAsString(s);
        } catch (JsonProcessingException e) {
            // Only the message of the Jackson error is carried into the TechException.
            throw new TechException("Cannot serialize Presentialist snapshot: "+e.getMessage());
        }
    }
    
    /**
     * Returns b - a clamped at 0; e.g. a=5000, b=3000 gives 0, not -2000.
     */
    public static long durationMs(long a, long b) {
        long d = b - a;
        if (d < 0) d = 0;
        return d;
    }

    // ------------------------------------------------------------------------
    
    public static final class Stats {
        /**
         * cachedOk and totalWaitTimeMs grow on hits; cachedKo and totalAnalysisTimeMs grow on
         * recomputations.
         */
        long cachedOk = 0, cachedKo = 0;
        long totalAnalysisTimeMs = 0, totalWaitTimeMs = 0;
        long lastCleanupRunAt = 0, totalCleanupTimeMs = 0, cleanupCycles = 0;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Stats{");
            sb.append("cachedOk=").append(cachedOk);
            sb.append(", cachedKo=").append(cachedKo);
            sb.append(", totalAnalysisTimeMs=").append(totalAnalysisTimeMs);
            sb.append(", totalWaitTimeMs=").append(totalWaitTimeMs);
            sb.append(", lastCleanupRunAt=").append(lastCleanupRunAt);
            sb.append(", totalCleanupTimeMs=").append(totalCleanupTimeMs);
            sb.append('}');
            return sb.toString();
        }
        
        public Stats duplicate() {
            Stats d = new Stats();
            d.cachedOk = this.cachedOk;
            d.cachedKo = this.cachedKo;
            d.totalAnalysisTimeMs = this.totalAnalysisTimeMs;
            d.totalWaitTimeMs = this.totalWaitTimeMs;
            d.lastCleanupRunAt = this.lastCleanupRunAt;
            d.totalCleanupTimeMs = this.totalCleanupTimeMs;
            d.cleanupCycles = this.cleanupCycles;
            return d;
        }

        public void updateCached(long since, long to) {
            this.cachedOk += 1L;
            this.totalWaitTimeMs += Presentialist.durationMs(since, to);
        }

        public void updateCached(long since) {
            updateCached(since, System.currentTimeMillis());
        }
        
        public void updateAnalysis(long since, long to) {
            this.cachedKo += 1L;
            this.totalAnalysisTimeMs += Presentialist.durationMs(since, to);
        }

        public void updateAnalysis(long since) {
            updateAnalysis(since, System.currentTimeMillis());
        }
        
        /**
         * lastCleanupRunAt takes the end time, so the next interval check counts from the end of
         * this cleanup.
         */
        public void updateCleanup(long since, long to) {
            this.cleanupCycles ++;
            this.totalCleanupTimeMs += Presentialist.durationMs(since, to);
            this.lastCleanupRunAt = to;
        }

        public void updateCleanup(long since) {
            updateCleanup(since, System.currentTimeMillis());
        }
    }

    /**
     * Holds either parser output or an exception string. createdAt is taken at construction, which
     * is after the parse finishes.
     */
    public static final class Result {
        final AnalyzingRewriter dataContainer;
        final String exception;
        final long createdAt;

        private Result(AnalyzingRewriter dataContainer, String exception) {
            this.dataContainer = dataContainer;
            this.exception = exception;
            this.createdAt = System.currentTimeMillis();
        }
        
        public static Result ok(AnalyzingRewriter dataContainer) {
            return new Result(dataContainer, null);
        }
        
        public static Result ko(Throwable t) {
            return new Result(null, U.stringifyException(t));
        }
        
        /**
         * Holds neither data nor exception; getDupeOrRaise reports it as not initialized.
         */
        public static Result undefined() {
            return new Result(null, null);
        }

        public String toCacheDescription() {
            long age_sec = Presentialist.durationMs(this.createdAt, System.currentTimeMillis()) / 1000;
            // Shows the result, "Exception", or "?" when neither data nor an exception is held.
            return Str.str(
                    dataContainer != null ? dataContainer.getResult().toString() : exception == null ? "?" : "Exception",
                    " - ",
                    "Created "+age_sec, " s ago."
            );
        }

        /**
         * Strictly greater: an entry exactly acceptableMs old is still fresh. Because durationMs
         * clamps, an entry with createdAt in the future never needs running.
         */
        public boolean needsRunning(long acceptableMs, long when) {
            long delta = Presentialist.durationMs(this.createdAt, when);
            return delta > acceptableMs;
        }

        public boolean needsRunning(long acceptableMs) {
            return needsRunning(acceptableMs, System.currentTimeMillis());
        }
        
        public boolean isSet(){
            return this.dataContainer!=null;
        }
        
        /**
         * The returned rewriter carries only duplicated input. Other fields of the cached
         * container are not carried over.
         */
        public AnalyzingRewriter getDupeOrRaise() throws TechException{
            if(isSet()) {
                AnalyzingRewriter result= new AnalyzingRewriter();
                result.input=this.dataContainer.input.duplicate();
                // vars is duplicated separately, so the caller's vars is a distinct object from
                // the cached one.
                result.input.vars= result.input.vars.duplicate();

                return result;
            }else if(this.exception==null){
                throw new TechException("No result found. Likely not initialized.");
            }else{
                throw new TechException(this.exception);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Result{");
            sb.append("dataContainer=").append(dataContainer);
            sb.append(", exception='").append(exception).append('\'');
            sb.append(", createdAt=").append(createdAt);
            sb.append('}');
            return sb.toString();
        }
    }

    public static final class Snapshot {
        public final long takenAt;
        public final Stats stats;
        public final List<PartitionSnapshot> partitions;

        Snapshot(long takenAt, Stats stats, List<PartitionSnapshot> partitions) {
            this.takenAt = takenAt;
            this.stats = stats;
            this.partitions = partitions;
        }
    }

    public static final class PartitionSnapshot {
        public final String partition;
        public final long createdAt;
        public final String exception;
        
        public final Set<String> agentsWithTakenCalls;
        public final Set<String> agentsWithLostCalls;
        public final List<?> serverInfo;
        public final QlogResult result;

        private PartitionSnapshot(String partition, long createdAt, String exception, Set<String> agentsWithTakenCalls, Set<String> agentsWithLostCalls, List<?> serverInfo, QlogResult result) {
            this.partition = partition;
            this.createdAt = createdAt;
            this.exception = exception;
            this.agentsWithTakenCalls = agentsWithTakenCalls;
            this.agentsWithLostCalls = agentsWithLostCalls;
            this.serverInfo = serverInfo;
            this.result = result;
        }
        
        /**
         * An unset result yields only partition, time and exception. A set result yields a
         * duplicated input, with the agent sets passed by reference rather than copied.
         */
        static PartitionSnapshot of(ALIndex ali, Result r) {
            if (!r.isSet()) {
                return new PartitionSnapshot(ali.partition, r.createdAt, r.exception, null, null, null, null);
            }
            else {
                QlogResult rn = r.dataContainer.input.duplicate();
                rn.vars = rn.vars.duplicate();
                List<?> s = rn.serverInfo;
                rn.serverInfo = null; // serverInfo is carried separately from the result copy
                return new PartitionSnapshot(
                        ali.partition, r.createdAt, r.exception,
                        r.dataContainer.agentsWithTakenCalls,
                        r.dataContainer.agentsWithLostCalls,
                        s,
                        rn
                );
            }
        }
    }
}
