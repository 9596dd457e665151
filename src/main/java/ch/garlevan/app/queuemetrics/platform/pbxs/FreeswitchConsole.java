package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.FswAction;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes the calls to the Freeswitch console through API actions.
 * 
 * If your Freeswitch environment is parametrized to use external
 * agent IDs, make sure you add the external_reference field to the
 * agenti_noti table, and enter in it the numeric code you are using
 * as an ID within your FS system.
 * 
 */
public class FreeswitchConsole extends StoredActionsConsole {
    
	/** Logging facility */
    private static final Logger logger = LoggerFactory.getLogger(FreeswitchConsole.class);
    
    @Override
    public String defaultPropertiesTree() {
        return "platform.freeswitch";
    }

    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature f) {

        // Hotdesking switches off every feature of this driver, whatever the addmember setting
        // says.
        if (isHotdeskingEnabled()) {
            logger.error("Freeswitch module disabled when hotdesking enabled");
            return false;
        }

        // The mode is read from global properties only, so every server shares the same feature
        // set; CUSTOMDIAL is offered only when a global agentChannel template is set.
        if (isAddMemberMode(PServer.empty())) {
            switch (f) {
                case ADDMEMBER:
                case REMOVEMEMBER:
                case PAUSE:
                case UNPAUSE:
                case CALLOUTCOME:
                case ADDFEATURECODE:
                case REMOVEFEATURECODE:
                case SPY_INBOUND:
                case SPY_OUTBOUND:
                case WRITE_INFO_VAR:
                case TRANSFER:
                case SOFTHANGUP:
                    return true;
                case CUSTOMDIAL:
                    return Str.notEmpty(getAgentChannel(PServer.empty()));
                default:
                    return false;
            }
        } else {
            // Without addmember mode only status changes are supported, because they are sent as
            // direct agent actions instead of dialplan events.
            switch (f) {
                case PAUSE:
                case UNPAUSE:
                case AGENTLOGIN:
                case AGENTLOGOUT:
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public void login(PExtension ext, PServer server, PAgentCode agentId) throws UserException, TechException {
    	freeswitchAgentStatus(server, agentId, FswAction.AgentStatus.AVAILABLE);
    }

    @Override
    public void logout(PServer server, PAgentCode agentId) throws UserException, TechException {
    	freeswitchAgentStatus(server, agentId, FswAction.AgentStatus.LOGGEDOUT);
    }

    @Override
    public void addMember(PExtension ext, PServer server, PAgentCode agentId, List<PQueue> qnames) throws UserException, TechException {
    	freeswitchAddRemMembers(true, server, agentId, qnames);
    }

    @Override
    public void removeMember(PExtension ext, PServer server, PAgentCode agentId, List<PQueue> qnames) throws UserException, TechException {
    	freeswitchAddRemMembers(false, server, agentId, qnames);
    }

    @Override
    public void pause(PExtension ext, PServer server, PAgentCode agentId, PPause cause) throws UserException, TechException {
    	freeswitchAgentStatus(server, agentId, FswAction.AgentStatus.PAUSED, cause);
    }

    @Override
    public void unpause(PExtension ext, PServer server, PAgentCode agentId) throws UserException, TechException {
    	freeswitchAgentStatus(server, agentId, FswAction.AgentStatus.AVAILABLE);
    }

    @Override
    public void callOutcome(PServer server, PUnqId uniqueId, POutcome outcome) throws UserException, TechException {
    	sendToFreeswitch(server, FswAction.evtSetOutcome(getTenant(server), uniqueId.getPhysicalUniqueId(), outcome.getId()));
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId uniqueId, PCallFtr ftr) throws UserException, TechException {
    	sendToFreeswitch(server, FswAction.evtAddFeature(getTenant(server), uniqueId.getPhysicalUniqueId(), ftr.getId(), ftr.getQlogSafeFreeText()));
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId uniqueId, PCallFtr ftr) throws UserException, TechException {
    	sendToFreeswitch(server, FswAction.evtRemFeature(getTenant(server), uniqueId.getPhysicalUniqueId(), ftr.getId()));
    }

    @Override
    public void writeInfoVar(PServer p_Server, PUnqId uniqueId, PQueue qname, PVarName varname, PVarValue value) throws UserException, TechException {
    	sendToFreeswitch(p_Server, FswAction.evtSetVariable(getTenant(p_Server), uniqueId.getPhysicalUniqueId(), qname.getQueueId(), 
    			varname.getId(), value.getQlogSafeValue()));    	
    }

    /**
     * Custom dial is dialling to agents.
     * The source channel and the destination number are built from
     * configurable templates, replacing extension and queue.
     */
    @Override
    public void customDial(PExtension ext, PServer server, PQueue qname, PExtension agentId) throws UserException, TechException {
    	// An empty agentChannel leaves nothing to substitute into; the feature check hides
    	// CUSTOMDIAL in that case.
    	String sFrom = getAgentChannel(server);    	
    	String sTo = getDestinationNumber(server);
    	
    	// The source template is filled from the caller's extension and the destination from the
    	// agent's; neither gets an agent code, so a ${a} placeholder stays as written.
    	FswAction fa = FswAction.evtCustomDial(
    			replaceExtensionAndQueue(sFrom, ext, qname, null),
    			replaceExtensionAndQueue(sTo, agentId , qname, null),
    			qname.getQueueId(), getTenant(server));
    	
    	sendToFreeswitch(server, fa);
    }
    
    @Override
    public void softHangup(PExtension ext, PServer server, PUnqId callId, PAgentCode agentId) throws UserException, TechException {
    	// Hangup and transfer use the logical call id, while outcome, feature and variable events
    	// use the physical unique id.
    	sendToFreeswitch(server, FswAction.hangup(callId.getId()));
    }
    
    @Override
    public void transfer(PExtension ext, PServer server, PUnqId callId, PAgentCode agentId, PExtension extTo) throws UserException, TechException {
    	sendToFreeswitch(server, FswAction.transfer(callId.getId(), extTo.asCode(), getTenant(server)));    	    	
    }

    @Override
    public void inboundMonitor(PBXConsole.SpyMode mode, PExtension ext, PServer server, PAgentCode agentId, PExtension spyExt, 
    		PExtension marker, PUnqId callId, PQueue queue, String inboundChannel, PUnqId physicalUniqueId) throws UserException, TechException {
    	freeswitchDoSpy(server, mode, spyExt, physicalUniqueId, agentId, queue);	    	
    }

    @Override
    public void outboundMonitor(PBXConsole.SpyMode mode, PExtension ext, PServer server, PAgentCode agentId, PExtension spyExt, PExtension marker, PUnqId callId, 
    		PQueue queue, String outboundChannel, PUnqId physicalUniqueId) throws UserException, TechException {
    	freeswitchDoSpy(server, mode, spyExt, physicalUniqueId, agentId, queue);
    }

    /**
     * Sets the agent status to one of the following value:
     * - AVAILABLE
     * - PAUSED
     * - LOGGEDOUT
     */
    public void freeswitchAgentStatus(
    		final PServer server, 
    		final PAgentCode agentId, 
    		final FswAction.AgentStatus status,
    		final PPause pause) throws TechException {
    	
    	// The id is translated to external_reference before either path, so events and direct
    	// actions name the agent the same way.
    	final String sId = correctAgentId(server, agentId);
    	
    	// The check ignores the given server and reads the global addmember flag.
    	if (isAddMemberMode(server)) {
    		/* We are passed through the dialplan, so send an event message */
    		sendToFreeswitch(server, freeswitchSetPauseUnpauseEvent(sId, status == FswAction.AgentStatus.PAUSED, pause, getTenant(server)));
    	} else {
    		sendToFreeswitch(server, freeswitchAgentStatusPerformingActionsDirectly(sId, status, pause));
    	}
    }

    /**
     * Builds the actions that set the agent status directly on Freeswitch
     * @param sId The agent ID
     * @param status The status to set
     * @param pause The pause code, if any
     * @throws TechException
     */
    private List<FswAction> freeswitchAgentStatusPerformingActionsDirectly(
    		final String sId, 
    		final FswAction.AgentStatus status,
    		final PPause pause) throws TechException {

    	// The list starts with room for one; a second action is added only when a non-empty pause
    	// code exists.
    	final List<FswAction> l = new ArrayList<FswAction>(1);
    	
    	FswAction f = FswAction.agentSetStatus(sId, status);
    	l.add(f);
    	
    	if (pause != null) {
    		// A null pause id is turned into an empty string here, so it is treated like a missing
    		// code.
    		String sPause = Str.s(pause.getId());
    		/*
    		 * If a pause was not specified, send none at all. The server
    		 * will have a blank pause, and that should be interpreted as un-paused
    		 */
    		if (!sPause.isEmpty()) {
    			l.add(FswAction.setPauseCode(sId, sPause));
    		}
    	}
    	return l;
    }    

    /**
     * Constructs a valid pause/unpause expression
     * @param sId The agent ID
     * @param pauseIt If true, pause; otherwise unpause
     * @param cause The pause code, if any
     * @param serverTenant The tenant
     * @throws TechException
     */
    private FswAction freeswitchSetPauseUnpauseEvent(
    		final String sId, 
    		final boolean pauseIt,
    		final PPause cause,
    		final String serverTenant) throws TechException {
    	
    	// A null cause becomes an empty pause reason, which is what unpause events get.
    	return FswAction.evtPauseUnpause(pauseIt, sId, serverTenant, cause != null ? cause.getQlogSafeValue() : "");
    }
    
    /**
     * Sets the agent status to one of the following value:
     * - AVAILABLE
     * - PAUSED
     * - LOGGEDOUT
     */
    public void freeswitchAgentStatus(
    		final PServer server, 
    		final PAgentCode agentId, 
    		final FswAction.AgentStatus status) throws TechException {
    	freeswitchAgentStatus(server, agentId, status, null);
    }
    
    /**
     * Adds or removes an agent from queues.
     * @param add If true, add to queues, otherwise remove from queues
     */
    public void freeswitchAddRemMembers(
    		boolean add, 
    		PServer server,    		    		    		
    		PAgentCode agentId, 
    		List<PQueue> qnames) throws TechException {
    	String sId = correctAgentId(server, agentId);
    	String sTenant = getTenant(server);
 	    // One event carries the whole queue list, so add or remove takes a single connection.
 	    FswAction fa = null;
    	if (add) {
    		fa = FswAction.evtAddQueues(sTenant, sId, qnames);
    	} else {
    		fa = FswAction.evtRemQueues(sTenant, sId, qnames);
    	}
    	sendToFreeswitch(server, fa);
    }
        
    /**
     * Executes a spying command toward someone.
     * Prepares the channel and the command and then triggers the call to the console.
     */
    public void freeswitchDoSpy(PServer server, PBXConsole.SpyMode spyMode, PExtension spyExt, PUnqId physicalUniqueId, PAgentCode agentId, PQueue qname) throws TechException {
    	
    	/* Compose channel information */    	
    	String sSpyChannel = getSpyChannel(server);
    	String sSpyCommand = getSpyCommand(server);
    	String sTenant = getTenant(server);
    	    	
    	// The tenant is appended as a domain, e.g. spyExt 200 with tenant acme gives
    	// "{qm_ignore=1}user/200@acme".
    	String chan = replaceExtensionAndQueue(sSpyChannel, spyExt, qname, agentId) + "@" + sTenant;
    	// The spymode placeholder is filled before callid, and both go into the eavesdrop
    	// application string.
    	String app = FA.replaceKnownVar(
    			FA.replaceKnownVar(sSpyCommand,"spymode", spyMode.freeswitchEavesdropCode), 
    			"callid", physicalUniqueId.getPhysicalUniqueId());
    	
    	// The application is single-quoted and marked inline so the originate runs it straight on
    	// the spy channel.
    	String action = Str.str(chan, " '", app, "' inline");		
    	sendToFreeswitch(server, FswAction.originate(action));
    }
    
    /**
     * Corrects an agent ID in case it needs to be translated from an AgentId
     * to a numeric code.
     */
    private String correctAgentId(PServer server, PAgentCode agentId) {
    	
    	String sId = agentId.getId();
    	
    	// External reference lookup is on unless use_external_ref is set to false.
    	if (getPropB(server, "use_external_ref", true)) {
    		sId = findAgentId(sId);
    	}
    	
    	return sId;
    }
    
    /**
     * Sends a list of actions to Freeswitch
     * @param actions The actions to send
     * @throws TechException if anything can't be performed
     */
    private void sendToFreeswitch(
    		PServer server,
    		List<FswAction> actions) throws TechException {
    	
    	// No connection is opened when there is nothing to send.
    	if (actions.isEmpty()) {
    		return;
    	}
    	
    	// A new manager connection is made for each batch and always closed in finally.
    	AstManager conn = buildAstManager();
    	
    	if (getPropB(server, "verbose", false)) {
    		conn.setVerbose(true);
    	}
    	
    	try {
    		conn.connectFromUri(getAmiUri(server));
    		
    		for (FswAction fa: actions) {    			
    			conn.sendCommand(fa);    			
    		}
    		
    		// The explicit logoff ends the session cleanly before disconnect.
    		conn.sendCommand(FswAction.logoff());
    	} catch (Throwable t) {
    		logger.error("Error in dialog", t);
    		if (t instanceof TechException) {
    			throw (TechException) t;
    		}
    		if (t instanceof RuntimeException) {
    			throw (RuntimeException) t;
    		}
    		if (t instanceof Error) {
    			throw (Error) t;
    		}
    	} finally {
    		conn.disconnect();
    	}
    }
    
    /**
     * Sends an action to Freeswitch
     * @param action The action to send
     * @throws TechException if anything can't be performed
     */
    private void sendToFreeswitch(
    		PServer server,
    		FswAction action) throws TechException {    	
    	
    	// A null action, such as a missing event, is dropped without connecting.
    	if (action == null) {
    		return;
    	}
    	
    	List<FswAction> l = new ArrayList<FswAction>(1);
    	l.add(action);
    	sendToFreeswitch(server, l);
    }

    /**
     * Retrieves the external_reference code for an agent name from the
     * agenti_noti table. This hack allows for name-code conversion between
     * QueueMetrics and the dialplan
     */
    private String findAgentId(String sName) {
    	// The name passed in is the fallback whenever no usable code is found.
    	String sResult = sName;
    	try {
    	
    		String sQuery = "SELECT external_reference "
    				+ " FROM " + "agenti_noti " 
    				+ " WHERE nome_agente = " + SQL.qq(sName)
    				+ "    OR nome_agente = " + SQL.qq("Agent/"+sName);
    		
    		// If the query returns no row, getS(0,0) decides what happens; an empty value falls
    		// back to the name.
    		sResult = SQL.selectLt(conn, sQuery).getS(0,0);
    		
    		if (sResult.isEmpty()) {
    			logger.error("The external_reference field is unset for: " + sName);
    			sResult = sName;
    		}    	
    	} catch (TechException e) {
    		logger.error("Recovering from: " , e);
    		sResult = sName;
    	}
    	return sResult;
    }
    
    
    private boolean isAddMemberMode(PServer server) {
    	// The server argument is unused; the setting is always read from global properties.
    	return getPropB(PServer.empty(), "addmember", false);
    }

    private String getTenant(PServer server) {
    	// "?" is the tenant used when none is configured.
    	return getPropS(server, "tenant", "?");
    }    

    private String getAgentChannel(PServer server) {
    	return getPropS(server, "agentChannel", "");
    }

    private String getDestinationNumber(PServer server) {
    	// By default the destination is just the agent's extension.
    	return getPropS(server, "destinationNumber", "${num}");
    }
    
    private String getSpyChannel(PServer server) {
    	return getPropS(server, "spychannel", "{qm_ignore=1}user/${num}");
    }
    
    private String getSpyCommand(PServer server) {
    	return getPropS(server, "spycmd", "queue_dtmf:w${spymode}@500,eavesdrop:${callid}");
    }    
    
    /**
     * Used to build channel information, replacing the extension,
     * the queue and the agent in the template.
     */
    private String replaceExtensionAndQueue(
    		String sWhere,
    		PExtension ext, 
    		PQueue q, PAgentCode agentId) {
    	
    	// ${num} is always replaced; ${q} and ${a} are replaced only when a queue or agent is
    	// given, otherwise they stay literal.
    	String sR = FA.replaceKnownVar(sWhere, "num", ext.asCode());
    	
    	if (q != null) {
    		sR = FA.replaceKnownVar(sR, "q", q.getQueueId());
    	}
    	
    	if (agentId != null) {
    		sR = FA.replaceKnownVar(sR, "a", agentId.asCode());
    	}
    	
    	return sR;
    }

}
