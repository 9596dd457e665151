package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.MultiStintLib;

/**
 * Basic rewrite, will mess up the content of the "events"
 * sub-collection. Must be last. Its purpose is to repack multiple
 * stints into a single massive call
 */
public class MultiStintRewriter extends QlogRewriter {

    @Override
    public void rewrite() {
        // Reads the taken and lost lists from input and replaces them in output with merged calls;
        // bc and ir are not handled here.
        MultiStintLib msl = new MultiStintLib();
        msl.setCallsOK(input.tc);
        msl.setCallsKO(input.lc);
        msl.process();

        output.tc = msl.getNewCallsOKasList();
        output.lc = msl.getNewCallsKOasList();

        output.joinedMultiStintCalls = msl.nCallsCreatedOK + msl.nCallsCreatedKO;
    }
}
