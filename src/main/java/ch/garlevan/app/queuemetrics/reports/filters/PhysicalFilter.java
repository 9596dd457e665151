/*
 * Holds a leaf filter's parameter as text and offers chainable setters. The validIf helpers either
 * store the value and return this filter, or return Fixed.passAll with this filter's description
 * when the value is out of range or blank. The stored text appears in toString and in boundaryFor
 * under the filter's id. Rewriting hands this node to the rewriter as a single leaf.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.HashSet;
import java.util.Set;

public abstract class PhysicalFilter extends SimpleFilter {

    /**
     * Always kept as text; the int setter stores its decimal form, so 5 becomes "5".
     */
    public String parameters = "";

    public PhysicalFilter setParm(String s) {
        this.parameters = s;
        return this;
    }

    public PhysicalFilter setParm(int i) { this.parameters = "" + i; return this; }

    /**
     * Zero counts as absent here, so validIfPositive(0) yields the pass-all filter, while
     * validIfZeroOrPositive(0) stores "0".
     */
    public ComposableFilter validIfPositive(int i) {
        if (i > 0)
            return setParm(i);
        else
            return Fixed.passAll(getDescription());
    }

    public ComposableFilter validIfZeroOrPositive(int i) {
        if (i >= 0)
            return setParm(i);
        else
            return Fixed.passAll(getDescription());
    }

    public ComposableFilter validIfExists(String s) {
        if (s.trim().isEmpty())
            return Fixed.passAll(getDescription());
        else
            return setParm(s);
    }

    @Override
    public String toString() {
        return Str.str("(",getId(), currentMode().sigil, " ", parameters,")");
    }

    @Override
    public Set<String> boundaryFor(String name) {
        // Any other name gives null rather than an empty set.
        if (name.equals(getId())) {
            Set<String> values = new HashSet<>();
            values.add(this.parameters);
            return values;
        } else {
            return null;
        }
    }

    @Override
    public ComposableFilter rewrite(FilterRewriter rewriter) throws TpfException {
        return rewriter.rewriteNode(this);
    }

    public String getParameters() {
        return this.parameters;
    }
}
