/*
 * Implements PBXConsole without contacting any PBX: each console request is written to the
 * database as a StoredPbxAction record, which StoredActionsConsole can later read and replay. The
 * interface methods without an option list forward to overloads that take List<PChanVar>
 * addOptions, passing null. Each overload packs its call-specific arguments into named PChanVar
 * parameters and hands them to insertAction. insertAction fills the common columns and saves the
 * record through conn. setUp must run before any action, because insertAction reads the user from
 * oU and writes through conn.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the PBXconsole used to store actions into the database.
 */
public class WebFeedConsole implements PBXConsole {
	
	private static final Logger logger = LoggerFactory.getLogger(WebFeedConsole.class);
	
	/**
	 * Filled by setUp; insertAction reads oU and conn, while props is only stored.
	 */
	public LProperties props;
	public LUser oU = null;
	public Connection conn = null;
	/**
	 * Only held for getTypeOf; nothing in this class branches on it.
	 */
	public Platform.Pbx typeofpbx = null;
	
	public WebFeedConsole() {
	}
	
	/**
	 * Every feature is reported as disabled, whatever f is.
	 */
	public boolean isEnabled( Platform.PbxFeature f ) {
		return false;
	}
	
	public void setTypeOf( Platform.Pbx pbx ) {
		typeofpbx = pbx;
	}

	public Platform.Pbx getTypeOf() {
		return typeofpbx;
	}

	/**
	 * Only stores the three references; no connection is opened or checked here.
	 */
	public void setUp(LUser oU, LProperties props, Connection conn) throws TechException {
		this.oU = oU;
		this.conn = conn;
		this.props = props;
	}


	/**
	 * Each short form from here down forwards to the overload for the same action with a null
	 * option list, which insertAction turns into an empty list.
	 */
	public void login(PExtension ext, PServer pserver, PAgentCode code)
			throws UserException, TechException {
		login( ext, pserver, code, null );
	}

	public void logout(PServer pserver, PAgentCode code) throws UserException,
			TechException {
		logout( pserver, code, null );
	}

	/**
	 * Adding and removing members forward to join and remove, which store one record per queue
	 * rather than one per call.
	 */
	public void addMember(PExtension ext, PServer pserver, PAgentCode code,
			List<PQueue> queueids) throws UserException, TechException {
		join( ext, pserver, code, queueids, null );
	}

	public void removeMember(PExtension ext, PServer pserver, PAgentCode code,
			List<PQueue> queueids) throws UserException, TechException {
		remove( ext, pserver, code, queueids, null );
	}

	public void pause(PExtension ext, PServer pserver, PAgentCode code,
			PPause pause) throws UserException, TechException {
		pause( ext, pserver, code, pause, null );
	}

	public void unpause(PExtension ext, PServer pserver, PAgentCode code)
			throws UserException, TechException {
		unpause( ext, pserver, code, null );
	}

	public void callOutcome(PServer pserver, PUnqId calluniqueid,
			POutcome outcome) throws UserException, TechException {
		callOutcome( pserver, calluniqueid, outcome, null );
	}

	@Override
	public void sendText(PExtension ext,
			PServer pserver, PExtension targetExt, String message)
			throws UserException, TechException {
		sendText( ext, pserver, targetExt, message, null );
	}
	
	public void addFeatureCode(PServer pserver, PUnqId calluniqueid,
			PCallFtr feature) throws UserException, TechException {
		addFeatureCode( pserver, calluniqueid, feature, null );
	}

	public void removeFeatureCode(PServer pserver, PUnqId calluniqueid,
			PCallFtr feature) throws UserException, TechException {
		removeFeatureCode( pserver, calluniqueid, feature, null );
	}

	public void customDial(PExtension ext, PServer pserver, PQueue queue,
			PExtension endExt) throws UserException, TechException {
		customDial( ext, pserver, queue, endExt, null );
	}

	public void softHangup(PExtension ext, PServer pserver, PUnqId calluniqueid,
			PAgentCode acode) throws UserException, TechException {
		softHangup( ext, pserver, calluniqueid, acode, null );
	}

	public void transfer(PExtension ext, PServer pserver, PUnqId calluniqueid,
			PAgentCode acode, PExtension endExt) throws UserException,
			TechException {
		transfer( ext, pserver, calluniqueid, acode, endExt, null );
	}
	
