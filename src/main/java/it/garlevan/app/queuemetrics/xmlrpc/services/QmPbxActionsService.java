/*
 * Carries out PBX control commands for API callers that hold the ROBOT key. authenticate
 * revalidates the caller and checks that key on the user held by the base class. process builds a
 * PBXConsole for that user and wraps the action's fields in typed parameter objects. It converts
 * the queue names, applying an optional penalty, and dispatches on the verb. Every case checks
 * through assertOperation that the feature is enabled before calling the console. Any failure is
 * logged and returned as a KO status with its message, not thrown.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform.PbxFeature;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.xmlrpc.json.QmPbxActionVector;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs control operations onto QueueMetrics
 */
public class QmPbxActionsService extends AnyService {

    private final Logger logger = LoggerFactory.getLogger(QmPbxActionsService.class);
    
    @Override
    public Logger getLogger() {
        return logger;
    }
    
    
    public Map fromJson() throws UserException, TechException, OptiLockException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    //
    // Here we enforce that the user must have the ROBOT key in order to continue
    // 
       
    public HttpCredentials authenticate() throws TechException {
        // The key is checked on getLUser only after userAuthenticate has run. A user without ROBOT
        // gets a TechException that names the login.
        HttpCredentials creds = userAuthenticate();
        
        if (super.getLUser().hasKey("ROBOT")==false) 
            throw new TechException("Missing key ROBOT for " + creds.login);
        
        return creds;
    }

   
    /**
     * Perform the PBX operation and return the outcome to the client
     * @param action the requested PBX operation
     * @return the outcome, with status OK or KO
     */    
    public QmPbxActionVector process(QmPbxActionVector action)
            throws TechException, UserException {

        // The status starts as OK and is changed only by the catch block below, so a normal return
        // means the console call finished without throwing.
        QmPbxActionVector out = new QmPbxActionVector();
        out.setResultStatus("OK");
        
        try {
            // A new console is built on each call from the current user, properties and
            // connection, for the API page.
            PBXConsole engine = PlatformFactory.getPbxConsole(
                                                getLUser(),
                                                getProps(),
                                                getConnection(),
                                                PlatformFactory.Page.API
                                                );
            
            // Every parameter object is built from the action up front, even when the chosen verb
            // does not use it.
            String verb = action.getAction();
            PAgentCode agent = new PAgentCode(action.getAgent());
            PServer server = new PServer(action.getServer());
            PExtension agentExt = new PExtension(action.getExtension());
            PPause pause = new PPause(action.getPause());
            PUnqId callid = new PUnqId(action.getCallid());
            POutcome outcome = new POutcome(action.getOutcome());
            PExtension targetExt = new PExtension(action.getTargetext());
            PBXConsole.SpyMode spymode = action.getSpyMode();

            // Convert the queues
            Map<String,String> optParms = genParmsFromList(action.getOptValues());
            // The optional values are read in pairs by genParmsFromList. A QM_AGENT_PRIOLBL label
            // takes precedence over QM_AGENT_PRIONUM, and the same penalty is set on every queue.
            // For example, the values ["QM_AGENT_PRIONUM","3"] give each queue a penalty of 3
            // through setPenaltyFromInt.
            List<String> queues = action.getQueues();
            List<PQueue> pqueues = new ArrayList<>();
            for (String s : queues) {
                PQueue q = new PQueue(s);
                if (optParms.containsKey("QM_AGENT_PRIOLBL")) {
                    q.setPenaltyFromString(optParms.get("QM_AGENT_PRIOLBL"));
                } else if (optParms.containsKey("QM_AGENT_PRIONUM")) {
                    q.setPenaltyFromInt(U.cint(optParms.get("QM_AGENT_PRIONUM")));
                }
                pqueues.add(q);
            }
            
            // Now perform the required work...
            switch (PbxFeature.fromFbAction(verb)) {
                // In each case, assertOperation runs before the console call. When the feature is
                // disabled it throws IllegalArgumentException, the console is never called, and
                // the catch reports KO.
                case ADDMEMBER:
                    assertOperation(engine, PbxFeature.ADDMEMBER);
                    engine.addMember(agentExt, server, agent, pqueues); break;
                
                case REMOVEMEMBER:
                    assertOperation(engine, PbxFeature.REMOVEMEMBER);
                    engine.removeMember(agentExt, server, agent, pqueues); break;
                    
                case PAUSE:
                    assertOperation(engine, PbxFeature.PAUSE);
                    engine.pause(agentExt, server, agent, pause); break;
                    
                case UNPAUSE:
                    assertOperation(engine, PbxFeature.UNPAUSE);
                    engine.unpause(agentExt, server, agent); break;
                    
                case CALLOUTCOME:
                    assertOperation(engine, PbxFeature.CALLOUTCOME);
                    engine.callOutcome(server, callid, outcome); break;
                    
                case ADDFEATURECODE:
                    assertOperation(engine, PbxFeature.ADDFEATURECODE);
                    engine.addFeatureCode(server, callid, 
                            new PCallFtr(action.getOutcome(), action.getMessage())); break;
                    
                case REMOVEFEATURECODE:
                    assertOperation(engine, PbxFeature.REMOVEFEATURECODE);
                    engine.removeFeatureCode(server, callid, 
                            new PCallFtr(action.getOutcome(), action.getMessage())); break;
                    
                case AGENTLOGIN:
                    assertOperation(engine, PbxFeature.AGENTLOGIN);
                    engine.login(agentExt, server, agent); break;
                    
                case AGENTLOGOUT:
                    assertOperation(engine, PbxFeature.AGENTLOGOUT);
                    engine.logout(server, agent); break;
                    
                case CUSTOMDIAL:
                    assertOperation(engine, PbxFeature.CUSTOMDIAL);
                    // Only the first queue is used. An empty queue list throws
                    // IndexOutOfBoundsException, which is reported as KO.
                    engine.customDial(agentExt, server, pqueues.get(0), targetExt); break;

                case SOFTHANGUP:
                    assertOperation(engine, PbxFeature.SOFTHANGUP);
                    engine.softHangup(agentExt, server, callid, agent); break;

                case TRANSFER:
                    assertOperation(engine, PbxFeature.TRANSFER);
                    engine.transfer(agentExt, server, callid, agent, targetExt); break;

                case SPY_INBOUND :
                    assertOperation(engine, PbxFeature.SPY_INBOUND);
                    // The agent extension fills two argument positions. The remaining ones get a
                    // blank call id, a blank queue and an empty string, and the real call id goes
                    // last.
                    engine.inboundMonitor(spymode, agentExt, server, agent, targetExt, agentExt, new PUnqId(""), new PQueue(""), "", callid);
                    break;
                    
                case SPY_OUTBOUND:
                    assertOperation(engine, PbxFeature.SPY_OUTBOUND);
                    engine.outboundMonitor(spymode, agentExt, server, agent, targetExt, agentExt, new PUnqId(""), new PQueue(""), "", callid);
                    break;
                case SENDTEXT:
                    assertOperation(engine, PbxFeature.SENDTEXT);
                    engine.sendText(agentExt, server, targetExt, action.getMessage());
                    break;
                 
                // Features without a case here raise IllegalArgumentException with the verb. A
                // null returned by fromFbAction would make the switch itself throw
                // NullPointerException, which is also reported as KO.
                default: 
                    throw new IllegalArgumentException("Unknown operation: "+verb);
            }
            
        } catch (Throwable t) {
            // The catch takes any Throwable, logs it with its stack trace and copies its message,
            // which may be null, into the reply.
            logger.error("Op not performed:",t);
            out.setResultStatus("KO");
            out.setMessage(t.getMessage());
        }
        return out;
    }

    
    /**
     * Throws when the console reports the feature disabled, and returns normally otherwise.
     */
    public void assertOperation(PBXConsole engine, PbxFeature p) throws IllegalArgumentException {
        if (engine.isEnabled(p)==false) {
            throw new IllegalArgumentException("Feature "+ p + " non available or disabled.");
        }
    }
    
    
    /**
     * Reads the list as alternating key and value. For example, ["A","1","B","2"] gives {A=1,
     * B=2}, and when a key repeats the later pair wins. An odd length throws before any map is
     * built, and since process calls this inside its try, the client sees KO.
     */
    private Map<String, String> genParmsFromList(List<String> optValues) {
        if (optValues.size() % 2 != 0) {
            throw new IllegalArgumentException("The number of optional parameters must be even. Got: "+optValues.toString());
        }
        
        Map<String,String> out = new HashMap<>();
        
        for (int i=0; i<optValues.size()/2; i++){
            out.put(optValues.get(i*2), optValues.get(i*2+1));
        }
        
        return out;
    }

    

    
}
