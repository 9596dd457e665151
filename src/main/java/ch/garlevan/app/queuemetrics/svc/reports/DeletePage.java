/*
 * Deletes a report page described in the JSON request. setRequest parses the "parameters" field
 * into DeletePageInput, and processRequest passes its page to ReportsStorage.delete. No exception
 * is caught here, so a failing delete passes up as a TechException, and the OK reply is built only
 * if delete returns.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeletePage  extends JsonSvcV2_InSessionSvc<DeletePage.DeletePageInput>{

    private static final Logger logger = LoggerFactory.getLogger(DeletePage.class);
    HttpServletRequest      httpRequest            = null;


    @Override
    public String[] withSecurityKeys() {
        return new String[]{"USR_REPORTS"};
    }

    @Override
    public void setRequest(HttpServletRequest httpServletRequest) throws TpfException {
        httpRequest = httpServletRequest;
        super.doLoadFromJsonParm(httpServletRequest,"parameters", DeletePageInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        DeletePageInput input = getInput();
        Page page = input.page;
        DeletePageResponse response = new DeletePageResponse();
        // The storage is built from the session's connection, user, properties, context and
        // decoder, as in the other report services.
        ReportsStorage s = ReportsStorage.build(getConnection(),getUser(),getProps(),getLContext(),getDecoder());
        s.delete(page);
        response.setup(OutputReply.Status.OK,0);
        return response;
    }



    public static class DeletePageInput implements Serializable {
        public Page page;
    }

    public static class DeletePageResponse  extends OutputReply implements Serializable {
        /**
         * Copies status, run time and message into the reply and stamps srvTime with the current
         * time in ms.
         */
        public void setup( Status s, int i, String message ){
            status = s;
            runTimeMs = i;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }
}
