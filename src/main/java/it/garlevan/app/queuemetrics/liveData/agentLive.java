/*
 * Builds the live-page data for the logged-in agent and stores it in the session context. It reads
 * the session objects, configures a queue-log analyzer over the agent's log source and loads that
 * agent's activity. From this it fills the call list, agent status, filtered call and pause codes,
 * popup-URL state and an optional auto-refresh script. doRun_ calls loadPreset first because every
 * later step reads the fields it fills, and getQueueLogFile must set stFileLog before
 * initQueueAnalyzer runs. populateCallList must run before populateOtherInfo and
 * generateActivePolling, which use its returned URL and its DATI_agente table.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.misc.UrlExpando;
import ch.garlevan.app.queuemetrics.reports.rewriters.NumberHidingRewriter;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLogMysql;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.caricamento.caricaCoda;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScreenpopUrlDecor;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The instance fields are per-request working state: doRun_ overwrites them on each call, and the
 * private steps read them instead of receiving them as parameters.
 */
public class agentLive implements TpfProcessorInterface {

  private static final Logger logger = LoggerFactory.getLogger(agentLive.class);
    
	/**
	 * Null until loadPreset reads it from the servlet context; every other step that reads
	 * settings depends on it.
	 */
	private LProperties props = null;
	/**
	 * Queue-log source chosen by getQueueLogFile; it selects the analyzer implementation, its log
	 * technology code, and the text of the missing-file error.
	 */
	private String stFileLog;
	/**
	 * Taken from realtime.max_bytes_agent (default 50000) and passed unchanged to
	 * loadAttivitaAgente.
	 */
	private int bytesPerSeek;
	/**
	 * Kept as the exact string "true" or "false" because it is written into the context as a
	 * string.
	 */
	private String realTimeClockEnabled;
	private boolean openPopupWhenURLChanges;
  /**
   * Maps an atomic queue name to its configured URL; rebuilt on each request from DATI_code and
   * consulted first by getUrl.
   */
  private Map<String, String> urlsForQueues = new HashMap<String, String>();
  /**
   * Fallback URL that getUrl returns when neither the queue map nor the call supplies one.
   */
  private String defaultURL;
  
    /**
     * Outside cluster mode this returns CODA_fileAgenti. In cluster mode, the first call on a
     * context picks row 0 of the cluster server list and caches its server, log and manager in the
     * context. Later calls skip the lookup because CODA_AgentCluster_server is then defined, so
     * the same server is kept for the life of the context.
     */
    public static String getQueueLogFile(LContext contesto, LUser user, LProperties props) throws UserException {
        String stCoda = contesto.getS("CODA_fileAgenti");

        if (FA.isClusterMode(contesto)) {
        	if (contesto.defined("CODA_AgentCluster_server") == false) {
        		LTable ltAllservers = FA.getClusterServerList(props, user);
        		// An empty server list cannot be turned into a log source, so the request stops
        		// with a message for the user.
        		if (ltAllservers.numRows() == 0) {
        			throw new UserException("There are no available servers for this agent. Please review your cluster configuration.");
        		}
        		// columns: 0 = server, 1 = queue log, 2 = manager
				contesto.putS("CODA_AgentCluster_server", ltAllservers.getS(0, 0));
        		contesto.putS("CODA_AgentCluster_qlog", ltAllservers.getS(0, 1));
        		contesto.putS("CODA_AgentCluster_manager", ltAllservers.getS(0, 2));
        		contesto.putLt("CODA_AgentCluster_servers", ltAllservers);
        	}
        	// In cluster mode CODA_fileAgenti is ignored and the cached per-server log is returned
        	// instead.
        	stCoda = contesto.getS("CODA_AgentCluster_qlog");
        }
        return stCoda;
    }

    /**
     * The factory builds the analyzer from stFileLog, so that field must already be set. The
     * cluster size limit is applied before create, then the shared parser configuration, then the
     * time-zone offset parsed from CODA_offset_orario.
     */
    private AnalizzaLog initQueueAnalyzer(Connection con,
					HttpServletRequest rispServ,
					ServletContext ctx,
					LContext contesto) throws UserException {
    	AnalizzaLogCodeFactory pCoda = new AnalizzaLogCodeFactory();
    	pCoda.setMaxClusterElements(FA.getMaxCluster(contesto));
    	AnalizzaLog aparser = pCoda.create(stFileLog, con, props);
    	caricaCoda.configParser(aparser, props, contesto);
    	aparser.setTimeZoneOffset(U.cint(contesto.getS("CODA_offset_orario")));
		return aparser;
    }
    
