/*
 * Declares the complete catalogue of editable configuration properties as one fluent builder chain
 * and returns the assembled ConfKeyConfig. The chain nests three levels: categories, each holding
 * features, each holding ConfKey.property entries. A category gets a label key and a short id, for
 * example "propedit_category_engine" and "engine". A feature gets an id and a label key. A
 * property gets its dotted key and a description key. Every value here is a literal, so the class
 * has no state and only build() runs code. The single call to ConfKeyConfigBuilder.config() must
 * come first, and the final build() must come last.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

/**
 * Holds no fields and exposes only the static build() method, so callers get the catalogue with
 * ConfKeyConfigDefinition.build() and never through an instance. To add or change a property, edit
 * the chain inside build(). No registration step exists elsewhere in this class.
 */
public class ConfKeyConfigDefinition {


    /**
     * Because this is the only constructor and it is private, the class is also closed to
     * subclassing from outside it: a subclass constructor would need to call a visible superclass
     * constructor.
     */
    private ConfKeyConfigDefinition() {
        // Impedisce l'istanziazione: espone solo 'build()'
    }

    /**
     * Nothing here stores or caches the result, so every call starts a fresh chain with
     * ConfKeyConfigBuilder.config() and runs all ten category calls again. Callers that need the
     * catalogue repeatedly must keep the returned ConfKeyConfig themselves if re-running the chain
     * is unwanted. Whether two calls return equal or shared objects depends on the builder, not on
     * this method.
     */
    public static ConfKeyConfig build() {

        return ConfKeyConfigBuilder.config()

        .category("propedit_category_engine", "engine",
                ConfKeyFeature.feature("egsla", "propedit_feature_engine_sla",
                        ConfKey.property("sla.initial_interval", "propedit_key_sla_initial_interval_desc")
                        .validValues(1, 99999999).asSeconds().defaultVal(5),
                        ConfKey.property("sla.interval", "propedit_key_sla_interval_desc")
                        .validValues(1, 99999999).asSeconds().defaultVal(10),
                        ConfKey.property("sla.max_initial_delay", "propedit_key_sla_max_initial_delay_desc")
                        .validValues(1, 99999999).asSeconds().defaultVal(10),
                        ConfKey.property("sla.max_monitored_delay", "propedit_key_sla_max_monitored_delay_desc")
                        .validValues(10, 99999999).asSeconds().defaultVal(120)),
                ConfKeyFeature.feature("egaudit", "propedit_feature_engine_audit",
                        ConfKey.property("audit.maxReportTime", "propedit_key_audit_max_report_time")
                        .validValues(0, 1000000000).asMillis().defaultVal(30000),
                        ConfKey.property("audit.maxRowsFetched", "propedit_key_audit_max_rows_fetched")
                        .validValues(0, 1000000000).asNumber().defaultVal(1000000)),
                ConfKeyFeature.feature("egother", "propedit_feature_engine_other",
                        ConfKey.property("default.areacode_digits", "propedit_key_default_areacode_digits_desc")
                        .validValues(0, 99).defaultVal(3),
                        ConfKey.property("default.hourly_slot", "propedit_key_default_hourly_slot_desc")
                        .validValues(5, 60).defaultVal(15),
                        ConfKey.property("default.maxOngoingWaitTime", "propedit_key_default_maxOngoingWaitTime_desc")
                        .validValues(0, 999999999).asSeconds().defaultVal(1000),
                        ConfKey.property("default.maxOngoingTalkTime", "propedit_key_default_maxOngoingTalkTime_desc")
                        .validValues(0, 999999999).asSeconds().defaultVal(2000),
                        ConfKey.property("default.showSecondsOnTotalCalls", "propedit_key_default_showSecondsOnTotalCalls_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("default.considerIncompletetEntities","propedit_key_default_considerIncompletetEntities_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.rewriteLocalChannels", "propedit_key_default_rewriteLocalChannels_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.useRawAgentSessions", "propedit_key_default_useRawAgentSessions_desc")
                        .withOption("true", "propedit_option_true", "propedit_key_default_useRawAgentSessions_true_desc")
                        .withOption("false", "propedit_option_false", "propedit_key_default_useRawAgentSessions_false_desc")
                        .defaultTrue(),
                        ConfKey.property("default.alwaysLogonUnpaused", "propedit_key_default_alwaysLogonUnpaused_desc")
                        .withOptionTrueFalse().defaultTrue(),
                        ConfKey.property("default.stripChannelNames", "propedit_key_default_stripChannelNames_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.joinMultiStintCalls", "propedit_key_default_joinMultiStintCalls_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("default.showLostCallsWhenFiltering","propedit_key_default_showLostCallsWhenFiltering_desc")
                        .withBoolOptions("propedit_option_notvisible", "propedit_option_visible") .defaultFalse(),
                        ConfKey.property("default.ignoreQueueStarts", "propedit_key_default_ignoreQueueStarts_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("default.hotdesking", "propedit_key_default_hotdesking_desc")
                        .validValues(0, 999999999) .defaultVal(0),
                        ConfKey.property("default.groupingMargin", "propedit_key_default_groupingmargin_desc")
                        .asHours().defaultVal("168"),
                        ConfKey.property("default.effectiveCallThresold", "propedit_key_default_effectiveCallThresold_desc")
                        .validValues(0, 999999999).asSeconds().defaultVal(150),
                        ConfKey.property("default.show_agent_priority_reports", "propedit_key_realtime_showAgentPriorityReports_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.decodeKnownNumbers", "propedit_key_decodeknownnumbers")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.hiddenNumberPolicy", "propedit_key_hiddennumberpolicy")
                        .withOption("hash", "propedit_option_hash", "")
                        .withOption("stars", "propedit_option_stars", "")
                        .withOption("hide", "propedit_option_hide", "")
                        .withOption("hide3", "propedit_option_hide3", "")
                        .withOption("hide5", "propedit_option_hide5", "")
                        .withOption("none", "propedit_option_none", "")
                        .defaultVal("hash")
                )
        )
        .category("propedit_category_agentpage", "agentpage",
                ConfKeyFeature.feature("agpFtrOpenurl", "propedit_feature_autoopenurl",
                        ConfKey.property("realtime.agent_autoopenurl", "propedit_key_realtime_agent_autoopenurl_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.crmapp", "propedit_key_default_crmapp_desc")
                        .defaultVal("https://www.vendor-site.example/sample_screen_pop.jsp?agent=[A]&unique=[U]"),
                        ConfKey.property("agent.openUrlInPopup", "propedit_key_default_openUrlInPopup_desc")
                        .withOption("false", "propedit_option_no", "")
                        .withOption("true", "propedit_option_yes", "")
                        .defaultFalse(),
                        ConfKey.property("default.crmlabel", "propedit_key_default_crmlabel_desc")
                        .defaultVal("CRM"),
                        ConfKey.property("default.callStatusTimeout", "propedit_key_default_callstatustimeout_desc")
                        .asSeconds().defaultVal("1800"),
                        ConfKey.property("agent.qap_cached_for_ms", "propedit_key_agent_qap_cached_for_ms_desc")
                        .asMillis().defaultVal("1500"),
                        ConfKey.property("agent.max_qap_calls", "propedit_agent_max_qap_calls_desc")
                        .defaultVal("100")
                ),
                ConfKeyFeature.feature("agpFtrApbackg", "propedit_feature_ap_backg",
                        ConfKey.property("realtime.agent_web1_url", "propedit_key_realtime_agent_web1_url")
                        .defaultVal("http://vendor-site.example/sample_screen_pop.jsp?agent=[A]"),
                        ConfKey.property("realtime.agent_web1_label", "propedit_key_realtime_agent_web1_label")
                        .defaultVal(""),
                        ConfKey.property("realtime.agent_web2_url", "propedit_key_realtime_agent_web2_url")
                        .defaultVal("http://vendor-site.example/sample_screen_pop.jsp?agent=[A]"),
                        ConfKey.property("realtime.agent_web2_label", "propedit_key_realtime_agent_web2_label")
                        .defaultVal("")
                ),
                ConfKeyFeature.feature("agpFtrLoginout", "propedit_feature_ap_login_out",
                        ConfKey.property("realtime.dynamicLoginQueues", "propedit_key_realtime_dynamicLoginQueues_desc")
                        .withOption("all", "propedit_option_realtime_dynamicLoginQueues_all_label", "propedit_option_realtime_dynamicLoginQueues_all_desc")
                        .withOption("registered", "propedit_option_realtime_dynamicLoginQueues_registered_label", "propedit_option_realtime_dynamicLoginQueues_registered_desc")
                        .withOption("assigned", "propedit_option_realtime_dynamicLoginQueues_assigned_label", "propedit_option_realtime_dynamicLoginQueues_assigned_desc")
                        .defaultVal("all"),
                        ConfKey.property("default.lockedAgentPopupCode", "propedit_key_default_lockedAgentPopupCode_desc")
                        .withBoolOptions("propedit_option_no", "propedit_option_yes")
                        .defaultTrue(),
                        ConfKey.property("realtime.preventLoggedAgentInfoChanges","propedit_key_realtime_preventLoggedAgentInfoChanges_desc")
                        .withBoolOptions("propedit_option_no", "propedit_option_yes") .defaultTrue(),
                        ConfKey.property("realtime.assertExtensionNotInUse", "propedit_key_realtime_assertExtensionNotInUse_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("realtime.agentPausedOnLogin", "propedit_key_realtime_agentPausedOnLogin_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("realtime.autopauseCodeLogin", "propedit_key_realtime_autopauseCodeLogin_desc")
                        .defaultVal(""),
                        ConfKey.property("default.rememberLastExtension", "propedit_key_realtime_rememberLastExtension_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.show_agent_priority", "propedit_key_realtime_showAgentPriority_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("agent.leaveAllQueuesOnLogoff", "propedit_key_agent_leaveAllQueuesOnLogoff_desc")
                        .withOptionYesNo().defaultFalse()
                ),
                ConfKeyFeature.feature("agpFtrAMO", "propedit_feature_agent_amo",
                        ConfKey.property("amo.placedCallTimeout","propedit_key_amo_placed_call_timeout")
                        .asSeconds() .defaultVal("3600")
                ),
                ConfKeyFeature.feature("agpFtrApothermisc", "propedit_feature_ap_other",
                        ConfKey.property("realtime.agent.show_agaw", "propedit_key_realtime_agent_show_agaw_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.pausecoderequired", "propedit_key_default_pausecoderequired_desc")
                        .withOption("false", "propedit_option_no", "")
                        .withOption("true", "propedit_option_yes", "")
                        .defaultTrue(),
                        ConfKey.property("realtime.ajaxPollingDelay", "propedit_key_realtime_ajaxPollingDelay_desc")
                        .validValues(1, 999).asSeconds().defaultVal(5),
                        ConfKey.property("default.agentCanAmendPause", "propedit_key_default_agentcanamendpause_desc")
                        .withOptionYesNo().defaultTrue()
                )
        )
        .category("propedit_category_realtime", "realtime",
                ConfKeyFeature.feature("rtpanels1", "propedit_feature_rtpanels",
                        ConfKey.property("realtime.calls_invisible.buttonEnabled", "propedit_key_realtime_calls_invisible_buttonEnabled_desc")
                        .withOptionEnabledDisabled().defaultTrue(),
                        ConfKey.property("realtime.calls_invisible","propedit_key_realtime_calls_invisible_desc")
                        .withBoolOptions("propedit_option_notvisible", "propedit_option_visible") .defaultFalse(),
                        ConfKey.property("realtime.agents_invisible.buttonEnabled", "propedit_key_realtime_agents_invisible_buttonEnabled_desc")
                        .withOptionEnabledDisabled().defaultTrue(),
                        ConfKey.property("realtime.agents_invisible", "propedit_key_realtime_agents_invisible_desc")
                        .withBoolOptions("propedit_option_notvisible", "propedit_option_visible") .defaultFalse(),
                        ConfKey.property("realtime.aggr_by_queue_invisible.buttonEnabled", "propedit_key_realtime_aggr_by_queue_invisible_buttonEnabled_desc")
                        .withOptionEnabledDisabled().defaultFalse(),
                        ConfKey.property("realtime.aggr_by_queue_invisible", "propedit_key_realtime_aggr_by_queue_invisible_desc")
                        .withBoolOptions("propedit_option_notvisible", "propedit_option_visible") .defaultFalse(),
                        ConfKey.property("realtime.aggr_by_tag_invisible.buttonEnabled", "propedit_key_realtime_aggr_by_tag_invisible_buttonEnabled_desc")
                        .withOptionEnabledDisabled().defaultFalse(),
                        ConfKey.property("realtime.aggr_by_tag_invisible", "propedit_key_realtime_aggr_by_tag_invisible_desc")
                        .withBoolOptions("propedit_option_notvisible", "propedit_option_visible") .defaultFalse(),
                        ConfKey.property("realtime.agent_and_outcome_invisible.buttonEnabled", "propedit_key_realtime_agent_and_outcome_invisible_buttonEnabled_desc")
                        .withOptionEnabledDisabled().defaultFalse(),
                        ConfKey.property("realtime.agent_and_outcome_invisible", "propedit_key_realtime_agent_and_outcome_invisible_desc")
                        .withBoolOptions("propedit_option_notvisible", "propedit_option_visible") .defaultFalse(),
                        ConfKey.property("realtime.members_only.buttonEnabled", "propedit_key_realtime_members_only_buttonEnabledd_desc")
                        .withOptionEnabledDisabled().defaultTrue(),
                        ConfKey.property("realtime.members_only", "propedit_key_realtime_members_only_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("realtime.all_subqueues", "propedit_key_realtime_all_subqueues_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("realtime.all_subqueues.buttonEnabled", "propedit_key_realtime_all_subqueues_buttonEnabled_desc")
                        .withOptionEnabledDisabled().defaultTrue(),
                        ConfKey.property("realtime.show_incorrect_queue_sets", "propedit_key_realtime_show_incorrect_queue_sets_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("realtime.all_includes_current_logins", "propedit_key_realtime_all_includes_current_logins_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("agent.outcome_size", "propedit_key_agent_outcome_size")
                        .validValues(1, 50) .defaultVal(15),
                        ConfKey.property("agent.pause_dialout", "propedit_key_agent_pause_dialout")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("realtime.relativePauseTimes","propedit_key_realtime_relative_pause_time")
                        .withOptionYesNo() .defaultFalse()
                ),
                ConfKeyFeature.feature("rtmisc1", "propedit_feature_rtmisc",
                        ConfKey.property("realtime.max_bytes_agent", "propedit_key_realtime_max_bytes_agent_desc")
                        .validValues(10000, 10000000).defaultVal(65000),
                        ConfKey.property("realtime.refresh_time", "propedit_key_realtime_refresh_time_desc")
                        .validValues(1, 7200).asSeconds().defaultVal(5),
                        ConfKey.property("realtime.absolutePauseTimes", "propedit_key_realtime_absolutePauseTimes_desc")
                        .withOption("true", "propedit_option_yes", "propedit_key_realtime_absolutePauseTimes_true_desc")
                        .withOption("false", "propedit_option_no", "propedit_key_realtime_absolutePauseTimes_fase_desc")
                        .defaultTrue(),
                        ConfKey.property("realtime.waitAlarmOnLiveCalls", "propedit_key_realtime_waitAlarmOnLiveCalls_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("realtime.assignedLocationsOnly", "propedit_key_realtime_assignedLocationsOnly_desc")
                        .withBoolOptions("propedit_option_no", "propedit_option_yes") .defaultFalse()
                ),
                ConfKeyFeature.feature("rtwb", "propedit_feature_wallboard",
                        ConfKey.property("realtime.useNewWallboard", "propedit_key_realtime_use_new_wb")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.wallboard_kiosk_user", "propedit_key_wallboard_kiosk_user")
                        .defaultVal("robot")
                )
        )
        .category("propedit_category_qa", "qa",
                ConfKeyFeature.feature("qa1", "propedit_feature_misc_system",
                        ConfKey.property("default.searchQA_byCallDate", "propedit_key_default_searchQA_byCallDate_desc")
                        .withBoolOptions("propedit_key_default_searchQA_byCallDate_calldate_label", "propedit_key_default_searchQA_byCallDate_filling_label") .defaultTrue(),
                        ConfKey.property("qa.minPrcAllCalls", "propedit_key_qa_minPrcAllCalls_desc").validValues(0, 100).withUnit("(%)").defaultVal(100)
                )
        )
        .category("propedit_category_ai_integration", "aiintegration",
                ConfKeyFeature.feature("aiint1", "propedit_feature_ai_integration_settings",
                        ConfKey.property("llm.captureUniqueId", "propedit_key_llm_captureUniqueId_desc")
                        .defaultVal(""),
                        ConfKey.property("llm.verbose", "propedit_key_llm_verbose_desc") .withOptionYesNo().defaultFalse()
                )
        )
        .category("propedit_category_misc", "misc",
                ConfKeyFeature.feature("xprt", "propedit_feature_misc_export",
                        ConfKey.property("layout.logo", "propedit_key_layout_logo_desc") .defaultVal("$WEBAPP/img/sm_your_logo.gif"),
                        ConfKey.property("default.export.orientation", "propedit_key_default_export_orientation_desc")
                        .withOption("portrait", "propedit_key_default_export_orientation_portrait_desc", "")
                        .withOption("landscape", "propedit_key_default_export_orientation_landscape_desc", "")
                        .defaultVal("portrait"),
                        ConfKey.property("default.maxRowsXls", "propedit_key_default_maxrowsxls_desc")
                        .validValues(0, 999999999).defaultVal(1000),
                        ConfKey.property("default.maxRowsPdf", "propedit_key_default_maxrowspdf_desc")
                        .validValues(0, 999999999).defaultVal(1000),
                        ConfKey.property("default.smtpSubjectPrefix", "propedit_key_smtpsubjectprefix")
                        .defaultVal(""),
                        ConfKey.property("default.smtpExtraBody", "propedit_key_extrabody")
                        .defaultVal(""),
                        ConfKey.property("realtime.hideExportButtons","propedit_key_realtime_hideExportButtons_desc")
                        .withBoolOptions("propedit_option_notvisible", "propedit_option_visible") .defaultFalse()
                ),
                ConfKeyFeature.feature("sys1", "propedit_feature_misc_system",
                        ConfKey.property("default.viewTechInfo", "propedit_key_default_viewTechInfo_desc")
                        .withBoolOptions("propedit_option_visible", "propedit_option_notvisible") .defaultTrue()
                ),
                ConfKeyFeature.feature("misc1", "propedit_feature_misc_other",
                        ConfKey.property("default.queue", "propedit_key_default_queue_desc"),
                        ConfKey.property("default.showQueueComposition","propedit_key_default_showQueueComposition_desc")
                        .withOptionYesNo().defaultTrue(),
                        ConfKey.property("default.closeDuration", "propedit_key_default_closeDuration_desc").asSeconds().defaultVal("5"),
                        ConfKey.property("dbmaint.audit_log_days", "propedit_key_audit_log_days") .minVal(1).defaultVal("720"),
                        ConfKey.property("cronjobs.localwebapp", "propedit_key_cronjobs_localwebapp") .defaultVal("http://127.0.0.1:8080$WEB"),
                        ConfKey.property("default.decimalDigits", "propedit_key_default_decimalDigits_desc").validValues(1, 5).defaultVal(1),
                        ConfKey.property("default.ssarMaxReportPeriod","propedit_key_default_ssarMaxReportPeriod_desc")
                        .validValues(1, 366) .defaultVal(15),
                        ConfKey.property("audio.html5player","propedit_key_audio_html5player_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("default.rewriteHotdeskingChannels","propedit_rewrite_hotdesking_desc")
                        .withOptionYesNo().defaultTrue()
                )
        )
        .category("propedit_category_platformactions", "platformactions",
                ConfKeyFeature.feature("generalsettings", "propedit_feature_platformactions_settings",
                        ConfKey.property("platform.pbx", "propedit_key_platform_pbx_desc")
                        .withOption("Classic",           "propedit_option_classic",       "")
                        .withOption("Classic_Live",      "propedit_option_classiclive",   "")
                        .withOption("DirectAMI",         "propedit_option_directami",     "")
                        .withOption("DirectAMI_Live",    "propedit_option_directami_live","")
                        .withOption("Enswitch",          "propedit_option_enswitch",      "")
                        .withOption("Freeswitch",        "propedit_option_freeswitch",    "")
                        .withOption("Freeswitch_Live",   "propedit_option_freeswitch_live","")
                        .withOption("MirtaPBX",          "propedit_option_mirtapbx",      "")
                        .withOption("JSONAPI",           "propedit_option_jsonapi",      "")
                        .defaultVal("Classic"),
                        ConfKey.property("default.webloaderpbx","propedit_key_default_webloaderpbx_desc")
                        .withOptionYesNo().defaultFalse()
                ),
                ConfKeyFeature.feature("directami", "propedit_feature_platformactions_directami",
                        ConfKey.property("platform.directami.agent","propedit_key_directami_agent_desc")
                        .defaultVal("Agent/${num}"),
                        ConfKey.property("platform.directami.extension","propedit_key_directami_extension_desc")
                        .defaultVal("SIP/${num}"),
                        ConfKey.property("platform.directami.transfer","propedit_key_directami_transfer_desc")
                        .defaultVal("${num}@from-internal"),
                        ConfKey.property("platform.directami.localext","propedit_key_directami_localext_desc")
                        .defaultVal("SIP/${num}"),
                        ConfKey.property("platform.directami.outbound.enabled","propedit_key_directami_outboundenabled_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("platform.directami.outbound.stanza","propedit_key_directami_outboundstanza_desc")
                        .defaultVal("28@queuemetrics"),
                        ConfKey.property("platform.directami.cmdseparator","propedit_key_directami_cmdseparator_desc")
                        .defaultVal(","),
                        ConfKey.property("platform.directami.optimizedagentchannel","propedit_key_directami_optimizedagentchannel_desc")
                        .defaultVal(""),
                        ConfKey.property("platform.directami.spyoptions","propedit_key_directami_spyoptions_desc")
                        .withOption("b",  "propedit_option_spy",     "")
                        .withOption("w",  "propedit_option_whisper", "")
                        .withOption("B",  "propedit_option_barge",   "")
                        .defaultVal("b"),
                        ConfKey.property("platform.directami.outbound.usetracker","propedit_key_directami_usetracker_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("platform.directami.outbound.trackerdialout","propedit_key_directami_trackerdialout_desc")
                        .defaultVal("${num}@from-internal"),
                        ConfKey.property("platform.directami.verbose","propedit_key_directami_verbose_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("platform.directami.stateinterface","propedit_key_directami_stateinterface_desc")
                        .defaultVal("")
                ),
                ConfKeyFeature.feature("jsonapi", "propedit_feature_platformactions_jsonapi",
                        ConfKey.property("platform.jsonapi.url","propedit_key_platform_jsonapi_url")
                        .defaultVal(""),
                        ConfKey.property("platform.jsonapi.method","propedit_key_platform_jsonapi_method")
                        .defaultVal("POST"),
                        ConfKey.property("platform.jsonapi.token","propedit_key_platform_jsonapi_token")
                        .defaultVal(""),
                        ConfKey.property("platform.jsonapi.enabled","propedit_key_platform_jsonapi_enabled")
                        .defaultVal(""),
                        ConfKey.property("platform.jsonapi.verbose","propedit_key_platform_jsonapi_verbose")
                        .withOptionYesNo().defaultFalse()
                ),
                ConfKeyFeature.feature("enswitch", "propedit_feature_platformactions_enswitch",
                        ConfKey.property("platform.enswitch.http.baseurl","propedit_key_enswitch_baseurl_desc")
                        .defaultVal("127.0.0.1:8080/enswitch"),
                        ConfKey.property("platform.enswitch.http.login","propedit_key_enswitch_httplogin_desc")
                        .defaultVal("login"),
                        ConfKey.property("platform.enswitch.http.password","propedit_key_enswitch_httppassword_desc")
                        .defaultVal("password"),
                        ConfKey.property("platform.enswitch.spyPrefix","propedit_key_enswitch_spyprefix_desc")
                        .defaultVal("*91"),
                        ConfKey.property("platform.enswitch.bargePrefix","propedit_key_enswitch_bargeprefix_desc")
                        .defaultVal("*92"),
                        ConfKey.property("platform.enswitch.guiaddmember","propedit_key_enswitch_guiaddmember_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("platform.enswitch.verbose","propedit_key_enswitch_verbose_desc")
                        .withOptionYesNo().defaultFalse(),
                        ConfKey.property("platform.enswitch.lookbackClosedCalls","propedit_key_enswitch_lookback_desc")
                        .validValues(1, 99999999).asSeconds().defaultVal(7200),
                        ConfKey.property("platform.enswitch.qpriority.main","propedit_key_enswitch_qpmain_desc")
                        .validValues(0, 99999999).defaultVal(8),
                        ConfKey.property("platform.enswitch.qpriority.wrap","propedit_key_enswitch_qpwrap_desc")
                        .validValues(0, 99999999).defaultVal(6),
                        ConfKey.property("platform.enswitch.qpriority.spill","propedit_key_enswitch_qpspill_desc")
                        .validValues(0, 99999999).defaultVal(4)
                )
        )
        .category("propedit_category_platformdialer", "platformdialer",
                ConfKeyFeature.feature("pd1", "propedit_feature_platformdialer_settings",
                        ConfKey.property("platform.dialer","propedit_key_platform_dialer_desc")
                        .withOption("None",        "propedit_option_none",   "")
                        .withOption("WombatDialer","propedit_option_wombat", "")
                        .defaultVal("None"),
                        ConfKey.property("default.wombat.agent_recall_enabled","propedit_key_default_wombatagentrecall_desc")
                        .withOptionYesNo().defaultFalse()
                ),
                ConfKeyFeature.feature("pd2", "propedit_feature_platformdialer_directami",
                        ConfKey.property("wombat.url","propedit_key_wombat_url_desc")
                        .defaultVal("127.0.0.1:8080/wombat"),
                        ConfKey.property("wombat.username","propedit_key_wombat_username_desc")
                        .defaultVal("wombat"),
                        ConfKey.property("wombat.password","propedit_key_wombat_password_desc")
                        .defaultVal("dials"),
                        ConfKey.property("wombat.previewDialingUrl","propedit_key_wombat_prevdial_desc")
                        .defaultVal("http://localhost:8080/wombat/agents/rd_pop.jsp?agent=Local/[A]@from-internal")
                )
        )
        .category("propedit_category_synchronizer", "synchronizer",
                ConfKeyFeature.feature("s1", "propedit_feature_synchronizer_settings",
                        ConfKey.property("default.synchronizer_mode","propedit_key_default_sync_mode_desc")
                        .withOption("CR_UPD_DEL_USR",  "propedit_option_sync_mode_c_u_d_usr",   "")
                        .withOption("CR_UPD_DEL",      "propedit_option_sync_mode_c_u_d",       "")
                        .withOption("CR_DEL_USR",      "propedit_option_sync_mode_c_d_usr",     "")
                        .withOption("CR_UPD_USR",      "propedit_option_sync_mode_c_u_usr",     "")
                        .withOption("CR_UPD",          "propedit_option_sync_mode_c_u",         "")
                        .withOption("CREATEONLY_USR",  "propedit_option_sync_mode_c_usr",       "")
                        .withOption("CR_DEL",          "propedit_option_sync_mode_c_d",         "")
                        .withOption("CREATEONLY",      "propedit_option_sync_mode_c",           "")
                        .withOption("DEL_UPD_USR",     "propedit_option_sync_mode_d_u_usr",     "")
                        .withOption("DEL_UPD",         "propedit_option_sync_mode_d_u",         "")
                        .withOption("DELETEONLY_USR",  "propedit_option_sync_mode_d_c",         "")
                        .withOption("DELETEONLY",      "propedit_option_sync_mode_d",           "")
                        .withOption("UPDATEONLY_USR",  "propedit_option_sync_mode_u_c",         "")
                        .withOption("UPDATEONLY",      "propedit_option_sync_mode_u",           "")
                        .defaultVal("CR_UPD_DEL_USR"),
                        ConfKey.property("default.synchronizer_reader","propedit_key_default_sync_reader_desc")
                        .withOption("SOURCETYPE_FILE",        "propedit_option_sync_reader_file",        "")
                        .withOption("SOURCETYPE_QUEUELOG",    "propedit_option_sync_reader_queuelog",    "")
                        .withOption("SOURCETYPE_QUEUELOGDB",  "propedit_option_sync_reader_queuelog_db", "")
                        .withOption("SOURCETYPE_URL",         "propedit_option_sync_reader_url",         "")
                        .defaultVal("SOURCETYPE_FILE"),
                        ConfKey.property("synchronizer.default_file_queuelog","propedit_key_synchronizer_queuelog_file")
                        .defaultVal("/var/log/asterisk/queue_log"),
                        ConfKey.property("synchronizer.default_file_agents","propedit_key_synchronizer_agents_file")
                        .defaultVal("/etc/asterisk/agents.conf"),
                        ConfKey.property("synchronizer.default_file_queues","propedit_key_synchronizer_queues_file")
                        .defaultVal("/etc/asterisk/queues.conf"),
                        ConfKey.property("synchronizer.default_file_users","propedit_key_synchronizer_users_file")
                        .defaultVal("/etc/asterisk/users.conf"),
                        ConfKey.property("synchronizer.url_source","propedit_key_synchronizer_url_source")
                        .defaultVal("")
                )
        ).category("propedit_category_softphone", "softphone",
                ConfKeyFeature.feature("p1", "propedit_feature_softphone_defaults",
                        ConfKey.property("default.blindxfer",      "propedit_key_blindxfer").defaultVal("##"),
                        ConfKey.property("default.atxfer",         "propedit_key_atxfer").defaultVal("*2"),
                        ConfKey.property("default.atxferabort",    "propedit_key_atxferabort").defaultVal("*3"),
                        ConfKey.property("default.atxfercomplete", "propedit_key_atxfercomplete").defaultVal("*4"),
                        ConfKey.property("default.atxferthreeway", "propedit_key_atxferthreeway").defaultVal("*5"),
                        ConfKey.property("default.atxferswap",     "propedit_key_atxferswap").defaultVal("*6"),
                        ConfKey.property("qap.ringtone_src",      "propedit_key_ringtone_src").defaultVal(""),
                        ConfKey.property("qap.hangup_src",        "propedit_key_hangup_src").defaultVal(""),
                        ConfKey.property("qap.answer_src",        "propedit_key_answer_src").defaultVal(""),
                        ConfKey.property("qap.dialtone_src",      "propedit_key_dialtone_src").defaultVal(""),
                        ConfKey.property("default.maxGatheringTime",     "propedit_key_maxGatheringTime").asMillis().defaultVal("0"),
                        ConfKey.property("default.maxPostGatheringTime", "propedit_key_maxPostGatheringTime").asMillis().defaultVal("500")
                ),
                ConfKeyFeature.feature("p2", "propedit_feature_wbsoftphone_settings",
                        ConfKey.property("default.wallboardphone.connection_recovery_max_interval","propedit_key_wb_recovery_max")
                        .validValues(1, 99999).defaultVal(30),
                        ConfKey.property("default.wallboardphone.connection_recovery_min_interval","propedit_key_wb_recovery_min")
                        .validValues(1, 99999).defaultVal(2),
                        ConfKey.property("default.wallboardphone.no_answer_timeout","propedit_key_wb_noans_timeout")
                        .validValues(1, 99999).defaultVal(60),
                        ConfKey.property("default.wallboardphone.password",      "propedit_key_wb_phone_password") .defaultVal(""),
                        ConfKey.property("default.wallboardphone.username",      "propedit_key_wb_phone_username") .defaultVal(""),
                        ConfKey.property("default.wallboardphone.display_name",  "propedit_key_wb_phone_displayname")
                        .defaultVal(""),
                        ConfKey.property("default.wallboardphone.iceservers",    "propedit_key_wb_phone_iceservers") .defaultVal(""),
                        ConfKey.property("default.wallboardphone.websocketurl",  "propedit_key_wb_phone_websocketurl")
                        .defaultVal("wss://127.0.0.1:8089"),
                        ConfKey.property("default.wallboardphone.server",        "propedit_key_wb_phone_server").defaultVal("127.0.0.1"),
                        ConfKey.property("default.wallboardphone.register",      "propedit_key_wb_phone_register").defaultTrue(),
                        ConfKey.property("default.wallboardphone.maxsessions",   "propedit_key_wb_phone_maxsessions")
                        .validValues(1, 10).defaultVal(2),
                        ConfKey.property("default.wallboardphone.autoanswer",    "propedit_key_wb_phone_autoanswer")
                        .withOptionYesNo() .defaultFalse()
                ),
                ConfKeyFeature.feature("p3", "propedit_feature_softphone_settings",
                        ConfKey.property("default.connection_recovery_max_interval","propedit_key_recovery_max").validValues(1, 99999).defaultVal(30),
                        ConfKey.property("default.connection_recovery_min_interval","propedit_key_recovery_min").validValues(1, 99999).defaultVal(2),
                        ConfKey.property("default.no_answer_timeout", "propedit_key_noans_timeout").validValues(1, 99999).defaultVal(30),
                        ConfKey.property("default.iceservers",  "propedit_key_phone_iceservers").defaultVal(""),
                        ConfKey.property("default.websocketurl","propedit_key_phone_websocketurl").defaultVal("wss://127.0.0.1:8089"),
                        ConfKey.property("default.maxsessions", "propedit_key_phone_maxsessions").validValues(1, 10).defaultVal(2)
                )
        )
        .build();
    }

}
