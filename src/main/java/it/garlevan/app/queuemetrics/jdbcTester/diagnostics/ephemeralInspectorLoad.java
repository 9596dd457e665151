/*
 * Prepares the initial state of the ephemeral inspector page by clearing the saved search query
 * and setting the reload value in the session context.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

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

public class ephemeralInspectorLoad implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest req, ServletContext app, Connection c)
  throws UserException, OptiLockException, TechException {
      // Session data
      HttpSession sess = req.getSession();
      LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
      LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
      LUser usr = (LUser) sess.getAttribute("TPF_USER");
      
      // ephemeralInspectorSearch reads DBTEST_qry_query back from the context, so clearing it here
      // starts each visit with a blank search. The reload value here is 30, where inspectorLoad
      // uses 10.
      ctx.putS("DBTEST_qry_query", "");
      ctx.putI("DBTEST_qry_reload", 30);      
  }
}
