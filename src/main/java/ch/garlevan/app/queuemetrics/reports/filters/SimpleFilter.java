/*
 * Base for leaf filters that puts a three-way mode in front of the per-record tests. Each public
 * filter method answers true under PASS_ALL and false under PASS_NONE, and otherwise delegates to
 * the matching abstract f overload that subclasses implement. The mode, name and description are
 * the shared state. build takes the name from the parsed expression, and copyStateFrom clones all
 * three from another filter.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.Calendar;

public abstract class SimpleFilter implements ComposableFilter {

    /**
     * Starts in COMPUTE, so a new filter evaluates records until invalidate or setMode changes it.
     */
    private ComposableFilter.MODE mode = MODE.COMPUTE;
    private String description = "?";
    public String name = "?";

    /**
     * true makes the filter pass everything and false makes it reject everything; either way
     * isInvalid then reports true.
     */
    public void invalidate(boolean value) {
        this.mode = value ? MODE.PASS_ALL : MODE.PASS_NONE;
    }

    @Override
    public ComposableFilter optimize() {
        return this;
    }

    @Override
    public MODE currentMode() {
        return this.mode;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public boolean isInvalid() {
        return this.mode != MODE.COMPUTE;
    }

    public ComposableFilter setDescription(String s) { this.description = s; return this; }
    public String getDescription() { return this.description; }
    public String getId() { return this.name; }
    public void setId(String name) { this.name = name; }

    /**
     * The name is the first element of source; getName throws if source is empty or that slot
     * holds a nested expression.
     */
    @Override
    public void build(TokenizedFilter source, Calendar c) { this.name = source.getName(); }

    public abstract boolean f(TakenCall tc);
    public abstract boolean f(LostCall lc);
    public abstract boolean f(BasicCall bc);
    public abstract boolean f(InfoRecord ir);
    public abstract boolean f(AgentSession as);

    @Override
    public boolean filter(TakenCall tc) {
        // Every mode besides the two fixed ones, COMPUTE included, reaches the default branch and
        // runs the real test.
        switch (mode) {
            case PASS_ALL: return true;
            case PASS_NONE: return false;
            default: return f(tc);
        }
    }

    @Override
    public boolean filter(LostCall lc) {
        switch (mode) {
            case PASS_ALL: return true;
            case PASS_NONE: return false;
            default: return f(lc);
        }
    }

    @Override
    public boolean filter(BasicCall bc) {
        switch (mode) {
            case PASS_ALL: return true;
            case PASS_NONE: return false;
            default: return f(bc);
        }
    }

    @Override
    public boolean filter(InfoRecord ir) {
        switch (mode) {
            case PASS_ALL: return true;
            case PASS_NONE: return false;
            default: return f(ir);
        }
    }

    @Override
    public boolean filter(AgentSession as) {
        switch (mode) {
            case PASS_ALL: return true;
            case PASS_NONE: return false;
            default: return f(as);
        }
    }

    /**
     * The mode is copied too, so an invalidated source yields an invalidated copy.
     */
    public void copyStateFrom(SimpleFilter other) {
        this.name = other.name;
        this.description = other.description;
        this.mode = other.mode;
    }

}