    @SuppressWarnings("unchecked")
    private void loadPreset(ServletContext ctx, Connection con, LContext contesto) throws TechException {
    	props = FA.props(ctx);
  		bytesPerSeek = U.cint(props.getS("realtime.max_bytes_agent", "50000"));
  		// Any casing of "true" becomes "true"; every other value, including a missing one, becomes
  		// "false".
  		realTimeClockEnabled = props.getS("liveclock.enable", "false").equalsIgnoreCase("true")?"true":"false";
  		openPopupWhenURLChanges = props.getS("realtime.agent_autoopenurl", "false").equalsIgnoreCase("true");
  		defaultURL = Props.defaultCrmApp(props);
  		// Reads DATI_code from the context, so that table must be present before doRun_ runs.
  		initUrlsForQueues(contesto);
    }

    private void initUrlsForQueues(LContext contesto) {
      urlsForQueues = mapAtomicQueuesToUrls(contesto.getLt("DATI_code"));
    }

    /**
     * Column 1 holds the queue name and column 7 its URL. Rows with an empty URL and composite
     * names containing "|" are skipped, and a repeated name keeps the URL of the last row. For
     * example, rows (sales, u1) and (sales|support, u2) yield only sales → u1.
     */
    public static Map<String, String> mapAtomicQueuesToUrls(LTable listaCode) {
      Map<String, String> ret = new HashMap<String, String>();
      for (int i=0; i < listaCode.numRows(); i++) {
        String url = listaCode.getS(i, 7);
        if (!url.isEmpty()) {
          String queue = listaCode.getS(i, 1);
          // composite queues (containing "|") are skipped
          if (!queue.contains("|")) {
            ret.put(queue, url);
          }
        }
      }
      return ret;
    }
    
    /**
     * Each checked exception type is logged with its own label and rethrown unchanged; runtime
     * exceptions pass through without being logged here.
     */
    @Override
    public void doRun(HttpServletRequest rispServ, ServletContext ctx, Connection con) throws UserException,OptiLockException, TechException {
        try{
        	doRun_(rispServ,ctx,con);
        }catch(TechException e){
          logger.error("TEchException: Error found in external loop ", e);
        	throw e;
        }catch(UserException e){
          logger.error("UserException: Error found in external loop ", e);
          throw e;

        }catch(OptiLockException e){
          logger.error("OptiLock: Error found in external loop ", e);
        	throw e;
        }
    }
    
    @SuppressWarnings("unchecked")
    public void doRun_(HttpServletRequest rispServ,
					ServletContext servlet,
					Connection con) throws UserException, OptiLockException,TechException  {
		HttpSession session    = rispServ.getSession();
		LContext contesto      = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder decoder       = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser user             = (LUser)session.getAttribute("TPF_USER");
		AnalizzaLog aparser;
		// The timer only receives phase labels (before analysis, after loading, after calls, after
		// status, end) that mark step boundaries.
		LTimer cron = new LTimer();
		
		loadPreset(servlet, con, contesto);
		
		// Must precede initQueueAnalyzer, which builds the parser from stFileLog.
		stFileLog = getQueueLogFile(contesto, user, props);
		cron.label("Prima di analizzacoda");
				
		aparser = initQueueAnalyzer(con, rispServ, servlet, contesto);	
		
		//
		// Enrich info with aliases
		//
		aparser.setAliases( contesto.getLt("DATI_aliases"));

		// 
		// Define and execute parser
		//
		try {
			// With the start at 0, the analysis range is bounded only by the fixed end value.
			// Caching is allowed, and only the current login's activity is loaded.
			aparser.setDataIniziale(0);
			aparser.setDataFinale(2000000001);
			aparser.setCachingAllowed(true);
			aparser.loadAttivitaAgente(user.getLogin(), bytesPerSeek);
		} catch (TechException e) {
			// Every TechException becomes a UserException. Log technology codes 2 and 3 get a
			// database message with the first five stack lines; any other code gets the
			// missing-file message, whatever the real cause was.
			U.log(rispServ, servlet," **** FILE/DB ACCESS ERROR *** \n"+ U.stringifyException(e));
			int logTech = AnalizzaLogCodeFactory.getLogTechnology(stFileLog);
	    	if (logTech == 2 || logTech == 3) {
	    		throw new UserException("Database access error. \n <p>\n" + FA.getPrintableHeadOfStackTrace(e, 5));
	    	} else {
	    		throw new UserException("The file " + stFileLog + "  does not exist");
	    	}

		}
		
		cron.label("Dopo caricamento dati");

		// 
		// Always use the rewriter for the live call listing!
		//
		NumberHidingRewriter.GwtNumberRewriter rw = NumberHidingRewriter.rewriterForGwt(user, props);
		
		// 
		// Load Call list
		//
		String primaUrlDefinita = populateCallList(aparser, user, contesto, rw);
		
		cron.label("Dopo chiamate");
		
		//
		// Load agent status
		//
		populateAgentStatus(aparser, user, contesto, con);

		cron.label("Dopo stato agente ");
		
		//
		// Do other info
		//
		populateOtherInfo(contesto, con, user, primaUrlDefinita);
		
		//
		// Generate ajax script for refresh
		//
		generateActivePolling(contesto, aparser, genAgentCode(user), con);

		cron.label("Fine");
    }
    
