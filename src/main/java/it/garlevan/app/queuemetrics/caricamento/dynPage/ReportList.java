/*
 * Catalogues the reports the application can run and merges them with reports built from per-user
 * custom blocks. The built-in entries are QmReport objects created once, when the class is
 * initialised. Each one chains a short code and, for some, a grouping recipe, a graph recipe or
 * hidden(). A sorted list of data-object title keys is derived from them, and a separate realtime
 * array is declared alongside. At run time getCustomReports reads custom block rows through a JDBC
 * connection, turns each row into a QmReport, keeps only those whose security key the user holds
 * and numbers them CB1, CB2 and so on. getAllReportsAsStream and getAllReportsAsList put those
 * custom reports after the built-in ones, and a single static CustomBlkDO is shared by every call
 * until invalidateCustomBlkCache drops it.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphType;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This is the big table of reports.
 *
 */
public class ReportList {

    /**
     * Logger shared by the whole class. In the code here only getCustomReports writes to it, at
     * error level and only when loading custom blocks ends in a TechException. Nothing is logged
     * on success, and nothing is logged for rows skipped because buildFromCustomBlock returned
     * null or because the user lacks the row's security key. A maintainer looking for why a custom
     * report is missing will therefore find a log line only for an outright failure, not for a
     * filtered row.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReportList.class);

    /**
     * Holds one CustomBlkDO for all callers and all users, because the field is static. It starts
     * as null, so loading ReportList never constructs a CustomBlkDO; the first getCustomReports
     * call creates it and every later call reuses that same instance. invalidateCustomBlkCache
     * puts the field back to null, and the next getCustomReports call then builds a fresh one. Any
     * state the instance keeps between calls therefore lives until that reset, whichever user or
     * connection triggered its creation.
     */
    private static CustomBlkDO customBlkDO = null;

    // this is a table listing the report headers. The heading are built
    // using: [0] DBMS plugin [1] resource bundle code for menu
    // [2] resource bundle code for text; the last item is the internal report code
    public static final String[][] REPORT_HDRS = {
        {"OkDO", "#hdr_answered#", "#clok_answered_calls#", "", "OK"},
        {"DetailsDO_CallsOK", "#hdr_answered_details#", "#hdr_answered_details_title#", "", "OD"},
        {"KoDO", "#hdr_unanswered#", "#hdr_unanswered#", "UN"},
        {"DetailsDO_CallsKO", "#hdr_unanswered_details#", "#hdr_unanswered_details_title#", "UD"},
        {"AreaAnDO", "#hdr_area#", "#hdr_area_title#", "AC"},
        {"DistrDO", "#hdr_attempts#", "#hdr_distrib#", "#hdr_distrib_title#", "AT"},
        {"CallDistrDO_day", "#hdr_distrib_day#", "#hdr_distrib_day_title#", "DD"},
        {"CallDistrDO_hr", "#hdr_distrib_hour#", "#hdr_distrib_hour_title#", "DH"},
        {"CallDistrDO_dow", "#hdr_distrib_dow#", "#hdr_distrib_dow_title#", "DW"},
        {"AgentsDO", "#hdr_agents#", "#hdr_agents_title#", "AG"},
        {"AgentsDO_det", "#hdr_agents_det#", "#hdr_agents_det_title#", "AD"},
        {"OutcomesDO", "#hdr_outcomes#", "#hdr_outcomes_title#", "OU"},
        {"CallTagDO", "#hdr_tags#", "#hdr_tags_title#", "CT"},
        {"IvrDO", "#hdr_ivrdo#", "#hdr_ivr_title#", "IV"},
        {"FcrDO", "#hdr_fcrdo#", "#hdr_fcr_title#", "FC"},
        {"CaseDO", "#hdr_casedo#", "#hdr_casedo_title#", "CA"},
        {"TeamsDO", "#hdr_teamsdo#", "#hdr_teamsdo_title#", "TM"},
    };