	/**
	 * Inbound and outbound monitoring share inboundOutboundMonitor; only the boolean chooses
	 * between SPY_INBOUND and SPY_OUTBOUND.
	 */
	public void inboundMonitor(SpyMode mode, PExtension ext, PServer pserver, PAgentCode agentCode, 			
								PExtension agentExt, PExtension myExt, PUnqId callerid, PQueue queueid, 
									String queueurl, PUnqId callUniqueId ) throws UserException, TechException  {
		inboundOutboundMonitor( true, mode, ext, pserver, agentCode, agentExt, myExt, callerid, queueid, queueurl, callUniqueId, null);
	}		

	public void outboundMonitor(SpyMode mode, PExtension ext, PServer pserver, PAgentCode agentCode, 
								PExtension agentExt,  PExtension myExt, PUnqId callerid,  PQueue queueid, 
									String queueurl, PUnqId callUniqueId )  throws UserException, TechException {
		inboundOutboundMonitor( false, mode, ext, pserver, agentCode, agentExt, myExt, callerid, queueid, queueurl, callUniqueId, null);
	}	
	
	
	public void writeInfoVar(PServer pserver, PUnqId uid, PQueue queue, PVarName name, PVarValue value) throws UserException, TechException {
		writeInfoVar(pserver, uid, queue, name, value, null);
	}
	
	
	
	// ------------------------------------------------------------------
	// Actual implementations
	// ------------------------------------------------------------------
	
	public void login(PExtension ext, PServer pserver, PAgentCode code, List<PChanVar> addOptions ) 
			throws UserException, TechException {
		// Login stores server, extension and agent in their own columns and has no call-specific
		// parameters.
		insertAction( Platform.PbxFeature.AGENTLOGIN, pserver, ext, code, null, null, addOptions );
	}
	
	public void logout(PServer pserver, PAgentCode code, List<PChanVar> addOptions ) 
			throws UserException, TechException {
		// No extension is passed, so the stored extension is an empty string.
		insertAction( Platform.PbxFeature.AGENTLOGOUT, pserver, null, code, null, null, addOptions );
	}
	
	/**
	 * Stores one ADDMEMBER action per queue
	 */
	public void join(PExtension ext, PServer pserver, PAgentCode agentCode, List<PQueue> queues, List<PChanVar> addOptions ) 
		throws UserException, TechException {
		// An empty queue list stores nothing; for queues q1 and q2 two ADDMEMBER records are
		// saved, each with its own queue and a LEVEL taken from that queue's penalty code, which
		// StoredActionsConsole reads back when it rebuilds the PQueue.
		for( PQueue q: queues) {
			List<PChanVar> params = new ArrayList<PChanVar>();
			params.add( new PChanVar("LEVEL", q.getPenalty().code));
			insertAction( Platform.PbxFeature.ADDMEMBER, pserver, ext, agentCode, q, params, addOptions );
		}
	}	
	
	/**
	 * Stores one REMOVEMEMBER action per queue
	 */
	public void remove(PExtension ext, PServer pserver, PAgentCode agentCode, List<PQueue> queues, List<PChanVar> addOptions ) 
			throws UserException, TechException {
		// The penalty is stored here too, so a replayed removal rebuilds the same PQueue, with
		// LEVEL, as the matching join.
		for( PQueue q: queues) {
			List<PChanVar> params = new ArrayList<PChanVar>();
			params.add( new PChanVar("LEVEL", q.getPenalty().code));
			insertAction( Platform.PbxFeature.REMOVEMEMBER, pserver, ext, agentCode, q, params, addOptions );
		}
	}

