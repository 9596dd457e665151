/*
 * Builds the startup configuration for the agent page from the session user, database and
 * configuration properties. doRun reads the context, decoder and user from the session; an
 * unauthenticated user only gets a redirection set up and the destination NOAUTH. For an
 * authenticated user it fills one QAPSystemSettings object with the agent row, property values,
 * PBX and dialer feature flags and Wombat settings, using private helpers that each mutate that
 * same object. It then serializes the translation map and the settings to JSON in the context. All
 * settings must be filled before that serialization, since later changes would not reach the JSON.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.misc.UrlExpando;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.containers.AgentVisibleGroup;
import ch.garlevan.app.queuemetrics.qap.containers.AgentVisibleUser;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;
import ch.garlevan.app.queuemetrics.svc.general.TpfUtils;
import ch.garlevan.app.queuemetrics.svc.memo.TpfLoadPageMemo;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor run per request; it shares only the request field, which doRun sets first and the
 * final ClassRunnerLite call reads back.
 */
public class TpfLoadPageQAP implements TpfProcessorInterface
{

    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageQAP.class);
    
    /**
     * Holds the current request so the final init call uses it; being an instance field, it is
     * overwritten on each doRun.
     */
    HttpServletRequest request;

    /**
     * Takes one of two branches on the numeric user id, storing SYS_DESTINAZIONE as NOAUTH or
     * AUTH. On the AUTH branch it builds the settings, then writes QAP_LanguageLabels and QAP_cfg
     * into the context.
     */
    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection connection) throws UserException, OptiLockException, TechException
    {
        request = req;
        HttpSession sess = req.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser user = (LUser) sess.getAttribute("TPF_USER");
        String baseapp = Web.getWebappURI(req);

        // A numeric user id of 0 is treated as not logged on, as the log line states.
        if (user.getNumericUserId() == 0)
        {
            logger.info("User not logged on");
            // Not authenticated: redirect to login page
            UrlSignature.setupRedirectionInContext(ctx, baseapp);
            // The destination flag is written after the redirection is set up, so both are in the
            // context when this method returns.
            ctx.putS("SYS_DESTINAZIONE", "NOAUTH");
        }
        else
        {
            ctx.putS("SYS_DESTINAZIONE", "AUTH");

            // we are auth, we set the properties
            Map m = dec.getCompleteTranslation();
            LProperties prp = FA.props(sc);
            QAPSystemSettings csettings = new QAPSystemSettings();

            csettings.setupUser(user);

            csettings.baseName = Web.getWebApp(req);
            csettings.login_name = user.getLogin();
            csettings.login_fullname = user.getRealName();
            csettings.login_email = user.getEmail();
            csettings.login_id = user.getNumericUserId();
            csettings.login_keys = user.getSetOfActiveKeys();
            csettings.masterkey = user.getMasterkey();
            // Keeps only the text after the last slash of the login: "agent/101" gives "101". A
            // login without a slash yields lastIndexOf -1, so substring(0) returns the whole
            // login.
            csettings.agentCode = user.getLogin().substring(user.getLogin().lastIndexOf('/') + 1);

            // The login is passed through SQL.quoteString before being concatenated into the WHERE
            // clause.
            LTitledTable ltt = SQL.selectLtt(connection,
                    "  SELECT `id_agente`, `nome_agente`, `descr_agente`, "
                    + "       `aliases`, `location`, `group_by`, `current_terminal`, "
                    + "       `vnc_url`, `supervised_by`, `xmpp_address`, `default_server` "
                    + "  FROM agenti_noti A "
                    + " WHERE nome_agente = '" + SQL.quoteString(user.getLogin()) + "'");

            // Agent fields are copied only when exactly one row matches; zero or several rows
            // leave the defaults (agent_id 0, empty name, server, extension and aliases).
            if (ltt.numRows() == 1)
            {
                csettings.agent_id = ltt.getI(0, "id_agente");
                csettings.agent_name = ltt.getS(0, "descr_agente");
                csettings.agent_aliases = ltt.getS(0, "aliases");
                csettings.agent_server = ltt.getS(0, "default_server");
                csettings.agent_extension = ltt.getS(0, "current_terminal");
            }

           
            UrlExpando ue = new UrlExpando();

            csettings.user_id = user.getNumericUserId() + "";
            // Lowercased so the page can compare the queue mode without regard to case; the
            // default is "all".
            csettings.cfg_queuemode = prp.getS("realtime.dynamicLoginQueues", "all").toLowerCase();
            csettings.agent_nodialout = !Keys.canDialout(user);
            csettings.can_use_hid = Keys.canUseHID(user);
            csettings.cfg_autoopenurl = prp.getB("realtime.agent_autoopenurl", false);
            // U.cint parses the polling delay property, whose default is "5", matching the field's
            // initial value.
            csettings.cfg_activepolling_rate = U.cint(prp.getS("realtime.ajaxPollingDelay", "5"));
            csettings.cfg_agentRegexp = prp.getS("realtime.agentRegexp", "");
            csettings.cfg_extensionRegexp = prp.getS("realtime.extensionRegexp", "");
            csettings.cfg_lockedAgentPopup = prp.getB("default.lockedAgentPopupCode", false);
            csettings.cfg_preventLoggedAgentInfoChanges = prp.getB("realtime.preventLoggedAgentInfoChanges", true);
            csettings.cfg_hotdesking = Props.isHotdesking(prp);
            csettings.cfg_clustermode = FA.isClusterMode(ctx);
            // This runs before the URL expansion below, so outside cluster mode the CRM and web
            // URLs are expanded with an empty server ID even if the agent row named a default
            // server.
            if (csettings.cfg_clustermode == false)
            {
                // clear default agent_server if not in cluster
                csettings.agent_server = "";
            }
            csettings.cfg_pauseCodeReqd = prp.getB("default.pausecoderequired", false);
            // Needs both the QA_TRACK key and a non-empty DATI_QAE_ltForms table in the context;
            // either missing turns QA tracking off.
            csettings.cfg_trackQAEnabled = user.hasKey("QA_TRACK") && (ctx.getLt("DATI_QAE_ltForms").numRows() != 0);
            csettings.cfg_rememberLastExtension = prp.getB("default.rememberLastExtension", true);
            csettings.cfg_qmlogo_url = prp.getS("default.agent_qmlogo_url", "");
            // Agent code, extension and server are set on the expander once, here; the web1 and
            // web2 URLs below reuse this same expander and only change the URL to expand.
            ue.setUrlToExpand(Props.defaultCrmApp(prp)).setStAgent(csettings.agentCode).setStExtension(csettings.agent_extension).setStServerID(csettings.agent_server);
            csettings.crmapp = ue.expandUrl(true);
            csettings.agent_leaveAllQueuesOnLogoff = prp.getB("agent.leaveAllQueuesOnLogoff", false);
            // Read without a default, unlike most properties here, so the value comes straight
            // from the properties object when the key is absent.
            csettings.default_callStatusTimeout = prp.getS("default.callStatusTimeout");

            csettings.crmlabel = prp.getS("default.crmlabel", "");
            // A label is filled in only when none is configured and the expanded CRM URL is
            // non-empty: an empty label with a non-empty URL gives "CRM".
            if (csettings.crmlabel.equals("") && !csettings.crmapp.equals(""))
            {
                csettings.crmlabel = "CRM";
            }
            csettings.agent_web1_url = ue.setUrlToExpand(prp.getS("realtime.agent_web1_url", "")).expandUrl(true);
            csettings.agent_web1_label = prp.getS("realtime.agent_web1_label", "");
            csettings.agent_web2_url = ue.setUrlToExpand(prp.getS("realtime.agent_web2_url", "")).expandUrl(true);
            csettings.agent_web2_label = prp.getS("realtime.agent_web2_label", "");
            // Web panel 1 is taken as configured; unlike web1 and web2, it is not passed through
            // the expander.
            csettings.agent_webpanel1_url = prp.getS("realtime.agent_webpanel1_url", "");
            csettings.agent_webpanel1_label = prp.getS("realtime.agent_webpanel1_label", "");
            csettings.agent_outcomeListVisibleSize = U.cint(prp.getS("agent.outcome_size", "15"));
            csettings.agent_pauseDialout = prp.getB("agent.pause_dialout", false);
            csettings.realtime_use_row_cache = prp.getB("realtime.useRowCache", false);
            csettings.realtime_use_active_polling = prp.getB("realtime.useActivePolling", false);
            csettings.qlog_uri_is_valid_for_agent_page = AnalizzaLogCodeFactory.isValidForAgentPage(Props.defaultQueueLogFile(prp));
            // These two limits have no default string and are converted with U.cint.
            csettings.maxOngoingWaitTime = U.cint(prp.getS("default.maxOngoingWaitTime"));
            csettings.maxOngoingTalkTime = U.cint(prp.getS("default.maxOngoingTalkTime"));
            csettings.agentCanAmendPause = prp.getB("default.agentCanAmendPause", true);

            // Order matters only in that all three helpers write into csettings before it is
            // serialized below; the platform step also queries the database through the same
            // connection.
            this.setupPlatformFeatures(csettings, user, prp, connection);
            this.setupWombatProps(csettings, prp);
            this.setupPhoneAudioSrcs(csettings, prp);
            
            
            // Setup other values from the query string
          
            String xpar = TpfUtils.decodeURIComponent(ctx.getS("TPF_XPAR1"));
            String[] pars = xpar.split("\\&");
            
            HashMap xmap = new HashMap();
            for (String p : pars)
            {
                // Only pieces that split into exactly two parts are kept: "a=b" is stored, "a=b=c"
                // (three parts) and "a=" (Java drops the trailing empty string, leaving one part)
                // are skipped, while "=b" is kept with an empty key. A repeated name keeps its
                // last value.
                String[] twoparams = p.split("=");
                if (twoparams.length==2)
                {
                    xmap.put(twoparams[0], twoparams[1]);
                }
                
            }
            
            

            ctx.putS("QAP_LanguageLabels", BaseJsonService.toJson(m));
            // Serializing here captures every field set above, including those set by the three
            // helpers.
            ctx.putS("QAP_cfg", BaseJsonService.toJson(csettings));

            
            
            (new ClassRunnerLite()).init(request, request.getServletContext(), connection);

        }

    }
    
    /**
     * Asks the PBX console built for the agent page whether each feature is enabled and copies
     * each answer into the matching boolean flag. It also loads the selectable users and groups,
     * and asks a separate dialer console about scheduled recalls.
     */
    private void setupPlatformFeatures(QAPSystemSettings settings, LUser user, LProperties prp, Connection conn) throws TechException
    {
        PBXConsole pc = PlatformFactory.getPbxConsole(user, prp, conn, PlatformFactory.Page.AGENT);
        
        settings.platform_feature_ADDFEATURECODE     = pc.isEnabled(Platform.PbxFeature.ADDFEATURECODE);
        settings.platform_feature_ADDMEMBER          = pc.isEnabled(Platform.PbxFeature.ADDMEMBER);
        settings.platform_feature_AGENTLOGIN         = pc.isEnabled(Platform.PbxFeature.AGENTLOGIN);
        settings.platform_feature_AGENTLOGOUT        = pc.isEnabled(Platform.PbxFeature.AGENTLOGOUT);
        settings.platform_feature_CALLOUTCOME        = pc.isEnabled(Platform.PbxFeature.CALLOUTCOME);
        settings.platform_feature_CUSTOMDIAL         = pc.isEnabled(Platform.PbxFeature.CUSTOMDIAL);
        settings.platform_feature_PAUSE              = pc.isEnabled(Platform.PbxFeature.PAUSE);
        settings.platform_feature_REMOVEFEATURECODE  = pc.isEnabled(Platform.PbxFeature.REMOVEFEATURECODE);
        settings.platform_feature_REMOVEMEMBER       = pc.isEnabled(Platform.PbxFeature.REMOVEMEMBER);
        settings.platform_feature_SENDTEXT           = pc.isEnabled(Platform.PbxFeature.SENDTEXT);
        settings.platform_feature_SOFTHANGUP         = pc.isEnabled(Platform.PbxFeature.SOFTHANGUP);
        settings.platform_feature_SPY_INBOUND        = pc.isEnabled(Platform.PbxFeature.SPY_INBOUND);
        settings.platform_feature_SPY_OUTBOUND       = pc.isEnabled(Platform.PbxFeature.SPY_OUTBOUND);
        settings.platform_feature_TRANSFER           = pc.isEnabled(Platform.PbxFeature.TRANSFER);
        settings.platform_feature_UNPAUSE            = pc.isEnabled(Platform.PbxFeature.UNPAUSE);
        settings.platform_feature_WRITE_INFO_VAR     = pc.isEnabled(Platform.PbxFeature.WRITE_INFO_VAR);
        
        settings.utentiPossibili = TpfLoadPageMemo.getAllUsers(conn);
        // Unlike the user list, the group list is fetched with the user passed in.
        settings.gruppiPossibili = TpfLoadPageMemo.getAllGroups(conn, user);
        
        // Recall scheduling is checked against the dialer console, not the PBX console used for
        // the other flags.
        settings.platform_dialer_SCHEDULE_RECALLS = PlatformFactory.getDialerConsole(user, prp, conn)
                .isEnabled(Platform.DialerFeature.SCHEDULE_RECALLS);
                
        
        
    }
    
    /**
     * Copies the four softphone sound sources; each is empty when its qap property is absent.
     */
    private void setupPhoneAudioSrcs(QAPSystemSettings settings, LProperties prp)
    {
        settings.softphone_answer_src= prp.getS("qap.answer_src", "");
        settings.softphone_dialtone_src= prp.getS("qap.dialtone_src", "");
        settings.softphone_hangup_src= prp.getS("qap.hangup_src", "");
        settings.softphone_ringtone_src= prp.getS("qap.ringtone_src", "");
    }
    
    
    /**
     * Loads Wombat dialing settings; the attribute lists and maps come from comma-separated
     * properties through the helpers below.
     */
    private void setupWombatProps(QAPSystemSettings settings, LProperties prp)
    {
        settings.wombatPreviewDialingUrl = prp.getS("wombat.previewDialingUrl", "");
        settings.wombatRecallEnabled = prp.getB("default.wombat.agent_recall_enabled", false);
        // The default channel keeps the ${agent} placeholder as literal text; this method does no
        // expansion on it.
        settings.wombatPreviewChan = prp.getS("agent.wombatPreviewChan", "PJSIP/${agent}");
        settings.wombatToken = prp.getS("agent.wombatToken", "");
        
        // Statuses that might have an extra field
        settings.wombatExtStatus = getCommaAttributeList("agent.wombatAttr.extStatus", prp);
        settings.wombatExtStatusSkip = getCommaAttributeList("agent.wombatAttr.extStatusSkip", prp);
        
        // Attributes we want to show up in the window
        settings.wombatAttrsIn = getCommaAttributeList("agent.wombatAttrsIn", prp);
        
        // Where to find preset values
        settings.wombatAttrsUrl = getAttributeUrl("agent.wombatUrl", prp);
        
        // Wombat attributes per status
        settings.wombatAttrsOut = getAttributeMap("agent.wombatAttrsOut","agent.wombatAttr", prp);

    }
    
    /**
     * Reads one property, treating a missing key as an empty string, and splits it on commas with
     * Str.split.
     */
    private List<String> getCommaAttributeList(String prefix, LProperties prp)
    {
        String toSplit = prp.getS(prefix, "");
        return Str.split(toSplit,",");
    }
    
    /**
     * Builds a map from each attribute name listed under propsKey to its own comma list under
     * attrPrefix. For example, agent.wombatAttrsOut set to "A,B" reads agent.wombatAttr.A and
     * agent.wombatAttr.B.
     */
    private Map<String, List<String>> getAttributeMap(String propsKey, String attrPrefix, LProperties prp)
    {
        Map<String,List<String>> m = new HashMap<String,List<String>>();
        List<String> attrs = getCommaAttributeList(propsKey, prp);
        
        for (String s : attrs)
        {
            // A name listed twice is looked up once; the first entry is kept, and later duplicates
            // would read the same key anyway.
            if (!m.containsKey(s))
            {
                List<String> attrVal = getCommaAttributeList(Str.str(attrPrefix,".", s), prp);

                m.put(s, attrVal);
            }
            
        }
        return m;
    }
    
    /**
     * Maps each preset key that FA.allKnownPresetsFor returns for this prefix to the property
     * value under prefix-dot-key, e.g. key k reads agent.wombatUrl.k.
     */
    private Map<String, String> getAttributeUrl(String propsPrefix, LProperties prp)
    {
        Map<String,String> m = new HashMap<String,String>();
        Set keys = FA.allKnownPresetsFor(prp, 2, propsPrefix);
        
        // Ensures exactly one dot between prefix and key, whether or not the prefix already ends
        // with one.
        String propsPrefixDot = Str.ensureEndsWith(propsPrefix, ".");
        
        // Set up the hashmap
        for (Object s : keys)
        {
            // The preset set is raw, so each element is cast to String; a non-string element would
            // throw ClassCastException here.
            String myKey = (String) s; 
            if (!m.containsKey(myKey))
            {
                // Read without a default, so the map holds whatever the properties return for a
                // missing key.
                m.put(myKey, prp.getS(Str.str(propsPrefixDot, (String)s)));
            }
        }

        return m;
    }
    

    /**
     * Public fields form the JSON handed to the page under QAP_cfg. The initializers are what the
     * page receives for anything doRun does not set: no matching agent row, or cluster mode off
     * for agent_server.
     */
    public static class QAPSystemSettings extends BaseSystemSettings
    {
        public String baseName = "";
        public String login = "";
        public String agentCode = "";
        public int agent_id = 0;
        /**
         * Kept as a string; doRun fills it by concatenating the numeric id with "".
         */
        public String user_id = "0";
        public String agent_name = "";
        public String agent_server = "";
        public String agent_extension = "";
        public String agent_aliases = "";
        public boolean agent_autologin = false;
        public boolean agent_nodialout = false;
        public boolean cfg_autoopenurl = false;
        public String cfg_queuemode = "";
        /**
         * Polling delay as parsed by U.cint from realtime.ajaxPollingDelay; 5 unless configured
         * otherwise.
         */
        public int cfg_activepolling_rate = 5;
        public String cfg_agentRegexp = "";
        public String cfg_extensionRegexp = "";
        public boolean cfg_lockedAgentPopup = false;
        public boolean cfg_preventLoggedAgentInfoChanges = true;
        public boolean cfg_pauseCodeReqd = false;
        public boolean cfg_trackQAEnabled = false;
        public boolean cfg_rememberLastExtension = true;
        public String cfg_qmlogo_url = "";
        public int agent_outcomeListVisibleSize = 0;
        public boolean agent_pauseDialout = false;
        public boolean cfg_hotdesking = false;
        public boolean cfg_clustermode = false;
        public String crmlabel = "";
        public String crmapp = "";
        public boolean agent_leaveAllQueuesOnLogoff = false;
        public String default_callStatusTimeout = "";
        public String agent_web1_label = "";
        public String agent_web1_url = "";
        public String agent_web2_label = "";
        public String agent_web2_url = "";
        public String agent_webpanel1_url = "";
        public String agent_webpanel1_label = "";
        public boolean realtime_use_row_cache = false;
        public boolean realtime_use_active_polling = false;
        public boolean qlog_uri_is_valid_for_agent_page = false;
        public String softphone_ringtone_src = "";
        public String softphone_dialtone_src = "";
        public String softphone_answer_src = "";
        public String softphone_hangup_src = "";
        public boolean can_use_hid = false;
        
        // Features available in this platform
        public boolean platform_feature_AGENTLOGIN = false;
        public boolean platform_feature_AGENTLOGOUT = false;
        public boolean platform_feature_ADDMEMBER = false;
        public boolean platform_feature_REMOVEMEMBER = false;
        public boolean platform_feature_PAUSE = false;
        public boolean platform_feature_UNPAUSE = false;
        public boolean platform_feature_CALLOUTCOME = false;
        public boolean platform_feature_ADDFEATURECODE = false;
        public boolean platform_feature_REMOVEFEATURECODE = false;
        public boolean platform_feature_CUSTOMDIAL = false;
        public boolean platform_feature_SENDTEXT = false;
        public boolean platform_feature_SOFTHANGUP = false;
        public boolean platform_feature_TRANSFER = false;
        public boolean platform_feature_SPY_INBOUND = false;
        public boolean platform_feature_SPY_OUTBOUND = false;
        public boolean platform_feature_WRITE_INFO_VAR = false;
        public boolean platform_dialer_SCHEDULE_RECALLS = false;

        public int maxOngoingWaitTime = 0;
        public int maxOngoingTalkTime = 0;
        public boolean agentCanAmendPause = true;
        
        /**
         * Empty immutable lists by default; the settings built in doRun replace them with the
         * lists loaded in setupPlatformFeatures.
         */
        public List<AgentVisibleUser> utentiPossibili = Collections.EMPTY_LIST;
        public List<AgentVisibleGroup> gruppiPossibili = Collections.EMPTY_LIST;
        
        public String wombatPreviewDialingUrl = "";
        public boolean wombatRecallEnabled = false;
        public String wombatPreviewChan = "";
        /**
         * Immutable empty defaults; setupWombatProps replaces each with a new list or map built
         * from properties.
         */
        public List<String> wombatAttrsIn = Collections.EMPTY_LIST;
        /**
         * Keyed by attribute name; each value is the comma list read from agent.wombatAttr.<name>.
         */
        public Map<String, List<String>> wombatAttrsOut = Collections.EMPTY_MAP;
        /**
         * Keyed by preset name; each value is the URL read from agent.wombatUrl.<name>.
         */
        public Map<String, String> wombatAttrsUrl = Collections.EMPTY_MAP;
        public List<String> wombatExtStatus = Collections.EMPTY_LIST;
        public List<String> wombatExtStatusSkip = Collections.EMPTY_LIST;
        public String wombatToken = "";
    }
}
