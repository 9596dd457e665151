/*
 * Negation of the OR: it reuses LF_Or's loops, inverts their result and keeps the OR's concerns.
 * Each record-type overload first checks whether the node concerns that kind of record at all, and
 * passes the record if it does not, so a NOR with no call filters never rejects a call. optimize
 * returns the node unchanged, so constant children inside a NOR are not folded and its children
 * are not optimized.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.Set;

/**
 * A NOR filter
 * 
 */
public class LF_Nor extends LF_Or {

        @Override
        public CONCERNS concerns() {
            return super.concerns();
        }

        @Override
        public String getId() {
            return Flt.NOR;
        }

        @Override
        public LogicalFilter newOf() {
            return new LF_Nor();
        }

        @Override
        public ComposableFilter optimize() {
            return this;
        }

        @Override
        public boolean f(TakenCall tc) {
            if (concerns().calls) {
                // e.g. when children a and b both reject the call, super.f returns false and the
                // call passes here.
                return !super.f(tc);
            } else
                return true;
        }

        @Override
        public boolean f(LostCall lc) {
            if (concerns().calls) {
                return !super.f(lc);
            } else
                return true;
        }

        @Override
        public boolean f(BasicCall bc) {
            if (concerns().calls) {
                return !super.f(bc);
            } else
                return true;
        }

        @Override
        public boolean f(InfoRecord ir) {
             if (concerns().calls) {
                return !super.f(ir);
            } else
                return true;
        }

        @Override
        public boolean f(AgentSession as) {
            if (concerns().sessions) {
                return !super.f(as);
            } else
                return true;
        }

        @Override
        public Set<String> boundaryFor(String en) {
            // Always reports no boundary, whatever the children return.
            return null;
        }

        @Override
        public boolean filter(AgentSession as, InfoRecord tc) {
            // Unlike the overloads above there is no concerns check here; the OR result for the
            // merged row is negated directly.
            return !super.filter(as, tc);
        }        
    }
