/*
 * Builds the CONFIGURATION home-page box as a list of QMVERB links to configuration list pages.
 * Each link is included only when the session user holds its permission key. Links keep the order
 * of the checks below. No destination is set, so the box keeps the empty destination created by
 * the InfoBox constructor. oU and oDec come from setup, so setup must have received a non-null
 * request before this runs.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class ConfigurationInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        InfoBox box = new InfoBox(
            InfoBoxType.CONFIGURATION,
            oDec.k("home_configuration_title"),
            oDec.k("home_configuration_subtitle"),
            30, false);

        // A user holding none of the keys below gets a box with no links. Such a box stays visible
        // only when the filter matches the title or subtitle. Each link passes an empty string as
        // its second parameter.
        if (oU.hasKey("USRADMIN")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_users"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_users_list", ""));
        if (oU.hasKey("USR_QUEUE")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_queues"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_queues_list", ""));
        if (oU.hasKey("USR_AMO")) box.addLink(new InfoBoxLink(
                oDec.k("hdr_amo"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_amo_campaigns_list", ""));
        if (oU.hasKey("USR_AGENT")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_agents"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_agents_list", ""));
        if (oU.hasKey("USR_AGROUPS")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_groups"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_agentgroups_list", ""));
        if (oU.hasKey("USR_LOCATION")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_locations"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_locations_list", ""));
        if (oU.hasKey("USR_OUTCOME")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_outcomes"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_outcomes_list", ""));
        // The features link checks the same USR_OUTCOME key as the outcomes link above, so the two
        // links appear together or not at all.
        if (oU.hasKey("USR_OUTCOME")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_features"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_features_list", ""));
        if (oU.hasKey("USR_CALLTAG")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_tags"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_calltags_list", ""));
        if (oU.hasKey("USR_PCODE")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_pause_codes"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_pcodes_list", ""));
        if (oU.hasKey("USR_IVR")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_ivr"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_ivr_list", ""));
        if (oU.hasKey("USR_DNIS")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_dnis"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_dnis_list", ""));
        if (oU.hasKey("USR_SKILLS")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_skills"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_skills_list", ""));
        if (oU.hasKey("USR_KNUMBERS")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_known_numbers"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_known_numbers_list", ""));
        if (oU.hasKey("USR_QAEDIT")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_qaforms"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_qa_forms_list", ""));
        if (oU.hasKey("USR_CBTS")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_cbt"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_cbts_list", ""));
        // The performance-tracker rule groups link depends on QA_PERF_RULES rather than on a USR_
        // key like most entries above.
        if (oU.hasKey("QA_PERF_RULES")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_perftracker"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_qa_perftrack_rulegroups_list", ""));

        if (oU.hasKey("USR_CRONJOBS_EDIT")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_scheduled_jobs"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_cronjobs_list", ""));
        if (oU.hasKey("USR_CUSTOMBLOCKS_EDIT")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_custom_blocks"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_customblocks_list", ""));
        if (oU.hasKey("USR_REPORTS_EXPORT_EDIT")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_export_jobs"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_reports_export_list", ""));
        if (oU.hasKey("USR_CLIENTS_EDIT")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_clients"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_clients_list", ""));
        if (oU.hasKey("USR_CASES_EDIT")) box.addLink(new InfoBoxLink(
        oDec.k("home_configuration_cases"),
        InfoBoxLinkType.QMVERB,
        "qm_cfg2_cases_list", ""));
        if (oU.hasKey("TRANS_SERVER")) box.addLink(new InfoBoxLink(
                oDec.k("home_configuration_transcription_servers"),
                InfoBoxLinkType.QMVERB,
                "qm_cfg2_transcription_servers_list", ""));
        // Filtering has to follow every addLink. filterInfoBox replaces the link list with only
        // those links whose text contains the filter, ignoring case. It then hides the box when
        // neither the title nor the subtitle matches and no link survived. For example, a user
        // holding only USRADMIN, with a filter found in none of the three texts, gets a hidden box
        // with zero links. An empty filter keeps every link visible, since every string contains
        // the empty string.
        box.filterInfoBox(queryFilter);
        return box;

    }
}
