/*
 * Sends each PBX action as JSON to an HTTP API without waiting for the PBX to act on it. Each
 * action method follows the same path: build creates a JsonConsoleMessage that carries the feature
 * name, server id, user login and token. Chained add, msg and var calls then fill the payload
 * fields for that action. send serializes the message with FA.toJson and passes it as the single
 * form parameter "cmd" by POST or GET to the configured url. Features are switched on only through
 * the comma-separated "enabled" property, and lastMessageSent keeps the latest message built and
 * handed to send.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.FA;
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
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a console that talks to a listening 
 * HTTP API, sending commands with an HTTP POST
 * or GET method.
 * 
 * No wait for any command to be properly executed
 * on the PBX; the response of the API is only logged
 * in verbose mode.
 * 
 * The actions are encoded as JSON, then sent 
 * to the configured URL.
 *
 * 
 */
public class JsonConsole extends BasicPbxConsole {
	
	/** Logging facility */
    private static final Logger logger = LoggerFactory.getLogger(JsonConsole.class);
    
    /**
     * Holds the last message sent.
     */
    protected JsonConsoleMessage lastMessageSent = null;
	
    /**
     * Build the inner message to be sent.
     */
    private JsonConsoleMessage build(Platform.PbxFeature f, PServer s) {
    	// The token is read per server s and defaults to empty, so a server without a "token"
    	// property sends "" rather than null.
    	JsonConsoleMessage j = JsonConsoleMessage.build(f);
    	j.setup(s, getUserLogin(), getPropS(s, "token", ""));
    	return j;
    }
    
    
    @Override
    public String defaultPropertiesTree() {
        return "platform.jsonapi";
    }

