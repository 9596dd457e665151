/*
 * Writes audit events as rows of the arch_syslog table and supplies labels and groupings for the
 * numeric action codes those rows carry. An instance is tied to one user and request through build
 * or init, which fill in the user id, login, client IP and session and collect per-user
 * suppression rules from the user's key strings and the application properties. The log methods
 * put their arguments into up to four text columns and then call doLog, which checks the
 * suppression rules before inserting. Several login and key methods repeat the user setup before
 * logging. The static side maps codes to labels and groups them into categories as LTables, and
 * instance methods read the same table back to enforce a rate limit and daily e-mail quotas.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.ListDialerState;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log actions that involve an admin user in some way
 */
public class SysLog 
{
    /**
     * Action codes stored in the action column. The thousands and hundreds digits group them, so
     * 1001 to 1010 are login and single sign-on events, and the Category enum reuses these blocks.
     */
    public static final int LOGON			= 1001;
    public static final int LOGOFF			= 1002;
    public static final int LOGON_UNS		= 1003;
    public static final int PASSW_CHANGE	= 1004;
    public static final int SSO_OAUTH_CONSENT        = 1005;
    public static final int SSO_OAUTH_CONSENT_FAILED = 1006;
    public static final int SSO_OAUTH_PROFILE_FAILED = 1007;
    public static final int SSO_USER_LOCKED          = 1008;
    public static final int SSO_USER_NOT_ENABLED     = 1009;
    public static final int SSO_NEW_USER_CREATED     = 1010;
    
    /**
     * Key events use the 11xx block, which they share with the AGAW codes below.
     */
    public static final int KEY_CHANGED    = 1101;
    public static final int KEY_XMLRPC     = 1102;
    
    public static final int AGAW_KEY_CHANGED  = 1103;
    public static final int AGAW_KEY_XMLRPC   = 1104;
    public static final int AGAW_RESTARTED    = 1105;
    
    /**
     * The 20xx to 24xx blocks cover queue log, QA form, recording and real-time page actions. No
     * fixed method here writes the real-time agent and call codes, except closure; the caller
     * passes them to logAgentActionFromRTPage or logCallActionFromRTPage.
     */
    public static final int QUEUE_LOG_CHANGE   = 2001;
    public static final int QAFORM_REMOVE		= 2101;
    public static final int QAFORM_COMMENT_REMOVE	= 2102;
    public static final int QAFORM_COMMENTS_REMOVE	= 2103;
    
    public static final int RECTAG_REMOVE		= 2201;
    public static final int RECTAG_ADD		= 2202;
    public static final int REC_MEDIA_PLAYED	= 2203;
    public static final int REC_MEDIA_FAILED	= 2204;
    public static final int REC_MEDIA_DENIED =  2205;
    public static final int REALTIME_AGENT_LOGON = 2301;
    public static final int REALTIME_AGENT_LOGOFF = 2302;
    public static final int REALTIME_AGENT_PAUSE = 2303; 
    public static final int REALTIME_AGENT_UNPAUSE = 2304;
    public static final int REALTIME_AGENT_SMS = 2305;
    public static final int REALTIME_CALL_SOFTHANGUP = 2401;
    public static final int REALTIME_CALL_TRANSFER = 2402;
    public static final int REALTIME_CALL_CLOSURE = 2403;
    
    /**
     * Codes 2501 to 2504 and 2509 are written by the possiblyLog and logReportTriggered methods.
     * Codes 2505 to 2508 are written by the report create, process, save and delete methods.
     */
    public static final int REPORT_ROWS_SCANNED = 2501;
    public static final int REPORT_DURATION = 2502;
    public static final int REPORT_LICENSE_ERROR = 2503;
    public static final int REPORT_TRIGGERED_OOM = 2504;
    public static final int REPORT_CREATE = 2505;
    public static final int REPORT_PROCESS = 2506;
    public static final int REPORT_SAVE = 2507;
    public static final int REPORT_DELETE = 2508;
    public static final int REPORT_PERIOD_TOO_LONG = 2509;

    /**
     * No fixed method here writes the platform codes 2601 to 2616; they reach the table through
     * logPlatform, where the caller chooses the action.
     */
    public static final int PLATFORM_LOGIN = 2601;
    public static final int PLATFORM_LOGOFF = 2602;
    public static final int PLATFORM_ADDMEMBER = 2603;
    public static final int PLATFORM_REMOVEMEMBER = 2604;
    public static final int PLATFORM_PAUSE = 2605;
    public static final int PLATFORM_UNPAUSE = 2606;
    public static final int PLATFORM_OUTCOME = 2607;
    public static final int PLATFORM_ADD_FTR = 2608;
    public static final int PLATFORM_REM_FTR = 2609;
    public static final int PLATFORM_DIAL = 2610;
    public static final int PLATFORM_SEND_SMS = 2611;
    public static final int PLATFORM_HANGUP = 2612;
    public static final int PLATFORM_TRANSFER = 2613;
    public static final int PLATFORM_MONITOR_INBOUND = 2614;
    public static final int PLATFORM_MONITOR_OUTBOUND = 2615;
    public static final int PLATFORM_SET_VAR = 2616;
    
    /**
     * logCronjobCompletion picks 3002 or 3003 from its success flag.
     */
    public static final int CRONJOB_THREAD_STARTED = 3001;
    public static final int CRONJOB_SUCCESSFUL_RUN = 3002;
    public static final int CRONJOB_ERROR_RUN = 3003;
    public static final int EXPORT_REPORT_FAILED = 3004;
    
    /**
     * checkUserQuota counts only EMAIL_SENT rows, so failed sends do not use up a quota.
     */
    public static final int EMAIL_SENT = 3101;
    public static final int EMAIL_FAILED = 3102;
    
    /**
     * The logAmo methods write these codes. List-level events put the campaign and list info in
     * text1 and text2.
     */
    public static final int AMO_LIST_COMPLETED = 3201;
    public static final int AMO_LIST_REOPENED = 3202;
    public static final int AMO_CAMPAIGN_COMPLETED = 3203;
    public static final int AMO_CAMPAIGN_REOPENED = 3204;
    public static final int AMO_BATCH_LOADED = 3205;
    public static final int AMO_API_LIST_UPDATE = 3206;
    public static final int AMO_NUMBERS_RECYCLED = 3207;
    