	/**
	 * Columns read from the callback-login table: 0 is the colon-separated queue codes, 1 the
	 * login, 2 the login time, 3 the extension, 5 the pause name and 6 the pause time. The login
	 * match ignores case. If several rows match, the last one sets the flags and times, while the
	 * queue map collects codes from all of them.
	 */
	private void populateAgentStatus(AnalizzaLog aparser, LUser user, LContext contesto, Connection con) throws TechException {
		int logonFlag = 0;
		int logonAllQueues = 0;
		int pauseFlag = 0;
		
		String pauseName = "";
		
		int loginTime = 0;
		int pauseTime = 0;
		
		LTable agentiConnessi = aparser.getAgentiLoggatiViaCallback();
		// The full queue list is cached in the context; an empty cached list counts as missing, so
		// it is fetched again on every request until the database returns rows.
		LTable listaCode =  contesto.getLt("CACHED_fullqueuelist");
		if (listaCode.numRows() == 0) {
			listaCode = FA.getFullQueueList(con, user);			
			contesto.putLt("CACHED_fullqueuelist", listaCode);
		}

		HashMap<String, String> queuesLoggedOn = new HashMap<String, String>();
		
		//
		// Try to detect the logon status by looking at
		// the active logons
		//
		boolean foundLogin = false;
		String phone = "";
		for (int i = 0; i < agentiConnessi.numRows(); i++) {
			String loginAgente = agentiConnessi.getS(i, 1);
			if (loginAgente.equalsIgnoreCase(user.getLogin())) {
				foundLogin = true;
				// 
				// Found in the list
				//
				logonFlag = 1;
				loginTime = agentiConnessi.getI(i, 2);
				String tmpPhone = agentiConnessi.getS(i, 3);
				phone = bonificaEstensioneAgente(tmpPhone);
  			
				//
				// Scan the logon queues
				//
				String st = agentiConnessi.getS(i, 0);
				// For example, "q1:q2" gives the codes q1 and q2, each decoded to a queue name. A
				// code that decodes to *ALL* only sets the all-queues flag and is not listed.
				String[] queuesParts = st.split(":");
				for (int t=0; t < queuesParts.length; t++) {
					String stQuCode = queuesParts[t];
					String qname = FA.decodificaNomiCode(stQuCode, listaCode);
					if (qname.compareToIgnoreCase("*ALL*") == 0) {
						logonAllQueues = 1;
					} else {						
						// Keyed by decoded name, so two codes that decode to the same name keep
						// only the later code.
						queuesLoggedOn.put(qname, stQuCode);
					}
				}
			    
				//
				// Check for pause?
				//
				pauseTime = agentiConnessi.getI(i, 6);
				// Only a positive pause time counts as paused; zero or negative clears both the
				// flag and the pause name.
				if (pauseTime > 0) {
					pauseFlag = 1;
					pauseName = agentiConnessi.getS(i, 5);					
				} else {
					pauseFlag = 0;
					pauseName = "";
				}
			}
		}		

		//
		// Or maybe we're looking at an older log,
		// hence the login was not in the current agent table?
		// (this would also be the case if agent not logged on)
		//
		if (foundLogin == false) {
			// Fallback for an agent who appears in the analyzed activity but has no active login.
			// The agent is marked as known but logged off, with times zeroed and the name from
			// column 8 kept as the pause name.
			LTable agenti = aparser.getAgenti();
			for (int i=0; i < agenti.numRows(); i++) {
				String ncode = agenti.getS(i, 0);
				if (ncode.equalsIgnoreCase(user.getLogin())) {
					foundLogin = true;
					logonFlag = 0;
					pauseFlag = 0;
					pauseName = agenti.getS(i, 8);
					loginTime = 0;
					pauseTime = 0;
				}
			}
		}
		
		//
		// Status of this agent is
		// - ? if unknown
		// - X if not logged
		// - A if logged on
		// - P if logged on and paused
		//
		String stAgentStatus = "?";
		// Decision order: not found gives "?", found but not logged on gives "X", logged on and
		// paused gives "P", otherwise "A". The "P" case can only come from the callback-login
		// table.
		if (foundLogin == false) {
			stAgentStatus = "?";  // Unknown (history info not in current tables)
		} else {
			if (logonFlag != 0) {
				if (pauseFlag != 0) {
					stAgentStatus = "P";  // logged on and paused
				} else {
					stAgentStatus = "A";  // just logged on
				}
			} else {
				stAgentStatus = "X"; // logged OFF
			}
			
		}
		
		//
		// Make the table of the logged on queues
		//
		LTable qq = new LTable();
		// Builds a two-column table of name and code plus a plain code list. Both follow HashMap
		// iteration order, so their row order is not fixed.
		ArrayList<String> onQCodes = new ArrayList<String>();
		for (String qName : queuesLoggedOn.keySet()) {
			String qCode = queuesLoggedOn.get(qName);
			int row = qq.numRows();
			qq.putS(row, 0, qName);
			qq.putS(row, 1, qCode);
			onQCodes.add(qCode);
		}
		
		//
		// Save all in context
		//
		contesto.putS("DATI_agente_logon_all", (logonAllQueues == 1) ? "1" : "0");
		contesto.putS("DATI_agente_logon", stAgentStatus);
		contesto.putS("DATI_agente_logon_pause", pauseName);
		contesto.putI("DATI_agente_logon_tst", loginTime);
		contesto.putI("DATI_agente_logon_pause_tst", pauseTime);
		contesto.putS("DATI_agente_logon_extension", phone);
		contesto.putLt("DATI_agente_logon_queues", qq);
		// The codes are joined with ":", for example "q1:q2"; this is empty when no specific queue
		// was logged on.
		contesto.putS("POPUP_queuesLoggedIn", U.join(onQCodes, ":"));
	}
	
