/*
 * Single-method contract for rewriting a log row; HotdeskTracker returns null to drop one.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;

public interface RowRewriter {

    RigaLog rewriteThisRow(RigaLog row);
}
