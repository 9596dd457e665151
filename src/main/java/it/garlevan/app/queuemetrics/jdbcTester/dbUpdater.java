/*
 * Brings a database schema up to date by running versioned updaters in a loop, and separately runs
 * ANALYZE and OPTIMIZE over a fixed set of tables. getUpdateSuite builds the catalogue of
 * updaters; doUpdate reads the stored schema version through the shared DbTools and runs each
 * updater whose source version matches it, storing the new version after each success. Passes over
 * the catalogue repeat until one pass produces no successful update, and every matched updater's
 * description is added to one result table. setJdbcUri must be called before doUpdate or
 * doOptimize, since both connect with the stored URI. getMaximumUpdateVersion reports the highest
 * version the catalogue can reach without touching the database.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120322;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120901;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130301;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1304_merge_IMM21;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130501;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130502;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130503;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130806_IMM22_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130815_IMM22_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1312_queueurl;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1403_def_agserver;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1403_def_qlog_types;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140604_fx1992;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140604_fx2387;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140b1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140b2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_fx2388;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver143b4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver144;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver145;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150204_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150209_newtab_skills;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150209_sqs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151001_known_numbers;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151008_b3035;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver152;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver153b1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160823_b3142;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S7_tab_qm_reports;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S8;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S9;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160_3_Index_ByHotdesking;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S10;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S11;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S7;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S8;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S9;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver163;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170201_b3326;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170429_wallboards;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170613_wallboard_data;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171017_cronjobs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171027_cronjobs_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171204_skillweight;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_1_aliases;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_3_user_prefs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_4_qabydate;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180113_encrpwd;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180405_agentenlarge;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180411_fbactions;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180414_extrefs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver191004_syncprotections;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver200406_links;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver200408_links;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201013_replace_old_data_blocks;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201016_upgrade_saved_reports;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201029_upgrade_export_jobs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201119_larger_wallboards_4956;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201222_autoanswer_4955;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver210215_editingkey_5045;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver220720_customblocks_5739;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230430_reactagentpage_6088;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230530_newCasesAndClientsFields_6195;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230530_newRelationshipField;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230606_1_fix_cases_clients_6312;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230606_2_remRelationshipsInteractions_6294;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230610_tab_item_notes_6314;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230625_stanza_generata_6333;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230811_dimensioni_campo_5933;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240202_amo_6554;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240223_amo_6554b;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240229_amo_6554c;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240320_amo_indexes_6571;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240411_amo_stepping_6627;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240618_dimensioni_campo_agente_6772;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240820_arch_props_5192;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver250528_index_qmtasks_7239;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver250604_size_properties_7249;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260401_leaderboard_7700;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260403_chats_7716;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260412_ephemeral_ext_data_7724;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260412b_wapp_mime_types_7736;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260423_files_not_transcribed_7700;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260618_rename_leaderboard_7845;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260624_autoqa_qaforms_7831;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260625_transcription_tokens_7841;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260722_qaitem_explanation_7897;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260818_chats_uniqueid_7905;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver260831_transcription_channel_chat_deleted_7941;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class dbUpdater {
	/**
	 * Accumulates the descriptions of every updater that ran, successful or not; it is created
	 * once per instance and never cleared, so a second doUpdate call on the same object appends to
	 * the first call's rows.
	 */
	LTable ltResults = new LTable();
	
	/**
	 * Stays null until setJdbcUri is called; doUpdate and doOptimize pass it as is to
	 * DbTools.connect.
	 */
	String stJdbcUri = null;
	
	/**
	 * One DbTools is shared by this class and, through setDbTools, by every updater that runs, so
	 * all of them work on the connection opened in doUpdate.
	 */
	DbTools dbt = new DbTools();
	
	private static final Logger logger =
		    LoggerFactory.getLogger(dbUpdater.class);
	
	/**
	 * Standard list of updaters that will be called in turn,
	 * in case they refer to this version.
	 */
	public static List<BasicUpdater> getUpdateSuite() {
		// A new list and new updater objects are built on each call, so state left in one updater
		// by a run never carries into another call's suite.
		List<BasicUpdater> al = new ArrayList<BasicUpdater>();
		
		// Load the full update suite...
		al.add(new Ver120());
		// Position in this list does not decide which database version an updater applies to;
		// doUpdate matches on getUpdatesOn, so the order only decides which matching updater is
		// tried first within a pass.
		al.add(new Ver140b1());
		al.add(new Ver140b2());
		al.add(new Ver143b4());
		al.add(new Ver144());
		al.add(new Ver145());
		al.add(new Ver150());
		al.add(new Ver151());
		al.add(new Ver152());
		al.add(new Ver153b1());
		al.add(new Ver160());
		al.add(new Ver160S2());
		al.add(new Ver160S3());
		al.add(new Ver160S4());
		al.add(new Ver160S5());
		al.add(new Ver160S6());
		al.add(new Ver160S7_tab_qm_reports());
		al.add(new Ver160S8());
		al.add(new Ver160S9());
		al.add(new Ver160_3_Index_ByHotdesking());
		// Entries here are not sorted by name or version (Ver163 precedes Ver161S1, and Ver120322
		// follows Ver172_4); an updater placed before the one that produces its source version
		// simply runs on the next pass.
		al.add(new Ver163());
		al.add(new Ver161S1());
		al.add(new Ver161S2());
		al.add(new Ver161S3());
		al.add(new Ver161S4());
		al.add(new Ver161S5());
		al.add(new Ver161S6());
		al.add(new Ver161S7());
		al.add(new Ver161S8());
		al.add(new Ver161S9());
		al.add(new Ver161S10());
		al.add(new Ver161S11());
		al.add(new Ver170_1());
		al.add(new Ver170_2());
		al.add(new Ver170_3());
		al.add(new Ver171_1());
		al.add(new Ver172_1_aliases());
		al.add(new Ver172_2());
		al.add(new Ver172_3_user_prefs());
		al.add(new Ver172_4_qabydate());
		al.add(new Ver120322());
		al.add(new Ver120901());
		al.add(new Ver130301());
		al.add(new Ver1304_merge_IMM21());
		al.add(new Ver130806_IMM22_1());
		al.add(new Ver130815_IMM22_2());
		al.add(new Ver130501());
		al.add(new Ver130502());
		al.add(new Ver130503());
		al.add(new Ver1312_queueurl());
		al.add(new Ver1403_def_agserver());
		al.add(new Ver1403_def_qlog_types());
		al.add(new Ver140604_fx1992());
		al.add(new Ver140604_fx2387());
		al.add(new Ver141001_fx2388());
		al.add(new Ver141001_I24_1());
		al.add(new Ver141001_I24_2());
		al.add(new Ver141001_I24_3());
		al.add(new Ver141001_I24_4());
		al.add(new Ver141001_I24_5());
		al.add(new Ver141001_I24_6());
		al.add(new Ver150204_1());
		al.add(new Ver150209_newtab_skills());
		al.add(new Ver150209_sqs());
		al.add(new Ver151001_known_numbers());
		al.add(new Ver151008_b3035());
		al.add(new Ver160823_b3142());
		al.add(new Ver170201_b3326());
		al.add(new Ver170429_wallboards());
		al.add(new Ver170613_wallboard_data());
		al.add(new Ver171017_cronjobs());
		al.add(new Ver171027_cronjobs_2());
		al.add(new Ver171204_skillweight());
		al.add(new Ver180113_encrpwd());
		al.add(new Ver180405_agentenlarge());
		al.add(new Ver180411_fbactions());
		al.add(new Ver180414_extrefs());
		al.add(new Ver191004_syncprotections());
		al.add(new Ver200406_links());
		al.add(new Ver200408_links());
		al.add(new Ver201013_replace_old_data_blocks());
		al.add(new Ver201016_upgrade_saved_reports());
		al.add(new Ver201029_upgrade_export_jobs());
		al.add(new Ver201119_larger_wallboards_4956());
		al.add(new Ver201222_autoanswer_4955());
		al.add(new Ver210215_editingkey_5045());
		al.add(new Ver220720_customblocks_5739());
		al.add(new Ver230430_reactagentpage_6088());
		al.add(new Ver230530_newCasesAndClientsFields_6195());
		al.add(new Ver230530_newRelationshipField());
		al.add(new Ver230606_1_fix_cases_clients_6312());
		al.add(new Ver230606_2_remRelationshipsInteractions_6294());
		al.add(new Ver230610_tab_item_notes_6314());
		al.add(new Ver230625_stanza_generata_6333());
		al.add(new Ver230811_dimensioni_campo_5933());
		al.add(new Ver240202_amo_6554());
		al.add(new Ver240223_amo_6554b());
		al.add(new Ver240229_amo_6554c());
		al.add(new Ver240320_amo_indexes_6571());
		al.add(new Ver240411_amo_stepping_6627());
		al.add(new Ver240618_dimensioni_campo_agente_6772());
		al.add(new Ver240820_arch_props_5192());
		al.add(new Ver250528_index_qmtasks_7239());
		al.add(new Ver250604_size_properties_7249());
		al.add(new Ver260401_leaderboard_7700());
		al.add(new Ver260403_chats_7716());
		al.add(new Ver260412_ephemeral_ext_data_7724());
		al.add(new Ver260412b_wapp_mime_types_7736());
		al.add(new Ver260423_files_not_transcribed_7700());
		al.add(new Ver260618_rename_leaderboard_7845());
		al.add(new Ver260624_autoqa_qaforms_7831());
		al.add(new Ver260625_transcription_tokens_7841());
		al.add(new Ver260722_qaitem_explanation_7897());
		al.add(new Ver260818_chats_uniqueid_7905());
		al.add(new Ver260831_transcription_channel_chat_deleted_7941());
		// The returned list is a plain mutable ArrayList, and callers may iterate it in this
		// insertion order.
		return al;
	}
	
	/**
	 * Try to perform any possible update step with this code.
	 * @throws TechException 
	 */
	public LTable doUpdate() throws TechException {
		// A raw List is used, so each element is cast back to BasicUpdater inside the loop.
		List suite = getUpdateSuite();
		logger.info("Now attempting {} updaters", suite.size());
		
		dbt.connect(stJdbcUri);
		
		// The starting version comes from the database itself, not from any updater, and it is
		// re-read after every successful update.
		int currVer = dbt.getDBVersion();
		
		int continueUpdate = 0;
		
		// Each pass scans the whole suite; the loop ends only when a full pass has no successful
		// update. Example: with the database at 10, updater A (10 to 11) at index 5 and updater B
		// (11 to 12) at index 2, pass one skips B and runs A, pass two runs B, and pass three
		// matches nothing and stops. Ending therefore depends on successful updates never leading
		// the version back to one already passed.
		while (true) {
			continueUpdate = 0;
			
			// Because currVer can change in the middle of a pass, updaters later in the list can
			// match the new version in the same pass, while earlier ones wait for the next pass.
			for (int i=0; i<suite.size(); ++i) {
				BasicUpdater bu = (BasicUpdater)suite.get(i);
				logger.trace("Found updater #{} {} from ver {} - DB Version: {}",
						i, bu.getClassName(), bu.getUpdatesOn(), currVer);
				
				// An exact match is required, so a database whose version is not the source of any
				// updater runs nothing and the method returns an empty or unchanged result table.
				// After one updater with a given source version succeeds, currVer moves on, so a
				// second updater with the same source version is skipped in that pass.
				if (bu.getUpdatesOn() == currVer ) {
				// only run updaters that update this exact version
					
					// OK is to be run!
					logger.info("Updater to run: {}", bu.getClassName());
					// The DbTools must be injected before doUpdate, because the updater has no
					// other reference to the connection opened above.
					bu.setDbTools(dbt);
					bu.doUpdate();
					// checkSanity runs after doUpdate and before isUpdateOk is read, so its
					// outcome can affect whether the version is advanced.
					bu.checkSanity();
					logger.info("IsUpdateOk?:  {} - HasRun?: {}", bu.isUpdateOk(), bu.hasAlreadyRun());
					// On failure the stored version is left unchanged and continueUpdate stays as
					// it was; if nothing else succeeds in this pass, the outer loop ends after it,
					// with the failed updater's description still recorded.
					if (bu.isUpdateOk()) {
                        logger.info("Set version to : {}", bu.getDbVersionAfter());
                        dbt.setDBVersion(bu.getDbVersionAfter());
                        // The version is read back from the database rather than taken from
                        // getDbVersionAfter, so later matching uses what was actually stored.
                        currVer = dbt.getDBVersion();
                        continueUpdate = 1;
					}
					// In any case, stash update results
					ltResults.concat (bu.getUpdateDescr());
				}
			}
			
			// A pass that only ran failing updaters, or none at all, ends the loop.
			if (continueUpdate == 0) {
				break;
			}
		}
		
		// The same LTable instance held in the field is returned, so the caller shares it with any
		// later doUpdate on this object.
		return ltResults;
	}
	
	
	/**
	 * Set the JDBC URI to use on this connection
	 * @param stJdbcUri
	 */
	public void setJdbcUri(String stJdbcUri) {
		// the URI may carry the database password; mask it before logging
		logger.info(stJdbcUri == null ? null : stJdbcUri.replaceAll("(?i)(password=)[^&;]*", "$1****"));
		// The unmasked URI is the one kept for connecting; only the log line is masked. Example: a
		// URI ending in "?user=u&Password=x&ssl=1" is logged as "?user=u&Password=****&ssl=1",
		// since the match is case-insensitive and the value stops at the first '&' or ';'.
		this.stJdbcUri = stJdbcUri;
	}
	
	//
	// Now optimize tables
	// 
	public final String[] ALL_TABLES = new String[] {
			"agaw_alarms",
			"agaw_dati",
			"agaw_logs",
			"agaw_runs",
			"agenti_noti",
			"agent_groups",
			"agent_history",
			"arch_classes",
			"arch_syslog",
			"arch_users",
			"broadcast_msg",
			"call_status",
			"code_possibili",
			"dnis",
			"export_calls",
			"export_jobs",
			"ivr",
			"locations",
			"oq_calls",
			"oq_notes",
			"oq_queues",
			"pause_codes",
			"prl_notes",
			"qa_comments",
			"qa_data",
			"qa_forms",
			"qa_forms_items",
			"qa_forms_items_attr",
			"qa_perftrack_rulegroups",
			"qa_perftrack_rules",
			"qm_reports",
			"qm_tasks",
			"queue_log",
			"record_tags",
			"user_prefs",
			"export_reports",
			"call_features",
			"call_tags",
			"qm_cbts",
			"skills",
			"known_numbers",
			"rt3_wallboards",
			"record_links",
			"qm_item_notes",
			"amo_lists",
			"amo_numbers",
			"cron_jobs",
			"custom_blocks",
			"qm_clients",
			"qm_cases",
			"arch_properties",
			"transcription_servers",
			"transcription_channels",
			"chats",
			"chat_segments",
			"chat_segment_relations",
			"ephemeral_ext_data"};
	
	/**
     * Optimize tables.
     * 
     * @throws TechException
     */
    public LTable doOptimize () throws TechException {
        // A fresh table is used here, separate from ltResults, so optimize results never mix with
        // update results. Each row holds the message in column 0 and the status in column 1.
        LTable tX = new LTable();
        
        dbt.connect(stJdbcUri);
    
        // Tables are processed one at a time in array order; a table that is not listed in
        // ALL_TABLES is never analysed or optimised.
        for (int i=0; i<ALL_TABLES.length; ++i) {
            String st = "OK";
            String tab = ALL_TABLES[i];
    
            // ANALYZE runs before OPTIMIZE on each table, and both are MySQL statements built by
            // concatenating the table name from ALL_TABLES.
            try {
                dbt.execSQL("ANALYZE TABLE " + tab);
                dbt.execSQL("OPTIMIZE TABLE " + tab);
            } catch (Exception e) {
                st = "KO";
                String errorMsg = "Could not optimize '" + tab + "'";
                logger.error(errorMsg, e);
                // The first failing table aborts the whole run: tables after it are skipped and
                // the rows built so far are not returned, so the caller only gets the exception
                // text naming the table and the cause.
                throw new TechException(errorMsg + ": " + e.toString());
            }
            
            // Using numRows as the index appends one row per table, so row n corresponds to
            // ALL_TABLES[n] when every table succeeds.
            int idx=tX.numRows();
            tX.putS(idx, 0, "Optimizing table " + tab);
            tX.putS(idx, 1, st);
        }
        return tX;
    }
	
    /**
     * Gives the highest schema version any updater in the suite can produce, taken from the
     * catalogue alone with no database connection, so a caller can compare it with the stored
     * version.
     */
    public static int getMaximumUpdateVersion() {
    	int maxFound = 0;
    	int tmp;
    	// A new suite is built for this scan, so calling this method has no effect on any updater
    	// used by doUpdate.
    	List suite = dbUpdater.getUpdateSuite();
    	
		for (int i=0; i<suite.size(); ++i) {
			BasicUpdater bu = (BasicUpdater) suite.get(i);
			tmp = bu.getDbVersionAfter();
			// The strict comparison keeps the first maximum; ties change nothing. Example:
			// after-versions 5, 9 and 7 give 9.
			if (tmp > maxFound) {
				maxFound = tmp;
			}
		}
		
		// Returns 0 if the suite is empty or no updater reports a positive after-version, because
		// maxFound starts at 0.
		return maxFound;
    }
}