    /**
     * The feature name must equal one entry exactly, ignoring case but not spaces: with enabled =
     * "pause,unpause", PAUSE and UNPAUSE are on and ADDMEMBER is off, while "pause, unpause" would
     * leave UNPAUSE off. An empty property splits to one empty entry, which matches no feature, so
     * everything is disabled.
     */
    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature f) {

        // Enabled if the feature supported is enabled
        String enabledFeatures = getPropS(null,"enabled", "");

        String fName = f.name();
        for (String s: enabledFeatures.split(",")) {
            if (fName.equalsIgnoreCase(s)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Send the HTTP POST or GET request
     * @param js
     * @throws TechException
     */
    private void send(JsonConsoleMessage js) throws TechException {
    	
    	// Stored before any property lookup or HTTP call, so it holds this message even when the
    	// request fails or the method is unknown.
    	lastMessageSent = js;
    	
    	// All transport settings are read with a null server, so verbose, method and url are
    	// shared by every server rather than set per server.
    	boolean verbose = getPropB(null, "verbose", false);    	
    	String method = getPropS(null, "method", "POST");    	
    	// Matching ignores case, so "post" or "Get" select the same branches as "POST" and "GET".
    	boolean methodPost = method.equalsIgnoreCase("POST");
    	boolean methodGet = method.equalsIgnoreCase("GET");
    	    	
    	String url = getPropS(null, "url", "");
    	// The whole message, including the token, becomes one JSON string; fields left null by the
    	// action keep their null value in that string.
    	String message = FA.toJson(js);    	    	
    	
    	// Logged at error level, so the payload and result appear even when lower log levels are
    	// filtered out.
    	if (verbose) {
    		logger.error("Sending command to : " + url 
    				+ " - Payload: " + message);
    	}
    	
    	Map<String, String> params = new HashMap<String, String>();
    	// The receiving API must read the JSON from the single form field named "cmd".
    	params.put("cmd", message);
    	
    	String sRet = "";
    	
    	if (methodPost) {
    		sRet = U.httpPost(url, params);	
    	} else if (methodGet) {
    		sRet = U.httpGet(url, params);
    	} else {
    		// Any other method only logs and returns normally; sRet stays "", so callers get no
    		// exception.
    		logger.error("Unknown HTTP method: " + method + " - Skipping request");
    	}
    	
    	if (verbose) {
    		logger.error(" -- Result: " + sRet);
    	}
    }
    
    @Override
    public void login(PExtension ext, PServer server, PAgentCode agentId)  throws UserException, TechException {
    	// Login and logout carry only the agent, with no extension or queues.
    	send(build(Platform.PbxFeature.AGENTLOGIN, server).add(agentId));
    }
    @Override
    public void logout(PServer server, PAgentCode agentId)  throws UserException, TechException {
    	send(build(Platform.PbxFeature.AGENTLOGOUT, server).add(agentId));
    }
    
    @Override
    public void addMember(PExtension ext, PServer server, PAgentCode agentId, List<PQueue> qnames) throws UserException, TechException {
    	// Membership changes send agent, extension and the full queue list, each queue with its
    	// penalty.
    	send(build(Platform.PbxFeature.ADDMEMBER, server).add(agentId).add(ext).add(qnames));    	    	
    }
    @Override
    public void removeMember(PExtension ext, PServer server, PAgentCode agentId, List<PQueue> qnames)  throws UserException, TechException {
    	send(build(Platform.PbxFeature.REMOVEMEMBER, server).add(agentId).add(ext).add(qnames));
    }
    @Override
    public void pause(PExtension ext, PServer server, PAgentCode agentId, PPause reasonId)  throws UserException, TechException {
    	// The pause reason id goes into message; reasonId must be non-null or this line throws a
    	// NullPointerException.
    	send(build(Platform.PbxFeature.PAUSE, server).add(agentId).add(ext).msg(reasonId.getId()));    	
    }
    @Override
    public void unpause(PExtension ext, PServer server, PAgentCode agentId)  throws UserException, TechException {
    	send(build(Platform.PbxFeature.UNPAUSE, server).add(agentId).add(ext));
    }
    
    @Override
    public void callOutcome(PServer server, PUnqId uid, POutcome out)  throws UserException, TechException {
    	send(build(Platform.PbxFeature.CALLOUTCOME, server).add(uid).msg(out.getId()));
    }
    @Override
    public void addFeatureCode(PServer server, PUnqId uid, PCallFtr code)  throws UserException, TechException {
    	// Adding sends the code together with its message text, while removal at REMOVEFEATURECODE
    	// sends the id alone.
    	send(build(Platform.PbxFeature.ADDFEATURECODE, server).add(uid).msg(code.toCodeAndMessage()));
    }
    @Override
    public void removeFeatureCode(PServer server, PUnqId uid, PCallFtr code)  throws UserException, TechException {
    	send(build(Platform.PbxFeature.REMOVEFEATURECODE, server).add(uid).msg(code.getId()));    	    	
    }

    @Override
    public void customDial(PExtension ext, PServer server, PQueue qname, PExtension agentId)  throws UserException, TechException {
    	// The dialling extension fills extension and the agent's extension fills targetExtension,
    	// plus a single queue.
    	send(build(Platform.PbxFeature.CUSTOMDIAL, server).add(ext, agentId).add(qname));
    }
    
    @Override
    public void sendText(PExtension srcExt, PServer server, PExtension destExt, String msg)  throws UserException, TechException {
    	send(build(Platform.PbxFeature.SENDTEXT, server).add(srcExt, destExt).msg(msg));
    }
       
    @Override
    public void softHangup(PExtension ext, PServer server, PUnqId physicalUniqueId, PAgentCode agentId)  throws UserException, TechException {
    	// The call id comes from physicalUniqueId, alongside the agent's extension and the agent.
    	send(build(Platform.PbxFeature.SOFTHANGUP, server).add(ext).add(physicalUniqueId).add(agentId));
    	
    }
    
    @Override
    public void transfer(PExtension ext, PServer server, PUnqId physicalUniqueId, PAgentCode agentId, PExtension targetExt)  throws UserException, TechException {
    	// The transfer destination goes into targetExtension; the current extension stays in
    	// extension.
    	send(build(Platform.PbxFeature.TRANSFER, server).add(ext, targetExt).add(physicalUniqueId).add(agentId));
    }
    
    @Override
    public void inboundMonitor(PBXConsole.SpyMode spyMode, PExtension ext, PServer server, 
    		PAgentCode agentId, PExtension spyExt, PExtension spyKey, 
    		PUnqId physicalUniqueId, PQueue queue, String outboundChannel, PUnqId targetUniqueId)  throws UserException, TechException {
    	// The call id is taken from targetUniqueId, not physicalUniqueId, and spyExt becomes
    	// targetExtension; spyKey and outboundChannel are not sent, and the spy mode travels as
    	// its enum name in message.
    	send(build(Platform.PbxFeature.SPY_INBOUND, server).add(ext, spyExt).add(targetUniqueId).add(agentId).add(queue).msg(spyMode.name()));
    }
    
    @Override
    public void outboundMonitor(PBXConsole.SpyMode spyMode, PExtension ext, PServer server, 
    		PAgentCode agentId, PExtension spyExt, PExtension spyKey, 
    		PUnqId physicalUniqueId, PQueue queue, String outboundChannel, PUnqId targetUniqueId)  throws UserException, TechException {
    	send(build(Platform.PbxFeature.SPY_OUTBOUND, server).add(ext, spyExt).add(targetUniqueId).add(agentId).add(queue).msg(spyMode.name()));
    }    
        
    @Override
    public void writeInfoVar(PServer server, PUnqId uid, PQueue qname, PVarName varName, PVarValue value)  throws UserException, TechException {
    	// There is no dedicated variable field: var stores the name in targetExtension and the
    	// value in message, so the receiver must read them from there for WRITE_INFO_VAR.
    	send(build(Platform.PbxFeature.WRITE_INFO_VAR, server).add(uid).add(qname).var(varName.getQlogSafeValue(), value.getQlogSafeValue()));    	
    }
            
    /**
     * This is the internal representation for
     * messages being sent herein.
     *    	   
     */
    public static class JsonConsoleMessage {
    	
    	/** Who requested the transaction */
    	public String requestor = "";
    	
    	/** Any token, coming from the server, used to auth property */
    	public String token = "";
    	
    	/** Identif the action to be performed */
    	public String action = "";
    	
    	/** QueueMetrics login of the operator */
    	public String login = "";    	
    	
    	/** Identifies the server (as the same login might be replicated) */
    	public String serverId = "";
    	
    	/** The agent feeding the action */
    	public JsonConsoleMessage_Agent agent = null;
    	
    	/** The target extension */
    	public String extension = null;
    	
    	/** The target extension, used as destination */
    	public String targetExtension = null;
    	
    	/** Any optional queues needed by the action */
    	public List<JsonConsoleMessage_Queue> queues = null;
    	
    	/** Holds the call information for any call-related action */
    	public String callId = null; 	
    
    	/** Holds any message as needed */
    	public String message = null;
    	
    	
    	/**
    	 * Builds this object with a simple action
    	 */
    	public static JsonConsoleMessage build(Platform.PbxFeature actionCode) {
    		JsonConsoleMessage ret = new JsonConsoleMessage();
    		// The enum constant name becomes the action string, for example PAUSE gives "PAUSE",
    		// matching the names listed in the "enabled" property.
    		ret.action = actionCode.name();
    		// Every message carries this same fixed requestor text.
    		ret.requestor = "QueueMetrics reporting 26.10.3";
    		return ret;
    	}
    	
    	/**
    	 * Setup the non-payload information
    	 */
    	public JsonConsoleMessage setup(PServer server, String login, String token) {
    		// server must be non-null here; only its server id is copied.
    		serverId = server.getServerId();
    		this.login = login;
    		this.token = token;    		    		    		
    		return this;
    	}
    	
    	public JsonConsoleMessage add(PExtension ext) {
    		// Each add or msg call overwrites the field it sets, so in a chain the last call for a
    		// field wins.
    		this.extension = ext.getId();
    		return this;
    	}
    	
    	public JsonConsoleMessage add(PExtension ext, PExtension targetExt) {
    		this.extension = ext.getId();
    		this.targetExtension = targetExt.getId();
    		return this;        		
    	}
    	
    	public JsonConsoleMessage add(PUnqId callId) {
    		this.callId = callId.getId();
    		return this;        		
    	}
    	
    	
    	public JsonConsoleMessage add(PAgentCode id) {
    		// A fresh agent wrapper is built each time; only agentId is filled and
    		// externalReference keeps its null default.
    		JsonConsoleMessage_Agent interiorAgent = new JsonConsoleMessage_Agent();
    		interiorAgent.agentId = id.getId();
    		this.agent = interiorAgent;    		    		
    		return this;
    	}
    	
    	public JsonConsoleMessage add(PQueue q) {
    		// A single queue is wrapped in a one-element list, so it replaces any queues already
    		// set, just as add(List) does.
    		List<PQueue> ql = new ArrayList<PQueue>();
    		ql.add(q);
    		add(ql);
    		return this;        		
    	}
    	
    	public JsonConsoleMessage add(List<PQueue> qList) {
    		
    		List<JsonConsoleMessage_Queue> ql = new ArrayList<JsonConsoleMessage_Queue>();
    		// An empty list yields an empty queues array rather than null, which the receiver can
    		// tell apart from an action without queues.
    		for (PQueue q: qList) {
    			JsonConsoleMessage_Queue interiorQueue = new JsonConsoleMessage_Queue();
        		interiorQueue.queueId = q.getQueueId();
        		// The penalty is turned into a string by concatenation, so a penalty of 2 is sent
        		// as "2".
        		interiorQueue.penalty = "" + q.getPenalty();
        		ql.add(interiorQueue);
    		}
    		
    		this.queues = ql;
    		
    		return this;
    	}
    	
    	public JsonConsoleMessage msg(String msg) {
    		this.message = msg;
    		return this;
    	}
    	
    	public JsonConsoleMessage var(String varName, String varValue) {
    		// This reuses targetExtension, so a later add with two extensions would overwrite the
    		// variable name.
    		this.targetExtension = varName;
    		this.message = varValue;
    		return this;
    	}
    	
    }
    
    /**
     * Queue entry as serialized inside the message; the builder fills queueId and penalty only.
     */
    public static class JsonConsoleMessage_Queue {
    	/** Queue ID */
    	public String queueId = "";
    	/** Penalty */
    	public String penalty = "";
    	/** Any external reference */
    	public String externalReference = null;
    }
    
    /**
     * Agent entry as serialized inside the message; add(PAgentCode) fills agentId only.
     */
    public static class JsonConsoleMessage_Agent {
    	/** Agent ID */
    	public String agentId = "";
    	/** Any external reference */
    	public String externalReference = null;
    }
    
}
