/*
 * Shortens the wait of every taken call by a fixed amount, changing the TakenCall objects in place
 * and passing the same list on as output.tc.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

public class AnnonucementDurationRewriter extends QlogRewriter {

    /**
     * Build and initialize
     * @param inDurationTemp amount subtracted from the wait of each taken call
     * @return the rewriter
     */
    public static AnnonucementDurationRewriter build( int inDurationTemp ) {
        AnnonucementDurationRewriter r = new AnnonucementDurationRewriter();
        r.inDurationTemp = inDurationTemp;
        return r;
    }

    int inDurationTemp = 0;

    @Override
    public void rewrite() {

        for ( TakenCall tc :  input.tc ) {
            // Waits never go below zero: wait 40 with amount 15 becomes 25, and wait 10 becomes 0.
            int newWait = tc.getWaitLen() - inDurationTemp;
            if ( newWait >= 0 ) {
                tc.setWaitLen( newWait );
            } else {
                tc.setWaitLen(0);
            }
        }

        this.output.tc = this.input.tc;
    }

}
