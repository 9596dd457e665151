package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Will keep only sessions that have calls attached and whose agents have at
 * least one call.
 */

public class RemoveSessionsWithNoCallsRewriter extends QlogRewriter {

    Set<String> agentsWithAtLeastOneCall = new HashSet<>();

    @Override
    public void setup(QlogRewriter r) {
        // Agents must be collected after super.setup, which supplies the input.
        super.setup(r);

        // Collect agents with at least one call in history
        input.tc.stream().forEach( x -> this.agentToRetain(x));
        // Taken, lost and basic calls all count; info records do not.
        input.lc.stream().forEach( x -> this.agentToRetain(x));
        input.bc.stream().forEach( x -> this.agentToRetain(x));
    }

    public void agentToRetain(BasicCall x) {
        // Calls with no agent are ignored, so they retain no sessions.
        if (x.getAgent() != null) {
            agentsWithAtLeastOneCall.add(x.getAgent());
        }
    }

    @Override
    public void rewrite() {
        List<AgentSession> aslist = new ArrayList<>();
        for (AgentSession as : input.as) {

            // Move out sessions without calls
            if ( as.callsPresents() ) {
                // Check if this agent should be fully trimmed
                String s = as.getAgent();
                if ( agentsWithAtLeastOneCall.contains(s)) {
                    aslist.add(as);
                }
            }

        }

        output.as = aslist;
    }
}