    /**
     * Editor codes come in view/update pairs within a ten-wide block: the view code ends in 1 and
     * the update code in 2, for example 4011 and 4012 for agent groups. Transcription servers
     * break the pattern, using 4233 and 4234 inside the users block that starts at 4231.
     */
    public static final int EDITOR_QUEUES_VIEW						=4001;
    public static final int EDITOR_QUEUES_UPDATE					=4002;
    public static final int EDITOR_AGENTGROUPS_UPDATE				=4012;
    public static final int EDITOR_AGENTGROUPS_VIEW					=4011;
    public static final int EDITOR_AGENTS_UPDATE					=4022;
    public static final int EDITOR_AGENTS_VIEW						=4021;
    public static final int EDITOR_BROADCASTMSG_UPDATE				=4032;
    public static final int EDITOR_BROADCASTMSG_VIEW				=4031;
    public static final int EDITOR_CALLTAGS_UPDATE					=4042;
    public static final int EDITOR_CALLTAGS_VIEW					=4041;
    public static final int EDITOR_CBTS_UPDATE						=4052;
    public static final int EDITOR_CBTS_VIEW						=4051;
    public static final int EDITOR_CLASSES_UPDATE					=4062;
    public static final int EDITOR_CLASSES_VIEW						=4061;
    public static final int EDITOR_CRONJOBS_UPDATE					=4072;
    public static final int EDITOR_CRONJOBS_VIEW					=4071;
    public static final int EDITOR_DNIS_UPDATE						=4082;
    public static final int EDITOR_DNIS_VIEW						=4081;
    public static final int EDITOR_EXPORTCALLS_UPDATE				=4092;
    public static final int EDITOR_EXPORTCALLS_VIEW					=4091;
    public static final int EDITOR_EXPORTJOBS_UPDATE				=4102;
    public static final int EDITOR_EXPORTJOBS_VIEW					=4101;
    public static final int EDITOR_FEATURES_UPDATE					=4112;
    public static final int EDITOR_FEATURES_VIEW					=4111;
    public static final int EDITOR_IVR_UPDATE						=4122;
    public static final int EDITOR_IVR_VIEW							=4121;
    public static final int EDITOR_KNOWNNUMBERS_UPDATE				=4132;
    public static final int EDITOR_KNOWNNUMBERS_VIEW				=4131;
    public static final int EDITOR_LOCATIONS_UPDATE					=4142;
    public static final int EDITOR_LOCATIONS_VIEW					=4141;
    public static final int EDITOR_OUTCOMES_UPDATE					=4152;
    public static final int EDITOR_OUTCOMES_VIEW					=4151;
    public static final int EDITOR_PCODES_UPDATE					=4162;
    public static final int EDITOR_PCODES_VIEW						=4161;
    public static final int EDITOR_QAFORMS_UPDATE					=4172;
    public static final int EDITOR_QAFORMS_VIEW						=4171;
    public static final int EDITOR_QAITEMS_UPDATE					=4182;
    public static final int EDITOR_QAITEMS_VIEW						=4181;
    public static final int EDITOR_QAPERFTRACKRULEGROUPS_UPDATE	=4192;
    public static final int EDITOR_QAPERFTRACKRULEGROUPS_VIEW	=4191;
    public static final int EDITOR_REPORTSEXPORT_UPDATE				=4202;
    public static final int EDITOR_REPORTSEXPORT_VIEW				=4201;
    public static final int EDITOR_SKILLS_UPDATE					=4212;
    public static final int EDITOR_SKILLS_VIEW						=4211;
    public static final int EDITOR_TASKLIST_UPDATE					=4222;
    public static final int EDITOR_TASKLIST_VIEW					=4221;
    public static final int EDITOR_USERS_UPDATE						=4232;
    public static final int EDITOR_USERS_VIEW						=4231;
    public static final int EDITOR_TRANSCRIPTION_SERVERS_UPDATE		=4234;
    public static final int EDITOR_TRANSCRIPTION_SERVERS_VIEW		=4233;
    public static final int EDITOR_CFGPROPS_UPDATE                  =4242;
    public static final int EDITOR_CFGPROPS_VIEW                   =4241;
    public static final int EDITOR_CUSTOMBLOCKS_UPDATE                 =4252;
    public static final int EDITOR_CUSTOMBLOCKS_VIEW                    =4251;
    public static final int EDITOR_CLIENTS_UPDATE                   =4262;
    public static final int EDITOR_CLIENTS_VIEW                     =4261;
    public static final int EDITOR_CASES_UPDATE                 =4272;
    public static final int EDITOR_CASES_VIEW                   =4271;
    public static final int EDITOR_AMO_LISTS_UPDATE 		        =4282;
    public static final int EDITOR_AMO_LISTS_VIEW			            =4281;
    public static final int EDITOR_AMO_NUMBERS_UPDATE 		  =4292;
    public static final int EDITOR_AMO_NUMBERS_VIEW			           =4291;

    /**
     * The wallboard, chat and tester codes use the 50xx, 51xx and 52xx blocks. The wallboard
     * values are declared in reverse order, but open is still 5001 and delete is 5003.
     */
    public static final int WALLBOARD_DELETE = 5003;
    public static final int WALLBOARD_SAVE = 5002;
    public static final int WALLBOARD_OPEN = 5001;
    
    public static final int CHAT_DELETED = 5101;

    public static final int TESTER_AMI = 5201;
    public static final int TESTER_SMTP = 5202;
    
    
    // Rate limiter: how many hits and over how many seconds
    public static final int SYSLOG_RATE_LIMIT_HITS = 5;
    /**
     * If these two constants are passed to assertRateLimit, the check fails once five matching
     * rows exist within the last 300 seconds.
     */
    public static final int SYSLOG_RATE_LIMIT_SECONDS = 300;
    
