/*
 * Replays a stored PBX action against a live PBX by turning its operation and parameters into one
 * call of the console methods inherited from BasicPbxConsole. convertStoredActionToCommand wraps
 * the action's fields in typed parameters and dispatches on the operation, while chanspyInOut
 * unpacks the extra keys that spy actions carry. getGeneratedStatements runs the same conversion
 * with useBufferedAstManager set, so buildAstManager hands out a BufferedAstManager. The commands
 * that manager recorded are then returned instead of a plain success flag.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.BufferedAstManager;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionContainer;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A console that takes a StoredPbxAction and transforms
 * it into a function call.
 */
public class StoredActionsConsole extends BasicPbxConsole {
	
	static final Logger logger = LoggerFactory.getLogger(StoredActionsConsole.class);
		
	/**
	 * Once getGeneratedStatements sets this flag, it stays true for the instance, so every later
	 * manager built here is buffered.
	 */
	boolean useBufferedAstManager = false;

	/**
	 * Holds the last buffered manager built by buildAstManager; getGeneratedStatements clears it
	 * before a conversion and reads it afterwards.
	 */
	private BufferedAstManager bufferedAstManager = null;
	
	/**
	 * With the flag set, the new BufferedAstManager is also kept in bufferedAstManager so its
	 * recorded actions can be read after the call; otherwise a plain AstManager is returned and
	 * nothing is kept.
	 */
	public AstManager buildAstManager() {
		if ( useBufferedAstManager ) {
			bufferedAstManager = new BufferedAstManager();
			return bufferedAstManager; 
		}
		return new AstManager();
	}
	
