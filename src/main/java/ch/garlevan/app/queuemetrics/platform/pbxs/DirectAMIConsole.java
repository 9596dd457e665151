/*
 * Turns the console's queue, pause, call-log, transfer, hangup, monitoring and dial-out operations
 * into Asterisk Manager Interface actions for a given server. Each operation builds one or more
 * MgrAction objects and passes them to sendToAsterisk, which opens a new AMI connection, sends
 * them in list order, logs off and disconnects. Channel names come from per-server property
 * templates filled with an agent or extension number through mkChannel. Whether the agent template
 * or the extension template is used depends on whether hotdesking is enabled. Outbound dialing
 * picks one of two originate paths based on server properties.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.app.queuemetrics.liveData.actions.ExtCtxt;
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
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The console object using the Asterisk Manager Interface to send commands.
 * 
 * Outbound dialing is disabled by default; when enabled, calls are placed
 * either through a dialplan stanza or through the tracker dial-out context.
 * 
 * The extension, agent and interface for state are defined according to templates
 * that get replaced. 
 * 
 */
public class DirectAMIConsole extends StoredActionsConsole {

	private static final Logger logger = LoggerFactory.getLogger(DirectAMIConsole.class);
	
	// ---------------------------------------------------------------
	// --- Queuecode used when using the uniloader stanza for outbound dialing
	// ---------------------------------------------------------------
	
	public static final String UNILOADER_QM_QUEUE = "*QM*";
	
	
	// ---------------------------------------------------------------
	// --- Default properties
	// ---------------------------------------------------------------

	@Override
	public String defaultPropertiesTree() {
		return "platform.directami";
	}
	
	// ---------------------------------------------------------------
	// --- Features lookup
	// ---------------------------------------------------------------
	
	@Override
	public boolean isEnabledForThisDriver(Platform.PbxFeature feat) {
		// Each feature listed before CUSTOMDIAL is always reported as supported. CUSTOMDIAL
		// follows outbound.enabled as read for PServer.empty(), not for a particular server, so
		// doDialOut checks the setting again for the real server.
		switch( feat ) {
			case ADDMEMBER:
			case REMOVEMEMBER:
			case PAUSE:
			case UNPAUSE:
			case CALLOUTCOME:
			case ADDFEATURECODE:
			case REMOVEFEATURECODE:
			case TRANSFER:
			case SOFTHANGUP:
			case SPY_INBOUND:
			case SPY_OUTBOUND:
			case WRITE_INFO_VAR:
				return true;
		
			case CUSTOMDIAL:
				return isOutboundEnabled( PServer.empty() );
				
			// Any feature not named above, for example one added to the enum later, is reported as
			// unsupported.
			default:
				return false;
		}
	}
	
	
	// ---------------------------------------------------------------
	// --- Join/Rem queue
	// ---------------------------------------------------------------

	@Override
	public void addMember(PExtension ext, PServer server,
			PAgentCode agentCode, List<PQueue> queues)
			throws UserException, TechException {
		// An empty queue list sends nothing, not even the hotdesk log entry.
		doJoinRemQ(server, true, agentCode, ext, queues);
	}

	@Override
	public void removeMember(PExtension ext, PServer server,
			PAgentCode agentCode, List<PQueue> queues)
			throws UserException, TechException {
		doJoinRemQ(server, false, agentCode, ext, queues);
	}

	
	// ---------------------------------------------------------------
	// --- Pause and Unpause
	// ---------------------------------------------------------------
	
	@Override
	public void pause(PExtension ext, PServer server, PAgentCode agentCode,
			PPause pauseCode) throws UserException, TechException {
		doPauseUnpause(server, true, agentCode, ext, pauseCode);

	}

	@Override
	public void unpause(PExtension ext, PServer server,
			PAgentCode agentCode) throws UserException, TechException {
		// The null pause code passes doPauseUnpause's null check, because that check only applies
		// when pausing.
		doPauseUnpause(server, false, agentCode, ext, null);

	}

	
	// ---------------------------------------------------------------
	// --- Call disposition 
	// ---------------------------------------------------------------
		
	@Override
	public void callOutcome(PServer server, PUnqId callId, POutcome outcome)
			throws UserException, TechException {
		// The disposition is written as a CALLSTATUS queue_log entry with no queue, for the
		// current agent code, with the outcome id in the first data field.
		writeQLogEntry(server, callId, queueNone(), getCurrentAgentCode(), QlogVerb.CALLSTATUS.uc(), 
				outcome.getId(), "", "");
	}

	
	// ---------------------------------------------------------------
	// --- Feature codes
	// ---------------------------------------------------------------