    // Description of actions
    private static final Map<String,String> actionStrings = new HashMap();
    static {
        // Concatenating with "" turns each int constant into the string key the map expects.
        actionStrings.put( LOGON+"", "Logon" );
        actionStrings.put( LOGOFF+"", "Logoff" );
        actionStrings.put( LOGON_UNS+"", "Logon Error" );
        actionStrings.put( PASSW_CHANGE+"", "Password Change" );
        
        actionStrings.put( SSO_OAUTH_CONSENT+"", "OAuth consent granted" );
        actionStrings.put( SSO_OAUTH_CONSENT_FAILED+"", "OAuth consent failed" );
        actionStrings.put( SSO_OAUTH_PROFILE_FAILED+"", "OAuth profile not accessible" );
        actionStrings.put( SSO_USER_LOCKED+"", "User is locked for SSO" );
        actionStrings.put( SSO_USER_NOT_ENABLED+"", "User is not enabled for SSO" );
        actionStrings.put( SSO_NEW_USER_CREATED+"", "New locked user created" );
        
        actionStrings.put( KEY_CHANGED+"", "Key Changed" );
        actionStrings.put( KEY_XMLRPC+"", "Key Xml-Rpc" );
        actionStrings.put( AGAW_KEY_CHANGED+"", "Agaw Key Changed" );
        actionStrings.put( AGAW_KEY_XMLRPC+"", "Agaw Key Xml-Rpc" );
        actionStrings.put( AGAW_RESTARTED+"", "Agaw restarted" );
        
        
        actionStrings.put( QUEUE_LOG_CHANGE+"", "Queue Log Statement Change" );
        
        actionStrings.put( QAFORM_REMOVE+"", "QA Form data removed" );
        actionStrings.put( QAFORM_COMMENT_REMOVE+"", "QA Form comment removed" );
        actionStrings.put( QAFORM_COMMENTS_REMOVE+"", "QA Form comments deleted" );
        
        actionStrings.put( RECTAG_REMOVE+"", "Recording tag deleted" );
        actionStrings.put( RECTAG_ADD+"", "Recording tag added" );
        actionStrings.put( REC_MEDIA_PLAYED+"", "Media played" );
        actionStrings.put( REC_MEDIA_DENIED+"", "Media playback denied" );
        actionStrings.put( REC_MEDIA_FAILED+"", "Media not found" );
        actionStrings.put( REALTIME_AGENT_LOGON+"", "RT: Agent logged on" );
        actionStrings.put( REALTIME_AGENT_LOGOFF+"", "RT: Agent logged off" );
        actionStrings.put( REALTIME_AGENT_PAUSE+"", "RT: Agent paused" );
        actionStrings.put( REALTIME_AGENT_UNPAUSE+"", "RT: Agent unpaused" );
        actionStrings.put( REALTIME_AGENT_SMS+"", "RT: SMS Sent to agent" );
        actionStrings.put( REALTIME_CALL_SOFTHANGUP+"", "RT: Call hang up event");
        actionStrings.put( REALTIME_CALL_TRANSFER+"", "RT: Call transfer");
        actionStrings.put( REALTIME_CALL_CLOSURE+"", "RT: Forced call closure" );

        actionStrings.put( PLATFORM_LOGIN+"", "Agent login (all queues)" );
        actionStrings.put( PLATFORM_LOGOFF+"", "Agent logoff (all queues)");
        actionStrings.put( PLATFORM_ADDMEMBER+"", "Agent added to queues");
        actionStrings.put( PLATFORM_REMOVEMEMBER+"", "Agent removed from queues");
        actionStrings.put( PLATFORM_PAUSE+"", "Agent paused");
        actionStrings.put( PLATFORM_UNPAUSE+"", "Agent unpaused");
        actionStrings.put( PLATFORM_OUTCOME+"", "Call Outcome set");
        actionStrings.put( PLATFORM_ADD_FTR+"", "Call Feature added");
        actionStrings.put( PLATFORM_REM_FTR+"", "Call Feature removed");
        actionStrings.put( PLATFORM_DIAL+"", "Outbound dial");
        actionStrings.put( PLATFORM_SEND_SMS+"", "SMS sent");
        actionStrings.put( PLATFORM_HANGUP+"", "Call hangup requested");
        actionStrings.put( PLATFORM_TRANSFER+"", "Call transfer requested");
        actionStrings.put( PLATFORM_MONITOR_INBOUND+"", "Monitor inbound call");
        actionStrings.put( PLATFORM_MONITOR_OUTBOUND+"", "Monitor outbound call");
        actionStrings.put( PLATFORM_SET_VAR+"", "Set variable");
        
        actionStrings.put( CRONJOB_THREAD_STARTED+"", "Cron thread ready" );
        actionStrings.put( CRONJOB_SUCCESSFUL_RUN+"", "Successful cron job" );
        actionStrings.put( CRONJOB_ERROR_RUN+"", "Cron job terminated in error" );
        actionStrings.put( EXPORT_REPORT_FAILED+"", "Export failed" );
        
        actionStrings.put( EMAIL_SENT+"", "E-mail sent" );
        actionStrings.put( EMAIL_FAILED+"", "E-mail sending failed" );
        
        // Most editor labels are the table name plus Changed or Displayed. Transcription servers,
        // custom blocks, AMO and configuration properties use their own wording.
        actionStrings.put( EDITOR_AGENTGROUPS_UPDATE+"", "AGENTGROUPS Changed" );
        actionStrings.put( EDITOR_AGENTGROUPS_VIEW+"", "AGENTGROUPS Displayed" );
        actionStrings.put( EDITOR_AGENTS_UPDATE+"", "AGENTS Changed" );
        actionStrings.put( EDITOR_AGENTS_VIEW+"", "AGENTS Displayed" );
        actionStrings.put( EDITOR_BROADCASTMSG_UPDATE+"", "BROADCASTMSG Changed" );
        actionStrings.put( EDITOR_BROADCASTMSG_VIEW+"", "BROADCASTMSG Displayed" );
        actionStrings.put( EDITOR_CALLTAGS_UPDATE+"", "CALLTAGS Changed" );
        actionStrings.put( EDITOR_CALLTAGS_VIEW+"", "CALLTAGS Displayed" );
        actionStrings.put( EDITOR_CBTS_UPDATE+"", "CBTS Changed" );
        actionStrings.put( EDITOR_CBTS_VIEW+"", "CBTS Displayed" );
        actionStrings.put( EDITOR_CLASSES_UPDATE+"", "CLASSES Changed" );
        actionStrings.put( EDITOR_CLASSES_VIEW+"", "CLASSES Displayed" );
        actionStrings.put( EDITOR_CRONJOBS_UPDATE+"", "CRONJOBS Changed" );
        actionStrings.put( EDITOR_CRONJOBS_VIEW+"", "CRONJOBS Displayed" );
        actionStrings.put( EDITOR_DNIS_UPDATE+"", "DNIS Changed" );
        actionStrings.put( EDITOR_DNIS_VIEW+"", "DNIS Displayed" );
        actionStrings.put( EDITOR_EXPORTCALLS_UPDATE+"", "EXPORTCALLS Changed" );
        actionStrings.put( EDITOR_EXPORTCALLS_VIEW+"", "EXPORTCALLS Displayed" );
        actionStrings.put( EDITOR_EXPORTJOBS_UPDATE+"", "EXPORTJOBS Changed" );
        actionStrings.put( EDITOR_EXPORTJOBS_VIEW+"", "EXPORTJOBS Displayed" );
        actionStrings.put( EDITOR_FEATURES_UPDATE+"", "FEATURES Changed" );
        actionStrings.put( EDITOR_FEATURES_VIEW+"", "FEATURES Displayed" );
        actionStrings.put( EDITOR_IVR_UPDATE+"", "IVR Changed" );
        actionStrings.put( EDITOR_IVR_VIEW+"", "IVR Displayed" );
        actionStrings.put( EDITOR_KNOWNNUMBERS_UPDATE+"", "KNOWNNUMBERS Changed" );
        actionStrings.put( EDITOR_KNOWNNUMBERS_VIEW+"", "KNOWNNUMBERS Displayed" );
        actionStrings.put( EDITOR_LOCATIONS_UPDATE+"", "LOCATIONS Changed" );
        actionStrings.put( EDITOR_LOCATIONS_VIEW+"", "LOCATIONS Displayed" );
        actionStrings.put( EDITOR_OUTCOMES_UPDATE+"", "OUTCOMES Changed" );
        actionStrings.put( EDITOR_OUTCOMES_VIEW+"", "OUTCOMES Displayed" );
        actionStrings.put( EDITOR_PCODES_UPDATE+"", "PCODES Changed" );
        actionStrings.put( EDITOR_PCODES_VIEW+"", "PCODES Displayed" );
        actionStrings.put( EDITOR_QAFORMS_UPDATE+"", "QAFORMS Changed" );
        actionStrings.put( EDITOR_QAFORMS_VIEW+"", "QAFORMS Displayed" );
        actionStrings.put( EDITOR_QAITEMS_UPDATE+"", "QAITEMS Changed" );
        actionStrings.put( EDITOR_QAITEMS_VIEW+"", "QAITEMS Displayed" );
        actionStrings.put( EDITOR_QAPERFTRACKRULEGROUPS_UPDATE+"", "QAPERFTRACKRULEGROUPS Changed" );
        actionStrings.put( EDITOR_QAPERFTRACKRULEGROUPS_VIEW+"", "QAPERFTRACKRULEGROUPS Displayed" );
        actionStrings.put( EDITOR_QUEUES_UPDATE+"", "QUEUES Changed" );
        actionStrings.put( EDITOR_QUEUES_VIEW+"", "QUEUES Displayed" );
        actionStrings.put( EDITOR_REPORTSEXPORT_UPDATE+"", "REPORTSEXPORT Changed" );
        actionStrings.put( EDITOR_REPORTSEXPORT_VIEW+"", "REPORTSEXPORT Displayed" );
        actionStrings.put( EDITOR_SKILLS_UPDATE+"", "SKILLS Changed" );
        actionStrings.put( EDITOR_SKILLS_VIEW+"", "SKILLS Displayed" );
        actionStrings.put( EDITOR_TASKLIST_UPDATE+"", "TASKLIST Changed" );
        actionStrings.put( EDITOR_TASKLIST_VIEW+"", "TASKLIST Displayed" );
        actionStrings.put( EDITOR_USERS_UPDATE+"", "USERS Changed" );
        actionStrings.put( EDITOR_TRANSCRIPTION_SERVERS_UPDATE+"", "Transcription Server Changed" );
        actionStrings.put( EDITOR_USERS_VIEW+"", "USERS Displayed" );
        actionStrings.put( EDITOR_TRANSCRIPTION_SERVERS_VIEW+"", "Transcription Server Displayed" );
        actionStrings.put( EDITOR_CUSTOMBLOCKS_UPDATE+"", "CUSTOM BLOCKS Changed" );
        actionStrings.put( EDITOR_CUSTOMBLOCKS_VIEW+"", "CUSTOM BLOCKS Displayed" );
        
        actionStrings.put( EDITOR_CLIENTS_UPDATE+"", "CLIENTS Changed" );
        actionStrings.put( EDITOR_CLIENTS_VIEW+"", "CLIENTS Displayed" );
        actionStrings.put( EDITOR_CASES_UPDATE+"", "CASES Changed" );
        actionStrings.put( EDITOR_CASES_VIEW+"", "CASES Displayed"); 
        actionStrings.put( EDITOR_AMO_LISTS_UPDATE+"", "AMO Lists Changed" );
        actionStrings.put( EDITOR_AMO_LISTS_VIEW+"", "AMO Lists Displayed" );
        actionStrings.put( EDITOR_AMO_NUMBERS_UPDATE+"", "AMO Numbers Changed" );
        actionStrings.put( EDITOR_AMO_NUMBERS_VIEW+"", "AMO Numbers Displayed" );
        
        actionStrings.put( EDITOR_CFGPROPS_UPDATE+"", "Configuration property updated" );
        actionStrings.put( EDITOR_CFGPROPS_VIEW+"", "Configuration properties displayed" );
        
        actionStrings.put( REPORT_ROWS_SCANNED+"", "Too many rows scanned" );
        actionStrings.put( REPORT_DURATION+"", "Slow report" );
        actionStrings.put( REPORT_LICENSE_ERROR+"", "License error" );
        actionStrings.put( REPORT_TRIGGERED_OOM+"", "Report triggered OOM" );
        actionStrings.put( REPORT_PERIOD_TOO_LONG+"", "Report on period too long" );
        actionStrings.put( REPORT_CREATE+"", "Report Create" );
        actionStrings.put( REPORT_PROCESS+"", "Report Processed" );
        actionStrings.put( REPORT_SAVE+"", "Report Saved" );
        actionStrings.put( REPORT_DELETE+"", "Report Deleted" );
        
        actionStrings.put( AMO_LIST_COMPLETED+"", "AMO list completed" );
        actionStrings.put( AMO_LIST_REOPENED+"", "AMO list reopened" );
        actionStrings.put( AMO_CAMPAIGN_COMPLETED+"", "AMO campaign completed" );
        actionStrings.put( AMO_CAMPAIGN_REOPENED+"", "AMO campaign reopened" );
        actionStrings.put( AMO_BATCH_LOADED+"", "AMO numbers loaded in batch" );
        actionStrings.put( AMO_API_LIST_UPDATE+"", "AMO list updated via API" );
        actionStrings.put( AMO_NUMBERS_RECYCLED+"", "AMO numbers recycled" );
        
        actionStrings.put( WALLBOARD_DELETE+"", "Wallboard deleted" );
        actionStrings.put( WALLBOARD_SAVE+"", "Wallboard saved" );
        actionStrings.put( WALLBOARD_OPEN+"", "Wallboard opened" );
        
        actionStrings.put( CHAT_DELETED+"", "Chat deleted" );
        
        actionStrings.put( TESTER_AMI+"", "AMI tester run" );
        actionStrings.put( TESTER_SMTP+"", "SMTP tester run" );
        
    }
    
    
    /**
     * Expects the code already as a string, for example "2203" gives "Media played". For a code
     * not in the map, get returns null and toString throws NullPointerException; decodeActionId is
     * the variant that takes an int and a fallback.
     */
    public static String decodeActionCode( String code ) {
        return actionStrings.get( code ).toString();
    }
    
