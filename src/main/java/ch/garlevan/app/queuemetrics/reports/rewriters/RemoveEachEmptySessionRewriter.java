/*
 * Keeps only the agent sessions for which callsPresents() is true. They are copied in input order
 * into a new list for output.as, and the input list is left unchanged.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Will remove ALL sessions that have NO calls scheduled in them
 */

public class RemoveEachEmptySessionRewriter extends QlogRewriter {

    @Override
    public void rewrite() {

        List<AgentSession> aslist = new ArrayList<>();
        for (AgentSession as : input.as) {
            if (as.callsPresents()) {
                aslist.add(as);
            }
        }

        output.as = aslist;

    }
}
