/*
 * Provides a request processor entry point for the TPF framework, called with the HTTP request,
 * servlet context and database connection. doRun reads the framework context, decoder and user
 * from the HTTP session and then returns. It produces no output and never uses the connection.
 */
package it.garlevan.app.queuemetrics.caricamento.ivr;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class runIvrReport implements TpfProcessorInterface
{
	public void doRun( HttpServletRequest r, ServletContext servletContext, Connection c )
		throws UserException, OptiLockException, TechException 
	{
		// Get the Session context 
		HttpSession session = r.getSession();	
		// Each attribute is cast directly, so an attribute of another type throws
		// ClassCastException, and an absent one yields null.
		LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
	}
}
