/*
 * Builds the agent's full starting state for the client. An AgentStateTracker is created from the
 * session context and loads the agent's data. It then produces a full AgentState, stores it in the
 * context and decorates it with PBX console information. The result is returned in QAPAgentState's
 * response type, and the security keys are shared with QAPAgentState.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.LicenseException;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.AgentStateTracker;
import ch.garlevan.app.queuemetrics.qap.containers.AgentState;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns the initial status of the agent
 * 
 */
public class QAPInitialAgentState
    extends JsonSvcV2_InSessionSvc<QAPInitialAgentState.QAPInitialAgentStateInput>
{
  
  private final static Logger logger = LoggerFactory.getLogger(QAPInitialAgentState.class);
  HttpServletRequest httpRequest = null;
    
  @Override
  public String[] withSecurityKeys() {
    return QAPAgentState.SECURITY_KEYS_QAP;
  }

  @Override
  public void setRequest(final HttpServletRequest req) 
    throws TpfException 
  {
    httpRequest = req;
    doLoadFromJsonParm(req, "parameters", QAPInitialAgentStateInput.class);
  }  
  

  @Override
  public Object processRequest()
    throws TechException  {
    
    QAPInitialAgentStateInput in = getInput();
    QAPAgentState.QAPAgentStateResponse res = new QAPAgentState.QAPAgentStateResponse();
 
    try {            
      res.setup(OutputReply.Status.OK,0);
      // These steps must run in this order: the data is loaded before the full state is built, and
      // the state is saved in the context before it is decorated.
      AgentStateTracker ast = AgentStateTracker.build(getLContext(), getProps(), getUser(), getDecoder());
      ast.loadAgentData(getConnection(), "?", false);
      AgentState as = ast.createFullResponseForAgentState();
      ast.saveAgentStateInContext( as );
      res.agentState = ast.decorateAgentState(as, getConnection(), getPbxConsole());
      
    } catch( LicenseException lexcp ) {
      String message = getDecoder().k("qap_agent_license_error");
      res.setup(OutputReply.Status.ERROR, 0, message);
    } catch( Throwable e ) {
      String message = getDecoder().k("qap_agent_status_error");
      res.setup(OutputReply.Status.ERROR, 0, message);
      QmErrorTracker.notifyError(e, "Exception in initial agent state ", getLContext());
    }
    
    return res;    
  }

  public static class QAPInitialAgentStateInput implements Serializable {
    // No input here
  }
  
  public PBXConsole getPbxConsole() throws TechException {
    // The console is resolved for the AGENT page from the current user, properties and connection.
    return PlatformFactory.getPbxConsole(getUser(), getProps(), getConnection(), PlatformFactory.Page.AGENT);
  }  

}