	@Override
	public void addFeatureCode(PServer server, PUnqId callId,
			PCallFtr featureCode) throws UserException, TechException {
		// Adding a feature code writes an INFO entry tagged FTR, carrying the feature id and its
		// queue_log-safe free text.
		writeQLogEntry(server, callId, queueNone(), getCurrentAgentCode(), QlogVerb.INFO.uc(), 
				"FTR", featureCode.getId(), featureCode.getQlogSafeFreeText());

	}

	@Override
	public void removeFeatureCode(PServer server, PUnqId callId,
			PCallFtr featureCode) throws UserException, TechException {
		// Removal writes the same fields as addFeatureCode but with the NOFTR tag.
		writeQLogEntry(server, callId, queueNone(), getCurrentAgentCode(), QlogVerb.INFO.uc(), 
				"NOFTR", featureCode.getId(), featureCode.getQlogSafeFreeText());

	}
	

	// ---------------------------------------------------------------
	// --- Transfer and hangup
	// ---------------------------------------------------------------

	@Override
	public void transfer(PExtension ext, PServer server, PUnqId unqId,
			PAgentCode agentCode, PExtension goto_ext) throws UserException,
			TechException {
		// Only the call id and destination are used; the agent's extension and code are ignored.
		doTransfer(server, unqId, goto_ext);

	}

	@Override
	public void softHangup(PExtension ext, PServer server, PUnqId unqId,
			PAgentCode agent) throws UserException, TechException {
		// The call is found only by its physical unique id; the extension and agent arguments are
		// not used.
		doHangup(server, unqId);


	}

	
	// ---------------------------------------------------------------
	// --- Monitoring
	// ---------------------------------------------------------------

	@Override
	public void inboundMonitor(PBXConsole.SpyMode mode, PExtension loginExt,
			PServer server, PAgentCode agentCode, PExtension targetExt,
			PExtension cellExt, PUnqId callId, PQueue queue, String clid,
			PUnqId agentUnqId) throws UserException, TechException {
		
		// Both monitor directions send the same ChanSpy originate. The call id, queue, caller id
		// and cell extension are ignored.
		doSpy( server, mode, targetExt.getId(), agentCode, loginExt );
		
	}

	@Override
	public void outboundMonitor(PBXConsole.SpyMode mode, PExtension loginExt,
			PServer server, PAgentCode agentCode, PExtension targetExt,
			PExtension cellExt, PUnqId callId, PQueue queue, String clid,
			PUnqId agentUnqId) throws UserException, TechException {
		
		doSpy( server, mode, targetExt.getId(), agentCode, loginExt );
		
	}

	
	
	// ---------------------------------------------------------------
	// --- Dial out
	// ---------------------------------------------------------------

	@Override
	public void customDial(PExtension loginExt, PServer server,
			PQueue queue, PExtension dialExt) throws UserException,
			TechException {
		// Throws IllegalArgumentException, not a declared exception, when outbound.enabled is
		// false for this server.
		doDialOut(server, loginExt, queue, dialExt);
	}

	
	
	// ---------------------------------------------------------------
	// --- Infovar
	// ---------------------------------------------------------------

	@Override
	public void writeInfoVar(PServer server, PUnqId callId, PQueue queue,
			PVarName varName, PVarValue varValue) throws UserException,
			TechException {
		// Unlike the other queue_log writers, this one logs under the queue it is given rather
		// than the "none" queue.
		writeQLogEntry(server, callId, queue, getCurrentAgentCode(), QlogVerb.INFO.uc(), 
				"VAR", varName.getQlogSafeValue(), varValue.getQlogSafeValue());
		
	}


	
	// ---------------------------------------------------------------
	// --- Internal functions to build commands and talk to asterisk
	// ---------------------------------------------------------------

