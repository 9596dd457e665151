/*
 * JSON service that reads a queue from the "data" parameter and returns the QA forms the user may
 * select for it, with no call ID. It is open to users holding QA_TRACK.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadQaForm extends JsonSvcV2_SingleSvc<LoadQaForm.LoadQaFormInput> {
    private static final Logger logger = LoggerFactory.getLogger(LoadQaForm.class);
    
    @Override
    public void setRequest(HttpServletRequest rq) throws TpfException {
        doLoadFromJsonParm(rq, "data", LoadQaFormInput.class);
    }
    
    @Override
    public String[] withSecurityKeys() {
        return new String[]{"QA_TRACK"};
    }
    
    @Override
    public Object processRequest() throws TechException {
        LContext con = new LContext();
        // Passing "" as call ID lists the forms for the queue alone.
        return LoadBaseQaForm.runExternal(getConnection(), getUser(), con, "", getInput().queue);
    }
    
    public static class LoadQaFormInput {
        
        /**
         * If the request has no queue, this stays "" and the reply holds no forms.
         */
        public String queue = "";
    }
}
