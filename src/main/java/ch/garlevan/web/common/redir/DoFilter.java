package ch.garlevan.web.common.redir;

import java.util.HashMap;
import java.util.Map;

/**
 * The rule set of a GarlevanRedirectFilter: finds the rule for a servlet path.
 */
public class DoFilter {

    /** What to do with a request: the mode and the target URL. */
    public static class Action {
        public final GarlevanRedirectFilter.Fwd mode;
        public final String url;

        public Action(GarlevanRedirectFilter.Fwd mode, String url) {
            this.mode = mode;
            this.url = url;
        }
    }

    /**
     * Keyed by the exact servlet path; there is no prefix or pattern matching.
     */
    private final Map<String, FilterConfig> rules = new HashMap<String, FilterConfig>();

    /** Adds a rule; a later rule for the same path replaces the earlier one. */
    public void addRule(FilterConfig rule) {
        rules.put(rule.path, rule);
    }

    /**
     * The action for the servlet path, or null if no rule matches. Redirects keep the query
     * string; forwards keep the original request anyway.
     */
    public Action process(String path, String queryString) {
        FilterConfig rule = rules.get(path);
        if (rule == null) {
            return null;
        }
        String url = rule.url;
        // Only non-forward rules get the query string, joined with "&" if the target has one, e.g.
        // "/new?a=1" plus "b=2" gives "/new?a=1&b=2".
        if (rule.mode != GarlevanRedirectFilter.Fwd.FORWARD && queryString != null && !queryString.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + queryString;
        }
        return new Action(rule.mode, url);
    }
}
