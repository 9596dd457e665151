package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

/** 
 * JSon service with authentication handled at level of JSON REST call 
 * (meaning that  all input parameters are present and any auth 
 * is to be handled at every call) 
 */
public abstract class JsonSvcV2_SingleSvc<I> extends JsonSvcV2<I> {

    /** Authenticate with login and password OR give an exception */
    public void authenticate(HttpServletRequest request) throws TpfException {
        // Credentials are checked first; a failure throws before any key is asserted.
        this.doAuth(request);
        // An empty key list means authentication alone is enough, with no key checks.
        for (String k : withSecurityKeys()) {
            doAssertKey(k);
        }
    }
}
