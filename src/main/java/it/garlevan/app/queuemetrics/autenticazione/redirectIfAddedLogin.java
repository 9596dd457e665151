/*
 * Sends the request elsewhere when a redirection URL is pending. It takes the session's
 * TPF_CONTESTO, has a UrlSignature read a redirection URL from it, and throws RedirectingException
 * carrying that URL. When the URL is empty it returns without touching the context.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class redirectIfAddedLogin implements TpfProcessorInterface {

    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException,
            TechException {

        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        UrlSignature us = UrlSignature.build();
        String redirectUser = us.readRedirectionUrl(contesto);
        // An empty string means no redirect is wanted; only a non-empty value diverts the request.
        if (redirectUser.length() > 0) {
            throw new RedirectingException(redirectUser);
        }
    }

}
