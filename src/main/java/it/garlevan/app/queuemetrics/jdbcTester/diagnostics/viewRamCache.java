/*
 * Serves a diagnostics request by reading the session's TPF context, optionally emptying the
 * queue_log cache and the SQL result cache, and then writing both caches' statistics back into the
 * same context for the page to show. Because the resets run before the statistics are read, the
 * page after a cleanup shows the emptied caches.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Shows the statistics of the in-memory caches (queue_log data and SQL results); with TPF_XPAR1
 * "cleanup" (the maintenance cron job "Clean caches") it empties them first.
 */
public class viewRamCache implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest req, ServletContext app, Connection c)
  throws UserException, OptiLockException, TechException {
      // Both the request parameter and the results travel through this session context, not
      // through the request.
      LContext ctx = (LContext) req.getSession().getAttribute("TPF_CONTESTO");

      // The check ignores case, so "CLEANUP" triggers the reset too.
      if (ctx.getS("TPF_XPAR1").equalsIgnoreCase("cleanup")) {
          QlogSingletonHandler.getInstance().reset();
          SqlCache.getInstance().reset();
      }
      ctx.putS("DBTEST_cache_qlog", QlogSingletonHandler.getInstance().getStats());
      ctx.putS("DBTEST_cache_sql", SqlCache.getInstance().getStats());
  }
}