	// --- AMI transmit sequence
	private void sendToAsterisk(PServer server, List<MgrAction> actions) throws TechException {
		// Returning before any connection is opened lets callers pass lists that may end up empty.
		if( actions.isEmpty()) {
			return;
		}
		
		// A new manager is built for every call, so no connection or state is shared between
		// operations.
		AstManager mgr = buildAstManager();
		
		// --- Make mgr verbose
		String verb = getPropS( server, "verbose", "false");
		// Only the text "true", in any letter case, turns on verbose mode; any other value leaves
		// it off.
		if( verb.equalsIgnoreCase("true")) {
			mgr.setVerbose(true);
		}
		
		
		// Any failure while connecting or sending is logged and passed on to the caller; the
		// remaining actions in the list are not sent, and the finally block still
		// disconnects.
		try {
			// Actions go out in list order, so the order in which callers add them is the order
			// Asterisk receives them.
			mgr.connectFromUri(getAmiUri(server));
			
			for( MgrAction act : actions ) {
				mgr.sendCommand(act);
			}
			
			// --- Close connection
			mgr.sendCommand(MgrAction.LogOff());
			
		} catch(Throwable t ) {
			logger.error("Error in dialog", t);
			// Rethrowing a Throwable compiles under "throws TechException" because Java's precise
			// rethrow limits it to the exceptions the try block can actually throw.
			throw t;
		} finally {
			mgr.disconnect();
		}
	}

	private void sendToAsterisk(PServer server, MgrAction action) throws TechException {
		// Wraps one action in a list so that single commands take the same connect, send, log-off
		// path.
		List<MgrAction> ll = new ArrayList<MgrAction>();
		ll.add(action);
		sendToAsterisk(server, ll);
	}
	
		
	// ---------------------------------------------------------------
	// --- Internal conversion stuff
	// ---------------------------------------------------------------
	
	private String makeAgent(PServer server, PAgentCode agentCode) {		
		// The agent code id is reduced to its channel number and put into the agent template
		// (default Agent/${num}) under the name num.
		return mkChannel(getPropS(server, "agent", "Agent/${num}"), 
				PExtension.getChannelNumber(agentCode.getId()));
	}
	
	private String makeStateInterface(PServer server, String ext) {		
		// Without a stateinterface property the template is the empty string.
		return mkChannel(getPropS(server, "stateinterface", ""), ext);
	}
	

	private String makeExtension(PServer server, PExtension ext) {
		return mkChannel(getPropS(server, "extension", "SIP/${num}"), ext.asCode());
	}

	private String mkChannel(String template, String val ) {
		// A blank value returns an empty string without touching the template, so a missing number
		// never produces a half-filled channel name.
		if( val.trim().isEmpty() ) {
			return "";
		}
		
		return FA.replaceKnownVar(template, "num", val );
	}
	
	private ExtCtxt makeExtCtxt(String template, String destExt) {
		return new ExtCtxt(mkChannel(template, destExt));
	}
	
	
	// ---------------------------------------------------------------
	// --- Internal call routing stuff
	// ---------------------------------------------------------------

	
	private void writeQLogEntry(PServer server, PUnqId callId, PQueue queue, 
			PAgentCode agentCode, String qlogVerb, String data1, String data2, String data3) throws TechException {
		
		// The agent field is always built from the agent template, even when hotdesking is on.
		String agt = makeAgent(server, agentCode);
		
		MgrAction act = MgrAction.QueueLog(callId.getId(), queue.getQueueId(), agt, qlogVerb, data1, data2, data3, "");
		sendToAsterisk(server, act);
	}
	
