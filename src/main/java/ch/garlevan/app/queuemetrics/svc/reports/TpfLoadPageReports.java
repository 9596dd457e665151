/*
 * Builds the settings object a reports page needs for the user in the current session, and stores
 * it as JSON in the request context together with the translation labels. doRun reads the context,
 * decoder and user from session attributes. For an anonymous user it only sets up a redirection.
 * Otherwise it fills a ReportsSystemSettings with configuration values, lists the user may pick
 * from, and the report to open and the user's rights on it, then serializes the object. The report
 * to open comes from a realtime query in the context or from the TPF_XPAR1 parameter string. Each
 * static preload helper turns one SQL result or one context table into a list of small
 * Serializable holders, either filtering rows by the user's keys or dropping rows with a blank or
 * "0" code.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.FindFiltersBasedOnVariables;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.Serializable;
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

/**
 * Processor run with the servlet request, servlet context and a database connection; it keeps no
 * per-request fields, so all state passes through the session attributes and the LContext it
 * writes to.
 */
public class TpfLoadPageReports implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageReports.class);

    @Override
    public void doRun(HttpServletRequest httpServletRequest, ServletContext servletContext, Connection connection) throws UserException, OptiLockException, TechException {
        // The context, decoder and user are read from fixed session attribute names; the user
        // object must be there, because its numeric id is read straight away.
        HttpSession session = httpServletRequest.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        // The webapp URI is used only on the not-logged-on branch, where it is handed to
        // UrlSignature together with the context.
        String redirect = Web.getWebappURI(httpServletRequest);
        // A numeric user id of 0 is treated as "not logged on", and SYS_DESTINAZIONE is set to
        // NOAUTH instead of AUTH.
        if (user.getNumericUserId() == 0) {
            logger.info("User not logged on");
            UrlSignature.setupRedirectionInContext(ctx, redirect);
            ctx.putS("SYS_DESTINAZIONE", "NOAUTH");
        } else {
            ctx.putS("SYS_DESTINAZIONE", "AUTH");
            // Everything the page gets about this user is gathered into cfg first and serialized
            // once, near the end of the method.
            ReportsSystemSettings cfg = new ReportsSystemSettings();

            cfg.setupUser(user);
            final LProperties lp = FA.props(servletContext);
            // Each setting is stored as a string: numbers are turned into text by concatenating
            // with "", so an int 30 becomes "30", while the queue log file value is already a
            // String and goes in as is.
            Map<String,String> m = new HashMap<>();
            m.put("default.hourly_slot", "" + Props.defaultHourlySlot(lp));
            m.put("sla.initial_interval", "" + Props.slaInitialInterval(lp));
            m.put("sla.interval", "" + Props.slaInterval(lp));
            m.put("sla.max_initial_delay", "" + Props.slaMaxInitialDelay(lp));
            m.put("sla.max_monitored_delay", "" + Props.slaMaxMonitoredDelay(lp));
            m.put("default.shortcalls_wait", "" + Props.defaultShortcallsWait(lp));
            m.put("default.shortcalls_talk", "" + Props.defaultShortcallsTalk(lp));
            m.put("default.shortcalls_attempts", "" + Props.defaultShortcallsAttempts(lp));
            m.put("default.queue_log_file", Props.defaultQueueLogFile(lp));
            m.put("default.joinMultiStintCalls", ""+Props.defaultJoinMultiStintCalls(lp));
            m.put("default.areacode_digits", ""+Props.defaultAreacodeDigits(lp));
            cfg.configurationProperties = m;

            // availableReports must be filled before the realtime block and the parameter loop,
            // since findReportId searches that list by title.
            cfg.availableAgents = preLoadAvaialableAgentsForUser(user, connection);
            cfg.availableQueues = preloadAvailableQueuesForUser(user, connection, ctx);
            cfg.availableDataBlockViews = preloadAvailableDataBlockViewsForUser(connection, user);
            cfg.availableReports = preloadAvailableReportsForUser(user, connection, ctx, lp, decoder);
            cfg.disconnectionCauses = preloadDisconnectionCauses(ctx);
            cfg.pauseCodes = preloadPauseCodes(ctx);
            cfg.locations = preloadLocations(ctx);
            cfg.agentGroups = preloadAgentGroups(ctx);
            cfg.servers = preloadServers(ctx);
            cfg.outcomes = preloadOutcomes(ctx);
            cfg.featureCodes = preloadFeatureCodes(ctx);
            cfg.skills = preloadSkills(ctx);
            cfg.tags = preloadTags(ctx);
            cfg.ivrs = preloadIvrs(ctx);
            cfg.users = preloadUsers(ctx);
            // DOs is taken directly from the ReportList constant rather than being built per user.
            cfg.DOs = ReportList.REPORTS_DO;
            cfg.ltr = FA.isLtrLanguage(decoder);


            // TPF_XPAR1 is read as a list of key=value pairs joined by '&' (escaped because split
            // takes a regex), for example "reportName=Daily&query=...".
            String p1 = ctx.getS("TPF_XPAR1");
            String[] pars = p1.split("\\&");
            String reportId = "-1";
            String reportQ = "";

            // using "realtime" mapping on the extra fields.
            // mapping: REALTIME_AGENT_QUERY is a key containing JSON serialized form of the agent query
            if (ctx.defined("REALTIME_AGENT_QUERY")) {
                ObjectMapper mapper = new ObjectMapper();
                // isThrowAway is set before serialization, so it stays true even if writing the
                // JSON fails.
                cfg.isThrowAway = true;
                try {
                    reportQ = mapper.writeValueAsString( ctx.get("REALTIME_AGENT_QUERY"));
                    // The key is removed only after its value has been read into reportQ.
                    ctx.eliminaPrefisso("REALTIME_AGENT_QUERY");
                    // We'll look for a report called "RT"
                    reportId = findReportId("RT", cfg.availableReports);
                    // If no available report is titled "RT", reportId stays "-1" and externalTitle
                    // carries "RT" instead.
                    if (reportId.equals("-1")) {
                        cfg.externalTitle = "RT";
                    }
                } catch (JsonProcessingException e) {
                    // writeValueAsString is the only call here that throws, so on failure reportQ
                    // stays "" and reportId stays "-1"; the later check then opens "R1".
                    logger.error("REALTIME Query cannot be parsed to JSON. invalid.");
                    // but we continue ignoring it.
                }

            }

            // Parameters are handled after the realtime block, so reportId, reportName or query
            // given in TPF_XPAR1 override what that block set; with several of them the last one
            // wins.
            for (String par : pars) {
                String[] kv = par.split("=");
                // Only pairs that split into exactly two parts are used: "query=a=b" gives three
                // parts and "flag" gives one, so both are ignored, as are unknown keys.
                if (kv.length == 2) {
                    String k = kv[0];
                    String v = kv[1];
                    switch (k) {
                        case "reportId": reportId = v; break;
                        case "reportName":
                            // A name with no matching report title gives "-1" here, which the
                            // check below turns into "R1".
                            reportId = findReportId(v, cfg.availableReports);
                            break;
                        case "query": reportQ = Str.urldecode(v); break;

                    }
                }
            }
            // The page is throw-away when there is an external query or when the id is not a
            // positive number. For example reportId "-1" becomes "R1", while "query=x&reportId=7"
            // keeps id 7 but marks the page throw-away and sets externalQuery.
            if (reportQ.length()>0 || U.cint(reportId) <= 0) {
                cfg.isThrowAway = true;
                if (reportQ.length()>0) cfg.externalQuery = reportQ;
                if (U.cint(reportId) <= 0) reportId = "R1";
            }
            cfg.reportId = reportId;
            cfg.baseQmUrl = FA.getPublicQmBaseUrlWithSlash(httpServletRequest, lp);

            // The complete stored report for the chosen id is fetched; its first entry decides the
            // edit rights and the decoded variables below.
            ReportsStorage.ManyReports reports = ReportsStorage.build(connection, user, lp, ctx, decoder).
                                         fetchCompleteReportById(U.cint(reportId));
            String etag = null;
            cfg.currentUser = "" + user.getNumericUserId();

            cfg.isSSAR = FA.isSelfServiceReportingEnabled(user, ctx);
            // Ownership compares the session user's numeric id with the report owner that
            // FA.getReportOwner returns for this id, converted with U.cint.
            cfg.isOwner = (user.getNumericUserId() == U.cint(FA.getReportOwner(reportId, connection)));
            cfg.canPublish = user.hasKey("SQUERY_FORALL");
            // Creating needs either SQUERY_ADD or USR_REPORTS; publishing needs SQUERY_FORALL
            // alone.
            cfg.canCreate = user.hasKey("SQUERY_ADD") || user.hasKey("USR_REPORTS");
            if (reports.reports != null && reports.reports.size()>0) {
                Report report = reports.reports.get(0);
                // A stored report can be edited by its owner, or by a user who holds USR_REPORTS
                // and also the report's own editing key.
                cfg.canEdit = cfg.isOwner || (user.hasKey("USR_REPORTS") && user.hasKey(report.getEditingKey()));

                // if there is a filter with a "case" XYZ@0, try to load the representation for that.
                final FindFiltersBasedOnVariables.VarsInFilter decodedVariables =
                        preloadDecodedVariables(connection, report.getQuery());
                // Only the cases and clients maps are copied from the decoded variables; without a
                // stored report they keep their empty-map defaults.
                cfg.decodedCases = decodedVariables.cases;
                cfg.decodedClients = decodedVariables.clients;

            } else {
                // With no stored report found, editing is allowed exactly when the page is
                // throw-away.
                cfg.canEdit = cfg.isThrowAway;
            }


            // convert the settings to a JSON object
            ctx.putS("REPORTS_cfg", BaseJsonService.toJson(cfg));

            // The translation map gets two extra keys holding the decimal and grouping separators
            // of the decoder's locale, taken from DecimalFormatSymbols; for a German locale these
            // are ',' and '.'.
            Map<String,String> langLabels = decoder.getCompleteTranslation();
            // now we'll add two fields to the language map
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(decoder.getLocale());
            langLabels.put("__dateformat_decsep", ""+dfs.getDecimalSeparator());
            langLabels.put("__dateformat_thosep", ""+dfs.getGroupingSeparator());
            ctx.putS("REPORTS_LanguageLabels", BaseJsonService.toJson(langLabels));

            // The final id is stored here, including the "R1" fallback or a "-1" kept through
            // throw-away handling.
            ctx.putS("lastReportId", reportId);

            // Written as the integer 1 on every authenticated run.
            ctx.putI("reports_NeverUsed", 1);

        }
    }

    /**
     * Returns the id of the first report in the list, or "-1" when the list is empty; the list
     * itself must not be null.
     */
    private String getFirstReportForUser(ReportsStorage.ManyReports reports) throws TechException {
        if (reports.reports.size()>0) {
            Report r = reports.reports.get(0);
            return r.getReportId();
        } else return "-1";
    }


    /**
     * Every row of agenti_noti is read, sorted by agent name, and the filtering by the user's keys
     * is done in Java, so the result keeps that name order.
     */
    public static List<AgentInfo> preLoadAvaialableAgentsForUser(LUser user, Connection connection) throws TechException {
        List<AgentInfo> lst = new ArrayList<>();
        LTable tt = SQL.selectLtt(connection, "SELECT " +
                "id_agente , " +
                "nome_agente , " +
                "descr_agente, " +
                "chiave_agente" +
                " FROM agenti_noti ORDER BY nome_agente ASC"
        );
        for (LRow r: tt.rows()) {
            final AgentInfo ai = new AgentInfo();
            ai.id_agente = r.getS("id_agente");
            ai.nome_agente = r.getS("nome_agente");
            ai.descr_agente = r.getS("descr_agente");
            ai.chiave_agente = r.getS("chiave_agente");
            // An agent is kept only if the user holds the key stored in the agent's chiave_agente
            // column.
            if (user.hasKey(ai.chiave_agente)) lst.add(ai);
        }
        return lst;
    }

    /**
     * Holder for one agent row; the public fields carry the column names, and toString prints all
     * four of them.
     */
    public static class AgentInfo implements Serializable {
        public String id_agente, nome_agente, descr_agente, chiave_agente;

        @Override
        public String toString() {
            return "AgentInfo{" +
                    "id_agente='" + id_agente + '\'' +
                    ", nome_agente='" + nome_agente + '\'' +
                    ", descr_agente='" + descr_agente + '\'' +
                    ", chiave_agente='" + chiave_agente + '\'' +
                    '}';
        }
    }


    /**
     * Linear scan of the reports for a title equal to s, compared case-sensitively. The first
     * match wins when titles repeat, and "-1" is returned when none matches. s is the receiver of
     * equals, so it must not be null, while a null report title simply does not match.
     */
    public String findReportId(String s, ReportsStorage.ManyReports availableReports) {
        String id = "-1";
        for(Report r : availableReports.reports) {
            if (s.equals(r.getTitle())) {
                id = r.getReportId();
                break;
            }
        }

          return id;
    }

    /**
     * Holder for one queue; visible_in_frontpage is only filled by the SQL branch of the queue
     * preload, so queues coming from the self-service branch keep false.
     */
    public static class QueueInfo implements Serializable {
        public String id_coda, nome_coda, composizione_coda, visibility_key, q_direction;
        public boolean visible_in_frontpage;
        @Override
        public String toString() {
            return "QueueInfo{" +
                    "id_coda='" + id_coda + '\'' +
                    ", nome_coda='" + nome_coda + '\'' +
                    ", composizione_coda='" + composizione_coda + '\'' +
                    ", visibility_key='" + visibility_key + '\'' +
                    ", visible_in_frontpage='" + visible_in_frontpage + '\'' +
                    '}';
        }
    }

    /**
     * Preload information about available queues for this user
     */
    public static List<QueueInfo> preloadAvailableQueuesForUser(LUser user,
                                                                Connection connection,
                                                                LContext ctx) throws TechException {
        // The queues come from one of two sources: the DATI_code context table when self-service
        // reporting is enabled for the user, otherwise the code_possibili table.
        List<QueueInfo> lst = new ArrayList<>();
        if (FA.isSelfServiceReportingEnabled(user, ctx)) {
            // The rows filtered by FA are read by position, and their column order differs from
            // the SQL branch: 0 is the name, 1 the composition, 2 the id, 3 the visibility key and
            // 4 the direction.
            final LTable tt = FA.filterSelectableQueuesForSSARep(user, ctx.getLt("DATI_code"));
            for (LRow r: tt.rows()) {
                final QueueInfo qi = new QueueInfo();
                qi.id_coda = r.getS(2);
                qi.nome_coda = r.getS(0);
                qi.composizione_coda = r.getS(1);
                qi.visibility_key = r.getS(3);
                qi.q_direction = r.getS(4);

                // In this branch only the visibility key is checked; there is no front-page
                // condition.
                if (user.hasKey(qi.visibility_key)) lst.add(qi);
            }
        } else {
            LTable tt = SQL.selectLtt(connection, "SELECT " +
                    "id_coda , " +
                    "nome_coda , " +
                    "composizione_coda, " +
                    "visibility_key , " +
                    "q_direction, " +
                    "q_frontpage" +             // this is an integer.
                    " FROM code_possibili ORDER BY nome_coda ASC"
            );
            for (LRow r : tt.rows()) {
                final QueueInfo qi = new QueueInfo();
                qi.id_coda = r.getS("id_coda");
                qi.nome_coda = r.getS("nome_coda");
                qi.composizione_coda = r.getS("composizione_coda");
                qi.visibility_key = r.getS("visibility_key");
                qi.q_direction = r.getS("q_direction");
                // q_frontpage is an integer column read as text; only the exact value "1" counts
                // as visible, so "0", "" or "2" all give false.
                qi.visible_in_frontpage = r.getS("q_frontpage").equals("1"); // convert to TRUE
                // A queue needs both the user's visibility key and the front-page flag to be
                // listed.
                if (user.hasKey(qi.visibility_key) && qi.visible_in_frontpage) lst.add(qi);
            }
        }

        return lst;
    }


    /**
     * Builds one DataBlockView per report that ReportList returns for this user and marks as
     * visible in reports, and attaches a graph recipe to each.
     */
    public static List<DataBlockView> preloadAvailableDataBlockViewsForUser(Connection connection, LUser user) {
        List<DataBlockView> lst = new ArrayList<>();
        List<QmReport> allR = ReportList.getAllReportsAsList(connection, user);
        // n counts only the visible reports, so the view ids run t0, t1, ... without gaps; visible
        // reports at positions 0 and 2 of the full list get t0 and t1.
        int n = 0;
        for (QmReport qr : allR) {
            if (qr.isVisibleInReports()) {
                // The full title joins the short code with the data object and method, so short
                // code "AB", object "X" and method "m" give "AB - X.m".
                String fullTitleCode = qr.getShortCode() + " - " + qr.getStDataObject() +"." + qr.getStMethod();
                DataBlockView dbv = DataBlockView.build("t"+n, qr.getStDataObject(), qr.getStMethod(), qr.getShortCode(),
                        qr.getStDefaultTitle(), fullTitleCode, qr.getStProperties());
                // The recipe is built from the finished view, which is why it is attached after
                // DataBlockView.build.
                dbv.setReactGraphRecipe(ReactGraphRecipe.buildFromDataBlockView(dbv, connection, user));
                lst.add(dbv);
                n++;
            }
        }
        return lst;
    }

    /**
     * Preload information about the reports available for this user
     */
    public ReportsStorage.ManyReports preloadAvailableReportsForUser(LUser user, Connection connection, LContext ctx, LProperties lp, LDecoder decoder) throws TechException {
        // Uses the same constructor arguments as the storage that doRun uses to fetch the single
        // complete report.
        ReportsStorage.ManyReports reports = ReportsStorage.build(connection, user, lp, ctx, decoder).fetchCompleteReportsForThisUser();
        return reports;
    }


    /**
     * Reads the selectable disconnection causes from the context, taking column 0 as the code and
     * column 1 as the description.
     */
    public static List<DisconnectionCause> preloadDisconnectionCauses(LContext ctx) {
        List<DisconnectionCause> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_cause_sconnessione_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            // Only empty codes are dropped here; a code of "0" is kept, unlike the locations,
            // groups and similar lists below.
            if (code.length() > 0) {
                DisconnectionCause dc = DisconnectionCause.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    public static class DisconnectionCause implements Serializable {
        public String code;
        public String description;

        public static DisconnectionCause build(String code, String description) {
            DisconnectionCause dc = new DisconnectionCause();
            dc.code = code;
            dc.description = description;
            return dc;
        }

        @Override
        public String toString() {
            return "DisconnectionCause{" +
                    "code='" + code + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Same rule as the disconnection causes: the rows come from DATI_pause_codes and only empty
     * codes are skipped.
     */
    public static List<PauseCode> preloadPauseCodes(LContext ctx) {
        List<PauseCode> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_pause_codes");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0) {
                PauseCode dc = PauseCode.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    public static class PauseCode implements Serializable {
        public String code;
        public String description;

        public static PauseCode build(String code, String description) {
            PauseCode dc = new PauseCode();
            dc.code = code;
            dc.description = description;
            return dc;
        }

        @Override
        public String toString() {
            return "PauseCode{" +
                    "code='" + code + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }


    /**
     * Location rows whose id is empty or exactly "0" are skipped; any other id, such as "00", is
     * kept.
     */
    public static List<Location> preloadLocations(LContext ctx) {
        List<Location> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_locations_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                Location dc = Location.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    public static class Location implements Serializable {
        public String id;
        public String description;

        public static Location build(String code, String description) {
            Location dc = new Location();
            dc.id = code;
            dc.description = description;
            return dc;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "id='" + id + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }


    /**
     * Agent groups follow the location rule: empty ids and the id "0" are left out.
     */
    public static List<AgentGroup> preloadAgentGroups(LContext ctx) {
        List<AgentGroup> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_agentgroups_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                AgentGroup dc = AgentGroup.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    public static class AgentGroup implements Serializable {
        public String id;
        public String description;

        public static AgentGroup build(String code, String description) {
            AgentGroup dc = new AgentGroup();
            dc.id = code;
            dc.description = description;
            return dc;
        }

        @Override
        public String toString() {
            return "AgentGroup{" +
                    "id='" + id + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }


    /**
     * Servers are read from DATI_servers_selectable with the same empty-or-"0" exclusion.
     */
    public static List<Server> preloadServers(LContext ctx) {
        List<Server> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_servers_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                Server s = Server.build(code, descr);
                lst.add(s);
            }
        }
        return lst;
    }

    public static class Server implements Serializable {
        public String id;
        public String description;

        public static Server build(String code, String description) {
            Server dc = new Server();
            dc.id = code;
            dc.description = description;
            return dc;
        }
    }

    /**
     * Call outcomes come from DATI_call_status_selectable; the code goes into the outcome field,
     * and empty or "0" codes are skipped.
     */
    public static List<Outcome> preloadOutcomes(LContext ctx) {
        List<Outcome> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_call_status_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                Outcome dc = Outcome.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    public static class Outcome implements Serializable {
        public String outcome;
        public String description;

        public static Outcome build(String outcome, String description) {
            Outcome o = new Outcome();
            o.outcome = outcome;
            o.description = description;
            return o;
        }
    }

    /**
     * Feature codes come from DATI_call_features_selectable with the same empty-or-"0" exclusion.
     */
    public static List<FeatureCode> preloadFeatureCodes(LContext ctx) {
        List<FeatureCode> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_call_features_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                FeatureCode dc = FeatureCode.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    public static class FeatureCode implements Serializable {
        public String featureCode;
        public String description;

        public static FeatureCode build(String featureCode, String description) {
            FeatureCode o = new FeatureCode();
            o.featureCode = featureCode;
            o.description = description;
            return o;
        }
    }


    /**
     * Skills come from DATI_skills_selectable with the same empty-or-"0" exclusion.
     */
    public static List<Skill> preloadSkills(LContext ctx) {
        List<Skill> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_skills_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                Skill dc = Skill.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    public static class Skill implements Serializable {
        public String skill;
        public String description;

        public static Skill build(String skill, String description) {
            Skill o = new Skill();
            o.skill = skill;
            o.description = description;
            return o;
        }
    }


    /**
     * Call tags come from DATI_call_tags_selectable with the same empty-or-"0" exclusion.
     */
    public static List<Tag> preloadTags(LContext ctx) {
        List<Tag> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_call_tags_selectable");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                Tag dc = Tag.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }


    public static class Tag implements Serializable {
        public String tag;
        public String description;

        public static Tag build(String tag, String description) {
            Tag o = new Tag();
            o.tag = tag;
            o.description = description;
            return o;
        }
    }

    /**
     * Key and value pair filled from one row of DATI_decode_ivr.
     */
    public static class Ivr implements Serializable {
        public String key;
        public String value;

        public static Ivr build(String key, String value) {
            Ivr o = new Ivr();
            o.key = key;
            o.value = value;
            return o;
        }
    }

    /**
     * User code and display name filled from one row of DATI_users.
     */
    public static class User implements Serializable {
        public String user;
        public String name;

        public static User build(String user, String name) {
            User u = new User();
            u.user = user;
            u.name = name;
            return u;
        }
    }

    /**
     * IVR entries keep any non-empty key, "0" included, unlike the users list.
     */
    public static List<Ivr> preloadIvrs(LContext ctx) {
        List<Ivr> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_decode_ivr");
        for (LRow row : tt.rows()) {
            String code = row.getS(0);
            String descr = row.getS(1);
            if (code.length() > 0) {
                Ivr dc = Ivr.build(code, descr);
                lst.add(dc);
            }
        }
        return lst;
    }

    /**
     * Users with an empty code or the code "0" are left out of the list.
     */
    public static List<User> preloadUsers(LContext ctx) {
        List<User> lst = new ArrayList<>();
        LTable tt = ctx.getLt("DATI_users");
        for (LRow row : tt.rows()) {
            final String code = row.getS(0);
            final String descr = row.getS(1);
            if (code.length() > 0 && ! code.equals("0")) {
                final User dc = User.build(code, descr);
                lst.add(dc);
            }
        }


        return lst;
    }

    /**
     * The query's JSON filters are converted to the Garlevan filter format before variables are
     * decoded.
     */
    public static FindFiltersBasedOnVariables.VarsInFilter preloadDecodedVariables(Connection connection, Query q) throws TechException {
        // The query and its filters field must be set; only the cases and clients maps of the
        // result are used by doRun.
        return VariableDecoder.decodeAllVarsInFilter(connection,
              ProcessQuery.parseFilterStringFromJsonToGarlevanFormat (q.filters)
                 );

    }

    /**
     * Every field starts as an empty collection, an empty string or false, so none is null when
     * doRun leaves it unset, for example the decoded maps when no stored report is found.
     */
    public static class ReportsSystemSettings extends BaseSystemSettings {

        public Map<String,String> configurationProperties = Collections.emptyMap();
        public Map<String,String> decodedClients = Collections.emptyMap();
        public Map<String,String> decodedCases = Collections.emptyMap();
        public List<AgentInfo> availableAgents = Collections.emptyList();
        public List<QueueInfo> availableQueues = Collections.emptyList();
        public List<DataBlockView> availableDataBlockViews = Collections.emptyList();
        /**
         * Starts as a new empty ManyReports rather than null, and is replaced with the user's
         * reports in doRun.
         */
        public ReportsStorage.ManyReports availableReports = new ReportsStorage.ManyReports();
        public List<DisconnectionCause> disconnectionCauses = Collections.emptyList();
        public List<PauseCode> pauseCodes = Collections.emptyList();
        public List<Location> locations = Collections.emptyList();
        public List<AgentGroup> agentGroups = Collections.emptyList();
        public List<Server> servers = Collections.emptyList();
        public List<Outcome> outcomes = Collections.emptyList();
        public List<FeatureCode> featureCodes = Collections.emptyList();
        public List<Skill> skills = Collections.emptyList();
        public List<Tag> tags = Collections.emptyList();
        public List<Ivr> ivrs = Collections.emptyList();
        public List<User> users = Collections.emptyList();
        public List<String> DOs = Collections.emptyList();

        /**
         * Either the id taken from the parameters or the realtime lookup, or "R1" for a throw-away
         * page.
         */
        public String reportId = "";
        public String baseQmUrl = "";
        public String externalQuery = "";
        public String externalTitle = "";

        public String currentUser = "";
        public boolean isOwner = false;
        public boolean canEdit = false;
        public boolean canPublish = false;
        public boolean canCreate = false;
        public boolean isSSAR = false;

        /**
         * True for a realtime query, an external query, or an id that is not a positive number.
         */
        public boolean isThrowAway = false;
        /**
         * Replaced in doRun by FA.isLtrLanguage for the decoder in use.
         */
        public boolean ltr = true;

    }



}