	/**
	 * Removes everything up to and including the first "/" and then everything from the first "@".
	 * For example, "Local/300@ctx/n" becomes "300@ctx/n" and then "300". Null gives "", and "SIP/"
	 * gives "".
	 */
	public static String bonificaEstensioneAgente(String tmpPhone) {
		String phone = tmpPhone;
		if (phone == null)
			phone = "";
        // Drop everything up to the first /
        int p = phone.indexOf("/");
        if ((p != -1) && (p != phone.length())) {
          phone = phone.substring(p + 1);
        }
        
        // Strip @ and the rest
        p = phone.indexOf("@");
        if (p != -1) {
          phone = phone.substring(0, p);
        }
		return phone;
	}

	/**
	 * Fill the call list for the agent, and return the URL to be opened
	 * @param aparser
	 * @param user
	 * @param contesto
	 * @param rewriter 
	 * @return the URL of the first call in the list, or an empty string
	 */
	private String populateCallList(AnalizzaLog aparser, LUser user,
			LContext contesto, NumberHidingRewriter.GwtNumberRewriter rewriter) {
				
		// pick up the calls (incoming and outgoing)
		LTable ltQueue = aparser.getChiamateOK();
		LTable ltRT = aparser.getRealTime();
		LTable ltKO = aparser.getChiamateKO();

		LTable liveCalls = new LTable();

		// Answered calls are copied for all rows, without a login filter. Column 1 is the sum of
		// source columns 3 and 9; for example, 9=1000 and 3=20 give 1020. Column 6 is set to "T".
		for (int i=0; i < ltQueue.numRows(); i++) {
			int row = liveCalls.numRows();
			liveCalls.putI(row, 0, ltQueue.getI(i, 9));
			liveCalls.putI(row, 1, ltQueue.getI(i, 3) + ltQueue.getI(i, 9));
			liveCalls.putI(row, 2, ltQueue.getI(i, 2));
			liveCalls.putS(row, 3, rewriter.rewrittenNumber(ltQueue.getS(i, 1)));
			liveCalls.putS(row, 4, ltQueue.getS(i, 8));
			liveCalls.putS(row, 5, getUrl(ltQueue.getS(i, 8), ltQueue.getS(i, 11)));
			liveCalls.putS(row, 6, "T");
			liveCalls.putS(row, 7, ltQueue.getS(i, 7));
			liveCalls.putS(row, 8, ltQueue.getS(i, 12));
			liveCalls.putS(row, 9, ltQueue.getS(i, 0));
			liveCalls.putS(row, 11, ltQueue.getS(i, 16));
			liveCalls.putS(row, 12, ltQueue.getS(i, 17));
			liveCalls.putS(row, 13, ltQueue.getS(i, 15));
			liveCalls.putS(row, 14, ltQueue.getS(i, 10));
			liveCalls.putS(row, 15, ltQueue.getS(i, 27));
			liveCalls.putS(row, 16, ltQueue.getS(i, 28));
			
			// Column 17 carries the source object as is, not a string copy.
			liveCalls.putObject(row, 17, ltQueue.getObject(i, 33));
		}

		// Real-time rows are kept only when column 5 matches the login, ignoring case. Column 2 is
		// 0, and columns 6 and 7 are empty, so these rows sort apart from the "T" rows.
		for (int i=0; i < ltRT.numRows(); i++) {
			if (ltRT.getS(i, 5).equalsIgnoreCase(user.getLogin())) {
				int row = liveCalls.numRows();
				liveCalls.putI(row, 0, ltRT.getI(i, 2));
				liveCalls.putI(row, 1, ltRT.getI(i, 3));
				liveCalls.putI(row, 2, 0);
				liveCalls.putS(row, 3, rewriter.rewrittenNumber(ltRT.getS(i, 6)));
				liveCalls.putS(row, 4, (ltRT.getS(i, 0)));
				liveCalls.putS(row, 5, getUrl(ltRT.getS(i, 0), ltRT.getS(i, 10)));
        liveCalls.putS(row, 6, "");
				liveCalls.putS(row, 7, "");
				liveCalls.putS(row, 8, ltRT.getS(i, 11));  // "__COMMENT__"
				liveCalls.putS(row, 9, ltRT.getS(i, 1));
				liveCalls.putS(row, 11, ltRT.getS(i, 20));
				liveCalls.putS(row, 12, ltRT.getS(i, 22));
				liveCalls.putS(row, 13, ltRT.getS(i, 21));
				liveCalls.putS(row, 14, ltRT.getS(i, 9));
				liveCalls.putS(row, 15, ltRT.getS(i, 28));
				liveCalls.putS(row, 16, ltRT.getS(i, 25));
				
				liveCalls.putObject(row, 17, ltRT.getObject(i, 30));
			}
		}
		
		// Unanswered calls appear only when column 24 is non-zero and column 17 matches the login.
		// Column 1 is the sum of source columns 5 and 7, and column 15 takes the column-24 value
		// as text.
		for (int i=0; i < ltKO.numRows(); i++) {
			boolean transferred = ltKO.getI(i, 24) != 0;
			if (transferred == false)
				continue; // we will not show this one in the live list
			if (ltKO.getS(i, 17).equalsIgnoreCase(user.getLogin())) {
				int row = liveCalls.numRows();
				liveCalls.putI(row, 0, ltKO.getI(i, 7));
				liveCalls.putI(row, 1, ltKO.getI(i, 5) + ltKO.getI(i, 7));
				liveCalls.putI(row, 2, ltKO.getI(i, 2));
				liveCalls.putS(row, 3, rewriter.rewrittenNumber(ltKO.getS(i, 1)));
				liveCalls.putS(row, 4, (ltKO.getS(i, 6)));
				liveCalls.putS(row, 5, getUrl(ltKO.getS(i, 6), ltKO.getS(i, 9)));
        liveCalls.putS(row, 6, "T");
				liveCalls.putS(row, 7, "");
				liveCalls.putS(row, 8, ltKO.getS(i, 10));
				liveCalls.putS(row, 9, ltKO.getS(i, 0));
				liveCalls.putS(row, 11, ltKO.getS(i, 15));
				liveCalls.putS(row, 12, ltKO.getS(i, 16));
				liveCalls.putS(row, 13, ltKO.getS(i, 14));
				liveCalls.putS(row, 14, ltKO.getS(i, 8));
				liveCalls.putS(row, 15, ltKO.getS(i, 24));
				liveCalls.putS(row, 16, ltKO.getS(i, 25));
				
				liveCalls.putObject(row, 17, ltKO.getObject(i, 29));
			}
		}

		//
		//  Process the URLs
		//
		for  (int i=0; i < liveCalls.numRows(); i++) {
			String url = liveCalls.getS(i, 5);
			if (url.length() > 0) {
				String server = contesto.getS("CODA_AgentCluster_server");
				ScreenpopUrlDecor decor = new ScreenpopUrlDecor(user.getLogin(), server);
				url = decor.expandDynamicTokens(url, liveCalls, i);
				liveCalls.putS(i, 5, url);
			}
		}

		// sort by column 1, then by column 6 (the "T" flag)
		liveCalls.sort(1, false);
		// The column-6 sort runs last, so it sets the main grouping of "T" rows against empty-flag
		// rows. Column-1 order survives within a group only if the sort keeps the earlier order.
		liveCalls.sort(6, true);

		//
		// Put the array into the live calls table
		//
		contesto.putLt("DATI_agente", liveCalls);

		String primaUrl = "";
		
		// After sorting, row 0's URL is returned; an empty list returns "".
		if (liveCalls.numRows() > 0) {
			//
			// The first row in the list provides the
			// URL to be used if needed.
			//
			primaUrl = liveCalls.getS(0, 5); 
		}
	
		return primaUrl;
	}
	
