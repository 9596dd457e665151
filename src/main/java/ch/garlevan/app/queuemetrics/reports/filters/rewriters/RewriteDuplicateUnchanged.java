package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;

/**
 * When different agent groups are in input, we get stuff like this:
 * 
 * OR
 *    OR
 *       AND
 *          COMP_STATUS_TALKED
 *          PF x
 *          CRITERIA entryTime
 *       AND
 *          COMP_STATUS_TALKED
 *          PF x
 *          CRITERIA entryTime
 * 
 * ...which is entirely pointless, and suuuuper inneficient!
 * 
 * So, this does the following: since PhysicalFilter x is
 * the same, and the rest is the same, we can delete the
 * extra nodes. 
 *
 */
public class RewriteDuplicateUnchanged extends FilterRewriter {

    @Override
    public ComposableFilter rewriteNodeImpl(ComposableFilter n) {
        // Only nodes whose id is exactly "x" are dropped; each drop is counted in nodesChanged so
        // callers can tell the tree was altered.
        if (n.getId().equals("x")) {
            this.nodesChanged++;
            // Returning null removes this node from the rewritten tree.
            return null;
        }
        else {
            return dup(n);
        }
    }
}
