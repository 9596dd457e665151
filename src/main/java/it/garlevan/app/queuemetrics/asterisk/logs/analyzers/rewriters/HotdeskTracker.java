package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.HotdeskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The hotdesk tracker handles rewriting of a HOTDESK entry,
 * specifying the association between complete agent name
 * and its (possible) internal extension.
 */
public class HotdeskTracker implements Serializable, AgentRowRewriter {

    Map<String, HotdeskInfo> hmHotdesks = new HashMap<>();
    boolean hotdeskInUse = false;

    public HotdeskTracker() {
    }

    public void addHotdesk(String oldChannel,
                           String agentCode,
                           String agentExt
    ) {
        // clear previous associations
        removeAgent(agentCode);
        // This key is looked up as passed, while entries are stored under the lower-cased channel,
        // so a mixed-case channel is only replaced by the put below.
        if (hmHotdesks.containsKey(oldChannel)) {
            hmHotdesks.remove(oldChannel);
        }

        // A "-" channel only clears the agent's association
        if (oldChannel.equals("-")) {
            // This repeats the removal done above; a "-" channel never creates an entry.
            removeAgent(agentCode);
        } else {
            HotdeskInfo hi = new HotdeskInfo();
            hi.setAgentCode(agentCode);
            hi.setOldChannel(oldChannel);

            // When no extension is given, the channel itself is used as the extension.
            if ((agentExt != null) && (agentExt.length() > 0)) {
                hi.setAgentExt(agentExt);
            } else {
                hi.setAgentExt(oldChannel);
            }
            hmHotdesks.put(oldChannel.toLowerCase(),hi);

            // At this point we know there is some hotdesk agent,
            // so we enable the rewrite of rows.
            hotdeskInUse = true;
        }
    }

    /**
     * Cancella l'associazione agent-agente
     * @param agent
     * @return the number of removed associations
     */
    public int removeAgent(String agent) {
        // Removal goes through the iterator so entries can be dropped while walking the map
        // without a ConcurrentModificationException.
        Iterator<String> it = hmHotdesks.keySet().iterator();
        int removed = 0;
        while(it.hasNext()) {
            String s = it.next();
            if(agent.equals(hmHotdesks.get(s).getAgentCode())) {
                it.remove();
                removed ++;
            }
        }
        return removed;
    }

    public HotdeskInfo getAgent(String vero) {
        // The lookup is exact; callers must pass the lower-cased channel to find an entry.
        if(hmHotdesks.containsKey(vero)) {
            return hmHotdesks.get(vero);
        }
        return null;
    }

    /**
     * In this implementation we use the direct agent info in the logs
     * to remap channels into other stuff.
     */
    @Override
    public RigaLog rewriteThisRow(RigaLog row) {

        // A HOTDESK row only updates the mapping: par1 is the channel, the agent column is the
        // agent code, par2 is the extension.
        if (row.getVerb() == QlogVerb.HOTDESK) {
            addHotdesk(row.getPar1(),row.getAgent(),row.getPar2());
            // We must NOT pass hotdesk rows through, they would create
            // a mess in the output buffer.
            return null;
        }

        // This checks performed for EVERY row rarely give results!
        // Let's avoid CPU waste if no hdesks have been defined
        if (hotdeskInUse) {
            // If the agent is hotdesking, rewrite it
            HotdeskInfo hi = getAgent(row.getAgent());
            if (hi != null) {
                // an ADDMEMBER is turned into an ADDMEMBER2 carrying the agent extension

                // Rewrite the agent with the hotdeskAgent
                String agentCode = hi.getAgentCode();
                // An ADDMEMBER is rebuilt as ADDMEMBER2, carrying the hotdesk extension both as
                // agent extension and as first parameter; any other verb just has its agent
                // replaced.
                if (row.getVerb() == QlogVerb.ADDMEMBER) {
                    QlogVerb hdVerb = QlogVerb.ADDMEMBER2;
                    row = RigaLog.buildHd(
                            row.getOra(),
                            row.getChannel(),
                            row.getQueue(),
                            agentCode,
                            hi.getAgentExt(),
                            hdVerb.toDatabaseValue(),
                            hi.getAgentExt(),
                            row.getPar2(),row.getPar3(),row.getPar4(),row.getPar5()
                    );
                } else {
                    row = row.hotdeskAgent(agentCode);
                }
            }
        }
        return row;
    }

    @Override
    public List<String> getChannelsForAlias(String aliasName) {
        List<String> lstChannels = new ArrayList<>();
        for(HotdeskInfo hi: hmHotdesks.values()) {
            // Matching is case-insensitive here, unlike the alias tracker.
            if (hi.getAgentCode().equalsIgnoreCase(aliasName)) {
                lstChannels.add(hi.getOldChannel());
            }
        }
        return lstChannels;
    }
}