	/**
	 * Executes a stored PBX action
	 * @param v the stored action
	 * @return true if action seem ok
	 * @throws TechException
	 * @throws UserException
	 */
	public boolean convertStoredActionToCommand( StoredPbxAction v) throws TechException, UserException {
		
		PExtension ext = new PExtension( v.extension );
		PServer ser = new PServer( v.serverid );
		PAgentCode ag = new PAgentCode( v.agent );
		boolean ok = true;
		
		// Convert associated queues
		List<PQueue> qqs = new ArrayList<PQueue>();
		// A single LEVEL parameter, when present, is applied to every queue of the action;
		// WebFeedConsole stores one queue per ADDMEMBER or REMOVEMEMBER record, each with its own
		// LEVEL.
		for( String q:v.queues) {
			if ( v.params.containsKey("LEVEL") ) {
				qqs.add( new PQueue(q, v.params.get("LEVEL")) );
			} else {
				qqs.add( new PQueue(q) );
			}
		}

		// Any Throwable from the dispatch, including the declared TechException and UserException
		// or a null operation, is logged and becomes a false result rather than being thrown.
		try {
			switch( v.operation ) {
			
			
				case AGENTLOGIN:
					login(ext, ser, ag);
					break;
					
				case AGENTLOGOUT:
					logout(ser, ag);
					break;
					
				case ADDMEMBER:
					addMember(ext, ser, ag, qqs);
					break;
					
				case REMOVEMEMBER:
					removeMember(ext, ser, ag, qqs);
					break;
					
				case PAUSE:
					pause( ext, ser, ag, new PPause( v.params.get("PAUSE") ) );
					break;
					
				case UNPAUSE:
					unpause(ext, ser, ag);
					break;
					
				case CALLOUTCOME:
					callOutcome( ser, v.getCallId() , v.getOutcome());
					break;
					
				case ADDFEATURECODE:
					addFeatureCode( ser, v.getCallId(), v.getCallFtr() );
					break;
					
				case REMOVEFEATURECODE:
					removeFeatureCode( ser, v.getCallId(), v.getCallFtr() );
					break;
					
				case CUSTOMDIAL:
					// Only the first queue is used; an action with no queues makes get(0) throw,
					// which the catch below turns into false.
					customDial( ext, ser, qqs.get(0), v.getTargetExt() );
					break;
					
				case SENDTEXT:
					sendText( ext, ser, v.getTargetExt(), v.getMessage());
					break;
					
				case SOFTHANGUP:
					softHangup( ext, ser, v.getCallId(), ag );
					break;
					
				case TRANSFER:
					transfer( ext, ser, v.getCallId(), ag, v.getTargetExt() );
					break;
					
				
				// Spy actions carry their arguments in params, so chanspyInOut unpacks them
				// separately.
				case SPY_INBOUND:
					chanspyInOut(true, v);
					break;
					
				case SPY_OUTBOUND:
					chanspyInOut(false, v);
					break; 
					
				case WRITE_INFO_VAR:
					// These keys are the ones WebFeedConsole.writeInfoVar stores.
					PVarName pvv = new PVarName( v.params.get("QM_VARNAME") );
					PVarValue pvval = new PVarValue( v.params.get("QM_VARVAL") );
					writeInfoVar(ser, new PUnqId( v.params.get("QM_CALL_UNIQUEID")), 
													new PQueue(v.params.get("QM_QUEUE")), 
														pvv, pvval );
					break;
					
				// Operations with no case here are logged and reported as false without touching
				// the PBX.
				default:
					logger.error("Action not implemented: " + v.operation );
					ok = false;
					break;
			}
		} catch( Throwable t ) {
			logger.error("Cannot execute " + v + ": " , t );
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Rebuilds the arguments stored by WebFeedConsole.inboundOutboundMonitor: TARGETEXT goes back
	 * into the agentExt position and QM_AGENT_EXT into the myExt position, so the round trip keeps
	 * the same order.
	 */
	private void chanspyInOut(boolean inbound, StoredPbxAction v) throws UserException, TechException {
		PExtension ext = new PExtension( v.extension );
		PAgentCode ag = new PAgentCode( v.agent );
		PExtension aext = new PExtension( Str.s( v.params.get("QM_AGENT_EXT") ));
		PUnqId caller = new PUnqId( Str.s( v.params.get("QM_CALLERID") ));
		PUnqId unkid = new PUnqId( Str.s( v.params.get("QM_CALL_UNIQUEID") ));
		PQueue queue = new PQueue( Str.s( v.params.get("QM_QUEUE") ));
		String qurl = Str.s( v.params.get("QM_QUEUE_URL") );
		// The mode is restored by the name that mode.name() stored; a missing or unknown value
		// makes valueOf throw, which the caller's catch turns into false.
		PBXConsole.SpyMode mode = PBXConsole.SpyMode.valueOf( v.params.get("SPY_MODE_ENUM")); 
		PServer ser = new PServer( v.serverid );
		PExtension target = new PExtension( Str.s( v.params.get("TARGETEXT")) );			
		if ( inbound ) {
			inboundMonitor(mode, ext, ser, ag, target, aext, caller, queue, qurl, unkid);
		} else {
			outboundMonitor(mode, ext, ser, ag, target, aext, caller, queue, qurl, unkid);
		}
	}

	/**
	 * Activates recording of each AMI command ran
	 * @param v the stored action
	 * @param produceIds not used
	 * @return the container of the generated actions
	 * @throws TechException
	 * @throws UserException
	 */
	public QmQLoaderFeedbackActionContainer getGeneratedStatements( StoredPbxAction v, boolean produceIds ) throws TechException, UserException {
		// The flag makes the conversion build buffered managers; clearing the field first keeps a
		// manager left by an earlier call from being taken as this action's.
		useBufferedAstManager = true;
		bufferedAstManager = null;
		boolean ok = convertStoredActionToCommand( v );
		// A failed action is an error even when it had already built a manager; the manager is
		// still null when the action never built one, as with an unimplemented operation.
		if ( ok && bufferedAstManager != null ) {
			return bufferedAstManager.getActionContainer(v.id);
		} else {
			throw new TechException("No BufferedAstManager - looks like stored action " + v + " could not be converted to a command.");
		}
	}
	
	
}
