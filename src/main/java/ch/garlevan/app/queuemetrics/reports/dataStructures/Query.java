/*
 * Holds one report query (query id, tag, queue list, a filter expression string, a time range and
 * a Settings object) and converts it to and from text. buildQueryFromParameters reads KEY=value
 * lines into a Query, and buildParametersFromQuery writes the same keys back with real newlines,
 * so the two read and write a shared text form. buildQueryFromRecipe instead reads an
 * ampersand-separated name=value recipe. It turns most options into one parenthesised
 * and-expression of filter clauses through addFilter, addSkillFilter and addNonContig, and returns
 * the Query together with the report number the recipe names.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import ch.garlevan.app.queuemetrics.reports.filters.PF_InfoRecord;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Query implements Serializable {
    private final static Logger logger = LoggerFactory.getLogger(Query.class);

    /**
     * The fields are public as well as reachable through getters and setters, so callers can
     * bypass the setters; the setters store what they get without validation, and setQueues keeps
     * the caller's list rather than a copy.
     */
    public String queryId;
    public TimeRange timeRange;
    public List<String> queues;
    public String filters;
    public Settings settings;
    public String tag;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public List<String> getQueues() {
        return queues;
    }

    public void setQueues(List<String> queues) {
        this.queues = queues;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    /**
     * Parses an empty parameter string, so every value comes from the fallbacks in
     * buildQueryFromParameters: empty id, tag and filters, a queue list holding one empty string,
     * today's DATETIME range in the system zone, and a Settings with no overrides applied.
     */
    public static Query buildDefaultQuery(LProperties lp) {
        return buildQueryFromParameters("", lp);
    }

    /**
     * Lines may be separated by real line breaks, with an optional carriage return, or by the
     * two-character sequence backslash-n, which is first turned into a real newline. Keys are
     * matched case-sensitively, and any key not read below is ignored rather than rejected.
     */
    public static Query buildQueryFromParameters(String originalParameters, LProperties lp) {
        logger.info("Building Query from parameters: '" + originalParameters + "'");

        String paramWithLF = originalParameters.replace("\\n", "\n");
        HashMap<String, String> params = new HashMap<>();
        // A line is kept only when splitting on = gives exactly two parts, so a line without =,
        // with an empty value or with a second = is skipped, and a repeated key keeps its last
        // value. For example QUEUES=q1,q2 maps QUEUES to q1,q2, while TAG= is skipped and TAG
        // falls back to empty.
        String[] pairs = paramWithLF.split("\\r?\\n");
        for (String p : pairs) {
            String[] kv = p.split("=");
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }

        Query q = new Query();
        String tmp;

        tmp = params.get("QUEUES");
        if (tmp == null) tmp = "";
        // A missing or empty value splits into one empty string, so the list becomes [""], while
        // q1,q2 becomes [q1, q2]. Copying into an ArrayList makes the list resizable, which the
        // fixed-size Arrays.asList view is not.
        List<String> queues = Arrays.asList(tmp.split(","));
        q.setQueues(new ArrayList<>(queues));

        tmp = params.get("FILTERS");
        if (tmp == null) tmp = "";
        q.setFilters(tmp);

        tmp = params.get("QUERYID");
        if (tmp == null) tmp = "";
        q.setQueryId(tmp);

        tmp = params.get("TAG");
        if (tmp == null) tmp = "";
        q.setTag(tmp);

        // Setting the time range
        ZonedDateTime defaultDateFrom = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault())
                .toLocalDate().atStartOfDay(ZoneId.systemDefault());
        // defaultDateFrom is the start of today in the JVM default zone and defaultDateTo is one
        // calendar day later, so the fallback range covers the current day.
        ZonedDateTime defaultDateTo = defaultDateFrom.plusDays(1);

        String tmpType = params.get("DATETYPE");
        if (tmpType == null) {
            tmpType = TimeRangeType.DATETIME.getTimeRangeType();
        }

        String tmpFrom = params.get("DATEFROM");
        if (tmpFrom == null) {
            // Missing bounds fall back to those two instants written as decimal epoch-millisecond
            // strings.
            tmpFrom = Long.valueOf(defaultDateFrom.toInstant().toEpochMilli()).toString();
        }

        String tmpTo = params.get("DATETO");
        if (tmpTo == null) {
            tmpTo = Long.valueOf(defaultDateTo.toInstant().toEpochMilli()).toString();
        }

        // Only the DATETIME and FORMULA type strings are handled; any other DATETYPE leaves the
        // time range null. The from and to strings are passed to TimeRange as they are, without
        // parsing here.
        if (tmpType.equals(TimeRangeType.DATETIME.getTimeRangeType())) {
            q.setTimeRange(TimeRange.buildDateTime(tmpFrom, tmpTo));
        } else if (tmpType.equals(TimeRangeType.FORMULA.getTimeRangeType())) {
            q.setTimeRange(TimeRange.buildFormula(tmpFrom, tmpTo));
        }


        // Setting the Settings
        Settings s = new Settings();
        // Settings starts from a bare new Settings(), and each key that is present overrides one
        // field; AUTOSAVE and FILTEREMPTYHOURS become true only when the converted value equals 1.
        // Absent keys leave their field untouched.
        if (params.get("AUTOSAVE") != null) {
            s.setAutoSaveEnabled(U.cint(params.get("AUTOSAVE")) == 1);
        }
        if (params.get("HOURLYSLOT") != null) {
            s.setHourlySlot(U.cint(params.get("HOURLYSLOT")));
        }
        if (params.get("FILTEREMPTYHOURS") != null) {
            s.setFilterEmptyHourEnabled(U.cint(params.get("FILTEREMPTYHOURS")) == 1);
        }
        if (params.get("SLAINITIALINTERVAL") != null) {
            s.setSlaInitialInterval(U.cint(params.get("SLAINITIALINTERVAL")));
        }
        if (params.get("SLAINTERVAL") != null) {
            s.setSlaInterval(U.cint(params.get("SLAINTERVAL")));
        }
        if (params.get("SLAMAXINITIALDELAY") != null) {
            s.setSlaMaxInitialDelay(U.cint(params.get("SLAMAXINITIALDELAY")));
        }
        if (params.get("SLAMAXMONITOREDDELAY") != null) {
            s.setSlaMaxMonitoredDelay(U.cint(params.get("SLAMAXMONITOREDDELAY")));
        }
        if (params.get("SHORTCALLSWAIT") != null) {
            s.setShortcallWaitLimit(U.cint(params.get("SHORTCALLSWAIT")));
        }
        if (params.get("SHORTCALLSTALK") != null) {
            s.setShortcallTalkLimit(U.cint(params.get("SHORTCALLSTALK")));
        }
        if (params.get("SHORTCALLSATTEMPTS") != null) {
            s.setShortcallAttemptWaitLimit(U.cint(params.get("SHORTCALLSATTEMPTS")));
        }
        if (params.get("DATASOURCE") != null) {
            // DATASOURCE is the one setting stored as raw text, with no conversion.
            s.setDataSource(params.get("DATASOURCE"));
        }
        if (params.get("SUPERVISED") != null) {
            s.setSupervised(U.cint(params.get("SUPERVISED")));
        }
        if (params.get("MULTISTINT") != null) {
            s.setMultiStint(U.cint(params.get("MULTISTINT")));
        }
        if (params.get("ACDIGITS") != null) {
            s.setAreaCodeDigitNumber(U.cint(params.get("ACDIGITS")));
        }
        if (params.get("ACSTARTPOS") != null) {
            s.setAreaCodeStartingPosition(U.cint(params.get("ACSTARTPOS")));
        }

        q.setSettings(s);

        return q;
    }

    /** Take a Query object and reverse it into the
     * text format that buildQueryFromParameters reads.
     */
    public static String buildParametersFromQuery(Query q, LProperties lp) {
        // A null query gives an empty string. The first seven keys are always written, while each
        // setting key is written only when its field is non-null, so a setting left unset is also
        // absent from the output text.
        if (q == null) {
            return "";
        }
        Settings s = q.getSettings();
        StringBuilder sb = new StringBuilder();
        sb.append("QUERYID=").append(q.getQueryId()).append("\n");
        sb.append("TAG=").append(q.getTag()).append("\n");
        // Queues are joined with commas, the same separator buildQueryFromParameters splits on.
        sb.append("QUEUES=").append(Str.join(q.getQueues(), ",")).append("\n");
        sb.append("FILTERS=").append(Str.s(q.getFilters())).append("\n");
        sb.append("DATEFROM=").append(q.getTimeRange().getFrom()).append("\n");
        sb.append("DATETO=").append(q.getTimeRange().getTo()).append("\n");
        sb.append("DATETYPE=").append(q.getTimeRange().getType()).append("\n");

        if (s.hourlySlot != null) {
            sb.append("HOURLYSLOT=").append(s.getHourlySlot()).append("\n");
        }
        if (s.filterEmptyHourEnabled != null) {
            // Booleans are written as 1 or 0, matching the reader's comparison against 1.
            sb.append("FILTEREMPTYHOURS=").append(s.isFilterEmptyHourEnabled() ? "1" : "0").append("\n");
        }
        if (s.autoSaveEnabled != null) {
            sb.append("AUTOSAVE=").append(s.isAutoSaveEnabled() ? 1 : 0).append("\n");
        }
        if (s.slaInitialInterval != null) {
            sb.append("SLAINITIALINTERVAL=").append(s.getSlaInitialInterval()).append("\n");
        }
        if (s.slaInterval != null) {
            sb.append("SLAINTERVAL=").append(s.getSlaInterval()).append("\n");
        }
        if (s.slaMaxInitialDelay != null) {
            sb.append("SLAMAXINITIALDELAY=").append(s.getSlaMaxInitialDelay()).append("\n");
        }
        if (s.slaMaxMonitoredDelay != null) {
            sb.append("SLAMAXMONITOREDDELAY=").append(s.getSlaMaxMonitoredDelay()).append("\n");
        }
        if (s.shortcallWaitLimit != null) {
            sb.append("SHORTCALLSWAIT=").append(s.getShortcallWaitLimit()).append("\n");
        }
        if (s.shortcallTalkLimit != null) {
            sb.append("SHORTCALLSTALK=").append(s.getShortcallTalkLimit()).append("\n");
        }
        if (s.shortcallAttemptWaitLimit != null) {
            sb.append("SHORTCALLSATTEMPTS=").append(s.getShortcallAttemptWaitLimit()).append("\n");
        }
        if (s.dataSource != null) {
            sb.append("DATASOURCE=").append(s.getDataSource()).append("\n");
        }
        if (s.multiStint != null) {
            sb.append("MULTISTINT=").append(s.getMultiStint()).append("\n");
        }
        if (s.supervised != null) {
            sb.append("SUPERVISED=").append(s.getSupervised()).append("\n");
        }
        if (s.areaCodeDigitNumber != null) {
            sb.append("ACDIGITS=").append(s.getAreaCodeDigitNumber()).append("\n");
        }
        if (s.areaCodeStartingPosition != null) {
            sb.append("ACSTARTPOS=").append(s.getAreaCodeStartingPosition()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Pairs the Query built from a recipe with the report number the recipe names; a value
     * returned by buildQueryFromRecipe never has reportId -1, because that case throws first.
     */
    public static class QueryFromRecipe {
        public Query query;
        public int reportId;

        @Override
        public String toString() {
            return "QueryFromRecipe{" +
                    "query=" + query +
                    ", reportId=" + reportId +
                    '}';
        }
    }

    /**
     * Reads name=value pairs separated by & and decodes each value with Esc.urldecode. Settings
     * start from Settings.buildWithDefaults(lp), unlike buildQueryFromParameters. An unrecognised
     * option name throws IllegalArgumentException, and a repeated option either overwrites the
     * earlier value or, for a filter option, adds another clause.
     */
    public static QueryFromRecipe buildQueryFromRecipe(String recipe, LProperties lp) {
        List<String> params = U.split(recipe, "&");
        Query q = new Query();
        int reportId = -1;
        Settings s = Settings.buildWithDefaults(lp);

        StringBuilder sbFilters = new StringBuilder();
        // One outer and-group is opened here and closed only after the loop and the non-contiguous
        // block. For example report=7&agent=x gives the filters "( and  (CODA_F_agenteFiltro T) )
        // ", where T is the encoded token for x, and reportId 7.
        sbFilters.append("( ").append("and").append(" ");

        // Date parts are collected during the loop and turned into a TimeRange only afterwards,
        // because the builder chosen depends on whether dtP was given.
        String dtS = "";
        String dtE = "";
        String dtP = "";


        // Bounds of up to two non-contiguous ranges, gathered across the loop and written together
        // as one or-group after it.
        String contI1From = "";
        String contI1To = "";
        String contI2From = "";
        String contI2To = "";

        for (String s1 : params) {
            // Only the first two parts of the split are used, so in a=b=c the value is b and the
            // text after the second = is dropped.
            String[] pp = s1.split("=");
            String par = pp[0];
            String pv = Esc.urldecode(pp[1]);
            switch (par) {
                // q and queues are synonyms. Each sets a one-element queue list that replaces any
                // earlier one, and a recipe with neither leaves queues null.
                case "q":
                case "queues":
                    List<String> lq = new ArrayList<>();
                    lq.add(pv);
                    q.setQueues(lq);
                    break;
                case "dtS":
                    dtS = pv;
                    break;
                case "dtE":
                    dtE = pv;
                    break;
                case "dtP":
                    dtP = pv;
                    break;
                case "qlog":
                    s.setDataSource(pv);
                    break;
                case "features":
                    addFilter(sbFilters, "CODA_F_features", pv);
                    break;
                case "calltags":
                    addFilter(sbFilters, "CODA_F_calltags", pv);
                    break;
                case "callskills":
                    // callskills adds a nested and-group of skill clauses rather than a single
                    // clause.
                    addSkillFilter(sbFilters, pv);
                    break;
                case "supervision":
                    s.setSupervised(U.cint(pv));
                    break;
                case "idAgentGroup":
                    addFilter(sbFilters, "CODA_F_idAgentGroup", pv);
                    break;
                case "idLocation":
                    addFilter(sbFilters, "CODA_F_idLocation", pv);
                    break;
                case "agent":
                    addFilter(sbFilters, "CODA_F_agenteFiltro", pv);
                    break;
                case "outcome":
                    addFilter(sbFilters, "CODA_F_outcome", pv);
                    break;
                case "attempts_min":
                    addFilter(sbFilters, "CODA_F_attempts_min", pv);
                    break;
                case "attempts_max":
                    addFilter(sbFilters, "CODA_F_attempts_max", pv);
                    break;
                case "enterpos_min":
                    addFilter(sbFilters, "CODA_F_enterpos_min", pv);
                    break;
                case "enterpos_max":
                    addFilter(sbFilters, "CODA_F_enterpos_max", pv);
                    break;
                case "wait_min":
                    addFilter(sbFilters, "CODA_F_wait_min", pv);
                    break;
                case "wait_max":
                    addFilter(sbFilters, "CODA_F_wait_max", pv);
                    break;
                case "calldur_min":
                    addFilter(sbFilters, "CODA_F_calldur_min", pv);
                    break;
                case "calldur_max":
                    addFilter(sbFilters, "CODA_F_calldur_max", pv);
                    break;
                case "short_wait":
                    s.setShortcallWaitLimit(U.cint(pv));
                    break;
                case "short_talk":
                    s.setShortcallTalkLimit(U.cint(pv));
                    break;
                case "short_att":
                    s.setShortcallAttemptWaitLimit(U.cint(pv));
                    break;
                case "noncont_days":
                    addFilter(sbFilters, "CODA_F_noncont_days", pv);
                    break;
                case "noncont_r1_from":
                    contI1From = pv;
                    break;
                case "noncont_r1_to":
                    contI1To = pv;
                    break;
                case "noncont_r2_from":
                    contI2From = pv;
                    break;
                case "noncont_r2_to":
                    contI2To = pv;
                    break;
                case "server":
                    addFilter(sbFilters, "CODA_F_server", pv);
                    break;
                case "disconnection":
                    addFilter(sbFilters, "CODA_F_disconnection", pv);
                    break;
                case "asteriskid":
                    addFilter(sbFilters, "CODA_F_asteriskid", pv);
                    break;
                case "caller":
                    addFilter(sbFilters, "CODA_F_caller", pv);
                    break;
                case "dnis":
                    addFilter(sbFilters, "CODA_F_dnis", pv);
                    break;
                case "ivr":
                    addFilter(sbFilters, "CODA_F_ivr", pv);
                    break;
                case "atomicQueueFilter":
                    addFilter(sbFilters, "CODA_F_atomicQueueFilter", pv);
                    break;
                case "report":
                    reportId = U.cint(pv);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown recipe option: '" + s1 + "' = '" + pv + "'");
            }
        }

        // A non-empty dtP takes precedence over dtS and dtE; otherwise dtS and dtE are used as
        // given, even when empty.
        if (dtP.isEmpty()) {
            q.setTimeRange(TimeRange.fromQmStartEndDates(dtS, dtE));
        } else {
            q.setTimeRange(TimeRange.fromPeriodTimeRange(dtP));
        }

        // impacchetta il discontiguo
        if (Str.notEmpty(contI1From)||Str.notEmpty(contI1To)||Str.notEmpty(contI2From)||Str.notEmpty(contI2To)) {
            // The or-group is opened only when at least one bound is set, and addNonContig skips a
            // pair whose bounds are both empty. With only the second pair set, the or-group
            // therefore holds that single and-group.
            sbFilters.append(" (").append("or").append(" ");
            addNonContig(sbFilters, contI1From, contI1To);
            addNonContig(sbFilters, contI2From, contI2To);
            sbFilters.append(" ) ");
        }

        sbFilters.append(") ");

        q.setFilters(sbFilters.toString());
        q.setSettings(s);

        // This check runs after the whole recipe is read, so an unknown option in the same recipe
        // throws first. The message shows the raw name=value parts.
        if (reportId == -1) {
            throw new IllegalArgumentException("Recipe does not specify a reportId: " + params);
        }

        QueryFromRecipe qfr = new QueryFromRecipe();
        qfr.query = q;
        qfr.reportId = reportId;
        return qfr;
    }

    /** Parses skills like A/4,B/5 and converts them to a filter by skills
     */
    private static void addSkillFilter(StringBuilder sb_filters, String skillFilter) {
        // If the parsed map is empty, an and-group with no clauses is still written.
        Map<String, ?> mSk = PF_InfoRecord.parseSkills(skillFilter);

        sb_filters.append(" (").append("and");

        // Each skill name is encoded as a filter token, while its value is appended in its string
        // form without encoding. Clauses follow the iteration order of the map that parseSkills
        // returns.
        for(Map.Entry<String, ?> p : mSk.entrySet()) {
            sb_filters.append(" (").append("CODA_F_callskills")
                    .append(" ").append(FilterParser.encodeStringToken(p.getKey()))
                    .append(" ").append(p.getValue())
                    .append(") ");
        }

        sb_filters.append(") ");
    }

    /**
     * Writes " (name token) " with spaces on both sides, so consecutive clauses never run
     * together; the value is passed through FilterParser.encodeStringToken before it is written.
     */
    private static void addFilter(StringBuilder sb, String f_name, String f_val) {
        String token = FilterParser.encodeStringToken(f_val);
        sb.append(" (").append(f_name).append(" ").append(token).append(") ");
    }

    /**
     * Writes one and-group holding a from clause, a to clause or both, depending on which bounds
     * are non-empty; when both are empty it writes nothing.
     */
    private static void addNonContig(StringBuilder sb, String start, String end) {
        if (start.isEmpty() && end.isEmpty()) return;
        sb.append(" (").append("and").append(" ");
        if (!start.isEmpty()) addFilter(sb, "CODA_F_noncont_r1_from", start);
        if (!end.isEmpty()) addFilter(sb, "CODA_F_noncont_r1_to", end);
        sb.append(" ) ");
    }


    /**
     * Uses the same line parsing as buildQueryFromParameters but does not turn literal backslash-n
     * sequences into line breaks, so only real newlines separate pairs here. Lines that do not
     * split into exactly two parts on = are skipped.
     */
    public static HashMap<String, String> getParameterMapFromParameterString(String qbParameters) {
        HashMap<String, String> retval = new HashMap<>();
        String[] pairs = qbParameters.split("\\r?\\n");
        for (String p: pairs) {
            String[] kv = p.split("=");
            if (kv.length == 2) {
                retval.put(kv[0], kv[1]);
            }
        }
        return retval;
    }

    @Override
    public String toString() {
        return "Query{" +
                "queryId='" + queryId + '\'' +
                ", timeRange=" + timeRange +
                ", queues=" + queues +
                ", filters='" + filters + '\'' +
                ", settings=" + settings +
                ", tag='" + tag + '\'' +
                '}';
    }
}