	public void pause(PExtension ext, PServer pserver, PAgentCode agentCode, PPause pause, List<PChanVar> addOptions ) 
			throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		// StoredActionsConsole passes the PAUSE value to a new PPause on replay.
		params.add( new PChanVar("PAUSE", pause.getId()));
		insertAction( Platform.PbxFeature.PAUSE, pserver, ext, agentCode, null, params, addOptions );
	}

	public void unpause(PExtension ext, PServer pserver, PAgentCode agentCode, List<PChanVar> addOptions ) 
			throws UserException, TechException {
		insertAction( Platform.PbxFeature.UNPAUSE, pserver, ext, agentCode, null, null, addOptions );
	}

	public void callOutcome(PServer pserver, PUnqId calluniqueid, POutcome outcome, List<PChanVar> addOptions) 
			throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		// Outcome records leave extension, agent and queue empty; the call and outcome travel only
		// as the CALLID and OUTCOME parameters.
		params.add( new PChanVar("CALLID", calluniqueid.getId()));
		params.add( new PChanVar("OUTCOME", outcome.getId()));
		insertAction( Platform.PbxFeature.CALLOUTCOME, pserver, null, null, null, params, addOptions );
	}
	
	
	public void addFeatureCode(PServer pserver, PUnqId calluniqueid, PCallFtr feature, List<PChanVar> addOptions) 
			throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		params.add( new PChanVar("CALLID", calluniqueid.getId()));
		// The feature's free text is stored next to its code, so one record carries both.
		params.add( new PChanVar("FEATCODE", feature.getId()));
		params.add( new PChanVar("FEATTEXT", feature.getFreeText()));
		insertAction( Platform.PbxFeature.ADDFEATURECODE, pserver, null, null, null, params, addOptions );
	}
	
	public void writeInfoVar(PServer pserver, PUnqId uid, PQueue queue, PVarName name, PVarValue val, List<PChanVar> addOptions) 
			throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		// These four keys match those StoredActionsConsole reads for WRITE_INFO_VAR; name and
		// value are stored in their getQlogSafeValue form, and the queue is written both to the
		// queue column and as QM_QUEUE.
		params.add( new PChanVar("QM_CALL_UNIQUEID", uid.getId()));
		params.add( new PChanVar("QM_QUEUE", queue.getQueueId() ));
		params.add( new PChanVar("QM_VARNAME", name.getQlogSafeValue() ));
		params.add( new PChanVar("QM_VARVAL", val.getQlogSafeValue() ));
		insertAction( Platform.PbxFeature.WRITE_INFO_VAR, pserver, null, null, queue, params, addOptions );
	}
	
	public void removeFeatureCode(PServer pserver, PUnqId calluniqueid, PCallFtr feature, List<PChanVar> addOptions) 
			throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		params.add( new PChanVar("CALLID", calluniqueid.getId()));
		params.add( new PChanVar("FEATCODE", feature.getId()));
		params.add( new PChanVar("FEATTEXT", feature.getFreeText()));
		insertAction( Platform.PbxFeature.REMOVEFEATURECODE, pserver, null, null, null, params, addOptions );
	}
	
	public void customDial(PExtension ext, PServer pserver, PQueue queue,
			PExtension endExt, List<PChanVar> addOptions) 
				throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		// The end extension is kept under TARGETEXT while the queue goes in the queue column; no
		// agent is stored.
		params.add( new PChanVar("TARGETEXT", endExt.getId()));
		insertAction( Platform.PbxFeature.CUSTOMDIAL, pserver, ext, null, queue, params, addOptions );
	}
	
	public void sendText(PExtension ext, PServer pserver, PExtension targetExt,
			String message, List<PChanVar> addOptions) throws UserException,
			TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		params.add( new PChanVar("TARGETEXT", targetExt.getId()));
		// The message text is stored as given, next to the target extension.
		params.add( new PChanVar("MESSAGE", message));
		insertAction( Platform.PbxFeature.SENDTEXT, pserver, ext, null, null, params, addOptions );
		
	}
	
	public void softHangup(PExtension ext, PServer pserver, PUnqId calluniqueid,
			PAgentCode acode, List<PChanVar> addOptions) 
				throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		// The call id goes in the parameters, while extension and agent use their own columns.
		params.add( new PChanVar("CALLID", calluniqueid.getId()));
		insertAction( Platform.PbxFeature.SOFTHANGUP, pserver, ext, acode, null, params, addOptions );
	}
	
	public void transfer(PExtension ext, PServer pserver, PUnqId calluniqueid,
			PAgentCode acode, PExtension endExt, List<PChanVar> addOptions) 
				throws UserException, TechException {
		List<PChanVar> params = new ArrayList<PChanVar>();
		params.add( new PChanVar("CALLID", calluniqueid.getId()));
		params.add( new PChanVar("TARGETEXT", endExt.getId()));
		insertAction( Platform.PbxFeature.TRANSFER, pserver, ext, acode, null, params, addOptions );
	}
	
	/**
	 * Stores an extension monitor action
	 * @param INBOUND true for inbound, false for outbound
	 * @param mode the spy mode
	 * @param ext the extension
	 * @param pserver
	 *        the server
	 * @param agentCode
	 *        the agent code to be spied
	 * @param agentExt
	 *        the target extension
	 * @param myExt
	 *        the agent extension
	 * @param callerid the caller id of the other side
	 * @param queueid
	 *        the queue
	 * @param queueUrl
	 *        a token to be used to generate log urls
	 * @param callUniqueId the call unique id
	 * @param addOptions optional parameters
	 * @throws UserException
	 * @throws TechException
	 */
	public void inboundOutboundMonitor(boolean INBOUND, SpyMode mode, PExtension ext, PServer pserver, PAgentCode agentCode, 
							PExtension agentExt, PExtension myExt, 
								PUnqId callerid, PQueue queueid, String queueUrl, PUnqId callUniqueId, 
									List<PChanVar> addOptions ) throws UserException, TechException {
		
		// Defaults to outbound; INBOUND switches the stored operation to SPY_INBOUND.
		Platform.PbxFeature feature = Platform.PbxFeature.SPY_OUTBOUND;
		if ( INBOUND ) feature = Platform.PbxFeature.SPY_INBOUND;
		
		List<PChanVar> params = new ArrayList<PChanVar>();
		// agentExt is stored as TARGETEXT and myExt as QM_AGENT_EXT, which chanspyInOut reads back
		// into the same positions; the mode is stored by its enum name so that SpyMode.valueOf can
		// restore it.
		params.add( new PChanVar("TARGETEXT", agentExt.getId()));
		params.add( new PChanVar("QM_AGENT_EXT", myExt.getId()));
		params.add( new PChanVar("QM_CALLERID", callerid.getId()));
		params.add( new PChanVar("QM_CALL_UNIQUEID", callUniqueId.getId()));
		params.add( new PChanVar("QM_QUEUE", queueid.getQueueId()));
		params.add( new PChanVar("QM_QUEUE_URL", queueUrl));
		params.add( new PChanVar("SPY_MODE_ENUM", mode.name()));
		insertAction( feature, pserver, ext, agentCode, queueid, params, addOptions );
	}

	
	// -------------------------------------------------------------------
	// Inserts a feed in the database
	// -------------------------------------------------------------------
	
	private void insertAction( Platform.PbxFeature feature, PServer pserver, PExtension ext, PAgentCode code, PQueue queue, List<PChanVar> params, List<PChanVar> mandatoryParams ) throws TechException {				
		// The creation timestamp is a string in the pattern yyyy-MM-dd HH:mm:ss, taken once per
		// record.
		String now = U.gtDataOdierna("yyyy-MM-dd HH:mm:ss");
		
		// Null lists become empty lists, so setParms and opt_params never receive null from this
		// method.
		if ( params == null ) params = Collections.emptyList();
		if ( mandatoryParams == null ) mandatoryParams = Collections.emptyList();
		
		StoredPbxAction a = new StoredPbxAction();
		// A missing server, extension, agent or queue is stored as an empty string rather than
		// null; a callOutcome record, for example, has an empty extension, agent and queue.
		a.serverid = (pserver == null) ? "" : pserver.getServerId();
		a.operation = feature;
		a.extension = (ext == null) ? "" : ext.getId();
		a.agent = (code == null) ? "" : code.getId();
		a.setQueue( queue == null ? "" : queue.getQueueId() );
		a.setParms(params);
		// The calling overload's addOptions arrive here as mandatoryParams and are kept apart from
		// the call-specific params.
		a.opt_params = mandatoryParams;
		a.sys_dt_creazione = now;
		// oU must have been set by setUp; a null user makes this line throw a NullPointerException
		// before anything is saved.
		a.sys_user_creazione = oU.getNumericUserId();
		// The record is written through the connection given to setUp.
		a.save( conn );
	}
	
	
}
