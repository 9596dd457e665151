package ch.garlevan.app.queuemetrics.reports.settings;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parameters that configure how the queue log and agent log file are
 * parsed. 
 * 
 */
public class QlogParserSettings {

    private static final Logger logger = LoggerFactory.getLogger(QlogParserSettings.class);

    /**
     * Whether the agents should be considered permanent if they start with
     * callback options or not.
     *
     */
    public boolean boPermanentCallbackAgents = true;

    /**
     * Whether local channels should be made non-local or not. This affects
     * mostly the logic with which agents receiving a local channel be considered
     * busy. Default is local channels aren't made non-local (false);
     *
     */
    public boolean boRewriteLocalChannels = false;

    /**
     * Whether, while rewriting local channels, to also append the queue
     * name or not. This will AFFECT THE QUEUE COUNTERS as
     * if it was as if a whole queue was charged to an agent, rather than
     * a single call.
     *
     **/
    public boolean boRewriteLocalChannelsWQN = false;


    /**
     * Whether queue starts should be ignored if they come from a different
     * queue than the one that started at the beginning of the day.
     * 
     */
    public boolean boIgnoreQueueStarts = false;

    /**
     * How to handle parallel calls for the same agent and the same queue.
     * If true, the Ending Channel Name is used; if false, the last call
     * is always used.
     *
     */
    public boolean boUseEndingChannelName = true;

    /**
     * Whether channels should be stripped of their ending SIP parameters
     * (the ones that quote the IP address)
     *
     */
    public boolean boStripChannels = true;

    /**
     * If true, when an agent is logged on from an Agent Set, we try to
     * infer which agent set should contain that agent from the report
     * parameters.
     */
    public boolean boInferAgentSetFromFilter = false;

    /**
     * Whether to exit if we find multiple AGENTDUMPs without a syscompat header
     *
     */
    public boolean boExitOnAgentDumpSyscompat = false;

    /**
     * The default handling in QueueMetrics is to rewrite DNCs. If this flag
     * is set, we'll ignore them instead, so we'll keep them logged in
     * exactly as they are.
     *
     */
    public boolean boIgnoreRingNoAnswer = false;

    /**
     * Whether we should consider dnis fields as tags for Coda calls or not. if true,
     * they won't appear in the Coda call details table but they may be used to
     * track down other calls for the same contact.
     * 
     */
    public boolean boDnisAreTags = false;

    /**
     * Whether to rewrite Hotdesking channels (SIP & IAX2) as if they had the agent
     * number in their name, so that they are not considered an agent session but as
     * a normal call for the agent.
     * 
     */
    public boolean boRewriteHotdeskingChannels = true;

    /**
     * Whether to remove double closures (removed by default)
     * 
     */
    public boolean boRemoveDoubleClosures = true;

    /**
     * How much can a call sit idle in the queue until we start using its start
     * date to compute the wait time of another call. Disabled (0) should it
     * be missing.
     *
     */
    public int maxOngoingWaitTime=0;

    /**
     * Maximum ongoing talk time of a call. Disabled (0) should it be missing.
     *
     */
    public int maxOngoingTalkTime=0;

    /**
     * How many seconds since a call’s last status before we consider it
     * an orphan and forget about it.
     */
    public int maxCallStatusTimeout=1800;

    /**
     * Use the “onHook” marker to close agent sessions (default is false)
     */
    public boolean boUseRawAgentSessions = false;

    /**
     * If this is set to true (default) the calls that leave entities unclosed
     * are considered closed and their duration is used for break / idle times.
     * 
     */
    public boolean boCloseIncompleteEntities = true;

    /**
     * Whether an agent logon should always be considered as unpaused,
     * even if a PAUSE is present as well.
     * 
     * (Toggle switch CODA_forceLogonAlwaysUnpaused)
     */
    public boolean boLogonAlwaysUnpaused = false;



    /**
     * Whether or not to use the RAM cache for real-time operations 
     * 
     */
    public boolean useRamRowCache = false;
    
