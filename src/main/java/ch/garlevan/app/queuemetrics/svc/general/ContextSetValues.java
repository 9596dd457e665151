/*
 * Applies client-supplied key/value pairs to the session's LContext. setRequest decodes the
 * "parameters" request field into a ContextSetValuesInput, then processRequest writes each pair
 * with putS and answers with an OK ContextSetValuesResponse, so setRequest must run before
 * processRequest.
 */
package ch.garlevan.app.queuemetrics.svc.general;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java service endpoint to set context values in session.
 *
 */
public class ContextSetValues extends JsonSvcV2_InSessionSvc<ContextSetValuesInput>{
    
	private final static Logger logger = LoggerFactory.getLogger(ContextSetValues.class);

	
	HashMap<String,BasicDO> hmCacheDO;
	HttpServletRequest request;
	
	/**
	 * Callers need the REALTIME security key to use this service.
	 */
	public String[] withSecurityKeys() {
		return new String [] {"REALTIME"};
	}

	public void setRequest(HttpServletRequest req) throws TpfException {
		
		request = req;
		
		// Fills the object that processRequest later reads through getInput().
		doLoadFromJsonParm (req, "parameters", ContextSetValuesInput.class);
		
	}
	
	public Object processRequest() throws TechException {

		LContext contesto = getLContext();
		
		new AnalisiCoda();
		hmCacheDO = new HashMap<String, BasicDO>();

		
		/**
		 * For all pairs in the request, set the value in the context
		 */
		ArrayList<KeyValuePair>a = (ArrayList<KeyValuePair>)getInput().contextValuesToSet;

		// Pairs are written in list order, one putS call each, with no check on the keys or
		// values.
		for (KeyValuePair g:a) {
			contesto.putS(g.key, g.value);
		}

        ContextSetValuesResponse tmpResponse = new ContextSetValuesResponse();
        tmpResponse.setup(OutputReply.Status.OK,0);
        
        return tmpResponse;
	}
}
