package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AliasTracker will translate friendly agent names into
 * their respective queuemetrics internal representations.
 */
public class AliasTracker implements AgentRowRewriter {

    private static Logger logger = LoggerFactory.getLogger(AliasTracker.class);

    // map friendlyName, agent - both are lower cased
    Map<String, String> hmFriendlies = new HashMap<>();

    // true once at least one friendly name has been added
    boolean friendliesInUse = false;

    public AliasTracker() {
    }

    public void addFriendlyName(String friendlyNamePar, String agentPar) {
        // all friendly names are held lower cased
        String friendlyName = friendlyNamePar.toLowerCase();
        // The trimmed and untrimmed forms are both stored, so a row's agent matches with or
        // without surrounding blanks.
        String friendlyNameNoBlank = friendlyName.trim();
        String agent = agentPar.trim().toLowerCase();

        // clean from spaces
        addNameToFriendlies(friendlyNameNoBlank,agent);

        // add original name too
        addNameToFriendlies(friendlyName,agent);

        // special case, agent/xxx needs to be matched as it is part of the channel!
        if (!friendlyNameNoBlank.startsWith("agent/")) {
            // add friendly name agent/name
            addNameToFriendlies("agent/" + friendlyNameNoBlank, agent);
            // Every friendly name not already starting with "agent/" also gets "agent/" forms, so
            // a channel-style agent column resolves to the same agent.
            addNameToFriendlies("agent/" + friendlyName,agent);
        }
        friendliesInUse = true;
    }

    private void addNameToFriendlies(String friendlyName, String agent) {
        // An empty key or value is logged and skipped, so a blank-only friendly name still adds
        // its untrimmed form.
        if (!friendlyName.isEmpty() && !agent.isEmpty()) {
            String intern1 = Interner.intern(friendlyName);
            String intern2 = Interner.intern(agent);
            hmFriendlies.put(intern1,intern2);
        } else {
            logger.warn("Empty friendlyName: '" + friendlyName + "': agent '" + agent + "' - not added");
        }
    }

    /**
     * Rewrites the agent of the row with the agent mapped to it,
     * if the row's agent is a known friendly name.
     */
    @Override
    public RigaLog rewriteThisRow(RigaLog row) {
        if (friendliesInUse == false) {
            return row;
        }

        // The row's agent is looked up exactly as given; keys are lower cased, so a row agent with
        // upper case letters is not rewritten.
        if(hmFriendlies.containsKey(row.getAgent())) {
            String newAgentName = hmFriendlies.get(row.getAgent());
            row = row.rewriteAgent(newAgentName);
        }
        return row;
    }

    /**
     * Get all channels (friendly names) mapped to a given agent
     */
    @Override
    public List<String> getChannelsForAlias(String aliasName) {
        List<String> lstChannels = new ArrayList<>();
        Set<String> channelsKeys = hmFriendlies.keySet();
        for(String ckey: channelsKeys) {
            String cval = hmFriendlies.get(ckey);
            // Both sides are trimmed before comparing, but the match is case-sensitive, while
            // stored values are lower case.
            if (cval.trim().equals(aliasName.trim())) {
                lstChannels.add(ckey);
            }
        }
        return lstChannels;
    }
}
