package it.garlevan.tpf.transaction.servlets.svc;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A web service, as run by {@link TpfSvcExecutor}: set up, authenticate, process, respond, dispose.
 */
public interface TpfSvcProcessor {

    void setHttpContext(ServletContext context);

    /** Called only when the request has a session; isNew tells if this request created it. */
    void setHttpSession(HttpSession session, boolean isNew);

    void setDatabaseConnectionInfo(String jdbcDriver, String jdbcUri) throws TechException;

    /**
     * Part of the set-up, so it runs before authenticate().
     */
    void setRequest(HttpServletRequest request) throws TpfException;

    /** Throws if the request may not run the service. */
    void authenticate(HttpServletRequest request) throws TpfException;

    /**
     * Runs only when authenticate() returned without throwing.
     */
    void process() throws TpfException;

    /**
     * Runs after process() and writes the output to the response.
     */
    void generateResponse(HttpServletResponse response) throws TpfException, IOException;

    /** Releases connection and session objects; always called, also after errors. */
    void dispose();
}
