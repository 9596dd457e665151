/*
 * Masks brief call attempts in the four call lists of a query result. rewrite walks input.tc, lc,
 * bc and ir, passes each record through rewriteShortAttempts, and stores the results in fresh
 * lists on output. A record is copied only when hasShortAttempts finds an AttemptEvent shorter
 * than limit; otherwise the same instance is reused. limit is set by build, and a negative value
 * leaves output untouched.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.ShortAttemptEvent;

import java.util.ArrayList;
import java.util.List;

public class ShortAttemptRewriter extends QlogRewriter {

    /**
     * With limit 5, an attempt lasting 3 seconds becomes a ShortAttemptEvent while one lasting 5
     * seconds stays, since the test is strictly below the limit.
     */
    public static ShortAttemptRewriter build(int maxShortAttemptSeconds) {
        ShortAttemptRewriter out = new ShortAttemptRewriter();
        out.limit = maxShortAttemptSeconds;
        return out;
    }

    /** Attempts shorter than this are masked as short attempts; a negative value disables rewriting */
    private int limit = 0;

    /**
     * Replaces all short attempts with ShortAttemptEvent.
     */
    @Override
    public void rewrite() {

        // With limit 0 nothing is rewritten unless a duration is negative, but the output lists
        // are still rebuilt.
        if (limit > -1) {
            List<TakenCall> newTc = new ArrayList<TakenCall>(input.tc.size());
            List<LostCall> newLc = new ArrayList<LostCall>(input.lc.size());
            List<BasicCall> newBc = new ArrayList<BasicCall>(input.bc.size());
            List<InfoRecord> newIr = new ArrayList<InfoRecord>(input.ir.size());

            output.tc = newTc;
            output.lc = newLc;
            output.bc = newBc;
            output.ir = newIr;

            // The casts assume the clone keeps the record's runtime class; each list keeps its
            // original order.
            for (TakenCall c : input.tc) newTc.add((TakenCall) rewriteShortAttempts(c, limit));
            for (LostCall c : input.lc) newLc.add((LostCall) rewriteShortAttempts(c, limit));
            for (BasicCall c : input.bc) newBc.add((BasicCall) rewriteShortAttempts(c, limit));
            for (InfoRecord c : input.ir) newIr.add(rewriteShortAttempts(c, limit));
        }
    }


    public InfoRecord rewriteShortAttempts(InfoRecord c, int limit) {
        if (hasShortAttempts(c, limit)) {
            try {
                // Events are swapped into a new list that is set on the copy, so c itself is not
                // altered.
                InfoRecord out = (InfoRecord) c.clone();
                List<CallEvent> oldList = out.getCallEvents();
                List<CallEvent> newList = new ArrayList<>(oldList.size());
                for (CallEvent e : oldList)
                    if (isSHortAttempt(e, limit))
                        newList.add(new ShortAttemptEvent((AttemptEvent) e));
                    else
                        newList.add(e);
                out.setCallEvents(newList);
                return out;
            } catch (CloneNotSupportedException ex) {
                // Turns the checked clone failure into an unchecked error that names the record.
                throw new IllegalArgumentException("Cannot clone: " + c.toString());
            }
        } else
            return c;
    }

    private boolean hasShortAttempts(InfoRecord c, int limit) {
        return c.getCallEvents().stream()
                .filter(ev -> isSHortAttempt(ev, limit))
                .findFirst()
                .isPresent();
    }

    private boolean isSHortAttempt(CallEvent ev, int limit) {
        if (ev instanceof AttemptEvent) {
            AttemptEvent a = (AttemptEvent) ev;
            return a.getDuration() < limit;
        } else
            return false;
    }
}
