package ch.garlevan.app.queuemetrics.reports;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;

/**
 * Subclass of Rewriter that operates on a QlogResult.
 *
 * These are used, for instance, to implements counters, operations
 * on the elements that might result in a change of elements to
 * be reported.
 *
 * Subclasses are to implement special counters, operators, extractors
 * and so on.
 *
 * Calling getResult() on a rewriter object will give a QLogResult with
 * the proper changes implemented.
 */

public abstract class QlogRewriter implements Rewriter {
    /**
     * The input starts empty, not null, so getResult works even before setup. The output starts
     * all-null, so any field the subclass leaves unset falls back to input.
     */
    public QlogResult input = QlogResult.buildEmpty();
    public QlogResult output = QlogResult.buildNull();

    @Override
    public abstract void rewrite();

    /**
     * This yields a new merged object each call, with output fields overriding input ones.
     */
    public QlogResult getResult() {
        return QlogResult.buildFromNonPrevious(input, output);
    }

    public void setup(AnalizzaLog alog) {
        input = QlogResult.build(alog);
    }

    /**
     * This chains rewriters: the previous rewriter's merged result becomes this one's input.
     */
    public void setup(QlogRewriter q) {
        this.input = q.getResult();
    }
}