	private void doJoinRemQ(PServer server, boolean join, PAgentCode agentCode, PExtension ext, List<PQueue> queues) throws TechException {
		// With no queues, the method returns before any action or connection is made.
		if( queues.isEmpty() ) { 
			return;
		}
		
		List<MgrAction> lact = new ArrayList<MgrAction>();
		
		String agent = makeAgent(server, agentCode);
		String extension = makeExtension(server, ext);
		
		// --- Hotdesking
		boolean hotdesking = isHotdeskingEnabled();
		if( hotdesking && join ) {
			// The HOTDESK entry links the agent to the extension. It is added only on join and
			// goes first in the list, so it is sent before any QueueAdd.
			lact.add( MgrAction.QueueLog("", QlogVerb.NONE_UC, agent, QlogVerb.HOTDESK.uc(), extension, "", "", "") );
		}
				
		for( PQueue queue : queues ) {
			
			// --- Are we using hotdesking? 
			// --- In that case the STATEINTERFACE has to match the extension, not the agent
			String stInt = "";
			String iface = "";
			// With hotdesking, the member channel is the extension and the state interface comes
			// from the extension code. Otherwise both come from the agent.
			if( hotdesking ) {
				iface = extension;
				stInt = makeStateInterface(server, ext.asCode());
			} else {
				iface = agent;
				stInt = makeStateInterface(server, PExtension.getChannelNumber(agentCode.getId()));
			}
			
			// --- We pick the proper name for the queue, channel and which kind of interface to use
			String queueName = queue.getQueueId();
			PQueue.QueuePenalty penalty = queue.getPenalty();
			
			// The interface string is passed through replaceKnownVar again, under the name queue
			// with this queue's id. QueueAdd and QueueRemove therefore receive the same member
			// channel for a given queue.
			String agentQueueChannel = FA.replaceKnownVar(iface, "queue", queueName);
			
			MgrAction mgrAction = null;
			if( join ) {
				// The penalty value is sent as a string, together with the state interface built
				// above.
				mgrAction = MgrAction.QueueAdd(queueName, agentQueueChannel, penalty.value+"", false, stInt );
			} else {
				// Removal needs only the queue and member channel; the penalty and state interface
				// are not sent.
				mgrAction = MgrAction.QueueRemove(queueName, agentQueueChannel );				
			}

			
			lact.add(mgrAction);
		}
		
		// All joins or removals for the request share a single AMI connection.
		sendToAsterisk(server, lact);

	}
	
	
	private void doPauseUnpause(PServer server, boolean pause, PAgentCode agentCode, PExtension ext, PPause pauseReason) throws TechException {

		boolean hotdesking=isHotdeskingEnabled();
		// Pausing with a null reason, or a reason with a null id, is only logged and nothing is
		// sent. An empty id is accepted.
		if (pause && ( pauseReason == null || pauseReason.getId() == null ) ) {
			logger.error(Str.str("The agent's pause code is null, so the operation cannot be completed. Agent: ", agentCode.getId()));
		} else if( hotdesking && ext == null ) {
			logger.error("Hotdesking is enabled, but the agent's extension is null.");
		} else {
			// --- Get usual agent info
			String agent = makeAgent(server, agentCode);
			
			// --- Which one are we going to use?
			String agOrExt=agent;
			if( hotdesking ) {
				agOrExt = makeExtension(server, ext);
			}

			// --- Emit pause code
			List<MgrAction> lact = new ArrayList<MgrAction>();
			if (pause) { 
				lact.add(MgrAction.QueuePauseAll(agOrExt, true));
				// With an empty reason id the pause is still sent, but no PAUSEREASON entry is
				// written. When the entry is written, it follows the pause action.
				if( ! pauseReason.getId().isEmpty() ) {
					lact.add( MgrAction.QueueLog("", QlogVerb.NONE_UC, agOrExt, QlogVerb.PAUSEREASON.uc(), 
							pauseReason.getId(), "", "", ""));					
				}
			} else {
				lact.add(MgrAction.QueuePauseAll(agOrExt, false));				
			}
			
			sendToAsterisk(server, lact);
		}
	}
	
	
	private void doSpy(PServer server, PBXConsole.SpyMode mode, String destExt, PAgentCode agentCode, PExtension myExtension) throws TechException {
		// --- Get usual agent info
		String myLocalExtension = mkChannel(getPropS(server, "localext", "SIP/${num}"), destExt);
		String spyOptions = "";
		String agent = "";
		
		// --- Depending on whether an optimized agent channel is configured,
		// --- we have a different channel to spy on
		String opt = getPropS(server, "optimizedagentchannel", "");
		// When an optimizedagentchannel template is set, it is filled with the login extension id
		// under hotdesking, or otherwise with the agent's channel number. Without that template,
		// channelToAgent is used.
		if( opt.length() > 0 ) {
			String agt = isHotdeskingEnabled() ? myExtension.getId() : PExtension.getChannelNumber(agentCode.getId());
			agent = mkChannel( opt, agt);
		} else {
			// --- default behaviour
			agent = channelToAgent(server, agentCode, myExtension);
		}
		spyOptions = getPropS(server, "spyoptions", "");
		
		// The mode's ChanSpy parameter and spyoptions are joined with no separator. The agent
		// string and this result are joined by cmdseparator: agent X, default separator and empty
		// options give "X," followed by the mode parameter.
		String params = mode.asteriskChanspyParameter + spyOptions;
		String parm = Str.str(agent, getPropS(server, "cmdseparator", ","), params );
		
		// ChanSpy is run as the originate application, with an empty extension and context.
		sendToAsterisk(server, MgrAction.Originate(myLocalExtension, "", "", "ChanSpy", parm ));

	}
	
	
	private void doTransfer(PServer server, PUnqId unqId, PExtension destExt) throws TechException {
		// The destination id is put into the transfer template, default ${num}@from-internal. The
		// priority from ExtCtxt is sent as a string.
		ExtCtxt e = makeExtCtxt(getPropS(server, "transfer", "${num}@from-internal"), destExt.getId());
		sendToAsterisk(server, MgrAction.Transfer(unqId.getPhysicalUniqueId(), e.context, e.extension, ""+ e.priority ));
	}

	
	private void doHangup(PServer server, PUnqId unqId) throws TechException {
		sendToAsterisk(server, MgrAction.Hangup(unqId.getPhysicalUniqueId()));
	}

	
	private void doDialOut(PServer server, PExtension loginExtension, PQueue queue, PExtension destinationExtension) throws TechException {
		// This per-server check is the one that matters; isEnabledForThisDriver only consults the
		// empty server.
		if( isOutboundEnabled( server ) == false ) {
			throw new IllegalArgumentException("Outbound dialing not enabled for server " + server );
		}
		
		// outbound.usetracker set to true selects the tracker-context path; false, the default,
		// selects the dialplan stanza.
		if( useUniloaderForOutbound(server)) {
			doDialOut_ami(server, loginExtension, queue, destinationExtension);
		} else {
			doDialOut_dialplan(server, loginExtension, queue, destinationExtension);
		}
	}
	
	
	private void doDialOut_ami(PServer server, PExtension loginExtension, PQueue queue, PExtension destinationExtension) throws TechException {
		
		// The agent code is built from the login extension id, so without hotdesking the agent
		// template is filled with the login extension's channel number.
		String agent = channelToAgent(server, new PAgentCode(loginExtension.getId()), loginExtension);
		
		// Here the destination number is written into the outbound.trackerdialout template, so the
		// originate goes straight to that extension and context.
		ExtCtxt ec = makeExtCtxt(getPropS(server, "outbound.trackerdialout", "${num}@from-internal"), destinationExtension.getId());
		
		MgrAction ma = MgrAction.Originate( agent, ec.extension, ec.context, "", "");
		
		ma.addVar("QM_LOGIN", getUserLogin() );
		ma.addVar("OUTQUEUE", queue.getQueueId() );
		ma.addVar("EXTTODIAL", destinationExtension.getId() );
		ma.addVar("AGENTCODE", loginExtension.getId());
		
		// The account code marks the call with its queue, for example queue 300 gives *QM*300.
		ma.addParm("Account", queueToAccountCode(queue) );
		
		sendToAsterisk(server, ma );
	}
	
	
	private void doDialOut_dialplan(PServer server, PExtension loginExtension, PQueue queue, PExtension destinationExtension) throws TechException {

		// The stanza template is filled with the fixed value -DUMMY-, so the real number reaches
		// the dialplan only through the EXTTODIAL variable.
		ExtCtxt ec = makeExtCtxt(getPropS(server, "outbound.stanza", "28@queuemetrics"), "-DUMMY-");
		
		MgrAction ma = MgrAction.Originate( 
				channelToAgent(server, new PAgentCode(loginExtension.getId()), loginExtension), 
				ec.extension, ec.context, "", "");
		
		// Sets the same four variables as the tracker path, but no Account parameter is added.
		ma.addVar("QM_LOGIN", getUserLogin() );
		ma.addVar("OUTQUEUE", queue.getQueueId() );
		ma.addVar("EXTTODIAL", destinationExtension.getId() );
		ma.addVar("AGENTCODE", loginExtension.getId());

		sendToAsterisk(server, ma );
	}

	private boolean isOutboundEnabled(PServer server ) {
		// Outbound dialing is off unless outbound.enabled is set to true.
		return getPropB(server, "outbound.enabled", false);
	}
	
	private boolean useUniloaderForOutbound(PServer server ) {
		return getPropB(server, "outbound.usetracker", false);
	}
	
	private String channelToAgent(PServer server, PAgentCode agent, PExtension ext) {
		String v="";
		// Hotdesking selects the extension template; otherwise the agent template is used with the
		// agent code.
		if( isHotdeskingEnabled() ) {
			v = makeExtension(server, ext);
		} else {
			v = makeAgent(server, agent);
		}
		
		return v;
	}
	
	private String queueToAccountCode(PQueue queue) {
		// Prefixes the queue id with *QM*; an empty queue id yields just *QM*.
		return UNILOADER_QM_QUEUE + queue.getQueueId();
	}
}
