/*
 * Declares one operation, rewrite, taking no arguments, returning nothing.
 */
package ch.garlevan.app.queuemetrics.reports;

public interface Rewriter {
    public void rewrite();
}