    /**
     * Returns a LTable (codeAction, desc) for all actions 
     */
    public static LTable actionsAsLTable() {
        // Builds a two-column table of code and label. Row 0 is ("", "All"), and the empty code
        // stands for no filter on action.
        LTable lt = new LTable();
        String k = "";
        String v = "";
        int pos = 0;
        // All
        lt.putS( pos, 0, "");
        lt.putS( pos, 1, "All");
        pos++;
        // HashMap iteration order is unspecified, so the code rows come in no sorted order. Only
        // the All row has a fixed position, at index 0.
        for (Object key : actionStrings.keySet()) {
            k = (String)key;
            v = actionStrings.get( k );
            lt.putS( pos, 0, k );
            lt.putS( pos, 1, v );
            pos++;
        }
        
        return lt;
        
    }
    
    /**
     * 
     * Return an Ltable with the list of actions, grouped in categories and sorted by 
     * category names. The first entry in the table is the "All" row.
     * Each row contains:
     * <ul>
     *   <li>A "?" placeholder</li>
     *   <li>Category name</li>
     *   <li>Comma-separated code values</li>
     * </ul>
     * 
     * @return An LTable
     */
    public static LTable actionsCategoriesAsLTable() {
        // Row 0 is ("", "All", ""), and its empty code list stands for every action. The category
        // rows are built separately and appended after it.
        LTable out = new LTable();
        out.putS( 0, 0, "");
        out.putS( 0, 1, "All");
        out.putS( 0, 2, "");
        
        // Keeping the categories in their own table lets the sort below reorder them without
        // moving the All row off the top.
        LTable lt = new LTable();  
        
        // Walks the enum in declaration order. numRows gives the next free row index, so each
        // category lands in a new row.
        for (Category c: Category.values()) {
            int row = lt.numRows();
            lt.putS( row, 0, "?" );
            lt.putS( row, 1, c.name );
            lt.putS( row, 2 ,c.elementsSql );
        }
        
        // Sorts the category rows on column 1, the category name, then appends them after the All
        // row, so the All row stays first.
        lt.sort( 1, true );
        out.concat( lt );
        return out;
    }
    
    
    /**
     * Stays empty until init receives a non-null request.
     */
    private String ipAddress = "";
    /**
     * Stored in sys_user_creazione and used as the filter for the rate-limit and quota counts. It
     * is 0 when no user has been set.
     */
    private int userId = 0;
    /**
     * Written into text1 by most methods. It is set to "=null=" when the user given to initLUser
     * is null.
     */
    private String userLogin = "";
    /**
     * Holds "-" when there is no request or the client sent no session id.
     */
    private String session = "-";
    /**
     * Each entry is one comma-separated list of codes or ranges with its spaces removed.
     * evaluateUserKeys fills it, and checkConstraint reads it.
     */
    private ArrayList logConstraints = new ArrayList();
    
    private static final Logger logger = LoggerFactory.getLogger( SysLog.class );
    
    /**
     * Single path into arch_syslog for every log method. It stores the current user id and session
     * with the action and the four text columns, and supplies the timestamp itself through
     * SQL.now().
     */
    private void doLog( Connection conn, int action, String text1, String text2, String text3, String text4 ) {
        // Returns before any SQL is built. A suppressed action leaves no row, so it never counts
        // towards assertRateLimit or checkUserQuota either.
        if ( !checkConstraint( action )) return;
        
        String qry = "INSERT INTO arch_syslog " +
                         " ( sys_dt_creazione, sys_user_creazione, session, " +
                         "action,     text1, text2, text3, text4 )" +                 
                         " VALUES ( " + SQL.now() + ", " + 
                         SQL.qq ( userId ) + ", " + 
                         SQL.qq ( session ) + ", " +
                         SQL.qq ( action ) + ", " +
                         SQL.qq ( text1 ) + ", " + 
                         SQL.qq ( text2 ) + ", " + 
                         SQL.qq ( text3 ) + ", " + 
                         SQL.qq ( text4 ) + " ) ";
        // Insert failures are caught and logged here. As a result no log method passes a
        // TechException from the insert to its caller, and a failed audit write does not stop the
        // caller's operation.
        try {
            // The full statement goes to the application logger before it runs.
            logger.error( qry );
            SQL.execSql( conn, qry );
        } catch ( TechException t ) {
            logger.error( "Cannot write to log", t );
        }
    }
    
    /**
     * Factory build method
     * @param u
     * @param request
     * @param ctx
     * @return
     * @throws TechException
     */
    public static SysLog build( LUser u, HttpServletRequest request, ServletContext ctx ) throws TechException {
        // Creates an instance and runs init on it, so the returned log already holds the user, the
        // request values and the suppression rules.
        SysLog sl = new SysLog();
        sl.init( u, request, ctx );
        return sl;
    }
    
    /** 
     * Inizializza il log per l'utente passato. Una volta che e' fatto, il log
     * e' in grado di eseguire le varie doLog() filtrando ed escludendo tutto
     * as necessario
     * @param u
     */
    public void init( LUser u, HttpServletRequest request, ServletContext ctx ) throws TechException {
        // Sets up the user first and then the request-derived values. A null request leaves
        // ipAddress empty and session at "-".
        initLUser( u, ctx );
        if ( request != null ) {           
            ipAddress  = Web.getRealRemoteIp( request );            
            // getRequestedSessionId returns the id the client sent, which can be null; null is
            // replaced with "-" so the session column always gets a value.
            session = request.getRequestedSessionId();
            if ( session == null ) session  = "-";
        }
    }
    
    /**
     * Helper to init LUser user for this log
     * 
     * @param u
     * @param ctx
     * @throws TechException
     */
    private void initLUser( LUser u, ServletContext ctx ) throws TechException
    {
        // Copies the id and login from the user and reads its suppression keys. The list of
        // constraints is never cleared, so repeated calls, such as one from logLogin after init,
        // append the same entries again.
        if ( u != null ) 
        {
            userId = u.getNumericUserId();
            userLogin = u.getLogin();
            
            // Rules are read only when a servlet context is given. If reading them throws a
            // TechException, the error is logged and the log carries on with whatever constraints
            // were already added.
            if ( ctx != null ) {
                try {
                    LProperties props = FA.props( ctx );
                    // Both key strings go through the same parsing. Their order does not matter,
                    // because constraints only accumulate and any one match suppresses an action.
                    evaluateUserKeys( u.getChiavi(), props );
                    evaluateUserKeys(u.getChiaviUtente(), props );
                }
                catch ( TechException e ) {
                    logger.error( "Cannot evaluate LUser logging exceptions - skipping", e );
                }
            }
            
        }
        else {
            // With no user the row is written with id 0 and the marker login "=null=".
            userId = 0;
            userLogin = "=null=";
        }
        
        
    }

