/*
 * Saves a report page sent as JSON and returns the id under which it was stored. setRequest parses
 * the "parameters" field into CreatePageInput. processRequest hands its single page field to a
 * ReportsStorage built from the session's connection, user, properties, context and decoder. The
 * result of commit becomes pageId in the reply.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePage extends JsonSvcV2_InSessionSvc<CreatePage.CreatePageInput> {
    private static final Logger logger = LoggerFactory.getLogger(CreatePage.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"USR_REPORTS"};
    }

    @Override
    public void setRequest(HttpServletRequest httpServletRequest) throws TpfException {
        httpRequest = httpServletRequest;
        super.doLoadFromJsonParm(httpServletRequest,"parameters", CreatePageInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        CreatePageInput input = getInput();
        Page page = input.page;
        CreatePageResponse response = new CreatePageResponse();
        // A UserException becomes an ERROR reply carrying the exception's toString text and is not
        // sent to the error tracker; an OptiLockException is tracked and also returned this way.
        try{
            ReportsStorage s = ReportsStorage.build(getConnection(),getUser(),getProps(),getLContext(),getDecoder());
            // pageId is set only when commit returns, so error replies leave it null.
            response.pageId = s.commit(page);
            response.setup(OutputReply.Status.OK, 0);
        }
        catch (UserException e) {
            response.setup(OutputReply.Status.ERROR,0, e.toString());
        }
        catch (OptiLockException o) {
            QmErrorTracker.notifyError(o, getLContext());
            response.setup(OutputReply.Status.ERROR,0, o.toString());
        }
        return response;
    }

    public static class CreatePageInput implements Serializable {
        public Page page;
    }

    public static class CreatePageResponse extends OutputReply implements Serializable {
        /**
         * Copies status, run time and message into the reply and stamps srvTime with the current
         * time in ms.
         */
        public void setup(Status s, int i, String message) {
            status = s;
            runTimeMs = i;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
        public String pageId;
    }
}
