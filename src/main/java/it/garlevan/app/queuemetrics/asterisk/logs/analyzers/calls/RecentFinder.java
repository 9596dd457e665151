/*
 * Indexes recently ended calls by Asterisk call id, so calls sharing an id that ended at or after
 * a limit timestamp can be fetched. Each taken or lost list is scanned from its tail back to the
 * call remembered from the previous scan, so only newly appended calls are added. A scan also
 * stops at the first call ending before the limit. Cleanup drops stale entries, but only once the
 * limit has moved more than thirty minutes past the last cleanup.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class is used to hold and search recent calls. It is designed for use
 * with the calls object and integrate with them
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RecentFinder {

    // 1800 seconds. With the last cleanup at 10000, cleanup(11801) runs and cleanup(11800) returns
    // -1.
    public static final int CLEANUP_AFTER_SEC = 30 * 60;

    Map<String, List<BasicCall>> data;

    BasicCall lastTaken;
    BasicCall lastLost;

    int totalAdded;
    int limitLastCleanup;

    /**
     * Constructor (self initialized)
     */
    public RecentFinder() {
        this.reset();
    }

    /**
     * Clean all data handled by this finder
     */
    public void reset() {
        this.data = new HashMap<String, List<BasicCall>>();
        lastTaken = lastLost = null;
        totalAdded = 0;
        limitLastCleanup = 0;
    }

    public void updateAll(int limit, List<TakenCall> ltaken, List<LostCall> llost) {
        this.cleanup(limit);
        this.addTaken(ltaken, limit);
        this.addLost(llost, limit);
    }

    public void addTaken(List<? extends BasicCall> ltaken, int limit) {
        lastTaken = this.addFromList(ltaken, limit, lastTaken);
    }

    public void addLost(List<? extends BasicCall> llost, int limit) {
        lastLost = this.addFromList(llost, limit, lastLost);
    }

    // Returns the newest call added, or the old marker if nothing was added, so the next scan
    // stops there.
    public BasicCall addFromList(List<? extends BasicCall> ll, int limit, BasicCall last) {
        BasicCall bc = null;
        int n = 0;
        for (int i = ll.size() - 1; i >= 0; i--) {
            BasicCall c = ll.get(i);
            // Compared by identity: the marker must be the same object still in the list.
            if (c == last) break;
            if (!isValidCall(c, limit)) break;
            if (bc == null) bc = c;
            String id = c.getAstCallId();
            List<BasicCall> xc = this.data.get(id);
            if (xc == null) xc = new ArrayList<BasicCall>(1);
            xc.add(c);
            // Needed when a new list was just created for this id.
            this.data.put(id, xc);
            n++;
        }
        this.totalAdded += n;
        return (bc == null) ? last : bc;
    }

    public static boolean isValidCall(BasicCall x, int limit) {
        return (x.getTstEnd() >= limit);
    }

    private List<BasicCall> keepValidCalls(List<BasicCall> bc, int limit) {
        // Builds a new list, newest end time first, and leaves the stored list unchanged.
        return bc.stream()
                 .filter(c -> isValidCall(c, limit))
                 .sorted(Comparator.comparingInt(BasicCall::getTstEnd).reversed())
                 .collect(Collectors.toList());
    }

    public List<BasicCall> fetch(String astCallId, int limit) {
        List<BasicCall> out = this.data.get(astCallId);
        if (out == null) return Collections.emptyList();
        out = this.keepValidCalls(out, limit);
        return out;
    }

    public int forceCleanup(int limit) {
        List<String> pulls = new ArrayList<String>();
        for (Map.Entry<String, List<BasicCall>> e : data.entrySet()) {
            List<BasicCall> kept = this.keepValidCalls(e.getValue(), limit);
            // Replacing the value of an existing key is allowed during iteration. Key removal is
            // deferred until after the loop, because removing inside it would break the iterator.
            if (kept.isEmpty()) pulls.add(e.getKey());
            else if (kept.size() != e.getValue().size()) {
                // not empty! but smaller.
                data.put(e.getKey(), kept);
            }
        }
        for (String p : pulls) {
            this.data.remove(p);
        }
        this.limitLastCleanup = limit;
        // Always returns 0, while cleanup returns -1 when it skips.
        return 0;
    }

    public int cleanup(int limit) {
        if ((limit - limitLastCleanup) > CLEANUP_AFTER_SEC) {
            return this.forceCleanup(limit);
        }
        return -1;
    }

}