    /**
     * Aggiunge alla lista dei filtri i filtri di logging idonei per l'utente. 
     * @param keystring
     */
    private void evaluateUserKeys(  String keystring, LProperties props ) {
        // Splits the key string on spaces and looks at each key in lower case. For example, a key
        // "NOLOG_EDITORS" becomes "editors", which looks up the property "default.nolog.editors";
        // if that property holds "4001 - 4300", the constraint "4001-4300" is added.
        ArrayList all = U.split( keystring, " " );
        for (int i=0; i<all.size(); i++) {
            String key = ((String)all.get(i)).toLowerCase();
            // Keys without the nolog_ prefix are ignored. The prefix is six characters long, so
            // substring(6) leaves just the suffix.
            if ( key.startsWith("nolog_")) { 
               key = key.substring(6);
               String constr = props.getS( "default.nolog." + key, "");
               // The property defaults to "", so a suffix with no matching property adds nothing.
               if (constr.length() > 0 ) {                  
                   // Removing spaces lets the property be written as "1004, 1034" and still split
                   // cleanly on commas.
                   logConstraints.add( constr.replace(" ", "" ) );
               }
            }
        }
    }
    
    /**
     * Controlla se l'utente ha o meno il constraint di logging sull'azione specificata.
     * Si applica di norma a tutte le doLog.
     * Il constraint si esprime, a seconda dei casi, nella forma <br>
     * <BR> 
     * <source>
     * 1004
     * 1004,1034
     * 1004,1034,10523
     * 1004-1100,1101,1032-1150
     * </source>
     * <BR>
     * @param action
     * @return
     */
    private boolean checkConstraint( int action ) {        
        // Returns true to log and false to suppress. For example, with the constraint
        // "1004-1100,2203", action 1005 falls in the range and 2203 matches exactly, so both are
        // suppressed, while 3001 is logged.
        for (int j=0; j<logConstraints.size(); j++) {
            String constr = (String) logConstraints.get( j );
            ArrayList items = U.split( constr, "," );
            for (int k=0; k<items.size(); k++ ) {
                String s = (String) items.get( k );
                // An item with no dash is compared as a single code.
                if ( s.indexOf("-") == -1 ) {
                    int ac = U.cint( s );
                    if ( ac ==  action ) {
                        return false;
                    }
                }
                else {
                    // An item with a dash is read as an inclusive from-to range.
                    ArrayList range = U.split( s, "-" );
                    if ( range.size() != 2 ) {
                        // Any dashed item that does not split into exactly two parts, such as
                        // "1-2-3", returns true at once. The action is then logged and no later
                        // item or constraint is checked.
                        return true;
                    }
                    else {
                        int from = U.cint( ((String)range.get( 0 )).trim() );
                        int to = U.cint( ((String)range.get( 1 )).trim() );
                        // Both ends are inclusive, so with "1004-1100" the codes 1004 and 1100 are
                        // both suppressed.
                        if ( from <= action && action <= to )
                            return false;
                    }
                }
            }
        }
        
        return true;
    }
    
    // Registra le azioni
    public void logLogin( Connection conn, LUser u, ServletContext ctx, String login ) throws TechException 
    {
        // Resets the user from the argument before logging, so the row carries that user's id and
        // login.
        initLUser( u, ctx );
        // If the login as typed matches the account login, ignoring case, text3 is left empty;
        // otherwise the typed value goes into text3. A null login throws NullPointerException
        // here.
        if ( login.equalsIgnoreCase( userLogin )) 
        {
            doLog( conn, LOGON, userLogin, ipAddress, "", "" );
        }
        else
        {
            doLog( conn, LOGON, userLogin, ipAddress, login, "" );
        }
    }
    
    public void logLogoff( Connection conn )
    {
        doLog( conn, LOGOFF, userLogin, ipAddress, "", "" );
    }
    
    /**
     * The SSO methods take the login as an argument instead of userLogin. The protocol goes in
     * text3 and the client IP in text2.
     */
    public void logSsoAuthConsent( Connection conn, String login, String proto )
    {
        doLog( conn, SSO_OAUTH_CONSENT , login, this.ipAddress, proto, "" );        
    }

    public void logSsoAuthConsentFailed( Connection conn, String login, String proto )
    {
        doLog( conn, SSO_OAUTH_CONSENT_FAILED , login, this.ipAddress, proto, "" );        
    }

    public void logSsoAuthProfileFailed( Connection conn, String login, String proto )
    {
        doLog( conn, SSO_OAUTH_PROFILE_FAILED , login, this.ipAddress, proto, "" );        
    }

    public void logSsoUserLocked( Connection conn, String login, String proto )
    {
        doLog( conn, SSO_USER_LOCKED , login, this.ipAddress, proto, "" );        
    }

    public void logSsoUserNotEnabled( Connection conn, String login, String proto )
    {
        doLog( conn, SSO_USER_NOT_ENABLED , login, this.ipAddress, proto, "" );        
    }

    /**
     * The extra detail goes in text4, the only column left free.
     */
    public void logSsoNewUserCreated( Connection conn, String login, String proto, String extra )
    {
        doLog( conn, SSO_NEW_USER_CREATED , login, this.ipAddress, proto, extra );           
    }

    /**
     * The tester rows use a different column layout: port in text2, detail in text3 and the client
     * IP in text4.
     */
    public void logTesterAmi( Connection conn, String login, int port , String detail)
    {
        doLog( conn, TESTER_AMI , login, "" + port, detail, this.ipAddress );        
    }

    public void logTesterSmtp( Connection conn, String login, int port , String detail)
    {
        doLog( conn, TESTER_SMTP , login, "" + port, detail, this.ipAddress );        
    }
    
    /**
     * Counts this user's rows for the action whose timestamp is no older than the given number of
     * seconds, using the same SQL.now() as doLog. It writes nothing itself, so the caller must
     * also log the action for the count to grow.
     */
    public void assertRateLimit( Connection conn, int action, int hits, int seconds ) throws TechException, UserException 
    {
        int n = SQL.selectInt( conn, "SELECT COUNT(*) FROM arch_syslog " + 
               " WHERE sys_user_creazione = " + SQL.qq ( userId ) +   
               " AND action = " + SQL.qq( action ) +
               " AND sys_dt_creazione >= TIMESTAMPADD(SECOND, " + -seconds + ", " + SQL.now() + ")" );
        // The limit is reached at equality. With hits 5 and seconds 300, a sixth attempt within
        // five minutes throws a UserException, and the caller sees the message text.
        if ( n >= hits ) 
        {
            throw new UserException( "Rate limit exceeded - please try again later" );  
        }
    }
    
    /**
     * The wallboard rows put the login passed in into text1 and the wallboard name into text2,
     * without the client IP.
     */
    public void logWallboardSaved( Connection conn, String login, String wbname )
    {
        doLog( conn, WALLBOARD_SAVE , login, wbname, "", "" );        
    }
    
    public void logWallboardDeleted( Connection conn, String login, String wbname )
    {
        doLog( conn, WALLBOARD_DELETE , login, wbname, "", "" );        
    }
    
    public void logWallboardOpened( Connection conn, String login, String wbname )
    {
        doLog( conn, WALLBOARD_OPEN , login, wbname, "", "" );        
    }
    
    /**
     * The chat type is stored through toDatabaseValue in text3, after the item and its name.
     */
    public void logChatDeleted( Connection conn, String item, String itemName, TranscriptionWorkers.ChannelState chatType )
    {
        doLog( conn, CHAT_DELETED , item, itemName, chatType.toDatabaseValue(), "");
    }
    
    
    /**
     * Like logLogin, the key and AGAW methods set the user up again from the arguments before
     * writing, with the message in text3.
     */
    public void keyChanged( Connection conn, LUser u, ServletContext ctx, String msg  ) throws TechException
    {
        initLUser( u, ctx );
        doLog( conn, KEY_CHANGED, userLogin, ipAddress, msg, "" );
    }
    
