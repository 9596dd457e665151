/*
 * Assembles everything the RT3 wallboard page needs and stores it as JSON in the session context.
 * doRun reads the context, decoder and user from session attributes and resolves a wallboard id.
 * It then fills one Rt3SystemSettings with queue rows, agents, lookup lists, the wallboard layout,
 * PBX features and property values, and serializes it under RT3_cfg, with translations under
 * RT3_LanguageLabels. Last, it writes an audit entry. The two getDettaglioCode methods turn a
 * queue name list or a queue id into rows of code_possibili, adding the multi-queues whose
 * expansion matches.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;
import ch.garlevan.app.queuemetrics.svc.reports.TpfLoadPageReports;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputBlock;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Block;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3View;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shows the RT3 wallboard page.
 */
public class TpfLoadPageRt3 implements TpfProcessorInterface {
  
	private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageRt3.class);
	
  /**
   * JSON payload for the page: BaseJsonService.toJson serializes its public fields in doRun. The
   * list and map defaults are immutable empty collections, so code must replace them rather than
   * add to them, except platform_features, which is a mutable HashMap.
   */
  public static class Rt3SystemSettings extends BaseSystemSettings
  { 
    public Rt3SystemSettings()
    {
        mode = "RT3";
    }
    
    public boolean kioskMode  = true;
    public String baseQmUrl = "";
    public String kioskUser = "robot";
    public String urlToRestartKiosk = "";
    public boolean ltr = true;
    
    public String softphone_ringtone_src = "";
    public String softphone_dialtone_src = "";
    public String softphone_answer_src = "";
    public String softphone_hangup_src = "";
    
    /**
     * Keyed by each PbxFeature's onFbAction, with the flag saying whether the current PBX console
     * enables it.
     */
    public Map<String, Boolean> platform_features = new HashMap<>();
    
    public boolean canUseHid  = false;
    
    public OutputBlock queueSelected = null;
    public OutputBlock agentData = null;
    
    public List<Rt3QueueSettings> queueOptions = null;
    public List<TpfLoadPageReports.AgentInfo> availableAgents = Collections.emptyList();
    public List<TpfLoadPageReports.AgentGroup> agentGroups= Collections.emptyList();
    public List<TpfLoadPageReports.Location> locations= Collections.emptyList();
    public List<TpfLoadPageReports.Server> servers = Collections.emptyList();
    public List<TpfLoadPageReports.DisconnectionCause> disconnectionCauses = Collections.emptyList();
    public Rt3Wallboard wallboard = null;
    public Map<String, String> configurationProperties = Collections.emptyMap();
    public List<DataBlockView> dataBlockViews = Collections.emptyList();
    
    /** Send down the list of selected queues.
     * The queue table can come from various sources, but
     * should be "normalized" in the correct format.
     * 
     * @param tt
     * @see getDettaglioCode
     */
    private void setQueues(LTitledTable tt) {
      this.queueSelected = OutputBlock.fromLTitledTable(tt);
      
      // Tags the block so the client dispatches it as "queueSelected", with no localization and no
      // sort column; setAgents does the same for "agentData".
      Rt3Block subq = new Rt3Block();
      subq.dispatchName = "queueSelected";
      subq.isLocalized = false;
      subq.sortBy = "";
      subq.isAsc = false;
      
      queueSelected.setBlockInfo(subq);
    }
    
    private void setAgents(LTable data)
    {
        this.agentData = OutputBlock.fromLTable(data);
        
        Rt3Block subq = new Rt3Block();
        subq.dispatchName = "agentData";
        subq.isLocalized = false;
        subq.sortBy = "";
        subq.isAsc = false;
        
        agentData.setBlockInfo(subq);
    }
    
    private void setQueueOptions(LTable data)
    {
        // Send down the options for queues
        queueOptions = new ArrayList<>();
        
        // Reads columns by position: 0 is the full name, 1 the Asterisk name, 2 the numeric id.
        // Alarms, known members and sla keep their defaults. An empty table gives an empty list,
        // not null.
        for( int i=0; i<data.numRows(); ++i )
        {
            Rt3QueueSettings qs = new Rt3QueueSettings();
            qs.fullName = data.getS(i, 0);
            qs.asteriskName = data.getS(i, 1);
            qs.id = data.getI(i,2);         
            
            queueOptions.add(qs);            
        }
    }
  }
  
  /** Options for a single queue, sent down to the client.
   */
  public static class Rt3QueueSettings implements Serializable {
    public int id = 0;
    public String fullName = "";
    public String asteriskName = "";
    public List<String> knownMembers = new ArrayList<>();
    public Rt3AlarmsForQ alarmCallsInQ = null;
    public Rt3AlarmsForQ alarmAgentsOnCall = null;
    public Rt3AlarmsForQ alarmAgentsWaiting = null;
    public Rt3AlarmsForQ alarmAgentsPaused = null;
    public Rt3AlarmsForQ alarmCallWaitSec = null;
    public Rt3AlarmsForQ alarmCallTalkSec = null;
    public int sla = 0;
  }
  
  /**
   * Yellow and red levels of one queue alarm, held as strings and empty by default.
   */
  public static class Rt3AlarmsForQ implements Serializable {
    public String yellow = "";
    public String red = "";
  }
  
  /**
   * Expects TPF_CONTESTO, TPF_DECODER and TPF_USER to be set in the session. The wallboard id must
   * be settled before loadRt3Wallboard and the audit query, which both use it.
   */
  public void doRun(HttpServletRequest req, ServletContext app, Connection conn) throws UserException, OptiLockException, TechException {
    HttpSession hs = req.getSession();
    LContext ctx = (LContext) hs.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) hs.getAttribute("TPF_DECODER");
    LUser usr = (LUser) hs.getAttribute("TPF_USER");
    
    int wallboardId = ctx.getI("WB_wallboardId");
    // Precedence is WB_wallboardId, then TPF_XPAR1, then the first wallboard the user may open. If
    // both are 0 and the user has no wallboards, the id becomes -1, and loadRt3Wallboard turns
    // that into the default one-page wallboard.
    if (wallboardId == 0) wallboardId = ctx.getI("TPF_XPAR1");
    
    if (wallboardId == 0) {
        List<SvcListWallboards.WBEntry> lst = SvcListWallboards.loadPossibleWallboards(usr, conn);
        if (lst.size() == 0) {
            wallboardId = -1;
        } else {
            wallboardId = lst.get(0).id;
        }
    }
    
    Rt3SystemSettings rss = new Rt3SystemSettings();
    rss.mode = "RT3";
    // Kiosk mode only needs WB_wallboardMode to be defined, whatever its value. Each parameter of
    // the restart URL is URL-encoded so that characters such as "|" in the queue list and "&" in
    // credentials survive.
    rss.kioskMode = ctx.defined("WB_wallboardMode");
    if (rss.kioskMode) {
        rss.urlToRestartKiosk = "qm_wab2.do?user=" + urlEnc(ctx.getS("AUTH_logon")) + "&pass=" + urlEnc(ctx.getS("AUTH_password")) + "&queues=" + urlEnc(ctx.getS("CODA_queuesIn")) + "&wallboardId=" + urlEnc(ctx.getS("WB_wallboardId"));
    }
    
    
    rss.setupUser(usr);
    
    // Compute the queues we want to watch in this configurations
    if (ctx.getI("WB_wallboardMode") == 1) {
        // Only a wallboard mode equal to 1 selects queues by the name list in WB_queues. Any other
        // value, or none, selects them by the single numeric queue id in CODA_input.
        rss.setQueues(getDettaglioCode(ctx.getS("WB_queues"), conn, usr));
    } else {    
        rss.setQueues(getDettaglioCode(ctx.getI("CODA_input"), conn, usr)); 
    }
        
    rss.setAgents(ctx.getLt("DATI_agenti"));
    
    // Send down available agents
    rss.availableAgents  = TpfLoadPageReports.preLoadAvaialableAgentsForUser(usr, conn);
    rss.agentGroups      = TpfLoadPageReports.preloadAgentGroups(ctx);
    rss.locations        = TpfLoadPageReports.preloadLocations(ctx);
    rss.servers          = TpfLoadPageReports.preloadServers(ctx);
    rss.disconnectionCauses = TpfLoadPageReports.preloadDisconnectionCauses(ctx);
    
    // options for the queues
    rss.setQueueOptions(ctx.getLt("DATI_code"));
    
    // Send down the dashboard data structure
    rss.wallboard = loadRt3Wallboard(conn, wallboardId, usr);
    
    // These are from the app properties
    LProperties props = FA.props(app);
    setupPhoneAudioSrcs(rss, props);
    rss.baseQmUrl = FA.getPublicQmBaseUrlWithSlash(req, props);
    rss.kioskUser = props.getS("default.wallboard_kiosk_user" , "robot");
    rss.dataBlockViews = TpfLoadPageReports.preloadAvailableDataBlockViewsForUser(conn, usr);
    rss.canUseHid = Keys.canUseHID(usr);
    HashMap<String, String> cfgProps = new HashMap<>();
    cfgProps.put("default.queue_log_file", Props.defaultQueueLogFile(props));
    cfgProps.put("cluster.servers",props.getS("cluster.servers", ""));
    cfgProps.put("platform.pbx", props.getS("platform.pbx", "CLASSIC"));

    // Asks the PBX console built for the AGENT page about each PbxFeature and records an enabled
    // flag for it.
    PBXConsole pbxc = PlatformFactory.getPbxConsole(usr, props, conn, PlatformFactory.Page.AGENT);
    for( Platform.PbxFeature f: Platform.PbxFeature.values() ) {
        rss.platform_features.put(f.onFbAction, pbxc.isEnabled(f));
    }

    cfgProps.put("default.hotdesking", "" + Props.hotdeskingWindow(props));
	// cfgPropArray and dfValues are parallel arrays of 22 entries: dfValues[f] is the default for
	// key cfgPropArray[f]. If the no_answer_timeout key is unset, index 3 gives "60". Adding a key
	// without a default at the same index throws ArrayIndexOutOfBoundsException, and a misaligned
	// default silently goes to the wrong key.
	String[] cfgPropArray = {
		"default.wallboardphone.connection_recovery_max_interval",
		"default.wallboardphone.connection_recovery_min_interval",
		"default.wallboardphone.display_name",
		"default.wallboardphone.no_answer_timeout",
		"default.wallboardphone.password",
		"default.wallboardphone.username",
		"default.wallboardphone.server",
		"default.wallboardphone.iceservers",
		"default.wallboardphone.websocketurl",
		"default.wallboardphone.register",
		"default.wallboardphone.maxsessions",
		"default.wallboardphone.autoanswer",
		"default.atxfer",
		"default.atxferabort",
		"default.atxfercomplete",
		"default.atxferthreeway",
		"default.atxferswap",
		"default.blindxfer", 
		"realtime.extensionRegexp",
		"realtime.agentRegexp",
		"default.maxGatheringTime",
		"default.maxPostGatheringTime"
	};
	  
	String[] dfValues = {
		"30",
		"2",
		"",
		"60",
		"",
		"",
		"",
		"",
		"",
		"true",
		"2",
		"false",
		"*2",
		"*3",
		"*4",
		"*5",
		"*6",
		"##",
		"",
		"",
		"0",
		"500"
	};
	
	String p = "";
	for (int f = 0; f < cfgPropArray.length; f++) {
		  p = cfgPropArray[f];
		  // A value present in the properties wins over the default, so only unset keys fall back
		  // to dfValues.
		  cfgProps.put(p, props.getS(p, dfValues[f]));
	}
    
    rss.configurationProperties = cfgProps;
    
    rss.ltr = FA.isLtrLanguage(dec);
    // Serialization snapshots rss here, so any field set on rss after this line would not reach
    // the client.
    ctx.putS("RT3_cfg", BaseJsonService.toJson(rss));

    Map<String, String> tr = dec.getCompleteTranslation();
    
    // Add up some extra data for the date format
    DecimalFormatSymbols dfs = new DecimalFormatSymbols(dec.getLocale());
    // Adds the locale's decimal and grouping separators to the translation map, so the client can
    // format numbers in the user's locale.
    tr.put("__dateformat_decsep", "" + dfs.getDecimalSeparator());
    tr.put("__dateformat_thosep", "" + dfs.getGroupingSeparator());
    
    ctx.putS("RT3_LanguageLabels", BaseJsonService.toJson(tr));

    // By default, show the data of all sub-queues for each queue.
    ctx.putI("REALTIME_toggle_showAllSubqueues", 1);
    
    // audit trail.
    LTitledTable tt = SQL.selectLtt(conn, "SELECT wallboard_id, title from rt3_wallboards WHERE wallboard_id = " + wallboardId);
    String title = "";
    if (tt.numRows() > 0) title = tt.getS(0, "title");
    SysLog sysLog = new SysLog();
    sysLog.init(usr, req, app);
    sysLog.logWallboardOpened(conn, Str.s(wallboardId), title);
  }

  
  