	/**
	 * Priority is the queue map first, then the call's own URL, then the default. For example,
	 * queue sales mapped to u1 gives u1 even when the call carries u2, and an unmapped queue with
	 * an empty call URL gives defaultURL.
	 */
	private String getUrl(String queueName, String callUrl) {
    return getUrl(queueName, callUrl, urlsForQueues, defaultURL);
  }
  
  public static String getUrl(String queueName, String callUrl, Map<String, String> urlsForQueues, String defaultURL) {
    String ret;
    if (urlsForQueues.containsKey(queueName)) {
      ret = urlsForQueues.get(queueName);
    } else if (!callUrl.isEmpty()) {
      ret = callUrl;
    } else {
      ret = defaultURL;
    }
    return ret;
  }

    /**
     * Short form: the extra string fields are "", the job and ring times are 0, and the call-data
     * map is null.
     */
    public static String parseURLtokens(String url, String callID, String unique, String cqueue, String aname, String acallernumber, Map<String, String> call, String language) {
      return parseURLtokens(url, callID, unique, cqueue, aname, acallernumber, call, language,"","","","",0,0,"",null);
    }

    /**
     * An empty queue name is replaced by "Unspecified" before the URL is expanded, so that token
     * never expands to nothing.
     */
    public static String parseURLtokens(String url, String callID, String unique, String cqueue, String aname, String acallernumber, Map<String, String> call, String language, String dnis, String ucid, String callerName, String hangupReason, int jobTime, int ringTime, String agentId, Map<String, String> callData) {

      String newQueue = cqueue;
      if (newQueue.isEmpty()) {
        newQueue = "Unspecified";
      }
      UrlExpando expando = UrlExpando.build(url, callID, unique, newQueue, aname, acallernumber, language, dnis, ucid, callerName, hangupReason, jobTime, ringTime, agentId, call, callData);
      return expando.expandUrl(true);
    }
    
