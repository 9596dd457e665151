/*
 * Starts an SSO logon. It reads the driver name from the session context, builds that driver
 * through the factory, and puts the provider URL, the driver's nonce and the driver name into the
 * context. The return step in this document later compares the secret echoed back by the provider
 * with SSO_secret, ignoring case, so this verb must run first in the same session.
 */
package it.garlevan.app.queuemetrics.autenticazione.sso.verbs;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoDriver;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoFactory;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformSsoStart implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(PerformSsoStart.class);
    
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, 
            Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession sess = request.getSession();
        LContext obC = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder obD = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser obU = (LUser) sess.getAttribute("TPF_USER");
        LProperties props = FA.props(context);
        
        String ssoProvider = obC.getS("SSO_driver");
        SsoDriver driver = SsoFactory.build(ssoProvider, props, request);

        // SSO_redirect_to holds the provider's starting URL, which the next step sends the browser
        // to.
        obC.putS("SSO_redirect_to", driver.getInitialUrl());
        obC.putS("SSO_secret", driver.getNonce());
        obC.putS("SSO_driver", ssoProvider);
    }
}
