/*
 * Offers QA form deletion as a single-call API instead of an in-session service. Its input comes
 * from the "data" request value. processRequest requires both QA_TRACK and QA_REMOVE, makes sure
 * the HTTP session holds an LContext under TPF_CONTESTO and the user under TPF_USER, and then
 * returns whatever DeleteQaForm.runExternal replies.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteQaFormAPI extends JsonSvcV2_SingleSvc<DeleteQaFormAPI.DeleteQaFormInput> {

    private static final Logger logger = LoggerFactory.getLogger(DeleteQaFormAPI.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"QA_TRACK", "QA_REMOVE"};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // The input is read from "data", whereas the in-session QA services read "parameters".
        doLoadFromJsonParm(httpRequest, "data", DeleteQaFormInput.class);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param httpRequest
     * @throws TpfException
     */
    public void setRequestWithoutInput(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        boolean debug = false;
        setHttpSession(httpRequest.getSession(), debug);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param input
     */
    public void setParameters(DeleteQaFormInput input) {
        this.setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {

        final DeleteQaFormInput input = getInput();

        // A refused key check throws instead of returning an ERROR reply, and it comes before any
        // session change, so a refused call leaves the session as it was.
        if ( !getUser().hasAllKeys("QA_TRACK", "QA_REMOVE") )
            throw new TechException("User missing necessary keys");

        final String formDataId = input.formDataId;

        HttpSession session = httpRequest.getSession();
        // A context already in the session is reused, together with any values it holds from
        // earlier requests. A new LContext is created only when none is stored.
        LContext context = (LContext)session.getAttribute( "TPF_CONTESTO" );
        if(context == null) context = new LContext();
        LUser user = getUser();
        // Both the context and the user are stored in the session before runExternal runs.
        session.setAttribute( "TPF_CONTESTO" , context );
        session.setAttribute( "TPF_USER" , user );

        return DeleteQaForm.runExternal(getConnection(), httpRequest, context, getServletContext(), formDataId);
    }

    /** POJO representing inputs expected as JSON */
    public static class DeleteQaFormInput implements Serializable {
        public String formDataId;
    }

}