    /**
     * Matches tokens such as [v:name] or [V:name] and replaces each with the value for name from
     * the map, or "" when absent. quoteReplacement keeps "$" and "\" in values literal. For
     * example, "x?id=[v:code]" with code=42 gives "x?id=42".
     */
    private static String replaceVariablesInURL(String url, Map<String, String> call){
        Pattern regExpVar = Pattern.compile("\\[([vV]):([^\\]]+)\\]");
        Matcher prj = regExpVar.matcher(url);
        
        StringBuffer sb = new StringBuffer();
        while (prj.find())
        {
          String varName = prj.group(2);
          
          prj.appendReplacement(sb, Matcher.quoteReplacement( call.getOrDefault(varName, "")));
        }
        prj.appendTail(sb);
        
        return sb.toString();
    }
	
	private void populateOtherInfo(LContext contesto, Connection con, LUser user, String primaUrl) throws TechException  {
		contesto.putS("REALTIME_liveClockEnabled", "");
		if (contesto.defined("REALTIME_liveClockEnabled") == false) {
			contesto.putS("REALTIME_liveClockEnabled", realTimeClockEnabled);
		}	
		// The queue details come from a cached query and are stored for the page on every request.
		contesto.putLt("REALTIME_datiCode", getDettaglioCode(con));
		
		// Call and pause codes are each stored twice: the full table, and the subset whose read
		// key the user holds, led by a placeholder row.
		LTitledTable ltCallStatus = getCallStatus(con);
		LTable ltCallStatusPossibili = getCallStatusPossibili(ltCallStatus, user);
		contesto.putLt("DATI_callstatus", ltCallStatus);
		contesto.putLt("DATI_callstatus_possibili", ltCallStatusPossibili);
		
		LTitledTable ltPauseCodes = getPauseStatus(con);
		LTable ltPauseCodesPossibili = getCallStatusPossibili(ltPauseCodes, user);
		contesto.putLt("DATI_pstatus", ltPauseCodes);
		contesto.putLt("DATI_pstatus_possibili", ltPauseCodesPossibili);
		
		//
		// Control if the URL needs to be opened by itself
		//
		if (openPopupWhenURLChanges) {
			if (primaUrl.length() == 0 || primaUrl.equals("-")) {
				// this is an empty URL (or a dash!)
				contesto.putS("REALTIME_LASTURL", primaUrl);
				contesto.putS("REALTIME_OPENURL", "");
			} else if (contesto.getS("REALTIME_LASTURL").equalsIgnoreCase(primaUrl)) {
				// we already did open this URL
				contesto.putS("REALTIME_OPENURL", "");
			} else {
				// set the last URL and say YES we need to open the URL
				contesto.putS("REALTIME_LASTURL", primaUrl);
				contesto.putS("REALTIME_OPENURL", primaUrl);
			}

			// On the first request of a context the URL is recorded but not opened. For example,
			// URL u1 is stored silently, a later u1 stays closed, and a change to u2 opens u2.
			if (contesto.getS("REALTIME_LOGINFIRSTTIME").length() == 0) {
				// the first time, do not open URLs!
				contesto.putS("REALTIME_OPENURL", "");
				contesto.putS("REALTIME_LOGINFIRSTTIME", "AlreadyLoggedOn");
			}

		}
	}
	
	/**
	 * The query result is cached by SqlCache.selectLtt_30s. Callers depend on this column order,
	 * so new columns belong at the end.
	 */
	public static LTitledTable getDettaglioCode(Connection con) throws TechException {
		LTitledTable ltDettaglioCoda = SqlCache.selectLtt_30s(con,
				"SELECT " +
				"id_coda "+
				", nome_coda "+
				", composizione_coda "+
				", agenti_membri "+
				", agenti_spilloff_1 "+
				", agenti_spilloff_2 "+
				", wrapuptime "+
				", announcement_duration "+
				", visibility_key "+
				", q_direction "+
				", sl_calls_y "+
				", sl_calls_r "+
				", sl_ag_calls_y "+
				", sl_ag_calls_r "+
				", sl_ag_wait_y "+
				", sl_ag_wait_r "+
				", sl_ag_pause_y "+
				", sl_ag_pause_r "+
				", sl_waittime_y "+
				", sl_waittime_r "+
				", sl_talktime_y "+
				", sl_talktime_r"+
				",  wb_campaigns"+
				", wb_recallmaxdays"+
				", amo_enabled "+
				" FROM code_possibili ORDER BY nome_coda ASC");
		return ltDettaglioCoda;	
	}
	