    /**
    * If "hotdesking channels" should be made non-local, there are two
    * strategies:
    * <ul>
    * <li>lookback==0 considers ONLY the first call after the agent
    * login to fetch the agent's number.Usually the first call to
    * the first queue the agent takes home
    * <li>lookback>0 will consider calls LATER YET within the time
    * window (in seconds).Useful when the first call(s) from the
    * hotdesking machine will otherwise "contaminate" the identity
    * of the agent who just logged in
    * </ul>
    * This is active only when boRewriteHotdeskingChannels=true
    * */
    public int lookbackHotdesking=0;


    /* ================================================================
     * SQL settings
     * ================================================================*/


    /**
     * Names of all the SQL table configurations, in case there are more than one.
     * These are taken from the "sqlPreset" property so you can support different
     * table schema within the same installation.
     *
     */
    public Map<String, QLogTableSettings> sqlPresets = Collections.<String, QLogTableSettings>emptyMap();


    /* ================================================================
     * Realtime settings
     * ================================================================*/

    // max_bytes_agent
    public int realtime_max_bytes_agent = 0;
    public String realtime_startHour = "";

    /**
     * The "cluster" configuration
     */
    public Map<String, String> cluster = Collections.<String, String>emptyMap();


    /**
     * Number of rows allowed to be fetched from the SQL db before
     * auditing kicks in, displaying progess. Default is 1 million rows.
     */
    public int maxRowsFetchedWithoutAudit = 1000000;
    /**
     * Max time to wait before engaging the reporting engine
     * default is 30 seconds
     */
    public int maxDurationWithoutAudit = 30000;


    /**
     * Milliseconds to keep the report cached that shows what's known
     * about agents in the realtime window
     */
    public int presentialistAgentTimeout = 1500;

    /**
     * How long to keep the realtime report cached
     */
    public int presentialistRealtimeTimeout = 1500;


    /**
     * The list of (case insensitive) queues that have been decided to ignore
     * in real-time.
     */
    public Set<String> queuesToIgnoreForRT = Str.iSetOf();

    /**
     * Channels to skip when computing agent states (happens, when the
     * definition of agent status is not well done and we may end up
     * considering a channel also off-hook on internal extensions
     *
     */
    public Set<String> skipAgentChannels = Str.iSetOf();