    public void keyXmlRpc( Connection conn, LUser u, ServletContext ctx, String msg  ) throws TechException
    {
        initLUser( u, ctx );
        doLog( conn, KEY_XMLRPC, userLogin, ipAddress, msg, "" );
    }
    
    public void agawKeyChanged( Connection conn, LUser u, ServletContext ctx, String msg  ) throws TechException
    {
        initLUser( u, ctx );
        doLog( conn, AGAW_KEY_CHANGED, userLogin, ipAddress, msg, "" );
    }
    
    public void agawKeyXmlRpc( Connection conn, LUser u, ServletContext ctx, String msg  ) throws TechException
    {
        initLUser( u, ctx );
        doLog( conn, AGAW_KEY_XMLRPC, userLogin, ipAddress, msg, "" );
    }
    
    public void agawRestarted( Connection conn, LUser u, ServletContext ctx ) throws TechException
    {
        initLUser( u, ctx );
        doLog( conn, AGAW_RESTARTED, userLogin , ipAddress, "", ""  );
    }

    /**
     * Takes the attempted username because no user is known yet. The info string goes in text3.
     */
    public void logLoginUnsuccessful( Connection conn, String username, String info ) 
    {
        doLog( conn, LOGON_UNS, username, ipAddress, info, "" );
    }

    public void logPasswordChange( Connection conn) {
        doLog( conn, PASSW_CHANGE, userLogin, ipAddress, "", "" );
    }

    /**
     * Stores the queue log statement before and after the change in text3 and text4.
     */
    public void logQueueLogChange( Connection conn, String before, String after )
    {
        doLog( conn, QUEUE_LOG_CHANGE, userLogin, ipAddress, before, after );
    }
    
    public void logQAFormDeletion( Connection conn, String caller ) {
        doLog( conn, QAFORM_REMOVE, userLogin, ipAddress, caller, "" );
    }
    
    /**
     * The numeric id is written with the prefix "CommentId: ", so comment 42 becomes "CommentId:
     * 42".
     */
    public void logQACommentDeletion( Connection conn, int comment_id ) {
        doLog( conn, QAFORM_COMMENT_REMOVE, userLogin, ipAddress, "CommentId: " +comment_id, "" );
    }

    public void logQACommentsDeletion( Connection conn, String callerid ) {
        doLog( conn, QAFORM_COMMENTS_REMOVE, userLogin, ipAddress, "CallerId: "+callerid, "" );
    }
    
    public void logRecordingTagDeletion( Connection conn, String tag ) {
        doLog( conn, RECTAG_REMOVE, userLogin, ipAddress, "Recording Tag Id " +tag, "" );
    }
    
    public void logRecordingTagInsertion( Connection conn, String tag, String callId ) {
        // Tag and call id share text3, as in "Recording Tag Id 7 on CallID abc".
        doLog( conn, RECTAG_ADD, userLogin, ipAddress, "Recording Tag Id " +tag+" on CallID "+callId, "" );
    }
    
    public void mediaproxyPlaybackOK( Connection conn, String url, long size, long tookMillis) {
        // For example, size 2048 and 35 milliseconds give text4 "Bytes: 2048 - 35ms", with the URL
        // in text3.
        doLog( conn, REC_MEDIA_PLAYED, userLogin, ipAddress, "URL: "+url, "Bytes: " + size +" - "+tookMillis+"ms" );
    }
     
    public void mediaproxyPlaybackDenied( Connection conn, String url, String other) {
        doLog( conn, REC_MEDIA_DENIED, userLogin, ipAddress, url, other );
    }
    
    public void mediaproxyPlaybackFailed( Connection conn, String url, int resultcode, long tookMillis, String other) {
        // For example, result code 404 after 12 milliseconds gives text3 starting "Error: 404 in
        // 12ms for", followed by the URL.
        doLog( conn, REC_MEDIA_FAILED, userLogin, ipAddress, "Error: "+resultcode + " in " +tookMillis+"ms for "+url, other );
    }
    
    
    /**
     * The action code comes from the caller, such as REALTIME_AGENT_PAUSE. Agent 101 on extension
     * 200 gives text3 "AgentCode: 101 AgentExtension: 200".
     */
    public void logAgentActionFromRTPage( int action, Connection conn, String agent, String ext) {
        doLog( conn, action, userLogin, ipAddress, "AgentCode: "+agent+" AgentExtension: "+ext, "" );          
    }
    
    /**
     * The same as the agent variant, with the call's unique id added to the end of text3.
     */
    public void logCallActionFromRTPage( int action, Connection conn, String agent, String ext, String uniqueID) {
        doLog( conn, action, userLogin, ipAddress, "AgentCode: "+agent+" AgentExtension: "+ext + " UniqueID: "+uniqueID, "" );          
    }
    
    public void logCallClosure( Connection conn, String uniqueID) {
        doLog( conn, REALTIME_CALL_CLOSURE, userLogin, ipAddress, "UniqueID: "+uniqueID, "" );          
    }


    public void logCronjobCompletion( Connection conn, int id, String name, boolean success, long time, String msg) {
        // The success flag selects the code. Id 7 named "nightly" gives text1 "#7 - nightly"; the
        // message goes in text2 and the time in text3.
        doLog( conn, success ? CRONJOB_SUCCESSFUL_RUN : CRONJOB_ERROR_RUN, "#" + id + " - " + name, msg, "" + time, "" );          
    }
    
    public void logExportFailure( Connection conn, String name, String msg) {
        doLog( conn, EXPORT_REPORT_FAILED, name, msg, "", "" );          
    }
    
    public void logCronjobThreadUp( Connection conn ) {
        // Records only the code and the current user, with all text columns empty.
        doLog( conn, CRONJOB_THREAD_STARTED, "", "", "","");          
    }
    
    
    /**
     * Log a free-format platform incident 
     * @param conn
     * @param action
     * @param s1
     * @param s2
     * @param s3
     * @param s4
     */
    public void logPlatform(  Connection conn, int action, String s1, String s2, String s3, String s4 ) {
        // Passes the caller's action and texts straight to doLog. A code missing from
        // actionStrings is still stored, and decodeActionId then returns its fallback for it.
        doLog( conn, action, s1, s2, s3, s4 );
    }
    
    
    /**
     * Turns the int into the map's string key. For example, 9999 is not a key, so defaultString is
     * returned.
     */
    public static String decodeActionId( int action, String defaultString ) {
    	if ( !actionStrings.containsKey( "" + action )) 
    		return defaultString;
    	else
    		return actionStrings.get("" + action);
    	
    }
    
    public void logPtEditorAction( Connection conn, int id, String action, int recId, String recName ) {
    	
    	String detail = action;
    	// Maps the editor action letters to words, for example "S" to "Saved". Any other value is
    	// logged as given.
    	switch ( Str.uc( action )) {
    		case "N":
    			detail = "New";
    			break;
    		case "C":
    			detail = "Clone";
    			break;
    		case "E":
    			detail = "Displayed";
    			break;
    		case "S":
    			detail = "Saved";
    			break;
    		case "D":
    			detail = "Delete";
    			break;
    		case "DD":
    			detail = "Direct Delete";
    			break;
    	}
    	
    	String s2 = "";
    	// A record id of zero or below leaves text2 empty; id 12 gives "#12".
    	if ( recId > 0 )
    		s2 = "#" + recId;
    	
    	// Only a plain "D" in any case clears the record name. "DD" still matches the direct
    	// delete case and keeps its name.
    	if ( action.equalsIgnoreCase("D") ) 
    		recName = "";
    	
    	doLog( conn, id, detail, s2, recName, "");
    	
    }
    
    
    public void logCfgPropsViewed( Connection conn ) {
    	doLog( conn, EDITOR_CFGPROPS_VIEW, "", "", "", "");
    }
    
    
    public void logCfgPropsSet( Connection conn, String property, String newValue ) {
    	// Stores the property name in text1 and the value just set in text2.
    	doLog( conn, EDITOR_CFGPROPS_UPDATE, property, newValue, "", "");
    }
    
    
    public void possiblyLogReportFetchesTooManyRows( Connection conn, int limit, int rowNum, String report ) {
    	// The threshold is inclusive. With a limit of 10000, a report that reached 10000 rows is
    	// logged and one with 9999 is not.
    	if ( rowNum >= limit ) 
    		doLog( conn, REPORT_ROWS_SCANNED, "Rows: " + rowNum, report, "", "" );
    }
    
