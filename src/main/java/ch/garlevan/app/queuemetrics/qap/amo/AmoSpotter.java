package ch.garlevan.app.queuemetrics.qap.amo;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.qap.containers.AgentCall;

import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Engine that checks for calls presented at the agent that may
 * be part of an outbound AMO campaign.
 * It looks at calls on the queues listed in code_possibili
 * (as amo_enabled = 1) and checks whether they correspond to a number
 * on the AMO system.
 * If such a number is found, the engine confirms the placed call and
 * writes the returned variables as info_var events for the call.
 *
 * Results are cached per unique id, so each call is looked up only once.
 */
public class AmoSpotter implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(AmoSpotter.class);

    /**
     * Sentinel stored in knownCalls to remember negative lookups, so those calls are not queried
     * again.
     */
    public static final String NOT_KNOWN_AMO = "*NO-KNOWN-AMO-CALL*";

    /** Cached calls that have
     *  - amo_id  -> it has been qualified as part of AMO campaign
     *  - NOT_KNOWN_AMO -> it is not an active AMO call, keep them out.
     */
    Map<String,String> knownCalls = new HashMap<>();

    /**
     * Queues we listen to (AMO enabled queues)
     */
    Set<String> knownAmoQueues = new HashSet<>();

    /*** Variable imported from the configuration ***/

    /** timeout passed when confirming a placed call */
    private int dialedCallTimeout = 1000;

    private boolean setupDone = false;
    /**
     * Loads the AMO enabled queues from the database.
     */
    public void initializeAmoQueues(Connection c) throws TechException {
        // Queue names are lowercased, so queueId in solve must be lowercase to match.
        LTitledTable ltt = SQL.selectLtt(c, "SELECT composizione_coda FROM code_possibili WHERE amo_enabled = 1");
        knownAmoQueues.clear();
        for ( int i = 0; i < ltt.numRows(); i++ ) {
            knownAmoQueues.add(Str.lc(ltt.getS(i, "composizione_coda")));
        }
        logger.info("Known queues: {}", knownAmoQueues.size());
    }

    /**
     * Runs only once per instance; changes to AMO queues or the timeout property are not seen
     * afterwards.
     */
    public void setupIfNeeded(Connection myC, LProperties props) throws TechException {
        if ( !setupDone ) {
            logger.warn("Initializing AMO spotter");
            initializeAmoQueues(myC);
            dialedCallTimeout = Props.amoPlacedCallTimeout(props);
            setupDone = true;
        }
    }

    /**
     * Solve calls in queues, setting their AMO number identifiers when they
     * are part of an AMO campaign.
     */
    public void solve(Connection myC, LUser logged, LProperties props, PBXConsole pbx, List<AgentCall> callsInQueues) throws TechException {

        setupIfNeeded(myC, props);

        /*
         * 1. First iterate over the list and use the cache of known calls, so that
         *    only calls not seen before need a database lookup.
         */
        List<AgentCall> lstToLookUp = new ArrayList<>();
        for ( AgentCall c : callsInQueues ) {
            // Only calls on AMO queues that have no number yet are looked at; calls already
            // resolved are skipped.
            if ( knownAmoQueues.contains(Str.lc(c.queueId)) && Str.isEmpty(c.amoNumberId) ) {
                String answ = knownCalls.get(c.uniqueId);
                // A null entry means the call was never looked up; only those go to the database.
                if ( answ == null )
                    lstToLookUp.add(c);
                else if ( answ.equals(NOT_KNOWN_AMO) )
                    c.amoNumberId = "";
                else
                    c.amoNumberId = answ;
            }
        }

        /*
         * 2. Resolve against known dialing queue. Items that have phone entries in the
         *    AMO system are spotted by the call to spotCalls().
         */
        List<AgentCall> spotCalls = AssistedManualOutboundManager.spotCalls(myC, logged.getNumericUserId(), lstToLookUp);

        /*
         * 3. Caches the results and handles the newly spotted calls.
         */
        for ( AgentCall c : spotCalls ) {
            // Both outcomes are cached, so performCallSpotted runs once per unique id and a call
            // is confirmed only the first time it is spotted.
            if ( Str.notEmpty(c.amoNumberId)) {
                knownCalls.put(c.uniqueId, c.amoNumberId);
                performCallSpotted(myC, logged, pbx, c);
            }
            else
                knownCalls.put(c.uniqueId, NOT_KNOWN_AMO);
        }
    }

    /**
     * Confirms the placed call, then writes every returned item as an info var on the call's
     * server, unique id and queue.
     */
    private void performCallSpotted(Connection myC, LUser logged, PBXConsole pbx, AgentCall tuple) throws TechException {

        // Confirm the placed call and get a bunch of dataItems
        List<TupS> dataItems = AssistedManualOutboundManager.buildWithSyslog(logged).confirmPlaced(myC, logged, dialedCallTimeout, tuple.amoNumberId, tuple.uniqueId);

        // Write the information as info vars through the console
        PServer server = new PServer(tuple.server);
        PUnqId unqId = new PUnqId(tuple.uniqueId);
        PQueue queue = new PQueue(tuple.queueId);

        // Without a console the data is logged but not written; the confirmation has already
        // happened.
        if ( pbx == null )
            logger.error("No console created - cannot write qlog record for {} {} {} - {}", server, unqId, queue, dataItems);
        else {
            try {
                logger.warn("Call {} {} {} - amo_id={} (on {} extra vars)", server, unqId, queue, tuple.amoNumberId, dataItems.size());
                for (TupS i : dataItems)
                    pbx.writeInfoVar(server, unqId, queue, new PVarName(i.first), new PVarValue(i.last));
            } catch (UserException e) {
                // UserException is wrapped so that callers only handle TechException.
                throw new TechException(U.stringifyException(e));
            }
        }

    }

}