    /**
     * Put together the object from a set of LProperties.
     */
    public static QlogParserSettings fromProps( LProperties cfg ) {
        QlogParserSettings ret =  new QlogParserSettings();

        // For these string-based flags, only the text "true" in any case enables them. Any other
        // value, including a typo, yields false.
        ret.boPermanentCallbackAgents = cfg.getS("default.permanentCallBackAgents","true").equalsIgnoreCase("true");
        ret.boRewriteLocalChannels = cfg.getS("default.rewriteLocalChannels","false").equalsIgnoreCase("true");
        ret.boRewriteLocalChannelsWQN = cfg.getS("default.rewriteLocalWithQueue","false").equalsIgnoreCase("true");

        ret.boIgnoreQueueStarts = cfg.getS("default.ignoreQueueStarts","false").equalsIgnoreCase("true");

        ret.boUseEndingChannelName = cfg.getS("default.useEndingChannelName","true").equalsIgnoreCase("true");

        ret.boStripChannels = cfg.getS("default.stripChannelNames","true").equalsIgnoreCase("true");
        ret.boLogonAlwaysUnpaused = cfg.getS("default.alwaysLogonUnpaused","false").equalsIgnoreCase("true");

        //CHECK UNSUPPORTED OPTIONS
        if (cfg.getS("default.subqueueModeEnabled","false").equalsIgnoreCase("true")) {
            // The obsolete option is only logged. Loading continues and the value is ignored.
            logger.error("Cirrent properties still set default.subqueueModeEnabled though it does not exist anymore");
        }

        ret.boExitOnAgentDumpSyscompat = cfg.getS("default.exitOnAgentDumpSysCompat","false").equalsIgnoreCase("true");

        ret.boIgnoreRingNoAnswer = cfg.getS("default.ignoreRingNoAnswer","false").equalsIgnoreCase("true");

        // Boolean options from here on are read through getB rather than by string comparison.
        ret.boDnisAreTags = cfg.getB("default.dnisAreTags",false);

        ret.boRewriteHotdeskingChannels = cfg.getB("default.rewriteHotdeskingChannels",true);

        ret.boRemoveDoubleClosures = cfg.getB("default.removeDoubleClosures", true);

        // A value of 0 turns the limit off. The text is converted through U.cint.
        ret.maxOngoingWaitTime = U.cint(cfg.getS("default.maxOngoingWaitTime", "0")); // disabled by default
        ret.maxOngoingTalkTime = U.cint(cfg.getS("default.maxOngoingTalkTime", "0")); // disabled by default

        // The status timeout, hotdesking window, agent cache time, ignored queues and skipped
        // channels are all resolved through Props, so their keys and defaults live there.
        ret.maxCallStatusTimeout = Props.defaultCallStatusTimeout(cfg);

        /* Use raw agent sessions or closed sessions ? */
        ret.boUseRawAgentSessions = cfg.getS("default.useRawAgentSessions","false").equalsIgnoreCase("true");

        /* Are local closures being considered? */
        ret.boCloseIncompleteEntities = cfg.getS("default.considerIncompletetEntities","true").equalsIgnoreCase("true");
        ret.boLogonAlwaysUnpaused = cfg.getS("default.alwaysLogonUnpaused","false").equalsIgnoreCase("true");

        /* Should the realtime reports use a ROWCACHE cache? */
        ret.useRamRowCache = cfg.getB("realtime.useRowCache",false);

        /* Hotdesking lookback window */
        ret.lookbackHotdesking = Props.hotdeskingWindow(cfg);

        // Every preset map holds at least the "1" entry, so default lookups by empty name succeed.
        ret.sqlPresets = QLogTableSettings.allPresets(cfg);

        /* Setup realtime parameters */
        ret.realtime_max_bytes_agent = U.cint(cfg.getS("realtime.max_bytes_agent"));
        ret.realtime_startHour = cfg.getS("realtime.startHour");

        ret.cluster = loadClusterInfo(cfg);

        // This is always false after loading. Only applyContextSwitches can enable it, per request
        // context.
        ret.boInferAgentSetFromFilter = false;
        // The time is in milliseconds, so the default of 30000 means 30 seconds.
        ret.maxDurationWithoutAudit = U.cint ( cfg.getS("audit.maxReportTime", "30000") );
        ret.maxRowsFetchedWithoutAudit = U.cint ( cfg.getS("audit.maxRowsFetched", "1000000") );

        // This is fixed at 1500 ms and not read from the properties.
        ret.presentialistRealtimeTimeout = 1500;
        ret.presentialistAgentTimeout = Props.agentQapCachedForMs(cfg);

        ret.queuesToIgnoreForRT = Props.realtimeIgnoredQueues(cfg);

        /* Skip agent channels */
        ret.skipAgentChannels = Props.defaultSkipAgentChannels(cfg);

        return ret;
    }


    /**
     * These switches can only turn options on, never off. The object is changed in place and
     * returned as itself, so any holder of this instance sees the change.
     */
    public QlogParserSettings applyContextSwitches( LContext cntx ) {
        // FORCE THE ON HOOK USE
        if (cntx.getS("CODA_forceUseRawAgentSession").compareToIgnoreCase("true") == 0) {
                boUseRawAgentSessions = true;
        }


        // CONSIDER INCOMPLETE ENTITIES
        if (cntx.getS("CODA_forceConsiderIncompleteEntities").compareToIgnoreCase("true") == 0) {
                boCloseIncompleteEntities = true;
        }

        // COMPATIBILITY PAUSE FIX
        if (cntx.getS("CODA_forceLogonAlwaysUnpaused").compareToIgnoreCase("true") == 0) {
                boLogonAlwaysUnpaused = true;
        }

        // Infer the agent set from the filter
        if (cntx.getI("CODA_infer_agent_set_from_filter") == 1) {
                // This is the only place that sets the flag to true, since fromProps always resets
                // it to false.
                boInferAgentSetFromFilter = true;
        }
        return this;
    }