    /**
     * Built-in report definitions, listed in the order getAllReportsAsStream and
     * getAllReportsAsList return them. Each entry is made by the QmReport constructor or by
     * QmReport.buildWithCode, then configured by chained calls that must each return the QmReport
     * for the result to land in the array. Codes have a letter prefix and two digits, such as AG01
     * or UN23, and none starts with CB, the prefix getCustomReports gives custom reports. The
     * array is filled in a static initialiser, so an exception from any builder called here makes
     * class initialisation fail and leaves ReportList unusable.
     */
    public static final QmReport[] REPORTS = {
        new QmReport("AgentsDO", "ReportAgents", "AgentsDO ReportAgents", "",
                "#clage_agent_session_detail#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG01"),
        new QmReport("AgentsDO", "SessionPauseDur", "AgentsDO SessionPauseDur", "",
                "#clage_session_and_pause_durations#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG02"),
        new QmReport("AgentsDO", "AgentAvail", "AgentsDO AgentAvail", "",
                "#clage_agent_availability_for_all_the_queues_they_are_member_of#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG03"),
        new QmReport("AgentsDO", "AnsCallsQueues", "AgentsDO AnsCallsQueues", "",
                "#clage_answered_calls_for_selected_queues#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG04"),
        new QmReport("AgentsDO", "AnsCallsCG", "AgentsDO AnsCallsCG", "",
                "#clage_answered_calls_by_custom_group#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG05"),
        new QmReport("AgentsDO", "AnsCallsLocation", "AgentsDO AnsCallsLocation", "",
                "#clage_answered_calls_by_location#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG06"),
        new QmReport("AgentsDO", "AnsCallsSG", "AgentsDO AnsCallsSG", "",
                "#clage_answered_calls_by_service_group#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG07"),
        new QmReport("AgentsDO", "PerformanceAcdGroups", "AgentsDO PerformanceAcdGroups", "",
                "#clage_agent_performance_acd_group#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG08"),
        new QmReport("AgentsDO", "AgentOccupancy", "AgentsDO Agent Occupancy", "",
                "#clage_agent_occupancy#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG09"),
        new QmReport("AgentsDO", "AgentSessionTimeByHour", "AgentsDO Agent Session Time by Hour", "",
                "#clage_agent_stimebyhour#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG10"),
        new QmReport("AgentsDO", "AgentPayableTimeByHour", "AgentsDO Agent Payable Time by Hour", "",
                "#clage_agent_ptimebyhour#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG11"),
        new QmReport("AgentsDO", "AgentBillableTimeByHour", "AgentsDO Agent Billable Time by Hour", "",
                "#clage_agent_btimebyhour#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG12"),
        new QmReport("AgentsDO", "AgentSessionsView", "AgentsDO Agent Sessions View", "",
                "#clage_agent_sessionreport#", "rep", "", "", "", true,
                "AgentsDO").setShortCode("AG13").setGroupingRecipe(GroupingRecipe.build("(and (CODA_F_agenteFiltro $1))")),
        new QmReport("AgentsDO", "QueueSessionsView", "AgentsDO Queue Sessions View", "",
                "#clage_queue_sessionreport#", "rep", "", "", "", true,
                "AgentsDO").setShortCode("AG14").setGroupingRecipe(GroupingRecipe.build("(and (CODA_F_atomicQueueFilter $1))")),
        new QmReport("AgentsDO", "AgentByHour", "AgentsDO Agents Num by Hour", "", "#clage_agent_numbyhour#",
                "rep", "", "", "", true, "AgentsDO").setShortCode("AG15"),
        new QmReport("AgentsDO", "TagSessionsView", "AgentsDO Tag Sessions View", "",
                "#clage_tag_sessionreport#", "rep", "", "", "", true,
                "AgentsDO").setShortCode("AG16").setGroupingRecipe(GroupingRecipe.build("(and (CODA_F_calltags $1))")),
        new QmReport("AgentsDO", "SessionByQueueTagReport", "AgentsDO Sessions by Queue, Tag", "",
                "#clage_session_byquetagreport#", "rep", "", "", "", true,
                "AgentsDO").setShortCode("AG17").setGroupingRecipe(
                GroupingRecipe.build("(and (CODA_F_atomicQueueFilter $1), (CODA_F_calltags $2))")),
        new QmReport("AgentsDO", "ProgAgPerf", "AgentsDO Programmable Agent Performance", "", "#clage_agent_perf_prg#",
                "rep", "", "", "", true, "AgentsDO").setShortCode("AG18"),
        new QmReport("AgentsDO", "DetailedPauses", "AgentsDO Agent Pause Tracking", "", "#clage_detailed_pause_tracking#",
                "rep", "", "", "", true, "AgentsDO").setShortCode("AG19"),
        new QmReport("AgentsDO", "AgentTTPerHour", "AgentsDO Agent Talk Time Per Hour", "", "#clage_agent_talktime_perhour#",
                "rep", "", "", "", true, "AgentsDO").setShortCode("AG20"),
        new QmReport("AgentsDO", "OutboundProductivity", "AgentsDO Outbound Productivity", "", "#clage_agent_outbound_productivity#",
                "rep", "", "", "", true, "AgentsDO").setShortCode("AG21"),
        new QmReport("AgentsDO", "AgentSessionOverview", "AgentsDO AgentSessionOverview", "",
                "#clage_agent_session_overview#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG22"),
        new QmReport("AgentsDO", "PauseTypes", "AgentsDO PauseTypes", "",
                "#clage_pause_type_stats#", "rep", "", "", "", true, "AgentsDO").setShortCode("AG23"),
        //
        // Area Code
        //
        new QmReport("AreaAnDO", "Setup", "AreaAnDO Menu", "",
                "#carea_area_code_report#", "rep", "", "", "", false, "AreaAnDO", false).setShortCode("AC01").hidden(),
        new QmReport("AreaAnDO", "CallsOK", "AreaAnDO CallsOK", "",
                "#carea_detail_for_answered_calls#", "rep", "", "", "", true, "AreaAnDO").setShortCode("AC02"),
        new QmReport("AreaAnDO", "CallsKO", "AreaAnDO CallsKO", "",
                "#carea_detail_for_unanswered_calls#", "rep", "", "", "", true, "AreaAnDO").setShortCode("AC03"),
        new QmReport("AreaAnDO", "FrequentAreaCodes", "AreaAnDO FrequentAreaCodes", "",
                "#carea_frequent_area_codes#", "rep", "", "", "", true, "AreaAnDO").setShortCode("AC04"),
        //
        // Call Distribution Day
        //
        new QmReport("CallDistrDO", "AnsDistrPerDay", "CallDistrDO AnsDistrPerDAY", "",
                "#cldst_answered_call_distribution_per_day#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_day").setShortCode("DD01")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "AnsWaitPerDay", "CallDistrDO AnsWaitPerDAY", "",
                "#cldst_answered_call_wait_time_per_day#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_day").setShortCode("DD02")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "UnansWaitPerDay", "CallDistrDO UnansWaitPerDAY", "",
                "#cldst_unanswered_call_wait_time_per_day#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_day").setShortCode("DD03")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "SalesPerDay", "CallDistrDO SalesPerDAY", "",
                "#cldst_sales_per_day#", "rep", "", "", "", true, "CallDistrDO_day").setShortCode("DD04"),
        new QmReport("CallDistrDO", "StaffPerDay", "CallDistrDO StaffPerDAY", "",
                "#cldst_schedule_per_day#", "rep", "", "", "", true, "CallDistrDO_day").setShortCode("DD05"),
        new QmReport("CallDistrDO", "QPosPerDay", "CallDistrDO QPosPerDAY", "",
                "#cldst_queue_length_per_day#", "rep", "", "", "", true, "CallDistrDO_day").setShortCode("DD06"),
        new QmReport("CallDistrDO", "InclSlaPerDay", "CallDistrDO InclSlaPerDAY", "",
                "#cldst_inclusive_sla_per_day#", "rep", "", "", "", true, "CallDistrDO_day").setShortCode("DD07"),
        new QmReport("CallDistrDO", "TrafficAnPerDay", "CallDistrDO TrafficAnPerDay", "",
                "#cldst_ta_traffic_analysis_by_period_day#", "rep", "", "", "", true, "CallDistrDO_day").setShortCode("DD08"),
        new QmReport("CallDistrDO", "SkillsPerDay", "CallDistrDO SkillsPerDay", "",
                "#cldst_skills_per_day#", "rep", "", "", "", true, "CallDistrDO_day").setShortCode("DD09"),
        new QmReport("CallDistrDO", "DetailSummaryPerDay", "CallDistrDO DetailSummaryPerDay", "",
                "#cld_detail_summary_dom#", "rep", "", "", "", true, "CallDistrDO_day").setShortCode("DD10"),
        //
        // Hour
        //
        new QmReport("CallDistrDO", "AnsDistrPerHr", "CallDistrDO AnsDistrPerHR", "",
                "#cldst_answered_call_distribution_per_hour#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_hr").setShortCode("DH01")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "AnsWaitPerHr", "CallDistrDO AnsWaitPerHR", "",
                "#cldst_answered_call_wait_time_per_hour#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_hr").setShortCode("DH02")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "UnansWaitPerHr", "CallDistrDO UnansWaitPerHR", "",
                "#cldst_unanswered_call_wait_time_per_hour#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_hr").setShortCode("DH03")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "SalesPerHr", "CallDistrDO SalesPerHR", "",
                "#cldst_sales_per_hour#", "rep", "", "", "", true, "CallDistrDO_hr").setShortCode("DH04"),
        new QmReport("CallDistrDO", "StaffPerHr", "CallDistrDO StaffPerHR", "",
                "#cldst_schedule_per_hour#", "rep", "", "", "", true, "CallDistrDO_hr").setShortCode("DH05"),
        new QmReport("CallDistrDO", "QPosPerHr", "CallDistrDO QPosPerDAY", "",
                "#cldst_queue_length_per_hour#", "rep", "", "", "", true, "CallDistrDO_hr").setShortCode("DH06"),
        new QmReport("CallDistrDO", "InclSlaPerHr", "CallDistrDO InclSlaPerHR", "",
                "#cldst_inclusive_sla_per_hour#", "rep", "", "", "", true, "CallDistrDO_hr").setShortCode("DH07"),
        new QmReport("CallDistrDO", "TrafficAnPerHr", "CallDistrDO TrafficAnPerHr", "",
                "#cldst_ta_traffic_analysis_by_period_hr#", "rep", "", "", "", true, "CallDistrDO_hr").setShortCode("DH08"),
        new QmReport("CallDistrDO", "SkillsPerHr", "CallDistrDO SkillsPerHr", "",
                "#cldst_skills_per_hr#", "rep", "", "", "", true, "CallDistrDO_hr").setShortCode("DH09"),
        new QmReport("CallDistrDO", "DetailSummaryPerHr", "CallDistrDO", "",
                "#cld_detail_summary#", "rep", "", "", "", false, "CallDistrDO_hr").setShortCode("DH10"),
        //
        // DOW
        //
        new QmReport("CallDistrDO", "AnsDistrPerDOW", "CallDistrDO AnsDistrPerDOW", "",
                "#cldst_answered_call_distribution_per_dow#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_dow").setShortCode("DW01")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "AnsWaitPerDOW", "CallDistrDO AnsWaitPerDOW", "",
                "#cldst_answered_call_wait_time_per_dow#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_dow").setShortCode("DW02")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "UnansWaitPerDOW", "CallDistrDO UnansWaitPerDOW", "",
                "#cldst_unanswered_call_wait_time_per_dow#",
                "rep", "", "multiserieschart", "w:800x200,c1:FF0000,c2:00FF00,d1t:D,d1x:1,d1y:2,d2t:T,d2x:1,d2y:5,d1l:4,d2l:8", true, "CallDistrDO_dow").setShortCode("DW03")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.CALLDISTRIBUTION, ReactGraphType.LINE),
                                Arrays.asList("N", "T"),
                                "#0",
                                Arrays.asList("#1", "#4")
                        )
                ),
        new QmReport("CallDistrDO", "SalesPerDOW", "CallDistrDO SalesPerDOW", "",
                "#cldst_sales_per_dow#", "rep", "", "", "", true, "CallDistrDO_dow").setShortCode("DW04"),
        new QmReport("CallDistrDO", "StaffPerDOW", "CallDistrDO StaffPerDOW", "",
                "#cldst_schedule_per_dow#", "rep", "", "", "", true, "CallDistrDO_dow").setShortCode("DW05"),
        new QmReport("CallDistrDO", "QPosPerDOW", "CallDistrDO QPosPerDOW", "",
                "#cldst_queue_length_per_dow#", "rep", "", "", "", true, "CallDistrDO_dow").setShortCode("DW06"),
        new QmReport("CallDistrDO", "InclSlaPerDOW", "CallDistrDO InclSlaPerDOW", "",
                "#cldst_inclusive_sla_per_dow#", "rep", "", "", "", true, "CallDistrDO_dow").setShortCode("DW07"),
        new QmReport("CallDistrDO", "TrafficAnPerDOW", "CallDistrDO TrafficAnPerDOW", "",
                "#cldst_ta_traffic_analysis_by_period_dow#", "rep", "", "", "", true, "CallDistrDO_dow").setShortCode("DW08"),
        new QmReport("CallDistrDO", "SkillsPerDOW", "CallDistrDO SkillsPerDOW", "",
                "#cldst_skills_per_dow#", "rep", "", "", "", true, "CallDistrDO_dow").setShortCode("DW09"),
        new QmReport("CallDistrDO", "DetailSummaryPerDow", "CallDistrDO DetailSummaryPerDow", "",
                "#cld_detail_summary_dow#", "rep", "", "", "", false, "CallDistrDO_dow").setShortCode("DW10"),
        //
        // Details
        //
        new QmReport("DetailsDO", "AgentSessions", "DetailsDO AgentSessions", "",
                "#cld_detail_of_agent_sessions#", "rep", "", "", "", false, "AgentsDO_det").setShortCode("AD01"),
        new QmReport("DetailsDO", "AgentPauses", "DetailsDO AgentPauses", "",
                "#cld_detail_of_agent_pauses#", "rep", "", "", "", false, "AgentsDO_det").setShortCode("AD02"),
        new QmReport("DetailsDO", "AgentSessionsRaw", "DetailsDO AgentSessionsRaw", "",
                "#cld_detail_of_agent_sessions_raw#", "rep", "", "", "", true).setShortCode("RW01").hidden(),
        //
        // KO Calls
        //
        new QmReport("DetailsDO", "CallsKO", "DetailsDO CallsKO", "",
                "#cld_detail_of_unanswered_calls#", "rep", "", "", "", false, "DetailsDO_CallsKO").setShortCode("UD01"),
        new QmReport("DetailsDO", "AfpCallsKO", "DetailsDO CallsKO", "",
                "#cld_detail_of_unanswered_calls_afp#", "rep", "", "", "", false, "DetailsDO_AfpCallsKO", false)
                .setShortCode("UD02").hidden(),
        new QmReport("DetailsDO", "CallsKoRaw", "DetailsDO CallsKoRaw", "",
                "#cld_detail_of_unanswered_calls_raw#", "rep", "", "", "", false).setShortCode("RW02").hidden(),
        //
        // OK Calls
        //
        new QmReport("DetailsDO", "CallsOK", "DetailsDO CallsOK", "",
                "#cld_queue_detail#", "rep", "", "", "", false, "DetailsDO_CallsOK").setShortCode("OD01"),
        new QmReport("DetailsDO", "AfpCallsOK", "DetailsDO CallsOK", "",
                "#cld_queue_detail_afp#", "rep", "", "", "", false, "DetailsDO_AfpCallsOK", false)
                .setShortCode("OD03").hidden(),
        new QmReport("DetailsDO", "AfpCallsIVR", "DetailsDO CallsIVR", "",
                "#cld_ivr_detail#", "rep", "", "", "", false, "DetailsDO_AfpCallsIVR", false).setShortCode("OD04").hidden(),
        new QmReport("DetailsDO", "CallsIVR", "DetailsDO CallsIVR (full)", "",
                "#cld_ivr_detail_full#", "rep", "", "", "", false, "DetailsDO_CallsIVR").setShortCode("OD05"),
        new QmReport("DetailsDO", "CallsOkRaw", "DetailsDO CallsOkRaw", "",
                "#cld_queue_detail_raw#", "rep", "", "", "", true).setShortCode("RW03").hidden(),
        new QmReport("DetailsDO", "ButtonExportCalls", "DetailsDO Button Export Calls", "",
                "#cld_btn_export_calls#", "rep", "", "", "", false, "DetailsDO_CallsOK", false).setShortCode("OD02").hidden(),
        new QmReport("DetailsDO", "ExecutiveSummary", "DetailsDO Executive Summary", "",
                "#cld_executive_summary#", "rep", "", "", "", false, "DetailsDO_ExecutiveSummary").setShortCode("OD06"),
        new QmReport("DetailsDO", "TalkAndIdleTimes", "DetailsDO Talk and Idle Times", "",
                "#cld_talk_and_idle_times#", "rep", "", "", "", false, "DetailsDO_TalkAndIdleTimes").setShortCode("OD07"),
        //
        // Teams
        //
        QmReport.buildWithCode("TeamsDO", "ExternalCallersOnTaken", "#teams_blk_external_callers#", "TM01")
                .setReactGraphRecipe(ReactGraphRecipe.buildPie(
                        "caller_domain", "all_calls")
                ),
        QmReport.buildWithCode("TeamsDO", "ExternalCalleesOnTaken", "#teams_blk_external_callees#", "TM02")
                .setReactGraphRecipe(ReactGraphRecipe.buildPie(
                        "caller_domain", "all_calls")
                ),
        QmReport.buildWithCode("TeamsDO", "ExternalCallersOnAll", "#teams_blk_external_callers_on_all#", "TM03")
                .setReactGraphRecipe(ReactGraphRecipe.buildPie(
                        "caller_domain", "all_calls")
                ),
        QmReport.buildWithCode("TeamsDO", "ExternalCalleesOnAll", "#teams_blk_external_callees_on_all#", "TM04")
                .setReactGraphRecipe(ReactGraphRecipe.buildPie(
                        "caller_domain", "all_calls")
                ),
        QmReport.buildWithCode("TeamsDO", "CallerClassification", "#teams_blk_caller_classification#", "TM05")
                .setReactGraphRecipe(ReactGraphRecipe.buildPie(
                        "caller_domain", "n_calls")
                ),
        QmReport.buildWithCode("TeamsDO", "CalleeClassification", "#teams_blk_callee_classification#", "TM06")
                .setReactGraphRecipe(ReactGraphRecipe.buildPie(
                        "caller_domain", "n_calls")
                ),
        new QmReport("GroupingsDO", "TakenCallsGrouping", "GroupingsDO Taken Calls Grouping", "",
                "#grp_taken_calls#", "rep", "", "", "", false, "GroupingsDO_TakenCallsGrouping").setShortCode("GR01"),
        new QmReport("GroupingsDO", "LostCallsGrouping", "GroupingsDO Lost Calls Grouping", "",
                "#grp_lost_calls#", "rep", "", "", "", false, "GroupingsDO_LostCallsGrouping").setShortCode("GR02"),
        new QmReport("GroupingsDO", "IvrGrouping", "GroupingsDO IVR Grouping", "",
                "#grp_ivr_calls#", "rep", "", "", "", false, "GroupingsDO_IvrGrouping").setShortCode("GR03"),
        //
        // Attempts
        //
        new QmReport("DistrDO", "ReportAcd", "DistrDO ReportAcd", "",
                "#clacd_inbound_acd_call_attempts#", "rep", "", "", "", true,
                "DistrDO").setShortCode("AT01"),
        new QmReport("DistrDO", "AcdByQueue", "DistrDO AcdByQueue", "",
                "#clacd_acd_attempts_by_queue#", "rep", "", "", "", true,
                "DistrDO").setShortCode("AT02"),
        new QmReport("DistrDO", "AcdByTerminals", "DistrDO AcdByTerminals", "",
                "#clacd_acd_attempts_by_terminal#", "rep", "", "", "", true,
                "DistrDO").setShortCode("AT03"),
        QmReport.buildWithCode("DistrDO", "LastAcdAttempts", "#clacd_last_acd_attempts#", "AT04"),
        //
        // KO - Unanswered
        //
        new QmReport("KoDO", "ReportKoAll", "KoDO ReportKoAll", "",
                "#clko_all_calls#", "rep", "",
                "", "", true, "KoDO").setShortCode("UN01"),
        new QmReport("KoDO", "ReportKoFully", "KoDO ReportKoFully", "",
                "#clko_calls_fully_within_the_given_time_interval#", "rep", "",
                "", "", true, "KoDO").setShortCode("UN02"),
        new QmReport("KoDO", "DiscCauses", "KoDO DiscCauses", "",
                "#clko_disconnection_causes#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO")
                .setShortCode("UN03")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_agenteFiltro $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "UnansByQueue", "KoDO UnansByQueue", "",
                "#clko_unanswered_calls_by_queue#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:2,d1y:3", true, "KoDO").setShortCode("UN04")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_atomicQueueFilter $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#1",
                                Arrays.asList("#2")
                        )
                ),
        new QmReport("KoDO", "OutboundKo", "KoDO OutboundKo", "",
                "#clko_unanswered_outbound#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO")
                .setShortCode("UN05")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "UnansByLen", "KoDO UnansByLen", "",
                "#clko_unanswered_calls_distribution_by_length#", "rep", "",
                "slachart", "w:600x200,c1:dddddd,d1t:N,d1x:1,d1y:4", true, "KoDO").setShortCode("UN06")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.SLA, ReactGraphType.BAR),
                                Arrays.asList("P", "N"),
                                "#0",
                                Arrays.asList("#3", "#2")
                        )
                ),
        new QmReport("KoDO", "InclusiveSLA", "KoDO InclusiveSLA", "",
                "#clko_inclusive_sla_computed#", "rep", "",
                "slachart", "w:600x200,c1:dddddd,d1t:N,d1x:1,d1y:4", true, "KoDO").setShortCode("UN07")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.SLA, ReactGraphType.BAR),
                                Arrays.asList("P", "N"),
                                "#0",
                                Arrays.asList("#3", "#2")
                        )
                ),
        new QmReport("KoDO", "ReportKoKeyPress", "KoDO ReportKoKeyPress", "",
                "#clko_keypress#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN08")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "StintsKo", "KoDO StintsKo", "",
                "#clko_stints_ko#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN09")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "StintsOkKo", "KoDO StintsOkKo", "",
                "#clko_stints_all#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN10")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "QPosKo", "KoDO QPosKo", "",
                "#clko_qpos_ko#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN11")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_enterpos_min $1) (CODA_F_enterpos_max $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "QPosOkKo", "KoDO QPosOkKo", "",
                "#clko_qpos_all#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN12")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_enterpos_min $1) (CODA_F_enterpos_max $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "IvrKo", "KoDO IvrKo", "",
                "#clko_ivr_ko#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN13")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "IvrOkKo", "KoDO IvrOkKo", "",
                "#clko_ivr_all#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN14")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "DnisKo", "KoDO DnisKo", "",
                "#clko_dnis_ko#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN15")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_dnis $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "DnisOkKo", "KoDO DnisOkKo", "",
                "#clko_dnis_all#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN16")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_dnis $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "OverviewOkKo", "KoDO Call Overview", "",
                "#clko_call_overview#", "rep", "",
                "", "", true, "KoDO").setShortCode("UN17")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_atomicQueueFilter $1))")
                ),
        new QmReport("KoDO", "InclusiveAnswSLA", "KoDO Inclusive Answered SLA", "",
                "#clko_inclusive_answ_sla#", "rep", "",
                "slachart", "w:600x200,c1:dddddd,d1t:N,d1x:1,d1y:4", true, "KoDO").setShortCode("UN18")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.SLA, ReactGraphType.BAR),
                                Arrays.asList("P", "N"),
                                "#0",
                                Arrays.asList("#3", "#2")
                        )
                ),
        new QmReport("KoDO", "SkillsKo", "KoDO SkillsOK", "",
                "#clko_skills_ko#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN19")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "SkillsOkKo", "KoDO SkillsOKKO", "",
                "#clko_skills_ok_ko#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "KoDO").setShortCode("UN20")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("KoDO", "UnansweredNumbersToRecall", "KoDO UNANS_NUMS_TO_RECALL", "",
                "#clko_unans_nums_to_recall#", "rep", "",
                "", "", true, "KoDO").setShortCode("UN21")
                .setGroupingRecipe(
                        GroupingRecipe.build("(or (CODA_F_caller $1))")
                ),
        new QmReport("KoDO", "UnansweredNumbersRecalled", "KoDO UNANS_NUMS_RECALLED", "",
                "#clko_unans_nums_recalled#", "rep", "",
                "", "", true, "KoDO").setShortCode("UN22")
                .setGroupingRecipe(
                        GroupingRecipe.build("(or (CODA_F_caller $1))")
                ),
        new QmReport("KoDO", "UnansweredNumbersRecallRecap", "KoDO UNANS_NUMS_RECALL_RECAP", "",
                "#clko_unans_nums_recap#", "rep", "",
                "", "", true, "KoDO").setShortCode("UN23")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )),
        //
        // OK - Answered
        //
        new QmReport("OkDO", "RiassAllCalls", "OkDO RiassAllCalls", "",
                "#clok_all_calls#", "rep", "",
                "", "", true, "OkDO").setShortCode("OK01"),
        new QmReport("OkDO", "RiassFullyWithin", "OkDO RiassFullyWithin", "",
                "#clok_calls_fully_within_the_given_time_interval#", "rep", "",
                "", "", true, "OkDO").setShortCode("OK02"),
        new QmReport("OkDO", "AgentsOnQueue", "OkDO AgentsOnQueue", "",
                "#clok_agents_on_queue#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK03")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_agenteFiltro $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "ServiceLevelAgreement", "OkDO ServiceLevelAgreement", "",
                "#clok_service_level_agreement#", "rep", "",
                "slachart", "w:600x200,c1:dddddd,d1t:N,d1x:1,d1y:4", true, "OkDO").setShortCode("OK04")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.SLA, ReactGraphType.BAR),
                                Arrays.asList("P", "N"),
                                "#0",
                                Arrays.asList("#3", "#2")
                        )
                ),
        new QmReport("OkDO", "DisconnectionCauses", "OkDO DisconnectionCauses", "",
                "#clok_disconnection_causes#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK05")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_disconnection $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "Transfers", "OkDO Transfers", "",
                "#clok_transfers#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK06")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "AnsweredcallsByQueue", "OkDO AnsweredcallsByQueue", "",
                "#clok_answered_calls_by_queue#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:2,d1y:3", true, "OkDO").setShortCode("OK07")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_atomicQueueFilter $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#1",
                                Arrays.asList("#2")
                        )
                ),
        new QmReport("OkDO", "AnsweredcallsByDirection", "OkDO AnsweredcallsByDirection", "",
                "#clok_answered_calls_by_direction#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:2,d1y:3", true, "OkDO").setShortCode("OK08")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#1",
                                Arrays.asList("#2")
                        )
                ),
        new QmReport("OkDO", "StintsOk", "OkDO StintsOk", "",
                "#clok_stints#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK09")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "QPosOk", "OkDO QPosOk", "",
                "#clok_queue_position#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK10")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_enterpos_min $1) (CODA_F_enterpos_max $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "IvrOk", "OkDO IvrOk", "",
                "#clok_ivr#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK11")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "DnisOk", "OkDO DnisOk", "",
                "#clok_dnis#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK12")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_dnis $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "MOHOk", "OkDO MOHOk", "",
                "#clok_moh#", "rep", "",
                "", "", true, "OkDO").setShortCode("OK13"),
        new QmReport("OkDO", "HDRRpt", "OkDO HDRRpt", "",
                "#clok_hdr#", "rep", "",
                "", "", false).setShortCode("OK14"),
        new QmReport("OkDO", "SkillsOk", "OkDO SkillsOK", "",
                "#clok_skills_ok#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:2", true, "OkDO").setShortCode("OK15")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#1")
                        )
                ),
        new QmReport("OkDO", "OverviewByAgent", "", "",
                "#clok_overview_by_agent#", "rep", "",
                "", "", true, "OkDO").setShortCode("OK16")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.RADAR),
                                Arrays.asList("N"),
                                "clok_agent",
                                Arrays.asList("clok_answered_calls_prc")
                        )
                ),
        new QmReport("OkDO", "OverviewByQueue", "", "",
                "#clok_overview_by_queue#", "rep", "",
                "", "", true, "OkDO").setShortCode("OK17")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.RADAR),
                                Arrays.asList("N"),
                                "clok_queue",
                                Arrays.asList("clok_answered_calls_prc")
                        )
                ),
        //
        // Outcomes
        //
        new QmReport("OutcomesDO", "GeneralRep", "OutcomesDO GeneralRep", "",
                "#aout_outcomes#", "rep", "",
                "", "", true, "OutcomesDO").setShortCode("OU01"),
        new QmReport("OutcomesDO", "CallResByOutcome", "OutcomesDO CallResByOutcome", "",
                "#aout_call_res_by_outcome#", "rep", "",
                "", "", true, "OutcomesDO").setShortCode("OU02")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_outcome $1))")
                ),
        new QmReport("OutcomesDO", "ActivBillable", "OutcomesDO ActivBillable", "",
                "#aout_act_billable#", "rep", "",
                "", "", true, "OutcomesDO").setShortCode("OU03"),
        new QmReport("OutcomesDO", "ActivNotBillable", "OutcomesDO ActivNotBillable", "",
                "#aout_act_notbillable#", "rep",
                "", "", "", true, "OutcomesDO").setShortCode("OU04"),
        new QmReport("OutcomesDO", "AgentReportDetailed", "OutcomesDO AgentReportDetailed", "",
                "#aout_agent_report#", "rep",
                "", "", "", true, "OutcomesDO").setShortCode("OU05"),
        new QmReport("OutcomesDO", "AgentOutcomes", "OutcomesDO AgentOutcomes", "",
                "#aout_outcomes_per_agent#", "rep",
                "", "", "", true, "OutcomesDO").setShortCode("OU06"),
        //
        // Call Tags
        //
        new QmReport("CallTagDO", "CallResByTag", "CallTagDOCallResByTag", "",
                "#aout_call_res_by_tag#", "rep", "",
                "", "", true, "CallTagDO").setShortCode("OU07")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_calltags $1))")
                ),
        new QmReport("OutcomesDO", "CallResByFeature", "OutcomesDOCallResByFeature", "",
                "#aout_call_res_by_feature#", "rep", "",
                "", "", true, "OutcomesDO").setShortCode("OU08")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_features $1))")
                ),
        new QmReport("IvrDO", "IvrReport", "IvrDO IVR_report", "",
                "#aout_ivr_report#", "rep", "",
                "", "", true, "IvrDO").setShortCode("IV01")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_ivr $1))")
                ),
        new QmReport("IvrDO", "IvrTiming", "IvrDO IVR_timing", "",
                "#aout_ivr_timing#", "rep", "",
                "", "", true, "IvrDO").setShortCode("IV02")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_ivr $1))")
                ),
        new QmReport("IvrDO", "IvrGoals", "IvrDO IVR_goals", "",
                "#aout_ivr_goals#", "rep", "",
                "", "", true, "IvrDO").setShortCode("IV03")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_ivr $1))")
                ),
        //
        // External source
        //
        new QmReport("ExtSourceDO", "HTML", "External HTML source", "",
                "#xtsrc_html#", "rep", "", "", "", false, "ExtSourceDO")
                .setShortCode("XS01").hidden(),
        new QmReport("ExtSourceDO", "XMLRPC", "External data source via XML-RPC", "",
                "#xtsrc_xmlrpc#", "rep", "", "", "", false, "ExtSourceDO").setShortCode("XS02"),
        new QmReport("ExtSourceDO", "JSON", "External data source via JSON", "",
                "#xtsrc_json#", "rep", "", "", "", false, "ExtSourceDO").setShortCode("XS03"),
        //
        // Case DO
        //
        new QmReport("CaseDO", "CaseDistribution", "", "",
                "#aout_case_distribution#", "rep",
                "", "", "", true, "CaseDO").setShortCode("CA01")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_case $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#2")
                        )
                ),
        new QmReport("CaseDO", "ClientDistribution", "", "",
                "#aout_client_distribution#", "rep",
                "", "", "", true, "CaseDO").setShortCode("CA02")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_client $1))")
                ).setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#2")
                        )
                ),
        //
        // FCR
        //
        new QmReport("FcrDO", "RecallsOk", "FcrDO RecallsOk", "", "#clage_fcr_recall_ok#", "rep", "",
                "slachart", "w:600x200,c1:dddddd,d1t:N,d1x:1,d1y:4", true, "FcrDO")
                .setShortCode("FC01")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.SLA, ReactGraphType.BAR),
                                Arrays.asList("N", "N"),
                                "#0",
                                Arrays.asList("#3", "#2")
                        )
                ),
        new QmReport("FcrDO", "RecallsKo", "FcrDO RecallsKo", "", "#clage_fcr_recall_ko#", "rep", "",
                "slachart", "w:600x200,c1:dddddd,d1t:N,d1x:1,d1y:4", true, "FcrDO")
                .setShortCode("FC02")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.SLA, ReactGraphType.BAR),
                                Arrays.asList("N", "N"),
                                "#0",
                                Arrays.asList("#3", "#2")
                        )
                ),
        new QmReport("FcrDO", "RecallsAll", "FcrDO RecallsAll", "", "#clage_fcr_recall_all#", "rep", "",
                "slachart", "w:600x200,c1:dddddd,d1t:N,d1x:1,d1y:4", true, "FcrDO")
                .setShortCode("FC03")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.SLA, ReactGraphType.BAR),
                                Arrays.asList("N", "N"),
                                "#0",
                                Arrays.asList("#3", "#2")
                        )
                ),
        new QmReport("FcrDO", "ClidsOk", "FcrDO ClidsOk", "", "#clage_fcr_callerid_ok#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:3", true, "FcrDO").setShortCode("FC04")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#2")
                        )
                ),
        new QmReport("FcrDO", "ClidsKo", "FcrDO ClidsKo", "", "#clage_fcr_callerid_ko#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:3", true, "FcrDO").setShortCode("FC05")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#2")
                        )
                ),
        new QmReport("FcrDO", "ClidsAll", "FcrDO ClidsAll", "", "#clage_fcr_callerid_all#", "rep", "",
                "piechart", "w:600x200,c1:dddddd,d1t:D,d1x:1,d1y:3", true, "FcrDO").setShortCode("FC06")
                .setReactGraphRecipe(
                        ReactGraphRecipe.build(
                                Arrays.asList(ReactGraphType.PIE),
                                Arrays.asList("N"),
                                "#0",
                                Arrays.asList("#2")
                        )
                ),
        new QmReport("FcrDO", "ClustersOk", "FcrDO ClustersOk", "", "#clage_fcr_calls_ok#", "rep", "",
                "", "", true, "FcrDO")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_caller $1))")
                ).setShortCode("FC07"),
        new QmReport("FcrDO", "ClustersKo", "FcrDO ClustersKo", "", "#clage_fcr_calls_ko#", "rep", "",
                "", "", true, "FcrDO")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_caller $1))")
                ).setShortCode("FC08"),
        new QmReport("FcrDO", "ClustersAll", "FcrDO ClustersAll", "", "#clage_fcr_calls_all#", "rep", "",
                "", "", true, "FcrDO")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_caller $1))")
                ).setShortCode("FC09"),
        new QmReport("FcrDO", "RetryRate", "FcrDO RetryRate", "", "#clage_fcr_retry_rate#", "rep", "",
                "", "", true, "FcrDO").setShortCode("FC10"),
        new QmReport("FcrDO", "MostFrequentNumber", "FcrDO MostFrequentNumber", "", "#clage_fcr_most_frequent_number#", "rep", "",
                "", "", true, "FcrDO")
                .setGroupingRecipe(
                        GroupingRecipe.build("(and (CODA_F_caller $1))")
                ).setShortCode("FC11"),
    };

    /**
     * Title keys for every data object used by REPORTS, plus one fixed line for custom blocks.
     * Each report's getStDataObject value is taken once, because distinct drops repeats of an
     * equal string. It is then turned into "Name - #title_do_name#" with the name lower-cased
     * inside the key, so AgentsDO becomes "AgentsDO - #title_do_agentsdo#". The lines are sorted
     * in natural String order, which puts "AgentsDO - ..." before "AreaAnDO - ..." since 'g'
     * precedes 'r', and "CustomBlkDO - ..." lands after "CaseDO - ...". REALTIME entries are not
     * included.
     */
    public static final List<String> REPORTS_DO = Collections.unmodifiableList(
            Stream.concat(
                    Arrays.stream(REPORTS)
                            .map(QmReport::getStDataObject)
                            .distinct()
                            .map(s -> s + " - #title_do_" + s.toLowerCase() + "#"),
                    Stream.of("CustomBlkDO - #title_do_customblkdo#")
            ).sorted().collect(Collectors.toList()));

    /**
     * The realtime reports.
     */
    public static final QmReport[] REALTIME = {
        QmReport.buildRealtime("RealTimeDO", "RTReportHeader"),
        QmReport.buildRealtime("RealTimeDO", "RTRiassunto"),
        QmReport.buildRealtime("RealTimeDO", "RTCallsBeingProc"),
        QmReport.buildRealtime("RealTimeDO", "RTAgentsLoggedIn"),
        QmReport.buildRealtime("RealTimeDO", "WallRiassunto"),
        QmReport.buildRealtime("RealTimeDO", "WallCallsBeingProc"),
        QmReport.buildRealtime("RealTimeDO", "VisitorCallsProc"),
        QmReport.buildRealtime("RealTimeDO", "VisitorTodaysOk"),
        QmReport.buildRealtime("RealTimeDO", "VisitorTodaysKo"),
        QmReport.buildRealtime("RealTimeDO", "RtLiveQueues"),
        QmReport.buildRealtime("RealTimeDO", "RtLiveCalls"),
        QmReport.buildRealtime("RealTimeDO", "RtLiveAgents"),
        QmReport.buildRealtime("RealTimeDO", "RtLIveStatus"),
        QmReport.buildRealtime("RealTimeDO", "RtAgentsRaw"),
        QmReport.buildRealtime("RealTimeDO", "RtCallsRaw"),
        QmReport.buildRealtime("RealTimeDO", "RtAggrByQueueView"),
        QmReport.buildRealtime("RealTimeDO", "RtAggrByTagView"),
        QmReport.buildRealtime("RealTimeDO", "AgentAndOutcomeView"),
    };

    // ==========================================================================
    // == Metodi di servizio ====================================================
    // ==========================================================================
    public static final Stream<QmReport> getAllReportsAsStream(final Connection cn, final LUser u) {
        // Local alias of the shared built-in array, not a copy. Arrays.stream below only reads it,
        // so the returned stream hands out the very QmReport objects every other caller sees. Any
        // change a consumer makes to one of those objects is visible to the whole application.
        final QmReport[] reports = REPORTS;
        // The custom reports are built here, when this method is called, not later when the stream
        // is consumed. Rows are read through cn and the user's keys are checked even if the caller
        // never touches the stream. If getCustomReports hits a TechException it returns an empty
        // array, and the stream then holds the built-in reports only.
        final QmReport[] customReports = getCustomReports(cn, u);
        // Built-in reports come first, then custom ones in the order getCustomReports produced
        // them, so CB1 directly follows the last entry of REPORTS. A stream can be consumed only
        // once. A caller needing a second pass must call again, which reloads the custom blocks,
        // or use getAllReportsAsList instead.
        return Stream.concat(Arrays.stream(reports), Arrays.stream(customReports));
    }

    /**
     * Same content and order as getAllReportsAsStream, but returned as an ArrayList the caller
     * owns and may change freely.
     */
    public static final List<QmReport> getAllReportsAsList(final Connection cn, final LUser u) {
        // Copying into a new ArrayList is what makes the result safe to edit. Arrays.asList by
        // itself is a fixed-size view backed by REPORTS, so set() on it would overwrite the shared
        // built-in array and add() would throw UnsupportedOperationException. Only the list is
        // new: the QmReport elements are the same shared objects.
        List<QmReport> out = new ArrayList<>(Arrays.asList(REPORTS));
        // The custom reports are rebuilt on every call. The shared CustomBlkDO is reused, but
        // getCustomBlkLtt is called again with this cn, and each row's block is loaded and checked
        // against this user's keys again. Two users calling in turn can therefore get different
        // custom tails and different CB numbering.
        QmReport[] customs = getCustomReports(cn, u);
        // The custom reports are appended after all built-ins. With two visible custom reports the
        // list grows to REPORTS.length + 2, with CB1 at index REPORTS.length and CB2 right after
        // it. When getCustomReports returns an empty array, because no row passed or a
        // TechException occurred, nothing is appended.
        out.addAll(Arrays.asList(customs));
        // The caller gets a fresh list on each call, so adding, removing or reordering entries
        // affects neither REPORTS nor the lists later callers receive.
        return out;
    }

    /**
     * Forces the next getCustomReports call to construct a new CustomBlkDO instead of reusing the
     * shared one.
     */
    public static void invalidateCustomBlkCache() {
        // Only the static reference is cleared; nothing is closed or released. Arrays and lists
        // already handed out by earlier calls keep the QmReport objects they were built with.
        customBlkDO = null;

    }

    /**
     * Builds the reports for the custom blocks the user holds the security key for.
     */
    public static final QmReport[] getCustomReports(Connection cn, final LUser u) {
        // Lazy creation. The first call after class loading, or after invalidateCustomBlkCache,
        // makes the instance, and every later call skips this branch and reuses it.
        if (customBlkDO == null) {
            customBlkDO = new CustomBlkDO();
        }

        // Only TechException is caught, from any call inside the block. Other exceptions reach the
        // caller unchanged, including the NullPointerException a null user causes at hasKey once a
        // non-null report is built. Everything collected so far is lost when the catch path is
        // taken.
        try {
            // Holds only the reports this user may see. A row is added only when its report is
            // non-null and its key passes hasKey, so the list's order matches the row order of
            // those accepted rows.
            List<QmReport> ll = new ArrayList<QmReport>();
            // Counter for the CB codes. It starts at 1 and advances only when a report is kept.
            // With rows A (key held), B (key missing) and C (key held), A becomes CB1, B is built
            // as CB2 and then dropped, and C becomes CB2. Codes are therefore gapless for each
            // user but depend on which keys that user holds.
            int i = 1;

            // One pass over the custom block rows fetched through cn. Their order fixes the CB
            // numbering, and when there are no rows the method returns an empty array.
            for (LRow r : customBlkDO.getCustomBlkLtt(cn).rows()) {
                // Each row names its block through the block_id column. The block is loaded before
                // the key check below, so loadBlock runs even for rows whose report the user will
                // never see.
                CustomBlkDO.CustomDataBlock db = customBlkDO.loadBlock(r.getS("block_id"));
                // The row's title and description overwrite those fields on the loaded block
                // object before the report is built. buildFromCustomBlock therefore sees the row's
                // values, not whatever loadBlock set.
                db.title = r.getS("title");
                // Same as title: the row value replaces the block's description and is in place
                // before the report is built on the next step.
                db.description = r.getS("description");

                // The code offered to the report uses the current counter, for example "CB3" after
                // two reports have been kept. The report is built before visibility is decided,
                // and a null result is handled just below.
                QmReport qr = QmReport.buildFromCustomBlock(db, "CB" + i);

                // The row's security key, checked against the user's keys below. It is read even
                // when qr turns out to be null, but then goes unused.
                String realmKey = r.getS("security_key");
                // A null report is skipped silently. It neither reaches the list nor advances the
                // counter, so the next kept report takes the code this row would have had.
                if (qr != null) {
                    // Visibility rule: the report is kept only when the user holds this key.
                    // hasKey is reached only for a non-null report, so a null user fails only if
                    // some row yields a report.
                    if (u.hasKey(realmKey)) {
                        // The report keeps the code it was built with, matching the current
                        // counter value.
                        ll.add(qr);
                        // Advancing only here is what keeps codes consecutive among the reports
                        // actually returned to this user.
                        i++;
                    }
                }
            }

            // Pre-sizing lets toArray fill this very array rather than allocate another, since the
            // list length matches exactly.
            QmReport[] qa = new QmReport[ll.size()];
            // toArray returns the filled array. With no kept reports the result is a zero-length
            // array, never null, which lets getAllReportsAsStream and getAllReportsAsList use it
            // without a null check.
            qa = ll.toArray(qa);
            // The array is newly built on every call, so callers may modify it without affecting
            // later results.
            return qa;
        } catch (TechException tex) {
            // The exception is logged as a string and not rethrown. Callers then receive the same
            // result they get when no custom reports exist, and only the log shows that a failure
            // happened.
            logger.error(U.stringifyException(tex));
            // Reports gathered before the failure are discarded. A new empty array keeps the
            // contract that callers always get a non-null result and that built-in reports stay
            // listed.
            return new QmReport[0];
        }
    }
}
