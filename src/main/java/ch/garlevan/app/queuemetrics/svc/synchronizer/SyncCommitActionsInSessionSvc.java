/*
 * Applies a posted synchronizer action set to the database and returns the map the committer
 * produces. The input is parsed from the actionsInput request parameter. A new Committer is set up
 * with this request's connection, context, user, decoder and properties, plus the real path of
 * WEB-INF/configuration.properties and the servlet context. Its commit result then becomes the
 * response's errorMap.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.committer.Committer;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class SyncCommitActionsInSessionSvc extends JsonSvcV2_InSessionSvc<SyncActionsInput> {

    @Override
    public String[] withSecurityKeys() {
        return new String[]{
                "USRADMIN",
                "SYNCHRONIZER"
        };
    }

    @Override
    public void setRequest(HttpServletRequest r) throws TpfException {
        doLoadFromJsonParm(r, "actionsInput", SyncActionsInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        SActionSet actions = getInput().actionSet;

        Committer committer = new Committer();
        // Per the servlet API, getRealPath returns null when the path cannot be mapped to the file
        // system, and that null would then be passed to setup.
        String configPath = getServletContext().getRealPath("WEB-INF/configuration.properties");
        committer.setup(getConnection(), getLContext(), getUser(), getDecoder(), getProps(), configPath, getServletContext());

        SyncCommitterResponse resp = new SyncCommitterResponse();
        // The reply status is set to OK whatever this map contains, so callers have to inspect
        // errorMap themselves.
        resp.errorMap = committer.commit(actions);
        resp.setup(OutputReply.Status.OK, 0);
        return resp;
    }
}
