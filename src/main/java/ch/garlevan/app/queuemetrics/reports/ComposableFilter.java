package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Logical representation of a filter.
 *
 * A filter operates on a record. There are four different kinds of records -
 * calls (which pass all their record passing all filter tests) and sessions
 * (also all passing), as they are (a call, or a session) and lost calls
 * (so that we don't have to messily change their fields).
 *
 * A filter can make sense for all calls (e.g. q=SalesQueue), for all sessions
 * (e.g. call back info) for all record ((e.g. call duration) and for mixed
 * things  (e.g. a time range that matches the call time and the session time.
 *
 * Since the intended use at the moment includes several combinations of the
 * above, it's much simpler to only concentrate on generic filters, still
 * providing the ability to reason on the four different types that span
 * several filter types.
 *
 * On top of that, filters may be optimized to constant predicates if they
 * report value boundaries to be specific values. Such elements can be removed
 * from the filter, so optimization is included in the post-build phase.
 */

public interface ComposableFilter {
    /**
     * Each mode carries a one-character sigil, presumably so it can be shown in a compact textual
     * form of the filter tree.
     */
    public enum MODE {
        COMPUTE("?"),     // compute the filter to apply it    
        PASS_ALL("*"),    // always returns true
        PASS_NONE("!"),   // never returns true
        ;
        public final String sigil;
        MODE(String sigil) { this.sigil = sigil; }
    }

    // The concerns are defined by a node that presents a specific
    // combination of checks. Nodes that concern only call-related data
    // will always return false when presented to a session-related node,
    // and viceversa

    public enum CONCERNS {
        NONE(false,false),          // mode predicte true or false
        CALLS(true, false),         // mode predicate a call
        SESSIONS(false, true),      // mode predicate a session
        CALLS_SESSIONS(true, true), // mode predicate a call session
        ;

        /**
         * The array of all concerns is the combination of the same concern
         * or, if there are sub-concerns, the merge of dominant option
         *
         * @param concerns
         * @return
         */
        public static CONCERNS allConcerns (CONCERNS concerns[]) {
            // Starting from NONE, an empty array yields NONE, and the first element simply becomes
            // the result.
            CONCERNS res = CONCERNS.NONE;
            for(CONCERNS c : concerns) {
                // Once the result reaches CALLS_SESSIONS no case matches, so it stays there; NONE
                // elements never change a non-NONE result. For example, CALLS then SESSIONS gives
                // CALLS_SESSIONS.
                switch(res) {
                    case NONE:
                        res = c;
                        break;
                    case CALLS:
                        if (c.sessions) res = CONCERNS.CALLS_SESSIONS;
                        break;
                    case SESSIONS:
                        if (c.calls) res = CONCERNS.CALLS_SESSIONS;
                        break;
                }
            }
            return res;
        }

        /**
         * This is a convenience overload that gathers each child's concerns() and merges them with
         * the array version above.
         */
        static public CONCERNS allConcerns(List<ComposableFilter> list) {
            return CONCERNS.allConcerns(
                    list.stream().map(x -> x.concerns()).collect(Collectors.toList()).toArray(new CONCERNS[0])
                    );
        }

        public final boolean calls, sessions;
        CONCERNS(boolean c, boolean s) { calls = c; sessions = s; }
    }

    public String getId();
    public void build(TokenizedFilter tf, Calendar tz);
    public ComposableFilter optimize();
    public MODE currentMode();
    public CONCERNS concerns();
    public Set<String> boundaryFor(String id);
    public ComposableFilter rewrite(FilterRewriter rewriter) throws TpfException;
    public boolean filter(TakenCall call);
    public boolean filter(LostCall call);
    public boolean filter(BasicCall call);
    public boolean filter(InfoRecord call);
    public boolean filter(AgentSession call);
    public ComposableFilter setDescription(String descr);
    public String getDescription();

    /**
     * A constant filter that ignores the record and returns the same value for every record type,
     * so optimization can replace a subtree with it.
     */
    static public class Fixed implements ComposableFilter {
        final String name;
        final MODE mode;
        final boolean returnVal;
        String descr;
        Fixed(String s, MODE m, boolean rv, String descr) {
            name = s;
            mode = m;
            returnVal = rv;
            this.descr = descr;
        }

        @Override public String getId() { return name; }
        @Override public void build(TokenizedFilter tf, Calendar tz) { }
        @Override public ComposableFilter optimize() { return this; }
        @Override public MODE currentMode() { return mode; }
        /**
         * Constant nodes report NONE so that merging concerns with sibling nodes never widens the
         * result.
         */
        @Override public CONCERNS concerns() { return CONCERNS.NONE; }
        @Override public boolean filter(TakenCall call) { return returnVal; }
        @Override public boolean filter(LostCall call) { return returnVal; }
        @Override public boolean filter(BasicCall call) { return returnVal; }
        @Override public boolean filter(InfoRecord call) { return returnVal; }
        @Override public boolean filter(AgentSession call) {  return returnVal; }
        @Override public String toString() { return getId(); }
        @Override public ComposableFilter setDescription(String descr) { this.descr = descr; return this; }
        @Override public String getDescription() { return descr; }

        /**
         * Pass-all and pass-none nodes use the distinct ids "=t=" and "=f=", which boundaryFor
         * matches against.
         */
        public static ComposableFilter passAll(String descr) { return new ComposableFilter.Fixed("=t=", MODE.PASS_ALL, true, descr); }
        public static ComposableFilter passNone(String descr) { return new ComposableFilter.Fixed("=f=", MODE.PASS_NONE, false, descr); }

        @Override
        public Set<String> boundaryFor(String field) {
            // Only the node's own id yields the boundary set {"1"}; any other field returns null
            // rather than an empty set, so callers must check for null. A null field throws here.
            if (field.equals(name)) {
                Set<String> res = new HashSet<>();
                res.add("1");
                return res;
            } else {
                return null;
            }
        }

        @Override
        public ComposableFilter rewrite(FilterRewriter rewriter) throws TpfException {
            // Rewriting is handed back to the rewriter, which may return this node or a
            // replacement.
            return rewriter.rewriteNode(this);
        }
    }
}
