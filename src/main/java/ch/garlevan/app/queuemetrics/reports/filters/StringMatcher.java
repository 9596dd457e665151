/*
 * Matches candidate strings case-insensitively in one of three ways, chosen once in setup. It uses
 * a regular expression when the pattern starts with ^ and has more characters, and otherwise exact
 * equality or substring containment. An empty pattern, or one that fails to compile, marks the
 * matcher invalidated. After that, match returns a fixed answer without looking at the candidate.
 * Instances come only from the static build methods.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import it.garlevan.tpf.Str;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringMatcher {

    String match = "";
    boolean exactMatch = false;
    boolean invalidated = false;
    boolean returnIfInvalidated = true;

    boolean isRegexp = false;
    Pattern patCompiledMatch = null;

    private void setup(String match, boolean exactMatch) {
        this.match = match.toLowerCase();
        this.exactMatch = exactMatch;

        // An empty pattern matches everything: build("") answers true for any candidate.
        if (Str.isEmpty(this.match)) {
            invalidate(true);
        }

        // The ^ both flags a regexp and stays in the compiled pattern as a start anchor, so
        // "^sip/" matches "SIP/200" but not "local sip/". A lone "^" fails the length test and is
        // matched as a literal substring.
        if (isRegexp(this.match)) {
            isRegexp = true;
            try {
                patCompiledMatch = Pattern.compile(match, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException pse) {
                // A pattern that won't compile matches nothing instead of throwing.
                invalidate(false);
            }
        }
    }

    private void invalidate(boolean value) {
        this.invalidated = true;
        this.returnIfInvalidated = value;
    }
    
    public static boolean isRegexp(String n) {
        return n.startsWith("^") && n.length() > 1;
    }

    public static boolean isAnyRegexp(Collection<String> values) {
        if (values == null)
            return false;

        for (String s : values) {
            if (isRegexp(s))
                return true;
        }

        return false;
    }

    public boolean match(String candidate) {
        if (invalidated)
            return returnIfInvalidated;

        // Candidates are lowercased and compared against the lowercased pattern.
        String lcCandidate = Str.s(candidate).toLowerCase();

        if (isRegexp) {
            Matcher m = this.patCompiledMatch.matcher(lcCandidate);
            // Uses find rather than matches, so the pattern need not cover the whole candidate
            // beyond what its own anchors demand.
            return m.find();
        } else {
            if (exactMatch)
                return lcCandidate.equals(match);
            else
                return lcCandidate.contains(match);
        }
    }

    /**
     * A null or empty collection gives false, even when the matcher is invalidated to answer true.
     */
    public boolean anyMatches(Collection<String> candidates) {
        if (candidates == null)
            return false;

        for (String s : candidates) {
            if (match(s)) {
                return true;
            }
        }

        return false;
    }

    public static StringMatcher build(String match, boolean exact) {
        StringMatcher sm = new StringMatcher();
        sm.setup(match, exact);
        return sm;
    }

    public static StringMatcher build(String match) {
        return build(match, false);
    }

    @Override
    public String toString() {
        String patDebug = "?";

        if (this.invalidated) {
            patDebug = "INVALID;'" + this.match + "';always:" + this.returnIfInvalidated;
        } else if (isRegexp) {
            patDebug = "rxp:"+this.patCompiledMatch.toString();
        } else if (this.exactMatch) {
            patDebug ="exact:'"+this.match+"'";
        } else {
            patDebug ="substr:'"+this.match+"'";
        }
        return Str.str(StringMatcher.class.getSimpleName(),
                "[",
                patDebug,
                "]");
    }

}