/** Given the name of the selected queues, returns all the useful data.
   * Each queue is selected BY NAME.
   * @param nomiCoda The queue names, in the format "q1|q2|...|*"
   * @param conn The connection
   * @param usr The user
   * @return The queues
   * @throws TechException 
   */
  public static LTitledTable getDettaglioCode (String nomiCoda, Connection conn, LUser usr) throws TechException {
    // The composition and agent columns come back lowercased, so names in these rows are lowercase
    // whatever the stored case.
    final String qDatiCodeCampi =
            "id_coda , nome_coda , "
            + " LCASE(composizione_coda) AS composizione_coda, "
            + " LCASE(agenti_membri) AS agenti_membri , "
            + " LCASE(agenti_spilloff_1) AS agenti_spilloff_1 , "
            + " LCASE(agenti_spilloff_2) AS agenti_spilloff_2 ,"
            + " wrapuptime , announcement_duration , visibility_key , q_direction ,"
            + " sl_calls_y , sl_calls_r ,"
            + " sl_ag_calls_y , sl_ag_calls_r ,"
            + " sl_ag_wait_y , sl_ag_wait_r ,"
            + " sl_ag_pause_y , sl_ag_pause_r ,"
            + " sl_waittime_y , sl_waittime_r ,"
            + " sl_talktime_y , sl_talktime_r "
            ;
    final String clause1  = " composizione_coda IN (";
    
    /*
     * First: fetch the queues given by name.
     * Next: add the multi-queues whose expansion matches them.
     */
    String cdv[] = nomiCoda.split("\\|");
    StringBuilder cln = new StringBuilder();
    cln.append(clause1);
    for( int i=0; i<cdv.length; i++) {
        if (i!=0) cln.append(",");
        String code = cdv[i];
        cln.append(SQL.qq(code));
    }
    cln.append(")");
    
    LTitledTable coda = SqlCache.selectLtt_30s(conn,
      Str.str("SELECT ", qDatiCodeCampi, " FROM code_possibili WHERE ", cln.toString()));
    
    // Convert multiple queues that were set by wildcards
    // Load all queues.
    LTitledTable tt_all_queues = SqlCache.selectLtt_30s(conn,
            Str.str("SELECT ", qDatiCodeCampi, " FROM code_possibili WHERE composizione_coda LIKE '%|%' or composizione_coda = '*' " ));
    
    // For each queue, check whether it is compatible with the set of list queues 
    for( int i=0; i<tt_all_queues.numRows(); i++) {
        String cq = tt_all_queues.getS(i, "composizione_coda");          
        // if it is not the same OF ALL THE QUEUES PRESENT
        String cmpv[] = BasicSettings.espansioneWildcardNomiCodaAsString(conn, cq, usr).split("\\|");
        if (!stringArrayCompare(cdv, cmpv)) {
            tt_all_queues.deleteRow(i);
            i--;
        }
    }
    
    // Concatenate all the queues found; a cached copy without rows carries no column names
    if (tt_all_queues.numRows() == 0) return coda;
    // When any multi-queue matches, its rows come first, followed by the queues fetched directly
    // by name.
    tt_all_queues.concat(coda);
    return tt_all_queues;
  }

  /**
   * Loads the queue by id and replaces its composition in row 0 with the expanded names joined by
   * "|". It then appends one row for each queue whose composition is one of those names. For
   * example, a queue composed as "q1|q2" returns itself followed by rows q1 and q2. A blank
   * composition returns an empty table.
   */
  public static LTitledTable getDettaglioCode (int queueId, Connection conn, LUser usr) throws TechException {
    final String qDatiCodeCampi =
            "id_coda , nome_coda , "
            + " LCASE(composizione_coda) AS composizione_coda, "
            + " LCASE(agenti_membri) AS agenti_membri , "
            + " LCASE(agenti_spilloff_1) AS agenti_spilloff_1 , "
            + " LCASE(agenti_spilloff_2) AS agenti_spilloff_2 ,"
            + " wrapuptime , announcement_duration , visibility_key , q_direction ,"
            + " sl_calls_y , sl_calls_r ,"
            + " sl_ag_calls_y , sl_ag_calls_r ,"
            + " sl_ag_wait_y , sl_ag_wait_r ,"
            + " sl_ag_pause_y , sl_ag_pause_r ,"
            + " sl_waittime_y , sl_waittime_r ,"
            + " sl_talktime_y , sl_talktime_r "
            ;
    String clause1  = " id_coda = " + queueId;

    LTitledTable coda = SqlCache.selectLtt_30s(conn,
      Str.str("SELECT ", qDatiCodeCampi, " FROM code_possibili WHERE ", clause1));

    String nomeCoda = coda.getS(0, "composizione_coda");
    
    if (nomeCoda.trim().isEmpty()) {
        return new LTitledTable();
    }
    
    List<String> cdv = BasicSettings.espansioneWildcardNomiCodaAsList(conn, nomeCoda, usr, null);
    
    coda.putS(0, "composizione_coda", U.join(cdv, "|"));
    LTitledTable allCodes = SqlCache.selectLtt_30s(conn, 
            Str.str("SELECT ", qDatiCodeCampi, " FROM code_possibili WHERE ", SQL.clauseIn("composizione_coda", cdv) ));
    
    coda.concat(allCodes);
    return coda;    
  }

  /**
   * Order-insensitive check: lengths must match and each src element must appear somewhere in dst.
   * Duplicates are not counted, so [a, a] against [a, b] returns true.
   */
  private static boolean stringArrayCompare(String[] src, String[] dst) {
    // If the length is different, they are surely different
    if (src.length != dst.length) return false;

    // check each element
    for( String c: src ) {
        boolean found = false;
        for( String d: dst ) {
            if (c.equals(d)) found = true;
        }
        if (!found) return false;
    }
    return true;
  }
  
  /**
   * An id of zero or below gives the built-in default. A missing row throws, and so does a user
   * who lacks the wallboard's seckey. JSON that fails strict parsing is parsed again with the
   * extra true flag and a warning is logged. The row's id and sys_optilock then overwrite whatever
   * the JSON held.
   */
  private Rt3Wallboard loadRt3Wallboard(Connection conn, int wallboardId, LUser usr) throws TechException {
      if (wallboardId <= 0) return emptyWallboard();
      
      LTitledTable tt = SQL.selectLtt(conn, "select wallboard_id, title, description, seckey, as_json, is_public, sys_optilock from rt3_wallboards where wallboard_id = " + wallboardId);
      if (tt.numRows() == 0) throw new TechException("Cannot load wallboard #" + wallboardId);
      
      String secKey  = tt.getS(0,"seckey");
      String asJson = tt.getS(0,"as_json");
      String optilock = tt.getS(0,"sys_optilock");
      if (!usr.hasKey(secKey)) throw new TechException("Wallboard #" + wallboardId + " cannot be displayed by user #" + usr.getNumericUserId());
      
      Rt3Wallboard wb = null;
      try {
          wb = FA.fromJson(asJson, Rt3Wallboard.class);
      } catch (JsonRenderException je) {
          wb = FA.fromJson(asJson, Rt3Wallboard.class, true);
          logger.warn("Wallboard id#{} created with a newer version", wallboardId);
      }
      
      wb.wallboardId = wallboardId;
      wb.optilock = optilock;
      
      return wb;
  }

  /**
   * Default layout: one page named "First page" with 6 columns and a duration of 30.
   */
  private Rt3Wallboard emptyWallboard() {
      Rt3View v = new Rt3View();
      v.columns = 6;
      v.duration = 30;
      v.name = "First page";
      
      Rt3Wallboard w = new Rt3Wallboard();
      w.wallboardName = "New wallboard";
      w.pages.add(v);
      
      return w;
  }
  
  /**
   * Java requires every platform to support UTF-8, so the catch only rethrows as an unchecked
   * exception.
   */
  private static String urlEnc(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Copies the four qap.* audio sources, each empty when its property is unset.
   */
  private void setupPhoneAudioSrcs(Rt3SystemSettings rss, LProperties props) {
    rss.softphone_answer_src = props.getS("qap.answer_src", "");
    rss.softphone_dialtone_src = props.getS("qap.dialtone_src", "");
    rss.softphone_hangup_src = props.getS("qap.hangup_src", "");
    rss.softphone_ringtone_src = props.getS("qap.ringtone_src", "");    
  }
  
}
