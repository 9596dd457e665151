/*
 * Defines the report kinds ReportEngine dispatches on and the rewrite steps it chains over parsed
 * queue-log data; inOrder fixes the order in which those steps run.
 */
package ch.garlevan.app.queuemetrics.reports;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class ReportSettings {

    public enum REPORT {
        CALLS_HISTORICAL, CALLS_REALTIME, CALLS_AGENT_LIVE_ONLY, CALLS_AGENT_LIVE_AND_DAILY, QA_HISTORICAL
    }

    public enum REWRITE {
        PRESENTIALIST_REALTIME(true),
        PRESENTIALIST_AGENT_LIVE(true),
        PRESENTIALIST_AGENT_LIVE_FULL(true),
        ANNOUNCEMENT_DURATION(true),
        MULTI_STINT(true),
        SHORT_ATTEMPTS(true),
        APPLY_FILTERS(true),
        LOAD_KNOWN_NUMBERS(true),
        HIDE_NUMBERS(true),
        REMOVE_EACH_EMPTY_SESSION(true),
        REMOVE_EMPTY_SESSION(true),
        REMOVE_SESSIONS_WITH_NO_CALLS(true);

        final boolean forQlog;

        REWRITE(boolean forQlog) {
            this.forQlog = forQlog;
        }

        /**
         * Return a sorted rewriters list for running them in the correct order
         * @param set
         * @return
         */
        static final List<REWRITE> inOrder(Collection<REWRITE> set) {
            // Sorts a new list by ordinal and leaves the input untouched, so moving a constant in
            // the enum changes when its rewriter runs.
            List<REWRITE> ord = new ArrayList<>(set);
            ord.sort(Comparator.comparing(Enum::ordinal));
            return ord;
        }
    }

}
