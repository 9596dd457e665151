/*
 * Builds a Query from the request's query string and leaves it in the session context under
 * REALTIME_AGENT_QUERY for the realtime views. The end of the time range is pinned to a
 * REALTIME_NOW timestamp, which is kept in the context once it is first set.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Costruisce la query in tempo reale dai parametri della richiesta e la salva nel contesto.
 */
public class RealtimeThrowAway implements TpfProcessorInterface {

  private static final Logger logger = LoggerFactory.getLogger(RealtimeThrowAway.class);
  
  
  @Override
  public void doRun(HttpServletRequest request, ServletContext appContext, Connection conn)
      throws UserException, OptiLockException, TechException {
    
    HttpSession session = request.getSession();
    // The context, decoder and user are taken from the HTTP session attributes, not from a JSON
    // service base class.
    LContext oc = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder ) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    String par = request.getQueryString(); 
    
    
    LProperties props = FA.props(appContext);
    // The raw query string is used as the recipe, with a report parameter appended.
    Query query = Query.buildQueryFromRecipe( par + "&report=-2", props ).query; // -2 è il report fittizio della realtime
    
    
    // The timestamp is only written when absent, so later requests in the same context reuse the
    // first instant, stored as a string of epoch milliseconds.
    if( !oc.defined("REALTIME_NOW")) {
      oc.putS("REALTIME_NOW", "" + Calendar.getInstance().getTimeInMillis() );
    }

    // Every query built here ends at that stored instant, whatever end the recipe gave.
    query.timeRange.setTo(oc.getS("REALTIME_NOW"));
    oc.put("REALTIME_AGENT_QUERY", query);
  }
  
}
