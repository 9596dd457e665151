/*
 * Declares the full table of security keys as one builder chain in nine categories, and returns
 * the resulting SecKeyConfig. Every category and every key carries a value and a description
 * string; SecKeyConfigParser replaces each description with what dec.k returns for it before
 * serializing the tree. Some keys name other keys by value as parents, and a few also list keys
 * they are not compatible with. Those names are plain strings, so renaming a key's value means
 * updating every parents or notcompatibles list that names it, whether in its own category or in
 * another one.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

/**
 * Holds only the static build method; the key table lives entirely in that one expression.
 */
public class SecKeyConfigDefinition {

    /**
     * Private, so the class is never instantiated and callers go straight to build.
     */
    private SecKeyConfigDefinition() {
    }

    /**
     * Creates a new builder, and with it a new tree of new objects, on every call.
     * getSecurityKeyConfigurationFile overwrites descriptions in place, and it relies on this:
     * with a shared tree, a second call would hand already translated text back to dec.k.
     * Categories and keys keep the order written here. cat_roles, cat_admin, cat_tasks and
     * cat_apis have no parents or incompatibilities at all. In cat_realtime, every key after
     * REALTIME and RTLIVE has REALTIME as its only parent. In cat_monitoring, only the two
     * CALLMONITOR tag keys have a parent, CALLMONITOR.
     */
    public static SecKeyConfig build() {
        // Parent lists can chain. QA_REMOVE has parents QA_TRACK and QA_REPORT, and QA_REPLACE
        // repeats both and adds QA_REMOVE. Likewise QLOG_LNGR lists PAYROLL and QLOG_EDIT, whose
        // own parent is PAYROLL. A parent may sit in another category: AGAW in cat_miscrights
        // names AGENT from cat_roles. AGAW and AGAW_REP mirror each other, one under AGENT
        // excluding SUPERVISOR and the other under SUPERVISOR excluding AGENT. QUEUE_AN and
        // SSAREPORT are the only pair that list each other. SSAREPORT also lists REALTIME, VISITOR
        // and ROBOT, none of which list it back.
        return SecKeyConfigBuilder.config()
                .category("cat_roles", "keydesc_cat_roles",
                        SecKey.of("USER", "keydesc_user"),
                        SecKey.of("AGENT", "keydesc_agent"),
                        SecKey.of("ROBOT", "keydesc_robot"),
                        SecKey.of("SUPERVISOR", "keydesc_supervisor"),
                        SecKey.of("VISITOR", "keydesc_visitor")
                )
                .category("cat_admin", "keydesc_cat_admin",
                        SecKey.of("USRADMIN", "keydesc_usradmin"),
                        SecKey.of("USRADMIN_RESTRICTED", "keydesc_usradmin_restricted"),

                        SecKey.of("USR_AGENT", "keydesc_usr_agent"),
                        SecKey.of("USR_QUEUE", "keydesc_usr_queue"),
                        SecKey.of("USR_AMO", "keydesc_usr_amo_edit"),
                        SecKey.of("USR_LOCATION", "keydesc_usr_location"),
                        SecKey.of("USR_OUTCOME", "keydesc_usr_outcome"),
                        SecKey.of("USR_CALLTAG", "keydesc_usr_calltag"),
                        SecKey.of("USR_CBTS", "keydesc_usr_cbts"),
                        SecKey.of("USR_PCODE", "keydesc_usr_pcode"),
                        SecKey.of("USR_QAEDIT", "keydesc_usr_qaedit"),
                        SecKey.of("USR_SKILLS", "keydesc_usr_skills"),
                        SecKey.of("QA_PERF_RULES", "keydesc_qa_perf_rules"),
                        SecKey.of("USR_AGROUPS", "keydesc_usr_agroups"),
                        SecKey.of("USR_IVR", "keydesc_usr_ivr"),
                        SecKey.of("USR_DNIS", "keydesc_usr_dnis"),
                        SecKey.of("USR_REPORTS", "keydesc_usr_reports"),
                        SecKey.of("USR_REPORTS_EXPORT_EDIT", "keydesc_usr_reports_export_edit"),
                        SecKey.of("USR_CRONJOBS_EDIT", "keydesc_usr_cronjobs_edit"),
                        SecKey.of("USR_CUSTOMBLOCKS_EDIT", "keydesc_usr_customblocks_edit"),
                        SecKey.of("USR_CLIENTS_EDIT", "keydesc_usr_clients_edit"),
                        SecKey.of("USR_CASES_EDIT", "keydesc_usr_cases_edit"),

                        SecKey.of("AGAW_ADM", "keydesc_agaw_adm"),
                        SecKey.of("USR_MYSQL", "keydesc_usr_mysql"),
                        SecKey.of("SYNCHRONIZER", "keydesc_config"),
                        SecKey.of("KEYUPDATE", "keydesc_keyupdate"),
                        SecKey.of("USR_SYSLOG", "keydesc_usr_syslog"),
                        SecKey.of("USR_DIAGNOSTICS", "keydesc_usr_diagnostics"),
                        SecKey.of("EDIT_CFG", "keydesc_edit_cfg"),

                        SecKey.of("SQUERY_ADD", "keydesc_squery_add"),
                        SecKey.of("SQUERY_FORALL", "keydesc_squery_forall"),
                        SecKey.of("USR_KNUMBERS", "keydesc_usr_knumbers"),
                        SecKey.of("EPHEMERAL_READ", "keydesc_ephemeral_read"),
                        SecKey.of("EPHEMERAL_WRITE", "keydesc_ephemeral_write"),
                        SecKey.of("TRANS_SERVER", "keydesc_transcription_server")
                )
                .category("cat_realtime", "keydesc_cat_realtime",
                        SecKey.of("REALTIME", "keydesc_usr_realtime"),
                        SecKey.of("RTLIVE", "keydesc_usr_rtlive"),

                        SecKey.of("RT_ADDMEMBER", "keydesc_rt_addmember").withParents("REALTIME"),
                        SecKey.of("RT_REMOVEMEMBER", "keydesc_rt_removemember").withParents("REALTIME"),
                        SecKey.of("RT_PAUSEAGENT", "keydesc_rt_pauseagent").withParents("REALTIME"),
                        SecKey.of("RT_UNPAUSEAGENT", "keydesc_rt_unpauseagent").withParents("REALTIME"),
                        SecKey.of("RT_SENDTEXTAGENT", "keydesc_rt_sendtextagent").withParents("REALTIME"),
                        SecKey.of("RT_HANGUPCALL", "keydesc_rt_hangupcall").withParents("REALTIME"),
                        SecKey.of("RT_TRANSFERCALL", "keydesc_rt_transfercall").withParents("REALTIME"),


                        SecKey.of("WALLBOARD_ADD", "keydesc_wallboard_add").withParents("REALTIME"),
                        SecKey.of("WALLBOARD_FORALL", "keydesc_wallboard_forall").withParents("REALTIME"),
                        SecKey.of("WALLBOARD_PHONE", "keydesc_wallboard_phone").withParents("REALTIME")
                )
                .category("cat_qareport", "keydesc_cat_qareport",
                        SecKey.of("QA_TRACK", "keydesc_qa_track"),
                        SecKey.of("QA_REPORT", "keydesc_qa_report"),
                        SecKey.of("QA_REMOVE", "keydesc_qa_remove").withParents("QA_TRACK", "QA_REPORT"),
                        SecKey.of("QA_REPLACE", "keydesc_qa_replace").withParents("QA_TRACK", "QA_REPORT",
                                "QA_REMOVE"),
                        SecKey.of("QA_PERF_TRACK", "keydesc_qa_perf_track"),
                        SecKey.of("QA_CALREP", "keydesc_qa_calrep"),
                        SecKey.of("QA_GRADER", "keydesc_qa_grader"),

                        SecKey.of("CHAT_READ", "keydesc_qa_chat_read"),
                        SecKey.of("CHAT_EDIT", "keydesc_qa_chat_edit"),
                        SecKey.of("CHAT_DELETE", "keydesc_qa_chat_delete"),
                        SecKey.of("CHAT_WRITE", "keydesc_qa_chat_write")
                )
                .category("cat_monitoring", "keydesc_cat_monitoring",
                        SecKey.of("CALLMONITOR", "keydesc_callmonitor"),
                        SecKey.of("CALLMONITOR_ADDTAGS", "keydesc_callmonitor_addtags")
                                .withParents("CALLMONITOR"),
                        SecKey.of("CALLMONITOR_DELTAGS", "keydesc_callmonitor_deltags")
                                .withParents("CALLMONITOR"),

                        SecKey.of("MON_AUDIO", "keydesc_mon_audio"),
                        SecKey.of("MON_WHISPER", "keydesc_mon_whisper"),
                        SecKey.of("MON_BARGE", "keydesc_mon_barge"),
                        SecKey.of("MON_VNC", "keydesc_mon_vnc"),

                        SecKey.of("BATCH_ADM", "keydesc_batch_adm"),
                        SecKey.of("BATCH_ADD", "keydesc_batch_add"),
                        SecKey.of("BATCH_VIEW", "keydesc_batch_view"),
                        SecKey.of("BATCH_DEL", "keydesc_batch_del")
                )
                .category("cat_tasks", "keydesc_cat_tasks",
                        SecKey.of("TASKS", "keydesc_tasks"),
                        SecKey.of("TASKS_REP", "keydesc_tasks_rep"),
                        SecKey.of("TASKS_VIEWALL", "keydesc_tasks_viewall"),
                        SecKey.of("TASK_PUSH_TC", "keydesc_tasks_push_tc")
                )
                .category("cat_payroll", "keydesc_cat_payroll",
                        SecKey.of("PAYROLL", "keydesc_payroll"),
                        SecKey.of("PAYROLL_REMOVENOTE", "keydesc_payroll_removenote")
                                .withParents("PAYROLL"),
                        SecKey.of("QLOG_EDIT", "keydesc_qlog_edit").withParents("PAYROLL"),
                        SecKey.of("QLOG_LNGR", "keydesc_qlog_lngr").withParents("PAYROLL",
                                "QLOG_EDIT")
                )
                .category("cat_miscrights", "keydesc_cat_mishrights",
                        SecKey.of("CHPASSWD", "keydesc_chpasswd"),
                        SecKey.of("QUEUE_AN", "keydesc_usr_queue_an")
                                .withNotcompatibles("SSAREPORT"),
                        SecKey.of("QUEUE_LST", "keydesc_queue_lst"),
                        SecKey.of("AGREP", "keydesc_agrep"),
                        SecKey.of("CLOSECALLS", "keydesc_closecalls"),
                        SecKey.of("BRO_MSG", "keydesc_bro_msg"),
                        SecKey.of("MON_IM", "keydesc_mon_im"),
                        SecKey.of("USR_REPORTS_EXPORT", "keydesc_usr_reports_export"),
                        SecKey.of("HIDE_NUMBERS", "keydesc_hidenumbers"),
                        SecKey.of("AGAW", "keydesc_agaw").withParents("AGENT")
                                .withNotcompatibles("SUPERVISOR", "VISITOR", "ROBOT"),
                        SecKey.of("AGAW_REP", "keydesc_agaw_rep").withParents("SUPERVISOR")
                                .withNotcompatibles("AGENT", "VISITOR", "ROBOT"),
                        SecKey.of("SSAREPORT", "keydesc_ssareport").withParents("AGENT")
                                .withNotcompatibles("QUEUE_AN", "REALTIME", "VISITOR", "ROBOT"),

                        SecKey.of("AUTOANSWER_PHONE", "keydesc_autoanswer_phone"),
                        SecKey.of("NODIALOUT", "keydesc_nodialout"),
                        SecKey.of("USR_HID", "keydesc_hid"),
                        SecKey.of("QUEUE_LOGIN_ASSIGNED_ONLY", "keydesc_queue_login_assigned_only")
                )
                .category("cat_apis", "keydesc_cat_apis",
                        SecKey.of("WQLOADER", "keydesc_wqloader"),
                        SecKey.of("PBXAPI", "keydesc_pbxapi")
                )
                .build();

    }

}