    private static Map<String, String> loadClusterInfo( LProperties p ) {
        /* Map each server in the cluster to its configured queue log */
        Map<String, String> cluster = new HashMap<String, String>();

	// The server codes come from one property separated by "|". For example, "a|b" reads
	// "cluster.a.queuelog" and "cluster.b.queuelog". A repeated code just overwrites its own
	// entry.
	for(String serverCode : U.split(p.getS("cluster.servers",""), "|")) {
		// A server with no queue log property maps to an empty string rather than being left out.
		cluster.put(serverCode, p.getS("cluster."+serverCode+".queuelog",""));
	}
        return cluster;
    }


    public QLogTableSettings getSqlTablePreset(String name) {
        // An empty name selects preset "1". A null name throws at isEmpty.
        String presetName = name;
        if (name.isEmpty()) presetName = "1";

        QLogTableSettings settings = this.sqlPresets.get(presetName);
        if (settings != null) {
            return settings;
        } else {
            // An unknown name is a hard error. The message lists the configured preset keys to
            // help correct the setting.
            throw new IllegalArgumentException("Trying to access non-existent SQL table preset '" + name + "' - Possible values: " + this.sqlPresets.keySet());
        }
    }

    /**
     * Every public setting is listed, so a field added to this class should be added here as well.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QlogParserSettings{");
        sb.append("boPermanentCallbackAgents=").append(boPermanentCallbackAgents);
        sb.append(", boRewriteLocalChannels=").append(boRewriteLocalChannels);
        sb.append(", boRewriteLocalChannelsWQN=").append(boRewriteLocalChannelsWQN);
        sb.append(", boIgnoreQueueStarts=").append(boIgnoreQueueStarts);
        sb.append(", boUseEndingChannelName=").append(boUseEndingChannelName);
        sb.append(", boStripChannels=").append(boStripChannels);
        sb.append(", boInferAgentSetFromFilter=").append(boInferAgentSetFromFilter);
        sb.append(", boExitOnAgentDumpSyscompat=").append(boExitOnAgentDumpSyscompat);
        sb.append(", boIgnoreRingNoAnswer=").append(boIgnoreRingNoAnswer);
        sb.append(", boDnisAreTags=").append(boDnisAreTags);
        sb.append(", boRewriteHotdeskingChannels=").append(boRewriteHotdeskingChannels);
        sb.append(", boRemoveDoubleClosures=").append(boRemoveDoubleClosures);
        sb.append(", maxOngoingWaitTime=").append(maxOngoingWaitTime);
        sb.append(", maxOngoingTalkTime=").append(maxOngoingTalkTime);
        sb.append(", maxCallStatusTimeout=").append(maxCallStatusTimeout);
        sb.append(", boUseRawAgentSessions=").append(boUseRawAgentSessions);
        sb.append(", boCloseIncompleteEntities=").append(boCloseIncompleteEntities);
        sb.append(", boLogonAlwaysUnpaused=").append(boLogonAlwaysUnpaused);
        sb.append(", useRamRowCache=").append(useRamRowCache);
        sb.append(", lookbackHotdesking=").append(lookbackHotdesking);
        sb.append(", sqlPresets=").append(sqlPresets);
        sb.append(", realtime_max_bytes_agent=").append(realtime_max_bytes_agent);
        sb.append(", realtime_startHour='").append(realtime_startHour).append('\'');
        sb.append(", cluster=").append(cluster);
        sb.append(", maxRowsFetchedWithoutAudit=").append(maxRowsFetchedWithoutAudit);
        sb.append(", maxDurationWithoutAudit=").append(maxDurationWithoutAudit);
        sb.append(", presentialistAgentTimeout=").append(presentialistAgentTimeout);
        sb.append(", presentialistRealtimeTimeout=").append(presentialistRealtimeTimeout);
        sb.append(", queuesToIgnoreForRT=").append(queuesToIgnoreForRT);
        sb.append(", skipAgentChannels=").append(skipAgentChannels);
        sb.append('}');
        return sb.toString();
    }
}
