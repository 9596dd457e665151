/*
 * Compares an old and a new synchronizer configuration and returns the action set the comparator
 * derives from them. The configuration can arrive in one request or as numbered chunks. For
 * chunks, each call parks its old and new parts in the LContext alongside a ChunkTracker, so that
 * context must outlive a single request. When the tracker reaches its total, the chunks are merged
 * in order and compared once. The merge helpers work in place on the first argument's lists, keyed
 * by id or name. The later chunk wins on conflicts, except for tenants and queues, whose nested
 * lists are merged.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncCompareConfigurationInSessionSvc extends JsonSvcV2_InSessionSvc<SyncConfigurationInput> {

    private static final Logger logger = LoggerFactory.getLogger(SyncCompareConfigurationInSessionSvc.class);
        
    @Override
    public String[] withSecurityKeys() {
        return new String[]{
                "USRADMIN",
                "SYNCHRONIZER"
        };
    }

    @Override
    public void setRequest(HttpServletRequest r) throws TpfException {
    	try {
    		// A failure here is logged and not rethrown, so this method returns normally even when
    		// the input could not be loaded.
    		doLoadFromJsonParm(r, "configurationInput", SyncConfigurationInput.class);
    	}catch(Exception e) {
    		logger.error("Error while loading confiugration. This usually means that the JSON data has correct syntax, but wrong data type for one or more fields.");
    	}
        
    }

    @Override
    public Object processRequest() throws TechException {
        SyncCompareConfJsonResponse resp = new SyncCompareConfJsonResponse();
        
        SyncConfigurationInput inputContainer = getInput();
        LContext lContext = getLContext();
        SConfiguration oldConfiguration = null;
        SConfiguration newConfiguration = null;
        SyncComparator.Mode mode = inputContainer.mode;
        
        LProperties props = getProps();

        // With no mode in the request, the property default.synchronizer_mode is used, falling
        // back to CR_UPD_DEL_USR. Mode.valueOf throws IllegalArgumentException if the name matches
        // no constant.
        if(mode == null) {
            mode = SyncComparator.Mode.valueOf(props.getS("default.synchronizer_mode", "CR_UPD_DEL_USR"));
        }

        // nOfChunks selects the path. 0 means one self-contained request, a positive count means a
        // chunked upload, and a negative count gets INVALID_SYNC_INPUT, as a null input does. For
        // example, 3 goes to chunkedCompareConfiguration and -1 to the error reply.
        if (inputContainer == null || inputContainer.nOfChunks != 0) {

            if (inputContainer != null && inputContainer.nOfChunks > 0) {

                // Input is made of chunks
                resp = chunkedCompareConfiguration(lContext, getConnection(), getProps(), mode, inputContainer);

            } else {

                // This reply carries no action set.
                resp.setup(OutputReply.Status.INVALID_SYNC_INPUT, 0);

            }
        } else {
            // Non chunked providing comparison
        	oldConfiguration = inputContainer.oldCfg;
            newConfiguration = inputContainer.newCfg;

            // On the unchunked path, oldCfg and newCfg go to the comparator exactly as received,
            // with no merging.
            resp.actionSet = SyncComparator.compare(getConnection(), oldConfiguration, newConfiguration, mode, props);
            resp.setup(OutputReply.Status.OK, 0);
        }
        return resp;
    }

    /**
     * Reply shared by both compare services. actionSet stays null on partial and invalid replies.
     */
    public static class SyncCompareConfJsonResponse extends OutputReply implements Serializable {
        public SActionSet actionSet;
    }

    /**
     * Stores one chunk and rebuilds and compares both configurations only when the expected number
     * of calls has arrived. Earlier calls return OK_PARTIAL with a null action set, so the client
     * keeps sending chunks until it receives OK.
     */
    public static SyncCompareConfJsonResponse chunkedCompareConfiguration(LContext context,
            Connection conn, LProperties props, SyncComparator.Mode mode, SyncConfigurationInput inputContainer) throws TechException {
        // Keys add 10000 to the chunk number, so chunk 3 is stored as SYNC_OLD_CHUNK_10003 and
        // SYNC_NEW_CHUNK_10003. Resending the same chunk number overwrites its earlier parts.
        context.put("SYNC_OLD_CHUNK_" + (10000 + inputContainer.chunkNumber), inputContainer.oldCfg);
        context.put("SYNC_NEW_CHUNK_" + (10000 + inputContainer.chunkNumber), inputContainer.newCfg);

        ChunkTracker tracker = (ChunkTracker) context.get("SYNC_CHUNK_TRACKER");
        // A fresh tracker starts counting from zero when none is stored, when the stored one has
        // passed its total, or when this request announces a different chunk count than the stored
        // one.
        if (tracker == null || tracker.getChunksReceived() > tracker.getTotalChunks()
                || tracker.getTotalChunks() != inputContainer.nOfChunks) {
            tracker = new ChunkTracker(inputContainer.nOfChunks);
        }
        // The tracker counts calls, not distinct chunk numbers. With nOfChunks 3, sending chunk 1
        // twice and chunk 2 once already triggers reassembly, and chunk 3 is then absent from the
        // context.
        tracker.incrementChunksReceived();

        // The tracker is written back on every call so the next request sees the updated count.
        context.put("SYNC_CHUNK_TRACKER", tracker);

        if (tracker.getChunksReceived() == tracker.getTotalChunks()) {

            // Reassembly starts from empty configurations and folds chunks into them in
            // chunk-number order, so chunks must be numbered from 1 up to the total to be read
            // back.
            SConfiguration ricostruitoOld = new SConfiguration();
            SConfiguration ricostruitoNew = new SConfiguration();

            for (int i = 1; i <= tracker.getTotalChunks(); i++) {
                SConfiguration thisOldChunk = (SConfiguration) context.get("SYNC_OLD_CHUNK_" + (10000 + i));
                SConfiguration thisNewChunk = (SConfiguration) context.get("SYNC_NEW_CHUNK_" + (10000 + i));

                // A chunk is merged only when both its old and new parts are present. A chunk
                // missing either side contributes to neither configuration.
                if (thisOldChunk != null && thisNewChunk != null 
                		&& ricostruitoOld != null && ricostruitoNew != null) {

                    ricostruitoOld = mergeSConfiguration(ricostruitoOld, thisOldChunk);
                    ricostruitoNew = mergeSConfiguration(ricostruitoNew, thisNewChunk);

                }

                // Sempre durante il for ripuliamo la context da chunks
                // conservati inutilmente
                context.eliminaPrefisso("SYNC_OLD_CHUNK_" + (10000 + i));
                context.eliminaPrefisso("SYNC_NEW_CHUNK_" + (10000 + i));

            }

            // Context di chunking pulito
            context.eliminaPrefisso("SYNC_CHUNK_TRACKER");
            
            SyncCompareConfJsonResponse result = new SyncCompareConfJsonResponse();

            // Both rebuilt configurations are written to the log at error level, using their
            // info() text, before the comparison.
            logger.error("\n\n===== OLD CFG COMPLETE =====");
            logger.error(ricostruitoOld.info());
            
            logger.error("\n\n===== NEW CFG COMPLETE =====");
            logger.error(ricostruitoNew.info());

            // The comparison runs once, on the fully merged pair, with the mode the caller already
            // resolved.
            result.actionSet = SyncComparator.compare(conn, ricostruitoOld, ricostruitoNew, 
            		mode, props);
            result.setup(OutputReply.Status.OK, 0);
            
            return result;
        }

        // Not yet complete: the expected count has not been reached, so the partial status tells
        // the client to send more chunks.
        SyncCompareConfJsonResponse result = new SyncCompareConfJsonResponse();
        result.setup(OutputReply.Status.OK_PARTIAL, 0);
        result.actionSet = null;
        return result;
    }

    /**
     * Folds source into target and returns target itself. PBX and tenant lists are merged by id.
     * Requestor, version, requestor_version and both protection flags are overwritten from source,
     * so after reassembly they hold the last chunk's values.
     */
    protected static SConfiguration mergeSConfiguration(SConfiguration target, SConfiguration source) {
        mergePbx(target.getPbx(), source.getPbx());
        mergeTenants(target.getTenants(), source.getTenants());

        target.setRequestor(source.getRequestor());
        target.setVersion(source.getVersion());
        target.setRequestor_version(source.getRequestor_version());
        target.setProtectedFromDelete(source.isProtectedFromDelete());
        target.setProtectedFromUpdate(source.isProtectedFromUpdate());
        return target;
    }

    /**
     * PBXs are keyed by pbx id, and source replaces target on equal ids. For example, target [a1,
     * b1] and source [b2, c2] give a1, b2 and c2, in HashMap iteration order rather than input
     * order.
     */
    protected static void mergePbx(List<SPbx> target, List<SPbx> source) {
        Map<String, SPbx> pbxMap = new HashMap<>();

        // Aggiungi i pbx di target nella mappa
        for (SPbx pbx : target) {
            pbxMap.put(pbx.getPbx_id(), pbx);
        }

        // Aggiungi i pbx di source nella mappa, sovrascrivendo eventuali duplicati
        for (SPbx pbx : source) {
            pbxMap.put(pbx.getPbx_id(), pbx);
        }

        // clear target list and add all values from the map
        target.clear();
        target.addAll(pbxMap.values());
    }

    /**
     * Tenants are keyed by tenant id. A tenant present only in source is added by reference. A
     * tenant present in both keeps the target object, and the source's agents and queues are
     * merged into it. A repeated id within target keeps the later entry.
     */
    protected static void mergeTenants(List<STenant> target, List<STenant> source) {
        Map<String, STenant> tenantMap = new HashMap<>();

        // Aggiungi i tenant di target nella mappa
        for (STenant tenant : target) {
            tenantMap.put(tenant.getTenant_id(), tenant);
        }

        // Aggiungi i tenant di source nella mappa, unendo eventuali duplicati
        for (STenant tenant : source) {
            // Verifica se il tenant esiste nella mappa di target, in tal caso fai il merge
            // altrimenti aggiungilo
            if (tenantMap.containsKey(tenant.getTenant_id())) {
                mergeTenant(tenantMap.get(tenant.getTenant_id()), tenant);
            } else {
                tenantMap.put(tenant.getTenant_id(), tenant);
            }
        }

        // clear target list and add all values from the map
        target.clear();
        target.addAll(tenantMap.values());

    }

    /**
     * Only agents and queues are merged here; every other tenant field keeps the target's value.
     */
    protected static void mergeTenant(STenant target, STenant source) {
        mergeAgents(target.getAgents(), source.getAgents());
        mergeQueues(target.getQueues(), source.getQueues());
    }

    /**
     * Source wins on agent id. The map is built from source first, keeping the later agent when an
     * id repeats, and target agents are added only for ids source lacks. For example, target {a1,
     * b1} and source {b2} give a1 and b2.
     */
    protected static void mergeAgents(List<SAgent> target, List<SAgent> source) {
        // Creare una mappa degli agenti del source in base al loro ID
        Map<String, SAgent> agentMap = source.stream().collect(
        		Collectors.toMap(SAgent::getAgent_id, agent -> agent, 
                (agent1, agent2) -> agent2));

        // Aggiungere gli agenti del target non presenti nel source
        for (SAgent agent : target) {
            agentMap.putIfAbsent(agent.getAgent_id(), agent);
        }

        // Clear target list and add all values from the map
        target.clear();
        target.addAll(agentMap.values());
    }

    /**
     * Queues are keyed by queue name. A queue only in source is added by reference. For a queue in
     * both, the target object is kept, its known agents are merged, and its composition, wrapup
     * and inbound values are taken from source.
     */
    protected static void mergeQueues(List<SQueue> target, List<SQueue> source) {
        Map<String, SQueue> queueMap = new HashMap<>();

        // Aggiungi le code di target nella mappa
        for (SQueue queue : target) {
            queueMap.put(queue.getQueue_name(), queue);
        }

        // Aggiungi le code di source nella mappa, unendo eventuali duplicati
        for (SQueue queue : source) {
            // Verifica se la coda esiste nella mappa di target, in tal caso fai il merge
            // altrimenti aggiungila

            if (queueMap.containsKey(queue.getQueue_name())) {
                SQueue existingQueue = queueMap.get(queue.getQueue_name());

                mergeAgentsOnQueue(existingQueue.getKnown_agents(), queue.getKnown_agents());
                existingQueue.setQueue_composition(queue.getQueue_composition());
                existingQueue.setQueue_wrapup(queue.getQueue_wrapup());
                existingQueue.setQueue_inbound(queue.getQueue_inbound());
            } else {
                queueMap.put(queue.getQueue_name(), queue);
            }
        }

        // clear target list and add all values from the map
        target.clear();
        target.addAll(queueMap.values());
    }

    /**
     * Memberships are keyed by agent id, an underscore and the queue name, so agent 101 on queue
     * sales becomes 101_sales. Source entries replace target entries with the same key.
     */
    protected static void mergeAgentsOnQueue(List<SAgentOnQueue> target, List<SAgentOnQueue> source) {
        Map<String, SAgentOnQueue> agentOnQueueMap = new HashMap<>();

        // Aggiungi gli agenti in coda di target nella mappa
        for (SAgentOnQueue agentOnQueue : target) {
            agentOnQueueMap.put(agentOnQueue.getAgent_id() + "_" + agentOnQueue.getQueue_name(), agentOnQueue);
        }

        // Aggiungi gli agenti in coda di source nella mappa, sovrascrivendo eventuali
        // duplicati
        for (SAgentOnQueue agentOnQueue : source) {
            agentOnQueueMap.put(agentOnQueue.getAgent_id() + "_" + agentOnQueue.getQueue_name(), agentOnQueue);
        }

        // clear target list and add all values from the map
        target.clear();
        target.addAll(agentOnQueueMap.values());
    }

}
