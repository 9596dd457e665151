/*
 * Runs the call analysis for a saved report and returns the taken, lost and offered call counts
 * with their percentages. processRequest logs the report in the system log and passes the session
 * objects to the static processQuery. processQuery reads the time range, queues, filter and
 * settings from the first query only, and writes them into the shared LContext as CODA_, PCODA_
 * and SERVICE_query keys. It then runs AnalisiCoda.runDataAnalysis and reads the CODA_ltOK and
 * CODA_ltKO result tables back from that same context. setRequest must run before processRequest,
 * because it stores the request and loads the JSON input.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Settings;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes a list of queries in the QM database and returns data that
 * are to be displayed in the charts.
 */
public class ProcessQuery
    extends JsonSvcV2_InSessionSvc<ProcessQuery.ProcessQueryInput> {

  /**
   * System log writer; processRequest initializes it with the user, the request and the servlet
   * context before any log call.
   */
  private SysLog syslog = new SysLog();
  private static final Logger logger = LoggerFactory.getLogger(ProcessQuery.class);

  HashMap<String, BasicDO> hmCacheDO;
  /**
   * Set by setRequest and read by processRequest, both for syslog.init and by processQuery, so it
   * stays null until setRequest has run.
   */
  HttpServletRequest httpRequest = null;
  
  public ProcessQuery() {
  }

  @Override
  public String[] withSecurityKeys() {
    return new String[] { };
  }

  @Override
  public void setRequest(HttpServletRequest request)
      throws TpfException {
    
    // The request is kept for the later syslog.init call, and the JSON in the "parameters" value
    // is parsed into a ProcessQueryInput that getInput returns.
    httpRequest = request;
    doLoadFromJsonParm(request, "parameters", ProcessQuery.ProcessQueryInput.class);
  }

  @Override
  public Object processRequest()
      throws TechException {
    
    // The report is logged as processed before the analysis runs, so the log entry is written even
    // when processQuery later returns an ERROR reply.
    syslog.init(getUser(), httpRequest, getServletContext());
    
    ProcessQueryInput input = getInput();
    syslog.logReportProcessed(getConnection(), input.reportId, input.reportName);
    
    return processQuery(
        input,
        getLContext(),
        getUser(), 
        getDecoder(), 
        getProps(), 
        getServletContext(), 
        getConnection(), 
        httpRequest);
  }

  /**
   * Static, so it can be called without a service instance; every session object is passed in
   * explicitly. Results go both into the returned reply and, through runDataAnalysis, into oc,
   * which is changed in place.
   */
  public static ProcessQueryResponse processQuery(ProcessQueryInput input, LContext oc, LUser user, LDecoder dec, LProperties props, ServletContext application, Connection conn, HttpServletRequest request) throws TechException {

    // Retrieve params
    List<Query> queries = input.queries;
    String reportId = input.reportId;
    String reportName = input.reportName;

    //Elimina le chiavi dal contesto a partire dal prefisso
    oc.eliminaPrefisso("SERVICE_query");
    
    // The SERVICE_query keys were cleared just above because SERVICE_query_tokenized is only
    // written when a filter is present; without that step, a filter left in the shared context by
    // an earlier request would still apply.
    ProcessQueryResponse out = new ProcessQueryResponse();
    AnalisiCoda ac = new AnalisiCoda();
    
    // This check sits outside the try block, so an empty list ends the call with a TechException
    // instead of an ERROR reply.
    if( queries.size() <=0 )
      throw new TechException("There are no queries to process. Please make sure the report still exists.");
    
    // Assemble data from structures
    Date now = new Date();
    
    // Both ends are resolved against the same now, so a relative range such as "today" cannot
    // straddle a clock tick between the two calls.
    Date inizio = queries.get(0).getTimeRange().processFromDate(dec, now);
    Date fine   = queries.get(0).getTimeRange().processToDate(dec, now);
    
    String tipologiaData = queries.get(0).getTimeRange().getType();
    List<String> coda     = queries.get(0).getQueues();
    // Only the first query's filters are used; a bracketed JSON list is turned into the
    // parenthesized form written further down.
    String filtro = ProcessQuery.parseFilterStringFromJsonToGarlevanFormat(queries.get(0).getFilters());

    logger.info("==================================================" + "\n" + 
    		       "PROCESSING QUERY REQUEST FROM REPORT PAGE:" + "\n" +
    		       "QUEUES: " + "\n");
    // The queue list may be null, so the logging is guarded; an empty or null list also skips
    // CODA_queuesIn further down.
    if (coda != null)
      coda.stream().forEach(m -> logger.info(m));
    logger.info("FROM: " + inizio);
    logger.info("TO: " + fine);
    logger.info("TYPE: " + tipologiaData);
    logger.info("FILTER: " + filtro);
    logger.info("==================================================");


    try{
  	
      // copio la lista delle code
      if( coda != null && coda.size() > 0 ) {
        StringBuilder sb = new StringBuilder();
        for( String q: coda ) {
          // Each queue is decoded through the DATI_code table in the context before it is joined.
          sb.append( FA.decodificaDaLTable(q, oc.getLt("DATI_code"), 2, 1, true ));
          sb.append("|");
        }
        // Cuts the trailing separator; the size check above guarantees at least one "|". For
        // example, queues a and b build "a|b|", which is stored as "a|b".
        oc.putS("CODA_queuesIn", sb.toString().substring(0, sb.toString().length()-1));	
      }
      
      // Both dates are stored as formatted strings, for example "2000-01-31 23:59:59", not as Date
      // objects.
      oc.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", inizio));
      oc.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", fine));
      // This flag is set to 1 on every request, whatever the input holds.
      oc.putI("CODA_infer_agent_set_from_filter", 1);			
      
      Settings settings = queries.get(0).getSettings();

      //estraggo la impostazione relativa all'esclusione dalle statistiche di analisi delle chiamate ricevute nelle queue in un'ora vuota
      oc.putI("CODA_filter_empty_hour", Boolean.TRUE.equals(settings.isFilterEmptyHourEnabled()) ? 1 : 0);

      //Settings of the hourly slot size 
      if (settings.getHourlySlot() != null) {
	       // Each setting is written only when it is non-null, so absent keys are left for the
	       // props fallbacks below.
	       oc.putS("CODA_hourly_slot", String.valueOf(settings.getHourlySlot()));
      }
      //Settings of the sla initial interval
      if (settings.getSlaInitialInterval() != null) {
	       oc.putS("CODA_sla_initial_int", String.valueOf(settings.getSlaInitialInterval()));
      }
      //Settings of the sla interval
      if (settings.getSlaInterval() != null) {
	       oc.putS("CODA_sla_int", String.valueOf(settings.getSlaInterval()));
      }
      //Settings of the sla initial maximum threshold
      if (settings.getSlaMaxInitialDelay() != null) {
	       oc.putS("CODA_sla_initial_max", String.valueOf(settings.getSlaMaxInitialDelay()));
      }
      //Settings of the maximum threshold for calls beyond the initial one
      if (settings.getSlaMaxMonitoredDelay() != null) {
	       oc.putS("CODA_sla_max", String.valueOf(settings.getSlaMaxMonitoredDelay()));
      }
      //Settings of the WAIT limit for shortcalls
      if (settings.getShortcallWaitLimit() != null) {
	       oc.putS("CODA_F_shortcall_wait", String.valueOf(settings.getShortcallWaitLimit()));
      }
      //Settings of the TALK limit for shortcalls
      if (settings.getShortcallTalkLimit() != null) {
	       oc.putS("CODA_F_shortcall_talk", String.valueOf(settings.getShortcallTalkLimit()));
      }
      //Settings of the attempts limit for shortcalls
      if (settings.getShortcallAttemptWaitLimit() != null) {
	       oc.putS("CODA_F_shortcall_attempt", String.valueOf(settings.getShortcallAttemptWaitLimit()));
      }

      //Settings of the supervision mode flag
      if (settings.getSupervised() != null) {
	       oc.putS("CODA_F_supervision", String.valueOf(settings.getSupervised()));
      }

      if (settings.getDataSource() != null) {
	       oc.putS("CODA_file", settings.getDataSource());
      }
      
      if (settings.getMultiStint() != null) {
	       oc.putS("CODA_multistint", String.valueOf(settings.getMultiStint()));
      }
      
      // Give defaults to internal parameters
      FA.setIfNotDefined(oc, "CODA_hourly_slot", Props.defaultHourlySlot( props ));
      // Part of the block of setIfNotDefined calls that starts on the line above; they supply
      // props values for the CODA_ keys that the settings did not write.
      FA.setIfNotDefined(oc, "CODA_sla_initial_int", Props.slaInitialInterval( props ));
      FA.setIfNotDefined(oc, "CODA_sla_int", Props.slaInitialInterval( props ));
      FA.setIfNotDefined(oc, "CODA_sla_initial_max", Props.slaMaxInitialDelay( props ));
      FA.setIfNotDefined(oc, "CODA_sla_max", Props.slaMaxMonitoredDelay( props ));
      FA.setIfNotDefined(oc, "CODA_F_shortcall_wait", Props.defaultShortcallsWait( props ));
      FA.setIfNotDefined(oc, "CODA_F_shortcall_talk", Props.defaultShortcallsTalk( props ));
      FA.setIfNotDefined(oc, "CODA_F_shortcall_attempt", Props.defaultShortcallsAttempts( props ));
      FA.setIfNotDefined(oc, "CODA_F_supervision", "0");
      FA.setIfNotDefined(oc, "CODA_file", Props.defaultQueueLogFile( props ));
      // The boolean property is stored as the string "1" or "0", the same form used for the
      // supervision default.
      FA.setIfNotDefined(oc, "CODA_multistint", Props.defaultJoinMultiStintCalls( props ) ? "1" : "0");      
      
      //Settings areacode
      if (settings.getAreaCodeDigitNumber() != null) {
	       // An explicit digit count overrides the context value; only when it is absent does the
	       // props default fill an undefined key.
	       oc.putS("PCODA_select_prefisso", String.valueOf(settings.getAreaCodeDigitNumber()));
      } else {
        // Applico il default
	       FA.setIfNotDefined(oc, "PCODA_select_prefisso", Props.defaultAreacodeDigits( props ));
      }

      //Settings areacode starting position
      if (settings.getAreaCodeStartingPosition() != null) {
	       oc.putS("PCODA_select_startpoint", String.valueOf(settings.getAreaCodeStartingPosition()));
      } else {
        // When no start position is given, the fallback is "1".
        FA.setIfNotDefined(oc, "PCODA_select_startpoint", "1");
      }
      
      
      // SE ho un self service NORMALE, imposto che il dato deve venire filtrato
      if( FA.isSelfServiceReportingEnabled(user, oc) ) {
        // For self-service reporting, the user's own login is stored as the agent filter before
        // the analysis runs.
        oc.putS("CODA_F_agenteFiltro", user.getLogin());
      }


      // For advanced filter criteria
      if (filtro.length() > 2)
        oc.putS("SERVICE_query_tokenized", filtro);



      // The analysis gets the context that carries every key written above, and its result tables
      // are read back from that same context below.
      ac.runDataAnalysis(oc, conn, user, dec, request, application, props);

      // OK is set before the results are read; a UserException or TechException thrown afterwards
      // is caught and resets the status to ERROR.
      out.setup(OutputReply.Status.OK, 0);

      //Percentage of calls taken and abandoned
      LTable ltCallsTaken = oc.getLt("CODA_ltOK");
      LTable ltCallsAbandoned = oc.getLt("CODA_ltKO");
      
      DateTimeLocalizer dl = new DateTimeLocalizer(dec);
      
      int callsTaken = logCodeLib.getNumLt(ltCallsTaken, 3);
      int callsAbandoned = logCodeLib.getNumLt(ltCallsAbandoned, 0);
      // Offered calls are the sum of the taken and abandoned counts read from the two result
      // tables.
      int callsOffered = callsTaken + callsAbandoned;
      
      // The guard avoids a 0/0 division when no calls were offered; both fractions are then 0.
      // Example: 30 taken and 10 abandoned give 40 offered, so fTaken is 0.75 and fAbandoned is
      // 0.25.
      float fTaken = callsOffered > 0 ? (float)callsTaken / (float)callsOffered : 0f;
      float fAbandoned = callsOffered > 0 ? (float)callsAbandoned / (float)callsOffered : 0f;
      
      //Percentages calculation Taken and Abandoned
      String tPercentage = dl.getNumber(fTaken * 100) + "%";
      // Continuing the example, 0.75 * 100 goes through the decoder's localized number format,
      // then "%" is appended, giving for example "75%".
      String aPercentage = dl.getNumber(fAbandoned * 100) + "%";
          
      //Assembling the context to be returned
      QueryInfo qi = new QueryInfo();
      qi.taken = callsTaken;
      qi.lost = callsAbandoned;
      // Recomputed as the same sum as callsOffered.
      qi.offered = callsTaken + callsAbandoned;
      qi.pTaken = tPercentage;
      qi.pLost = aPercentage;
      // A random int in [0, 100000000) that makes otherwise equal replies differ.
      qi.cacheBreaker = ThreadLocalRandom.current().nextInt(0, 100000000);
      
      // Exactly one QueryInfo is added per call, whatever the number of queries in the input.
      out.queryInfo.add(qi);

    } catch (UserException | TechException e) {
      
      // The error is reported to the tracker with the context, and the reply carries e.toString().
      // Runtime exceptions are not caught here and leave the method.
      QmErrorTracker.notifyError(e, oc);
      
      out.setup(OutputReply.Status.ERROR, 0, e.toString());
    }
    
    return out;
  }
  
  
  /**
   * JSON reply: the OutputReply status fields plus the list of result rows, which stays empty on
   * error.
   */
  public static class ProcessQueryResponse extends OutputReply implements Serializable {
    public ArrayList<QueryInfo> queryInfo = new ArrayList<>();

    /**
     * The three-argument form also sets the message and stamps srvTime with the current epoch
     * milliseconds.
     */
    public void setup(Status s, int runtime, String mess) {
      status = s;
      runTimeMs = runtime;
      message = mess;
      srvTime = System.currentTimeMillis();
    }   
  }
  
  /**
   * Filled from the JSON "parameters" value; only the first entry of queries drives the analysis.
   */
  public static class ProcessQueryInput implements Serializable {
    public List<Query> queries;
    public String reportId;
    public String reportName;
  }
  
  /**
   * One result row: raw counts plus the preformatted percentage strings.
   */
  private static class QueryInfo implements Serializable {
    public String queryId;
    public int taken;
    public int lost;
    public int offered;
    public String pTaken;
    public String pLost;
    public int cacheBreaker;
  }

  /**
   * Only a string that starts with "[" is changed, and then every bracket in it is replaced,
   * nested ones included: "[a,[b]]" becomes "(a,(b))". An empty list "[]" becomes "()", whose
   * length of 2 keeps it out of SERVICE_query_tokenized.
   */
  public static String parseFilterStringFromJsonToGarlevanFormat(String filtersString) {

    //Se la stringa inizia con "[" sostituisco le parentesi quadre con parentesi tonde
    if (filtersString.startsWith("["))
      filtersString = Str.replace(Str.replace(filtersString, "[", "("), "]", ")");
      
    return(filtersString);
  }  
}
