package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

/** 
 * JSon service with authentication that needs a logged on session, 
 * but then will have to check credentials against specified keys 
 */
public abstract class JsonSvcV2_InSessionSvc<I> extends JsonSvcV2<I> {

    /** Make sure the user has the required key(s) */
    public void authenticate(HttpServletRequest request) throws TpfException {
        String[] keys = withSecurityKeys();
        // With no keys listed, an empty key is still asserted, so a logged-on session is always
        // checked.
        if (keys.length == 0) {
            doAssertKey("");
        } else {
            for (String k : keys) {
                doAssertKey(k);
            }
        }
    }
}