	/**
	 * Column 2 is read_key, which getCallStatusPossibili checks against the user's keys.
	 */
	public static LTitledTable getCallStatus(Connection con) throws TechException {
		LTitledTable ltCallStatus = SqlCache.selectLtt_30s(con, 
				"SELECT c.status_code, c.status_descr, c.read_key, c.seckey_queues " +
				"  FROM call_status c " +
				" ORDER BY c.status_code ");
		return ltCallStatus;
	}
	
	public static LTitledTable getFeatureCodes(Connection con) throws TechException {
		LTitledTable ltCallStatus = SqlCache.selectLtt_30s(con, 
				"SELECT c.feat_code, c.feat_descr, c.relev_outcomes, c.read_key, c.seckey_queues " +
				" FROM call_features c " +
				" ORDER BY c.feat_descr ");
		return ltCallStatus;
	}
	
	/**
	 * As with call status, read_key is column 2, so the same filter method applies to pause codes.
	 */
	public static LTitledTable getPauseStatus(Connection con) throws TechException {
		LTitledTable ltPauseCodes = SqlCache.selectLtt_30s(con, 
				"SELECT p.pcode, p.pcode_desc, p.read_key " +
				"  FROM pause_codes p " +
				" ORDER BY p.pcode ");
		return ltPauseCodes;
	}
	
	/**
	 * Row 0 is a fixed placeholder ("", "-", ""), followed by each row whose column-2 key the user
	 * holds. For example, rows keyed k1 and k2, with the user holding only k1, give the
	 * placeholder plus the k1 row.
	 */
	private LTable getCallStatusPossibili(LTable ltCallStatus, LUser user) {
		LTable ltCallStatusPossibili = new LTable();
		ltCallStatusPossibili.putS(0, 0, "");
		ltCallStatusPossibili.putS(0, 1, "-");
		ltCallStatusPossibili.putS(0, 2, "");

		for (int i = 0; i < ltCallStatus.numRows(); i++) {
			if (user.hasKey(ltCallStatus.getS(i, 2)))
				ltCallStatusPossibili.addLtRow(ltCallStatus, i);
		}

		return ltCallStatusPossibili;
	}
	
	/**
	 * The agent row is selected by login, quoted with SQL.quoteString. Named settings are then
	 * added to row 0 from properties, each with its own default when the property is missing.
	 */
	public static LTitledTable getAgentWebPhoneSettings(Connection con,  LUser user, LProperties props) throws TechException {
		String stSql = "SELECT a.sip_login, a.sip_pwd, a.sip_realm, a.sip_uri, a.auto_answer "
				     +" FROM agenti_noti a "
				     +" WHERE a.nome_agente = '"+ SQL.quoteString(user.getLogin()) + "'";

		LTitledTable ltwebp = SqlCache.selectLtt_30s(con, stSql);
		ltwebp.putS(0, "connection_recovery_max_interval", props.getS("default.connection_recovery_max_interval", "30"));
		ltwebp.putS(0, "connection_recovery_min_interval", props.getS("default.connection_recovery_min_interval", "2"));
		ltwebp.putS(0, "no_answer_timeout", props.getS("default.no_answer_timeout", "60"));
		ltwebp.putS(0, "maxSessions", props.getS("default.maxsessions", "2"));
		ltwebp.putS(0, "atxfer", props.getS("default.atxfer", "*2"));
		ltwebp.putS(0, "atxferabort", props.getS("default.atxferabort", "*3"));
		ltwebp.putS(0, "atxfercomplete", props.getS("default.atxfercomplete", "*4"));
		ltwebp.putS(0, "atxferthreeway", props.getS("default.atxferthreeway", "*5"));
		ltwebp.putS(0, "atxferswap", props.getS("default.atxferswap", "*6"));
		ltwebp.putS(0, "blindxfer", props.getS("default.blindxfer", "##"));
		ltwebp.putS(0, "maxGatheringTime", props.getS("default.maxGatheringTime", "0"));
		ltwebp.putS(0, "maxPostGatheringTime", props.getS("default.maxPostGatheringTime", "500"));
		return ltwebp;
	}
	
	// --------------------------------------------------------------------- ACTIVE POLLING ---------
	