    public void possiblyLogReportTooSlow(  Connection conn, int limit, long millis, String report ) {
    	// The int limit is widened to long for the comparison. With a limit of 5000, a 5000 ms
    	// report is logged.
    	if ( millis >= limit ) {
    		doLog( conn, REPORT_DURATION, "Duration: " + millis + " ms", report, "", "" );
    	}
    }

    public void logReportTriggeredOOM( Connection conn, String report ) {
    	// text1 stays empty and the report goes in text2, matching the other report rows.
    	doLog( conn, REPORT_TRIGGERED_OOM, "", report, "", "" );
    }
    
    
    public void logReportTriggeredLicenseViolation( Connection conn, int n, String report) {
    	// For example, n 30 gives text1 "Agents needed: 30".
    	doLog( conn, REPORT_LICENSE_ERROR, "Agents needed: " + n, report, "", "" );
    }
    
    
    public void logReportTriggeredMaxDays( Connection conn, int found, int max ) {
    	// Stores the requested span and the allowed maximum, for example "Days requested: 400" and
    	// "Max allowed days:365".
    	doLog( conn, REPORT_PERIOD_TOO_LONG, "Days requested: " + found, "Max allowed days:" + max, "", "" );
    }

    public void logReportCreated( Connection conn, String login, String name ) {
        // The create, process, save and delete methods all store the login passed in and the
        // report name.
        doLog( conn, REPORT_CREATE, login, name, "", "" );
    }

    public void logReportProcessed( Connection conn, String login, String name ) {
        doLog( conn, REPORT_PROCESS, login, name, "", "" );
    }

    public void logReportSaved( Connection conn, String login, String name ) {
        doLog( conn, REPORT_SAVE, login, name, "", "" );
    }

    public void logReportDeleted( Connection conn, String login, String name ) {
        doLog( conn, REPORT_DELETE, login, name, "", "" );
    }
    

    public void logEmailSent( Connection conn, String recipient, String subject, int size ) {
        // The size is stored in text3 through smtpMessageSize, so a negative size leaves it empty.
        doLog( conn, EMAIL_SENT, recipient, subject, smtpMessageSize(size), "" );
    }

	/**
	 * Log a SMTP failure
	 * 
	 * @param conn
	 * @param recipient
	 * @param subject
	 * @param size
	 * @param ex
	 */
    public void logEmailFailed( Connection conn, String recipient, String subject, int size, Throwable ex ) {
    	// A null exception is stored as "-". Otherwise the exception's toString is stored, which
    	// normally holds its class name and message.
    	String detail = "-";
    	if ( ex != null ) {
    		detail = ""+ex;
    	} 
    	logEmailFailed( conn, recipient, subject, size, detail );
    }

    public void logEmailFailed( Connection conn, String recipient, String subject, int size, String detail ) {
        // Unlike the success row, the failure detail goes in text3 and the size in text4.
        doLog( conn, EMAIL_FAILED, recipient, subject, detail, smtpMessageSize(size) );
    }

    private String smtpMessageSize( int size ) {
    	// A negative size gives an empty string, and 2048 gives "2048bytes", with no space.
    	if ( size < 0 )
    		return "";
    	else 
    		return size + "bytes";
    }
    
	public String checkUserQuota( Connection conn, int maxUser, int maxOverall ) throws TechException {
		// Counts EMAIL_SENT rows in the last day, rolling from the current database time. The
		// per-user query adds a user filter to this base statement, and the overall check uses it
		// as is.
		String sql = "SELECT count(*) as n_emails " + "\n" + 
				" FROM arch_syslog" + "\n" + 
				"WHERE (`sys_dt_creazione` between DATE_SUB( NOW(), INTERVAL 1 DAY) and NOW())" + "\n" + 
				" and `action` = " + SQL.qq( EMAIL_SENT );
		
		String c = sql + " and `sys_user_creazione`= " + SQL.qq( userId );
		// A limit of zero or below turns that check off and skips its query. The user check runs
		// first, so its message wins when both limits are exceeded.
		if ( maxUser > 0 ) {			
			int n = SQL.selectInt( conn, c );
			if ( n >= maxUser )
				return "User quota exceeded for user " + userLogin + 
						"(#"+ userId +") - " + n + 
						" emails sent successfully in the last day";
		}
		
		if ( maxOverall > 0 ) {
			int n = SQL.selectInt( conn, sql );
			// The overall limit is reached at equality. With maxOverall 500, the 500th successful
			// send within a day makes later checks return the system message.
			if ( n >= maxOverall ) 
				return "System quota exceeded  - " + n + 
						" emails sent successfully in the last day";
		}
		
		// Everything is fine
		return "";
	}
	
	/**
	 * Looks up the campaign and list descriptions before writing. Failing to find them does not
	 * stop the row, because placeholders are used instead.
	 */
	public void logAmoListState( Connection con, ListDialerState stopType, ListDialerState listStatus, int idList ) {
		TupS cal = loadCampaignAndListInfo( con, idList );
		
		// Only COMPLETED selects the completed code; every other state is logged as reopened.
		int id = stopType == ListDialerState.COMPLETED ? AMO_LIST_COMPLETED : AMO_LIST_REOPENED;
		
		doLog( con, id, cal.first, cal.last, "Reserve: " + listStatus.toDatabaseValue(), "" );
	}

	public void logAmoCampaignState( Connection con, ListDialerState stopType, int idCampaign ) {
		// Campaign events store only "C #" and the campaign id in text1, without a list lookup.
		int id = stopType == ListDialerState.COMPLETED ? AMO_CAMPAIGN_COMPLETED : AMO_CAMPAIGN_REOPENED;
		doLog( con, id, "C #"+ Str.s(idCampaign), "", "", "");
	}
	
	public void logAmoNumbersUploaded( Connection con, int idList, int uploaded ) {
        TupS cal = loadCampaignAndListInfo( con, idList );
		// A count of zero or below writes nothing.
		if ( uploaded > 0 ) {
			doLog( con, AMO_BATCH_LOADED, cal.first, cal.last, "Numbers added: " + uploaded, "" );
		}
	}
	
	public void logAmoListUpdatedViaApi( Connection con, int idList, int dialingWeight, boolean paused ) {
        TupS cal = loadCampaignAndListInfo( con, idList );
		
		// For example, weight 3 with the list paused gives "Weight: 3" and "Paused: true".
		doLog( con, AMO_API_LIST_UPDATE, cal.first, cal.last, "Weight: " + dialingWeight, "Paused: " + paused );
	} 
	
