package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;
import it.garlevan.tpf.transaction.servlets.svc.BaseJsonSvcProcessor;

import javax.servlet.http.HttpServletRequest;

/** Base functionalities for a Callcenter JSON Service class */
public abstract class JsonSvcV2<I> extends BaseJsonSvcProcessor<I> {
    
    /** Easy access to global properties */
    LProperties props = null;

    /** Specify which security keys are needed to process this request */
    public abstract String[] withSecurityKeys();

    /** Easy access to global properties */
    public LProperties getProps() throws TechException {
        // Cached after the first call and reused for the lifetime of this instance.
        if (props == null) {
            props = FA.props(getServletContext());
        }
        return props;
    }

    /** Build the decoder */
    public LDecoder doBuildDecoder() throws TechException {
        // The decoder is always built with an empty second argument.
        return new LDecoder(getServletContext(), "");
    }

    /** Logs on the operator: here is where you can create your own definition of authentication */
    public LUser doLogOn(HttpServletRequest request, HttpCredentials tofs) throws LogonException, TechException {
        // Credentials are checked against the database on every call, using the request's
        // connection.
        return FA.logOn(getConnection(), getProps(), tofs.login, tofs.password);
    }

}
