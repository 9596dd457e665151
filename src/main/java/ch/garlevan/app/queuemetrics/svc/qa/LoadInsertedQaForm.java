/*
 * JSON service that reads queue and call ID from the "data" parameter and returns the QA forms
 * selectable for that call, as LoadBaseQaForm builds them, to users holding QA_TRACK.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadInsertedQaForm extends JsonSvcV2_SingleSvc<LoadInsertedQaForm.LoadInsertedQaFormInput> {
    private static final Logger logger = LoggerFactory.getLogger(LoadInsertedQaForm.class);
    
    @Override
    public void setRequest(HttpServletRequest rq) throws TpfException {
        doLoadFromJsonParm(rq, "data", LoadInsertedQaFormInput.class);
    }
    
    @Override
    public String[] withSecurityKeys() {
        return new String[]{"QA_TRACK"};
    }
    
    @Override
    public Object processRequest() throws TechException {
        // A new, empty context for the form lookup.
        LContext con = new LContext();
        LoadInsertedQaFormInput input = getInput();
        
        return LoadBaseQaForm.runExternal(getConnection(), getUser(), con, input.callId, getInput().queue);
    }
    
    public static class LoadInsertedQaFormInput {
        
        /**
         * A request without a queue keeps "" and so gets an empty form list.
         */
        public String queue = "";
        public String callId = "";
        public String server = "";
    }
}