	private void generateActivePolling(LContext contesto, AnalizzaLog aparser, String stLoggedAgent, Connection con) throws TechException {
		// The script stays a comment-only placeholder unless both row-cache and active-polling
		// properties are true and the analyzer is the MySQL type.
		String stScript =  " // active polling is turned OFF ";
		String stChannels = "";
		
		if (props.getB("realtime.useRowCache", false)
			&& props.getB("realtime.useActivePolling", false)) {
			
			// active polling is only available with the MySQL analyzer
			if (aparser instanceof AnalizzaLogMysql) {
				AnalizzaLogMysql alm = (AnalizzaLogMysql)aparser;
				stChannels = buildPossibleChannelNames(alm, stLoggedAgent);
			
				// partition and preset
				String stPartition = alm.getCurrentPartition();
				String stPreset    = alm.getCurrentPreset();
				
				// grab max tst
				QlogSingletonHandler instance = QlogSingletonHandler.getInstance();
				// The highest log timestamp for this partition and preset becomes
				// autorefreshMinTst in the script.
				int ma = instance.fetchMaxTst(stPartition, stPreset, QlogParserSettings.fromProps(props), con, 5);
				
				// Grab the first live call from the LTable
				LTable call = contesto.getLt("DATI_agente");
				// With no live calls, "---" is sent as the unique code.
				if (call.numRows() == 0) {
					// ok... script without min, we still have the max
					stScript = genScript(stPartition, stPreset, ma, "---", stChannels);					
				} else {
					// Reads row 0 of the sorted call list. When its column 2 exceeds column 1, the
					// unique code is sent empty instead of the column-9 value.
					int mit = call.getI(0, 1);
					int mat = call.getI(0, 2);
					String pauz = call.getS(0, 6);
					String qcode = call.getS(0, 9);
					
					int ptitmin = mit;
					if (mat > mit) {
						qcode = "";  // this is an approximation....
						ptitmin = mat;
					}
					
					stScript =  genScript(stPartition, stPreset, ma, qcode, stChannels); 
				}
			}
		}
		
		// These keys are written on every request; partition and preset come from the analyzer
		// even when polling is off.
		contesto.putS("DATI_activePollingScript", stScript);
		contesto.putS("DATI_activePollingScript_channels", stChannels);
		contesto.putS("DATI_activePollingScript_partition", aparser.getPartition());
		contesto.putS("DATI_activePollingScript_preset", aparser.getPreset());
	}
	
	/**
	 * The delay comes from realtime.ajaxPollingDelay (default 10), and values below 1 fall back to
	 * 10. For example, 10 gives autorefreshDelay 10 and a setTimeout of 10000 ms. Each URL
	 * parameter is URL-encoded.
	 */
	private String genScript(String stPartition, String stPreset, int ma, String stUnique, String stChannel) {
		int delay = U.cint(props.getS("realtime.ajaxPollingDelay", "10"));
		if (delay < 1 ) delay = 10;
		
		StringBuilder sb = new StringBuilder();
		sb.append("./qm_agente_live_ajax_checknewdata.do")
		  .append("?X_mode=").append("x")
		  .append("&X_part=").append(Str.urlencode(stPartition))
		  .append("&X_preset=").append(Str.urlencode(stPreset))
		  .append("&X_unique=").append(Str.urlencode(stUnique))
		  .append("&X_channel=").append(Str.urlencode(stChannel));
		
		StringBuilder script = new StringBuilder();
		script.append("\n");
		script.append("autorefreshUrl    = \"").append(sb).append("\";\n");
		script.append("autorefreshMinTst = ").append(ma).append(";\n");
		script.append("autorefreshDelay  = ").append(delay).append(";\n");
		script.append("setTimeout(\"runAutoRefresh();\", ").append(delay*1000).append(" ); \n\n");		
		return script.toString();
	}

	/**
	 * For agent code 101 this gives "agent/101|local/101@|", followed by each alias of agent/101
	 * with a trailing "|".
	 */
	private String buildPossibleChannelNames(AnalizzaLog alm, String stLoggedAgent) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("agent").append("/").append(stLoggedAgent)
		  .append("|").append("local").append("/").append(stLoggedAgent)
		  .append("@").append("|")
		  ;
		
		List<String> aliases = alm.currentAliasesForUser("agent/" + stLoggedAgent);
		for (String a : aliases) {
			sb.append(a).append("|");
		}
		
		return sb.toString();
	}
	
	/**
	 * The numeric code from getNumericAgentCode feeds the polling channel names.
	 */
	private String genAgentCode(LUser user) {
		String stLoggedAgent = getNumericAgentCode(user.getLogin());
		return stLoggedAgent;
	}
	
	/**
	 * Returns the text after the last "/" only when that slash is past index 1. For example,
	 * "agent/101" gives "101", while "/5", "a/1" or a login with no slash gives "-unk-".
	 */
	public static String getNumericAgentCode(String theLogin) {
		String ret = "-unk-";
		int pSlash = theLogin.lastIndexOf("/");
		if (pSlash > 1) {
			ret = theLogin.substring(pSlash+1);
		} 
		return ret;
	}
	
}