	public void logAmoNumbersRecycled( Connection con, int idList, int n ) {
        TupS cal = loadCampaignAndListInfo( con, idList );
		doLog( con, AMO_NUMBERS_RECYCLED, cal.first, cal.last, "Recycled: " + n, "" );
	}
	
	
	/**
	 * Returns the campaign info as first and the list info as last, for use in text1 and text2. A
	 * TechException from the lookup is logged and never reaches the caller.
	 */
	private TupS loadCampaignAndListInfo( Connection con, int idList ) {
		try {
			AssistedManualOutboundManager.CampAndList cal = AssistedManualOutboundManager.loadListCampInfo( con, idList );
			return new TupS( cal.getCampaignInfo(), cal.getListInfo() );
		} catch ( TechException te ) {
			logger.error( "Crashed loading info for list id {}", idList, te );
			// The fallback still names the list id, so idList 42 is logged as "??" and "? #42".
			return new TupS( "??", "? #" + idList);
		}
	}
	
    
    /**
     * Leaves the field defaults in place: user 0, empty login and IP, and session "-", until
     * build, init or a method that takes the user sets them.
     */
    public SysLog() {
       
    }

    
    /**
     * Logging categories
     *
     */
    private enum Category {
    	// Login events
    	LOGIN_10xx( "Login events",
    			LOGON, LOGOFF, LOGON_UNS, PASSW_CHANGE,
    			SSO_OAUTH_CONSENT,
    			SSO_OAUTH_CONSENT_FAILED,
    			SSO_OAUTH_PROFILE_FAILED,
    			SSO_USER_LOCKED,
    			SSO_USER_NOT_ENABLED,
    			SSO_NEW_USER_CREATED ),
    	/**
    	 * Each category lists its codes explicitly, so a new constant only shows up in the
    	 * category table once it is added to a constant here.
    	 */
    	AGAW_11xx( "Keys or AGAW events", KEY_CHANGED, KEY_XMLRPC, AGAW_KEY_CHANGED, AGAW_KEY_XMLRPC, AGAW_RESTARTED),
    	QLOG_20xx( "Queue_log change events", QUEUE_LOG_CHANGE ),
    	QA_FORM_21xx( "QA_form events", QAFORM_REMOVE, QAFORM_COMMENT_REMOVE, QAFORM_COMMENTS_REMOVE),
    	RECORDING_22xx( "Recording events", RECTAG_REMOVE, RECTAG_ADD, REC_MEDIA_PLAYED, REC_MEDIA_DENIED, REC_MEDIA_FAILED),
    	REALTIME_23xx("Realtime events", REALTIME_AGENT_LOGON, REALTIME_AGENT_LOGOFF, REALTIME_AGENT_PAUSE, REALTIME_AGENT_UNPAUSE, REALTIME_AGENT_SMS),
    	REALTIME_CALL_24xx("Realtime call events", REALTIME_CALL_SOFTHANGUP, REALTIME_CALL_TRANSFER, REALTIME_CALL_CLOSURE),
    	CRONJOBS_30xx("Cronjobs events", CRONJOB_THREAD_STARTED, CRONJOB_SUCCESSFUL_RUN, CRONJOB_ERROR_RUN, EXPORT_REPORT_FAILED),
    	EMAILS_31xx( "E-mail", EMAIL_SENT, EMAIL_FAILED ),
    	AMO_32xx( "AMO", AMO_LIST_COMPLETED, AMO_LIST_REOPENED, AMO_CAMPAIGN_COMPLETED, AMO_CAMPAIGN_REOPENED, AMO_BATCH_LOADED, AMO_API_LIST_UPDATE, AMO_NUMBERS_RECYCLED),
    	
    	/**
    	 * The editor list mixes view and update codes in pairs. Its element string therefore
    	 * covers both reads and writes of every editor table listed.
    	 */
    	EDITORS_40xx("Editor events",
    	    EDITOR_AGENTGROUPS_UPDATE,
            EDITOR_AGENTGROUPS_VIEW,
            EDITOR_AGENTS_UPDATE,
            EDITOR_AGENTS_VIEW,
            EDITOR_BROADCASTMSG_UPDATE,
            EDITOR_BROADCASTMSG_VIEW,
            EDITOR_CALLTAGS_UPDATE,
            EDITOR_CALLTAGS_VIEW,
            EDITOR_CBTS_UPDATE,
            EDITOR_CBTS_VIEW,
            EDITOR_CLASSES_UPDATE,
            EDITOR_CLASSES_VIEW,
            EDITOR_CRONJOBS_UPDATE,
            EDITOR_CRONJOBS_VIEW,
            EDITOR_DNIS_UPDATE,
            EDITOR_DNIS_VIEW,
            EDITOR_EXPORTCALLS_UPDATE,
            EDITOR_EXPORTCALLS_VIEW,
            EDITOR_EXPORTJOBS_UPDATE,
            EDITOR_EXPORTJOBS_VIEW,
            EDITOR_FEATURES_UPDATE,
            EDITOR_FEATURES_VIEW,
            EDITOR_IVR_UPDATE,
            EDITOR_IVR_VIEW,
            EDITOR_KNOWNNUMBERS_UPDATE,
            EDITOR_KNOWNNUMBERS_VIEW,
            EDITOR_LOCATIONS_UPDATE,
            EDITOR_LOCATIONS_VIEW,
            EDITOR_OUTCOMES_UPDATE,
            EDITOR_OUTCOMES_VIEW,
            EDITOR_PCODES_UPDATE,
            EDITOR_PCODES_VIEW,
            EDITOR_QAFORMS_UPDATE,
            EDITOR_QAFORMS_VIEW,
            EDITOR_QAITEMS_UPDATE,
            EDITOR_QAITEMS_VIEW,
            EDITOR_QAPERFTRACKRULEGROUPS_UPDATE,
            EDITOR_QAPERFTRACKRULEGROUPS_VIEW,
            EDITOR_QUEUES_UPDATE,
            EDITOR_QUEUES_VIEW,
            EDITOR_REPORTSEXPORT_UPDATE,
            EDITOR_REPORTSEXPORT_VIEW,
            EDITOR_SKILLS_UPDATE,
            EDITOR_SKILLS_VIEW,
            EDITOR_TASKLIST_UPDATE,
            EDITOR_TASKLIST_VIEW,
            EDITOR_USERS_UPDATE,
            EDITOR_USERS_VIEW,
            EDITOR_TRANSCRIPTION_SERVERS_UPDATE,
            EDITOR_TRANSCRIPTION_SERVERS_VIEW,
            EDITOR_CFGPROPS_UPDATE,
            EDITOR_CFGPROPS_VIEW,
            EDITOR_CUSTOMBLOCKS_UPDATE,
            EDITOR_CUSTOMBLOCKS_VIEW,
            EDITOR_CLIENTS_UPDATE,
            EDITOR_CLIENTS_VIEW,
            EDITOR_CASES_UPDATE,
					EDITOR_CASES_VIEW,
					EDITOR_AMO_LISTS_VIEW,
					EDITOR_AMO_LISTS_UPDATE,
					EDITOR_AMO_NUMBERS_VIEW,
					EDITOR_AMO_NUMBERS_UPDATE
    	),
    	
    	/**
    	 * Declared after the editors, but actionsCategoriesAsLTable sorts by name, so the
    	 * declaration order does not affect the table.
    	 */
    	REPORTS_25xx( "Reporting events", REPORT_ROWS_SCANNED, REPORT_DURATION, REPORT_LICENSE_ERROR, REPORT_TRIGGERED_OOM, REPORT_PERIOD_TOO_LONG, REPORT_CREATE, REPORT_PROCESS, REPORT_SAVE, REPORT_DELETE ),

    	/**
    	 * Includes all sixteen platform codes, although no method here writes them except through
    	 * logPlatform.
    	 */
    	PLATFORM_26xx("Platform events", PLATFORM_LOGIN, PLATFORM_LOGOFF, PLATFORM_ADDMEMBER,
    			PLATFORM_REMOVEMEMBER, PLATFORM_PAUSE, PLATFORM_UNPAUSE, PLATFORM_OUTCOME,
    			PLATFORM_ADD_FTR, PLATFORM_REM_FTR, PLATFORM_DIAL, PLATFORM_SEND_SMS,
    			PLATFORM_HANGUP, PLATFORM_TRANSFER, PLATFORM_MONITOR_INBOUND, PLATFORM_MONITOR_OUTBOUND,
    			PLATFORM_SET_VAR ),
    	
    	WALLBOARD_50xx("Wallboard events", WALLBOARD_OPEN, WALLBOARD_SAVE, WALLBOARD_DELETE ),
    	CHAT_51xx( "Chat events", CHAT_DELETED ),
    	TESTERS_52xx("Testers", TESTER_AMI, TESTER_SMTP );

    	/**
    	 * The label shown in column 1 of the category table, and the key that table is sorted on.
    	 */
    	final String name;
    	/**
    	 * The category's codes joined with commas, in the order given, for example "3101,3102" for
    	 * EMAILS_31xx. It fills column 2 of the category table.
    	 */
    	private final String elementsSql;

    	private Category( String name, int ... ids ) {
    		this.name = name;
    		// Converts each int code to its decimal string, then joins them with ",".
    		// WALLBOARD_50xx therefore becomes "5001,5002,5003".
    		this.elementsSql = Str.join( Arrays.stream( ids ).mapToObj( p -> String.valueOf( p )).collect( Collectors.toList() ), "," );
    	}
    }
}
