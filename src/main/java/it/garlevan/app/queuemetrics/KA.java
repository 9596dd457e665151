package it.garlevan.app.queuemetrics;

/**
 * Constants used throughout the application
 */
public class KA
{

	// *************************************************************************
	public static final String NOME_APPLICAZIONE = "QueueMetrics reporting";
	/**
	 * The version is held as text, so ordering two versions needs the dotted parts compared as
	 * numbers: as plain strings, "26.9" sorts after "26.10" because '9' is greater than '1'.
	 * Because it is a compile-time String constant, a class that embeds it keeps the old value
	 * until that class is recompiled.
	 */
	public static final String APPL_VERSIONE = "26.10.3";
	/**
	 * A static final boolean set from a literal is a compile-time constant. Java copies its value
	 * into each reader, and code in an if block guarded by a false constant of this kind can be
	 * left out of the compiled class, so switching it to true takes effect only in classes
	 * compiled after the change.
	 */
	public static final boolean GWT_DEBUG = false;

	// *************************************************************************
	public static final String SQL_DRIVER = "org.mariadb.jdbc.Driver";

	// *************************************************************************
	public static final int LST_TST = 1492616296;

	// *************************************************************************
	// Quality assessment
	public static final boolean QA_ENABLED = true;

	/**
	 * The value is held as an int, whose limit is 2,147,483,647. If code scales it, for example by
	 * multiplying by 1000, it must widen to long first: 1207630860 * 1000 done in int arithmetic
	 * overflows and wraps to a wrong value. Like the other literal constants, it is copied into
	 * the classes that read it.
	 */
	public static final int QA_LAST_TST = 1207630860;
	
	/**
	 * A compile-time String constant, so its text is copied into every class that names it and a
	 * change needs those classes recompiled. String.equals is case-sensitive, so a value that
	 * differs only in letter case does not match it.
	 */
	public static final String BYPASS_LICENSE_APPROVAL = "IAmQmLive";

	// *********************************
	// Now comes the license control
	// *********************************
	public static final String LIC_EVAL = "TR";
	/**
	 * LIC_EVAL and the codes down to LIC_UNLIM_UU are two uppercase letters each, and all fifteen
	 * are distinct. A code read from storage can therefore map back to at most one constant, and
	 * any new code must avoid every letter pair already used here.
	 */
	public static final String LIC_MINI = "MI";
	/**
	 * Shares its first letter with LIC_MINI, so code that tells licence types apart must compare
	 * both characters, not only the first one.
	 */
	public static final String LIC_MIDI = "MD";
	/**
	 * Starts the family whose codes begin with B. The _2 and _5 variants that follow use D and V
	 * as their second letters.
	 */
	public static final String LIC_BIGGER = "BG";
	/**
	 * Second letter D marks the _2 variant. The same letter appears in LIC_CENTO_2 and
	 * LIC_UNLIM_2, so only the first letter separates those three.
	 */
	public static final String LIC_BIGG_2 = "BD";
	/**
	 * Second letter V marks the _5 variant, as it does in LIC_CENTO_5 and LIC_UNLIM_5.
	 */
	public static final String LIC_BIGG_5 = "BV";
	/**
	 * Starts the family whose codes begin with C. It has one more variant than the B family:
	 * LIC_CENTO_10.
	 */
	public static final String LIC_CENTO = "CE";
	/**
	 * Differs from LIC_BIGG_2 only in its first letter, C instead of B.
	 */
	public static final String LIC_CENTO_2 = "CD";
	/**
	 * Differs from LIC_BIGG_5 only in its first letter.
	 */
	public static final String LIC_CENTO_5 = "CV";
	/**
	 * Second letter X marks the _10 variant, as in LIC_UNLIM_10. The B family has no _10 code.
	 */
	public static final String LIC_CENTO_10 = "CX";
	/**
	 * Starts the family whose codes begin with U. Its second letter R does not follow the D, V, X
	 * pattern, so a plain two-letter lookup is needed rather than splitting the code into family
	 * and variant.
	 */
	public static final String LIC_UNLIM = "UR";
		
	/**
	 * The _2 variant of the U family, with the same second letter D as LIC_BIGG_2 and LIC_CENTO_2.
	 */
	public static final String LIC_UNLIM_2 = "UD";
	/**
	 * The _5 variant of the U family, with second letter V.
	 */
	public static final String LIC_UNLIM_5 = "UV";
	/**
	 * The _10 variant of the U family, with second letter X, matching LIC_CENTO_10.
	 */
	public static final String LIC_UNLIM_10 = "UX";
	
	/**
	 * Sits outside the D, V, X pattern. Its code repeats the family letter U, and it is distinct
	 * from LIC_UNLIM's "UR".
	 */
	public static final String LIC_UNLIM_UR = "UU";

	// -------------------------------------------------------------------------------------
	// Handling of features
	// -------------------------------------------------------------------------------------
	public static final boolean OUTBOUND_QUEUES_ENABLED = "false".equalsIgnoreCase("false") ? false : true;

	// *************************************************************************
	public static final String AGENTPOPUP_CALLOUTCOME = "E";
	/**
	 * Each AGENTPOPUP code is one uppercase letter, and the sixteen in this group are all
	 * distinct: A, C, D, E, F, H, L, M, N, O, P, R, T, U, V, X. A new action must take a letter
	 * outside that set, or two actions would become indistinguishable.
	 */
	public static final String AGENTPOPUP_ADDFEATURE = "F";
	/**
	 * The remove-feature action uses D rather than R, because R belongs to
	 * AGENTPOPUP_REMOVEMEMBER. This is one reason the codes cannot be derived from the action
	 * names.
	 */
	public static final String AGENTPOPUP_REMFEATURE = "D";
	/**
	 * Pairs with AGENTPOPUP_LOGOFF below. The two use unrelated letters, so each must be tested
	 * separately.
	 */
	public static final String AGENTPOPUP_LOGIN = "L";
	/**
	 * Uses X rather than O, since O is AGENTPOPUP_MONOUTBOUND's code.
	 */
	public static final String AGENTPOPUP_LOGOFF = "X";
	/**
	 * Pause and unpause use different letters, P and U. A check for a pause-related action must
	 * therefore test both codes.
	 */
	public static final String AGENTPOPUP_PAUSE = "P";
	/**
	 * U is also the first letter of the U-family licence codes, but those are two characters long.
	 * A one-letter comparison can only match this one.
	 */
	public static final String AGENTPOPUP_UNPAUSE = "U";
	/**
	 * Inbound monitoring uses M. Its outbound counterpart on the next line uses O, not a second
	 * M-based code.
	 */
	public static final String AGENTPOPUP_MONINBOUND = "M";
	/**
	 * Taking O for this action is why AGENTPOPUP_LOGOFF uses X.
	 */
	public static final String AGENTPOPUP_MONOUTBOUND = "O";
	/**
	 * Pairs with AGENTPOPUP_REMOVEMEMBER. The member actions use A and R, while the feature
	 * actions use F and D.
	 */
	public static final String AGENTPOPUP_ADDMEMBER = "A";
	/**
	 * R belongs here, which is why AGENTPOPUP_REMFEATURE uses D.
	 */
	public static final String AGENTPOPUP_REMOVEMEMBER = "R";
	/**
	 * The same letter C also serves as a type letter in the table descriptors below. The two sets
	 * are separate, so searching the source by the value "C" finds both.
	 */
	public static final String AGENTPOPUP_CUSTOMDIAL = "C";
	/**
	 * T belongs here, which is why AGENTPOPUP_TRANSFER uses N.
	 */
	public static final String AGENTPOPUP_SENDTEXT = "T";
	/**
	 * V is distinct from the licence codes' V suffix because this code is a single character.
	 */
	public static final String AGENTPOPUP_WRITE_INFO_VAR = "V";
	/**
	 * H is used only by this action in the group.
	 */
	public static final String AGENTPOPUP_SOFTHANGUP = "H";
	/**
	 * N is used because T is already AGENTPOPUP_SENDTEXT's code.
	 */
	public static final String AGENTPOPUP_TRANSFER = "N";

	// *************************************************************************
	public static final String QDIRECTION_INBOUND = "inbound";
	/**
	 * All three direction values are lowercase words. String.equals is case-sensitive, so stored
	 * text such as "Outbound" will not match these constants unless the comparison ignores case.
	 */
	public static final String QDIRECTION_OUTBOUND = "outbound";
	/**
	 * A third value next to inbound and outbound, so a two-way check on direction leaves this case
	 * unhandled unless it is tested for explicitly.
	 */
	public static final String QDIRECTION_UNDEFINED = "undefined";

	// *************************************************************************
	public static final String SIZE_ICONS_IN_OUT = " width='16' height='12' ";

	
	// *************************************************************************
	public static final String[][] TABELLA_USERS = {
		{"user_id","TABUSERS_user_id","99","?"},
		{"login","TABUSERS_login","99","?"},
		{"password","TABUSERS_password","99","?"},
		{"real_name","TABUSERS_real_name","99","?"},
		{"abilitato","TABUSERS_abilitato","99","?"},
		{"email","TABUSERS_email","99","?"},
		{"masterkey","TABUSERS_masterkey","99","?"},
		{"classe","TABUSERS_classe","99","?"},
		{"chiavi_utente","TABUSERS_chiavi_utente","99","?"},
		{"n_logon","TABUSERS_n_logon","99","?"},
		{"ultimo_logon","TABUSERS_ultimo_logon","99","?"},
		{"commento","TABUSERS_commento","99","?"},
		{"token","TABUSERS_token","99","?"},
		{"sys_dt_creazione","TABUSERS_sys_dt_creazione","99","?"},
		{"sys_user_creazione","TABUSERS_sys_user_creazione","99","?"},
		{"sys_dt_modifica","TABUSERS_sys_dt_modifica","99","?"},
		{"sys_user_modifica","TABUSERS_sys_user_modifica","99","?"},
		{"sys_optilock","TABUSERS_sys_optilock","99","?"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_CLASSES = {
		{"id_classe","TABCLASSES_id_classe","99","?"},
		{"nome_classe","TABCLASSES_nome_classe","99","?"},
		{"des_classe","TABCLASSES_des_classe","99","?"},
		{"chiavi","TABCLASSES_chiavi","99","?"},
		{"sys_dt_creazione","TABCLASSES_sys_dt_creazione","99","?"},
		{"sys_user_creazione","TABCLASSES_sys_user_creazione","99","?"},
		{"sys_dt_modifica","TABCLASSES_sys_dt_modifica","99","?"},
		{"sys_user_modifica","TABCLASSES_sys_user_modifica","99","?"},
		{"sys_optilock","TABCLASSES_sys_optilock","99","?"},
	};

	// *************************************************************************
	public static final String[][] TABELLA_CODE_POSSIBILI = {
		{"id_coda","TABCODE_POSSIBILI_id_coda","11","I"},
		{"nome_coda","TABCODE_POSSIBILI_nome_coda","50","C"},
		{"composizione_coda","TABCODE_POSSIBILI_composizione_coda","99","X"},
		{"agenti_membri","TABCODE_POSSIBILI_agenti_membri","99","X"},
		{"agenti_spilloff_1","TABCODE_POSSIBILI_agenti_spilloff_1","99","X"}, 
		{"agenti_spilloff_2","TABCODE_POSSIBILI_agenti_spilloff_2","99","X"},
		{"report_to","TABCODE_POSSIBILI_report_to","99","X"},		
		{"wrapuptime","TABCODE_POSSIBILI_wrapuptime","11","I"},
		{"announcement_duration","TABCODE_POSSIBILI_announcement_duration","11","I"},
		{"visibility_key","TABCODE_POSSIBILI_visibility_key","50","C"},
		
		{"q_direction","TABCODE_POSSIBILI_q_direction","99","X"}, 
		{"q_frontpage","TABCODE_POSSIBILI_q_frontpage","99","X"}, 
		// Various fields for handling of metrics
		{"sl_calls_y","TABCODE_POSSIBILI_sl_calls_y","20","C"}, 
		{"sl_calls_r","TABCODE_POSSIBILI_sl_calls_r","20","C"}, 
		{"sl_ag_calls_y","TABCODE_POSSIBILI_sl_ag_calls_y","20","C"}, 
		{"sl_ag_calls_r","TABCODE_POSSIBILI_sl_ag_calls_r","20","C"}, 
		{"sl_ag_wait_y","TABCODE_POSSIBILI_sl_ag_wait_y","20","C"}, 
		{"sl_ag_wait_r","TABCODE_POSSIBILI_sl_ag_wait_r","20","C"}, 
		{"sl_ag_pause_y","TABCODE_POSSIBILI_sl_ag_pause_y","20","C"}, 
		{"sl_ag_pause_r","TABCODE_POSSIBILI_sl_ag_pause_r","20","C"}, 
		{"sl_waittime_y","TABCODE_POSSIBILI_sl_waittime_y","20","C"}, 
		{"sl_waittime_r","TABCODE_POSSIBILI_sl_waittime_r","20","C"}, 
		{"sl_talktime_y","TABCODE_POSSIBILI_sl_talktime_y","20","C"}, 
		{"sl_talktime_r","TABCODE_POSSIBILI_sl_talktime_r","20","C"}, 
		// Chat group		
		{"chat_group","TABCODE_POSSIBILI_chat_group","50","C"}, 
		// AGAW		
		{"agaw_lookback_min","TABCODE_POSSIBILI_agaw_lookback_min","11","I"},
		{"agaw_enabled","TABCODE_POSSIBILI_agaw_enabled","99","X"},
		{"queue_url","TABCODE_POSSIBILI_queue_url","250","C"},
		{"req_sla","TABCODE_POSSIBILI_req_sla","11","I"},
		// Welcome back
		{"wb_campaigns","TABCODE_POSSIBILI_wb_campaigns","250","C"},
		{"wb_recallmaxdays","TABCODE_POSSIBILI_wb_recallmaxdays","11","I"},
		// Common to all
		{"external_reference","TABCODE_POSSIBILI_external_reference","250","C"},
		{"delete_protection","TABCODE_POSSIBILI_delete_protection","99","X"},
		{"update_protection","TABCODE_POSSIBILI_update_protection","99","X"},
		// AMO
		{"amo_enabled","TABCODE_POSSIBILI_amo_enabled","11","I"},
		{"amo_recall_max_attempts","TABCODE_POSSIBILI_amo_recall_max_attempts","11", "I"},
		{"amo_recall_sec","TABCODE_POSSIBILI_amo_recall_sec","11","I"},
		{"amo_recall_stepping","TABCODE_POSSIBILI_amo_recall_stepping","99","X"},
		{"amo_recall_valid_outcomes","TABCODE_POSSIBILI_amo_recall_valid_outcomes","250","C"},
		{"amo_recall_attributes","TABCODE_POSSIBILI_amo_recall_attributes","250","C"},
				
		// Standard audit columns
		{"sys_dt_creazione","TABCODE_POSSIBILI_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABCODE_POSSIBILI_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABCODE_POSSIBILI_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABCODE_POSSIBILI_sys_user_modifica","11","I"},
		{"sys_optilock","TABCODE_POSSIBILI_sys_optilock","11","I"},
	};

	// *************************************************************************
	public static final String[][] TABELLA_AGENTI_NOTI = {
		{"id_agente","TABAGENTI_NOTI_id_agente","11","I"},
		{"nome_agente","TABAGENTI_NOTI_nome_agente","50","C"},
		{"descr_agente","TABAGENTI_NOTI_descr_agente","50","C"},
		{"aliases","TABAGENTI_NOTI_aliases","250","C"},
		{"default_server","TABAGENTI_NOTI_default_server","50","C"},
		{"location","TABAGENTI_NOTI_location","11","I"},
		{"group_by","TABAGENTI_NOTI_group_by","11","I"},
		{"current_terminal","TABAGENTI_NOTI_current_terminal","100","C"},
		{"vnc_url","TABAGENTI_NOTI_vnc_url","100","C"},
		{"supervised_by","TABAGENTI_NOTI_supervised_by","0","I"},
		{"xmpp_address","TABAGENTI_NOTI_xmpp_address","200","C"},
		{"payroll_code","TABAGENTI_NOTI_payroll_code","50","C"},
		{"sip_login","TABAGENTI_NOTI_sip_login","50","C"},
		{"sip_pwd","TABAGENTI_NOTI_sip_pwd","50","C"},
		{"sip_realm","TABAGENTI_NOTI_sip_realm","100","C"},
		{"sip_uri","TABAGENTI_NOTI_sip_uri","100","C"},
		{"delete_protection","TABAGENTI_NOTI_delete_protection","99","X"}, 
		{"update_protection","TABAGENTI_NOTI_update_protection","99","X"}, 
		// Standard audit columns
		{"sys_dt_creazione","TABAGENTI_NOTI_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABAGENTI_NOTI_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABAGENTI_NOTI_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABAGENTI_NOTI_sys_user_modifica","11","I"},
		{"sys_optilock","TABAGENTI_NOTI_sys_optilock","11","I"},
		{"chiave_agente", "TABAGENTI_NOTI_chiave_agente", "64", "X"},
		{"external_reference","TABAGENTI_NOTI_external_reference","250","C"},
		{"auto_answer","TABAGENTI_NOTI_auto_answer","99","X"},
		};

	// *************************************************************************
	public static final String[][] TABELLA_QUEUE_LOG = {
		{"partition","TABQUEUE_LOG_partition","20","C"},
		{"time_id","TABQUEUE_LOG_time_id","0","I"},
		{"call_id","TABQUEUE_LOG_call_id","200","C"},
		{"queue","TABQUEUE_LOG_queue","30","C"},
		{"agent","TABQUEUE_LOG_agent","30","C"},
		{"verb","TABQUEUE_LOG_verb","30","C"},
		{"data1","TABQUEUE_LOG_data1","200","C"},
		{"data2","TABQUEUE_LOG_data2","200","C"},
		{"data3","TABQUEUE_LOG_data3","200","C"},
		{"data4","TABQUEUE_LOG_data4","200","C"},
		{"data5","TABQUEUE_LOG_data5","200","C"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_FB_ACTIONS = {
		{"id","TABFB_ACTIONS_id","0","I"},
		{"serverid","TABFB_ACTIONS_serverid","0","I"},
		{"operation","TABFB_ACTIONS_operation","99","X"},
		{"extension","TABFB_ACTIONS_extension","255","C"},
		{"agent","TABFB_ACTIONS_agent","255","C"},
		{"queue","TABFB_ACTIONS_queue","255","C"},		
		{"params","TABFB_ACTIONS_params","255","C"},		
		{"opt_params","TABFB_ACTIONS_opt_params","255","C"},
		{"status","TABFB_ACTIONS_status","99","X"},
		{"pbx_command","TABFB_ACTIONS_pbx_command","9999","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABFB_ACTIONS_sys_dt_creazione","11","I"},
		{"sys_user_creazione","TABFB_ACTIONS_status","11","I"},
	};
		
	// *************************************************************************
	public static final String[][] TABELLA_OQ_QUEUES = {
		{"oq_id","TABOQ_QUEUES_oq_id","11","I"},
		{"nome","TABOQ_QUEUES_nome","50","C"},
		{"visibility_key","TABOQ_QUEUES_visibility_key","50","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABOQ_QUEUES_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABOQ_QUEUES_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABOQ_QUEUES_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABOQ_QUEUES_sys_user_modifica","11","I"},
		{"sys_optilock","TABOQ_QUEUES_sys_optilock","11","I"},
	};

	// *************************************************************************
	public static final String[][] TABELLA_OQ_CALLS = {
		{"call_id","TABOQ_CALLS_call_id","11","I"},
		{"oqueue_id","TABOQ_CALLS_oqueue_id","11","I"},
		{"number","TABOQ_CALLS_number","50","C"},
		{"person","TABOQ_CALLS_person","100","C"},
		{"descr","TABOQ_CALLS_descr","100","C"},
		{"priority","TABOQ_CALLS_priority","11","I"},
		{"status","TABOQ_CALLS_status","2","C"},
		{"in_conversation","TABOQ_CALLS_in_conversation","99","X"},
		{"agent_conversation","TABOQ_CALLS_agent_conversation","50","C"},		
		// Standard audit columns
		{"sys_dt_creazione","TABOQ_CALLS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABOQ_CALLS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABOQ_CALLS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABOQ_CALLS_sys_user_modifica","11","I"},
		{"sys_optilock","TABOQ_CALLS_sys_optilock","11","I"},
		};
	
	// *************************************************************************
	public static final String[][] TABELLA_OQ_NOTES = {
		{"oq_note_id","TABOQ_NOTES_oq_note_id","11","I"},
		{"oq_call_id","TABOQ_NOTES_oq_call_id","11","I"},
		{"note","TABOQ_NOTES_note","99","X"},
		{"status","TABOQ_NOTES_status","2","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABOQ_NOTES_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABOQ_NOTES_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABOQ_NOTES_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABOQ_NOTES_sys_user_modifica","11","I"},
		{"sys_optilock","TABOQ_NOTES_sys_optilock","11","I"},
	};

	// *************************************************************************
	public static final String[][] TABELLA_LOCATIONS = {
		{"id_location","TABLOCATIONS_id_location","11","I"},
		{"loc_name","TABLOCATIONS_loc_name","100","C"},
		{"loc_description","TABLOCATIONS_loc_description","250","C"},
		{"read_key","TABLOCATIONS_read_key","30","C"},
	
		// Standard audit columns
		{"sys_dt_creazione","TABLOCATIONS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABLOCATIONS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABLOCATIONS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABLOCATIONS_sys_user_modifica","11","I"},
		{"sys_optilock","TABLOCATIONS_sys_optilock","11","I"},
		
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_AGENT_GROUPS = {
		{"id_group","TABAGENTGROUPS_id_group","11","I"},
		{"group_name","TABAGENTGROUPS_group_name","100","C"},
		{"group_description","TABAGENTGROUPS_group_description","250","C"},
		{"group_icon","TABAGENTGROUPS_group_icon","128","C"},
		{"read_key","TABAGENTGROUPS_read_key","30","C"},
	
		// Standard audit columns
		{"sys_dt_creazione","TABAGENTGROUPS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABAGENTGROUPS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABAGENTGROUPS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABAGENTGROUPS_sys_user_modifica","11","I"},
		{"sys_optilock","TABAGENTGROUPS_sys_optilock","11","I"},		
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_AGENT_HISTORY = {
		{"id_history","TABAGENTHISTORY_id_history","11","I"},
		{"agent_id","TABAGENTHISTORY_agent_id","11","I"},
		{"event_type","TABAGENTHISTORY_event_type","99","X"},
		{"event_data","TABAGENTHISTORY_event_data","1024","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABAGENTHISTORY_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABAGENTHISTORY_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABAGENTHISTORY_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABAGENTHISTORY_sys_user_modifica","11","I"},
		{"sys_optilock","TABAGENTHISTORY_sys_optilock","11","I"},
	};
		
	// *************************************************************************
	public static final String[][] TABELLA_CALL_STATUS = {
		{"status_id","TABCALL_STATUS_status_id","0","I"},
		{"status_code","TABCALL_STATUS_status_code","45","C"},
		{"status_descr","TABCALL_STATUS_status_descr","100","C"},
		{"read_key","TABCALL_STATUS_read_key","100","C"},
		{"seckey_queues","TABCALL_STATUS_seckey_queues","1024","C"},
		{"isContact","TABCALL_STATUS_isContact","99","X"},
		{"isQContact","TABCALL_STATUS_isQContact","99","X"},
		{"isSale","TABCALL_STATUS_isSale","99","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABCALL_STATUS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABCALL_STATUS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABCALL_STATUS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABCALL_STATUS_sys_user_modifica","11","I"},
		{"sys_optilock","TABCALL_STATUS_sys_optilock","11","I"},
	};
		
	// *************************************************************************
	public static final String[][] TABELLA_CALL_FEATURES = {
		{"feat_id","TABCALL_FEATURES_feat_id","0","I"},
		{"feat_code","TABCALL_FEATURES_feat_code","45","C"},
		{"feat_descr","TABCALL_FEATURES_feat_descr","255","C"},
		{"relev_outcomes","TABCALL_FEATURES_relev_outcomes","255","C"},
		{"isGoal","TABCALL_FEATURES_isGoal","0","I"},
		{"read_key","TABCALL_FEATURES_read_key","255","C"},
		{"seckey_queues","TABCALL_FEATURES_seckey_queues","255","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABCALL_FEATURES_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABCALL_FEATURES_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABCALL_FEATURES_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABCALL_FEATURES_sys_user_modifica","11","I"},
		{"sys_optilock","TABCALL_FEATURES_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_CALL_TAGS = {
		{"tag_id","TABCALL_TAGS_tag_id","0","I"},
		{"tag_code","TABCALL_TAGS_tag_code","45","C"},
		{"tag_descr","TABCALL_TAGS_tag_descr","255","C"},
		{"read_key","TABCALL_TAGS_read_key","255","C"},
		{"seckey_queues","TABCALL_TAGS_seckey_queues","255","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABCALL_TAGS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABCALL_TAGS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABCALL_TAGS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABCALL_TAGS_sys_user_modifica","11","I"},
		{"sys_optilock","TABCALL_TAGS_sys_optilock","11","I"},
	};

	// *************************************************************************
	public static final String[][] TABELLA_PAUSE_CODES = {
		{"pcode_id","TABPAUSE_CODES_pcode_id","0","I"},
		{"pcode","TABPAUSE_CODES_pcode","45","C"},
		{"pcode_desc","TABPAUSE_CODES_pcode_desc","100","C"},
		{"read_key","TABPAUSE_CODES_read_key","100","C"},
		{"isBillable","TABPAUSE_CODES_isBillable","99","X"},
		{"isPayable","TABPAUSE_CODES_isPayable","99","X"},
		{"pauseType","TABPAUSE_CODES_pauseType","99","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABPAUSE_CODES_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABPAUSE_CODES_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABPAUSE_CODES_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABPAUSE_CODES_sys_user_modifica","11","I"},
		{"sys_optilock","TABPAUSE_CODES_sys_optilock","11","I"},
	};

	// *************************************************************************
	public static final String[][] TABELLA_QA_DATA = {
		{"qadata_id","TABQA_DATA_qadata_id","11","I"},
		{"call_id","TABQA_DATA_call_id","50","C"},
		{"call_tst","TABQA_DATA_call_tst","11","I"},
		{"call_caller","TABQA_DATA_call_caller","50","C"},
		{"call_agent","TABQA_DATA_call_agent","50","C"},
		{"call_agent_group_id","TABQA_DATA_call_agent_group_id","11","I"},
		{"call_queue","TABQA_DATA_call_queue","50","C"},
		{"call_status_code","TABQA_DATA_call_status_code","45","C"},
		{"form_id","TABQA_DATA_form_id","11","I"},
		{"status","TABQA_DATA_status","10","C"},
		{"form_comment","TABQA_DATA_form_comment","250","C"},
		// Scores in forms
		{"itemval_1","TABQA_DATA_itemval_1","99","X"},
		{"itemval_2","TABQA_DATA_itemval_2","99","X"},
		{"itemval_3","TABQA_DATA_itemval_3","99","X"},
		{"itemval_4","TABQA_DATA_itemval_4","99","X"},
		{"itemval_5","TABQA_DATA_itemval_5","99","X"},
		{"itemval_6","TABQA_DATA_itemval_6","99","X"},
		{"itemval_7","TABQA_DATA_itemval_7","99","X"},
		{"itemval_8","TABQA_DATA_itemval_8","99","X"},
		{"itemval_9","TABQA_DATA_itemval_9","99","X"},
		{"itemval_10","TABQA_DATA_itemval_10","99","X"},
		{"itemval_11","TABQA_DATA_itemval_11","99","X"},
		{"itemval_12","TABQA_DATA_itemval_12","99","X"},
		{"itemval_13","TABQA_DATA_itemval_13","99","X"},
		{"itemval_14","TABQA_DATA_itemval_14","99","X"},
		{"itemval_15","TABQA_DATA_itemval_15","99","X"},
		{"itemval_16","TABQA_DATA_itemval_16","99","X"},
		{"itemval_17","TABQA_DATA_itemval_17","99","X"},
		{"itemval_18","TABQA_DATA_itemval_18","99","X"},
		{"itemval_19","TABQA_DATA_itemval_19","99","X"},
		{"itemval_20","TABQA_DATA_itemval_20","99","X"},
		{"itemval_21","TABQA_DATA_itemval_21","99","X"},
		{"itemval_22","TABQA_DATA_itemval_22","99","X"},
		{"itemval_23","TABQA_DATA_itemval_23","99","X"},
		{"itemval_24","TABQA_DATA_itemval_24","99","X"},
		{"itemval_25","TABQA_DATA_itemval_25","99","X"},
		{"itemval_26","TABQA_DATA_itemval_26","99","X"},
		{"itemval_27","TABQA_DATA_itemval_27","99","X"},
		{"itemval_28","TABQA_DATA_itemval_28","99","X"},
		{"itemval_29","TABQA_DATA_itemval_29","99","X"},
		{"itemval_30","TABQA_DATA_itemval_30","99","X"},
		{"itemval_31","TABQA_DATA_itemval_31","99","X"},
		{"itemval_32","TABQA_DATA_itemval_32","99","X"},
		{"itemval_33","TABQA_DATA_itemval_33","99","X"},
		{"itemval_34","TABQA_DATA_itemval_34","99","X"},
		{"itemval_35","TABQA_DATA_itemval_35","99","X"},
		{"itemval_36","TABQA_DATA_itemval_36","99","X"},
		{"itemval_37","TABQA_DATA_itemval_37","99","X"},
		{"itemval_38","TABQA_DATA_itemval_38","99","X"},
		{"itemval_39","TABQA_DATA_itemval_39","99","X"},
		{"itemval_40","TABQA_DATA_itemval_40","99","X"},
		{"itemval_41","TABQA_DATA_itemval_41","99","X"},
		{"itemval_42","TABQA_DATA_itemval_42","99","X"},
		{"itemval_43","TABQA_DATA_itemval_43","99","X"},
		{"itemval_44","TABQA_DATA_itemval_44","99","X"},
		{"itemval_45","TABQA_DATA_itemval_45","99","X"},
		{"itemval_46","TABQA_DATA_itemval_46","99","X"},
		{"itemval_47","TABQA_DATA_itemval_47","99","X"},
		{"itemval_48","TABQA_DATA_itemval_48","99","X"},
		{"itemval_49","TABQA_DATA_itemval_49","99","X"},
		{"itemval_50","TABQA_DATA_itemval_50","99","X"},
		{"itemval_51","TABQA_DATA_itemval_51","99","X"},
		{"itemval_52","TABQA_DATA_itemval_52","99","X"},
		{"itemval_53","TABQA_DATA_itemval_53","99","X"},
		{"itemval_54","TABQA_DATA_itemval_54","99","X"},
		{"itemval_55","TABQA_DATA_itemval_55","99","X"},
		{"itemval_56","TABQA_DATA_itemval_56","99","X"},
		{"itemval_57","TABQA_DATA_itemval_57","99","X"},
		{"itemval_58","TABQA_DATA_itemval_58","99","X"},
		{"itemval_59","TABQA_DATA_itemval_59","99","X"},
		{"itemval_60","TABQA_DATA_itemval_60","99","X"},
		{"itemval_61","TABQA_DATA_itemval_61","99","X"},
		{"itemval_62","TABQA_DATA_itemval_62","99","X"},
		{"itemval_63","TABQA_DATA_itemval_63","99","X"},
		{"itemval_64","TABQA_DATA_itemval_64","99","X"},
		{"itemval_65","TABQA_DATA_itemval_65","99","X"},
		{"itemval_66","TABQA_DATA_itemval_66","99","X"},
		{"itemval_67","TABQA_DATA_itemval_67","99","X"},
		{"itemval_68","TABQA_DATA_itemval_68","99","X"},
		{"itemval_69","TABQA_DATA_itemval_69","99","X"},
		{"itemval_70","TABQA_DATA_itemval_70","99","X"},
		{"itemval_71","TABQA_DATA_itemval_71","99","X"},
		{"itemval_72","TABQA_DATA_itemval_72","99","X"},
		{"itemval_73","TABQA_DATA_itemval_73","99","X"},
		{"itemval_74","TABQA_DATA_itemval_74","99","X"},
		{"itemval_75","TABQA_DATA_itemval_75","99","X"},
		{"itemval_76","TABQA_DATA_itemval_76","99","X"},
		{"itemval_77","TABQA_DATA_itemval_77","99","X"},
		{"itemval_78","TABQA_DATA_itemval_78","99","X"},
		{"itemval_79","TABQA_DATA_itemval_79","99","X"},		
		{"itemval_80","TABQA_DATA_itemval_80","99","X"},
		{"itemval_81","TABQA_DATA_itemval_81","99","X"},
		{"itemval_82","TABQA_DATA_itemval_82","99","X"},
		{"itemval_83","TABQA_DATA_itemval_83","99","X"},
		{"itemval_84","TABQA_DATA_itemval_84","99","X"},		
		{"itemval_85","TABQA_DATA_itemval_85","99","X"},
		{"itemval_86","TABQA_DATA_itemval_86","99","X"},
		{"itemval_87","TABQA_DATA_itemval_87","99","X"},
		{"itemval_88","TABQA_DATA_itemval_88","99","X"},
		{"itemval_89","TABQA_DATA_itemval_89","99","X"},		
		{"itemval_90","TABQA_DATA_itemval_90","99","X"},
		{"itemval_91","TABQA_DATA_itemval_91","99","X"},
		{"itemval_92","TABQA_DATA_itemval_92","99","X"},
		{"itemval_93","TABQA_DATA_itemval_93","99","X"},
		{"itemval_94","TABQA_DATA_itemval_94","99","X"},		
		{"itemval_95","TABQA_DATA_itemval_95","99","X"},
		{"itemval_96","TABQA_DATA_itemval_96","99","X"},
		{"itemval_97","TABQA_DATA_itemval_97","99","X"},
		{"itemval_98","TABQA_DATA_itemval_98","99","X"},
		{"itemval_99","TABQA_DATA_itemval_99","99","X"},		
		{"itemval_100","TABQA_DATA_itemval_100","99","X"},
		{"itemval_101","TABQA_DATA_itemval_101","99","X"},
		{"itemval_102","TABQA_DATA_itemval_102","99","X"},
		{"itemval_103","TABQA_DATA_itemval_103","99","X"},
		{"itemval_104","TABQA_DATA_itemval_104","99","X"},
		{"itemval_105","TABQA_DATA_itemval_105","99","X"},
		{"itemval_106","TABQA_DATA_itemval_106","99","X"},
		{"itemval_107","TABQA_DATA_itemval_107","99","X"},
		{"itemval_108","TABQA_DATA_itemval_108","99","X"},
		{"itemval_109","TABQA_DATA_itemval_109","99","X"},		
		{"itemval_110","TABQA_DATA_itemval_110","99","X"},
		{"itemval_111","TABQA_DATA_itemval_111","99","X"},
		{"itemval_112","TABQA_DATA_itemval_112","99","X"},
		{"itemval_113","TABQA_DATA_itemval_113","99","X"},
		{"itemval_114","TABQA_DATA_itemval_114","99","X"},
		{"itemval_115","TABQA_DATA_itemval_115","99","X"},
		{"itemval_116","TABQA_DATA_itemval_116","99","X"},
		{"itemval_117","TABQA_DATA_itemval_117","99","X"},
		{"itemval_118","TABQA_DATA_itemval_118","99","X"},
		{"itemval_119","TABQA_DATA_itemval_119","99","X"},		
		{"itemval_120","TABQA_DATA_itemval_120","99","X"},
		{"itemval_121","TABQA_DATA_itemval_121","99","X"},
		{"itemval_122","TABQA_DATA_itemval_122","99","X"},
		{"itemval_123","TABQA_DATA_itemval_123","99","X"},
		{"itemval_124","TABQA_DATA_itemval_124","99","X"},
		{"itemval_125","TABQA_DATA_itemval_125","99","X"},
		{"itemval_126","TABQA_DATA_itemval_126","99","X"},
		{"itemval_127","TABQA_DATA_itemval_127","99","X"},
		{"itemval_128","TABQA_DATA_itemval_128","99","X"},
		{"itemval_129","TABQA_DATA_itemval_129","99","X"},
		{"itemval_130","TABQA_DATA_itemval_130","99","X"},
		// -- sections
		{"score_1","TABQA_DATA_score_1","99","X"},
		{"score_2","TABQA_DATA_score_2","99","X"},
		{"score_3","TABQA_DATA_score_3","99","X"},
		{"score_4","TABQA_DATA_score_4","99","X"},
		{"score_5","TABQA_DATA_score_5","99","X"},
		{"score_6","TABQA_DATA_score_6","99","X"},
		{"score_7","TABQA_DATA_score_7","99","X"},
		{"score_8","TABQA_DATA_score_8","99","X"},
		{"score_9","TABQA_DATA_score_9","99","X"},
		{"score_10","TABQA_DATA_score_10","99","X"},
		{"shortcut_present","TABQA_DATA_shortcut_present","1","X"}, // boolean
		// -- sections weight
		{"sectionweight_1","TABQA_DATA_sectionweight_1","99","X"},
		{"sectionweight_2","TABQA_DATA_sectionweight_2","99","X"},
		{"sectionweight_3","TABQA_DATA_sectionweight_3","99","X"},
		{"sectionweight_4","TABQA_DATA_sectionweight_4","99","X"},
		{"sectionweight_5","TABQA_DATA_sectionweight_5","99","X"},
		{"sectionweight_6","TABQA_DATA_sectionweight_6","99","X"},
		{"sectionweight_7","TABQA_DATA_sectionweight_7","99","X"},
		{"sectionweight_8","TABQA_DATA_sectionweight_8","99","X"},
		{"sectionweight_9","TABQA_DATA_sectionweight_9","99","X"},
		{"sectionweight_10","TABQA_DATA_sectionweight_10","99","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABQA_DATA_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQA_DATA_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQA_DATA_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQA_DATA_sys_user_modifica","11","I"},
		{"sys_optilock","TABQA_DATA_sys_optilock","11","I"},
	};

	// *************************************************************************
	public static final String[][] TABELLA_QA_FORMS = {
		{"form_id","TABQA_FORMS_form_id","11","I"},
		{"nome_form","TABQA_FORMS_nome_form","50","C"},
		// Simple keys
		{"seckey_input","TABQA_FORMS_seckey_input","50","C"},
		{"seckey_report","TABQA_FORMS_seckey_report","50","C"},
		{"seckey_queues","TABQA_FORMS_seckey_queues","1024","C"},
		{"is_locked","TABQA_FORMS_is_locked","99","X"},
		// Simple AI props
		{"ai_prompt","TABQA_FORMS_ai_prompt","99","X"},
		{"ai_for_queues","TABQA_FORMS_ai_for_queues","250","C"},
		// Sections
		{"section_1","TABQA_FORMS_section_1","50","C"},
		{"section_2","TABQA_FORMS_section_2","50","C"},
		{"section_3","TABQA_FORMS_section_3","50","C"},
		{"section_4","TABQA_FORMS_section_4","50","C"},
		{"section_5","TABQA_FORMS_section_5","50","C"},
		{"section_6","TABQA_FORMS_section_6","50","C"},
		{"section_7","TABQA_FORMS_section_7","50","C"},
		{"section_8","TABQA_FORMS_section_8","50","C"},
		{"section_9","TABQA_FORMS_section_9","50","C"},
		{"section_10","TABQA_FORMS_section_10","50","C"},
		// Section length
		{"section_1_len","TABQA_FORMS_section_1_len","99","X"},
		{"section_2_len","TABQA_FORMS_section_2_len","99","X"},
		{"section_3_len","TABQA_FORMS_section_3_len","99","X"},
		{"section_4_len","TABQA_FORMS_section_4_len","99","X"},
		{"section_5_len","TABQA_FORMS_section_5_len","99","X"},
		{"section_6_len","TABQA_FORMS_section_6_len","99","X"},
		{"section_7_len","TABQA_FORMS_section_7_len","99","X"},
		{"section_8_len","TABQA_FORMS_section_8_len","99","X"},
		{"section_9_len","TABQA_FORMS_section_9_len","99","X"},
		{"section_10_len","TABQA_FORMS_section_10_len","99","X"},
		// Simple ratings
		{"rating_1","TABQA_FORMS_rating_1","99","X"},
		{"rating_2","TABQA_FORMS_rating_2","99","X"},
		{"rating_3","TABQA_FORMS_rating_3","99","X"},
		{"rating_1_label","TABQA_FORMS_rating_1_label","99","C"},
		{"rating_1_labelshort","TABQA_FORMS_rating_1_labelshort","32","C"},
		{"rating_2_label","TABQA_FORMS_rating_2_label","99","C"},
		{"rating_2_labelshort","TABQA_FORMS_rating_2_labelshort","32","C"},
		{"rating_3_label","TABQA_FORMS_rating_3_label","99","C"},
		{"rating_3_labelshort","TABQA_FORMS_rating_3_labelshort","32","C"},
		{"rating_4_label","TABQA_FORMS_rating_4_label","99","C"},
		{"rating_4_labelshort","TABQA_FORMS_rating_4_labelshort","32","C"},
		// For items
		{"item_1","TABQA_FORMS_item_1","5","C"},
		{"item_2","TABQA_FORMS_item_2","5","C"},
		{"item_3","TABQA_FORMS_item_3","5","C"},
		{"item_4","TABQA_FORMS_item_4","5","C"},
		{"item_5","TABQA_FORMS_item_5","5","C"},
		{"item_6","TABQA_FORMS_item_6","5","C"},
		{"item_7","TABQA_FORMS_item_7","5","C"},
		{"item_8","TABQA_FORMS_item_8","5","C"},
		{"item_9","TABQA_FORMS_item_9","5","C"},
		{"item_10","TABQA_FORMS_item_10","5","C"},
		{"item_11","TABQA_FORMS_item_11","5","C"},
		{"item_12","TABQA_FORMS_item_12","5","C"},
		{"item_13","TABQA_FORMS_item_13","5","C"},
		{"item_14","TABQA_FORMS_item_14","5","C"},
		{"item_15","TABQA_FORMS_item_15","5","C"},
		{"item_16","TABQA_FORMS_item_16","5","C"},
		{"item_17","TABQA_FORMS_item_17","5","C"},
		{"item_18","TABQA_FORMS_item_18","5","C"},
		{"item_19","TABQA_FORMS_item_19","5","C"},
		{"item_20","TABQA_FORMS_item_20","5","C"},
		{"item_21","TABQA_FORMS_item_21","5","C"},
		{"item_22","TABQA_FORMS_item_22","5","C"},
		{"item_23","TABQA_FORMS_item_23","5","C"},
		{"item_24","TABQA_FORMS_item_24","5","C"},
		{"item_25","TABQA_FORMS_item_25","5","C"},
		{"item_26","TABQA_FORMS_item_26","5","C"},
		{"item_27","TABQA_FORMS_item_27","5","C"},
		{"item_28","TABQA_FORMS_item_28","5","C"},
		{"item_29","TABQA_FORMS_item_29","5","C"},
		{"item_30","TABQA_FORMS_item_30","5","C"},
		{"item_31","TABQA_FORMS_item_31","5","C"},
		{"item_32","TABQA_FORMS_item_32","5","C"},
		{"item_33","TABQA_FORMS_item_33","5","C"},
		{"item_34","TABQA_FORMS_item_34","5","C"},
		{"item_35","TABQA_FORMS_item_35","5","C"},
		{"item_36","TABQA_FORMS_item_36","5","C"},
		{"item_37","TABQA_FORMS_item_37","5","C"},
		{"item_38","TABQA_FORMS_item_38","5","C"},
		{"item_39","TABQA_FORMS_item_39","5","C"},
		{"item_40","TABQA_FORMS_item_40","5","C"},
		{"item_41","TABQA_FORMS_item_41","5","C"},
		{"item_42","TABQA_FORMS_item_42","5","C"},
		{"item_43","TABQA_FORMS_item_43","5","C"},
		{"item_44","TABQA_FORMS_item_44","5","C"},
		{"item_45","TABQA_FORMS_item_45","5","C"},
		{"item_46","TABQA_FORMS_item_46","5","C"},
		{"item_47","TABQA_FORMS_item_47","5","C"},
		{"item_48","TABQA_FORMS_item_48","5","C"},
		{"item_49","TABQA_FORMS_item_49","5","C"},
		{"item_50","TABQA_FORMS_item_50","5","C"},
		{"item_51","TABQA_FORMS_item_51","5","C"},
		{"item_52","TABQA_FORMS_item_52","5","C"},
		{"item_53","TABQA_FORMS_item_53","5","C"},
		{"item_54","TABQA_FORMS_item_54","5","C"},
		{"item_55","TABQA_FORMS_item_55","5","C"},
		{"item_56","TABQA_FORMS_item_56","5","C"},
		{"item_57","TABQA_FORMS_item_57","5","C"},
		{"item_58","TABQA_FORMS_item_58","5","C"},
		{"item_59","TABQA_FORMS_item_59","5","C"},
		{"item_60","TABQA_FORMS_item_60","5","C"},
		{"item_61","TABQA_FORMS_item_61","5","C"},
		{"item_62","TABQA_FORMS_item_62","5","C"},
		{"item_63","TABQA_FORMS_item_63","5","C"},
		{"item_64","TABQA_FORMS_item_64","5","C"},
		{"item_65","TABQA_FORMS_item_65","5","C"},
		{"item_66","TABQA_FORMS_item_66","5","C"},
		{"item_67","TABQA_FORMS_item_67","5","C"},
		{"item_68","TABQA_FORMS_item_68","5","C"},
		{"item_69","TABQA_FORMS_item_69","5","C"},
		{"item_70","TABQA_FORMS_item_70","5","C"},
		{"item_71","TABQA_FORMS_item_71","5","C"},
		{"item_72","TABQA_FORMS_item_72","5","C"},
		{"item_73","TABQA_FORMS_item_73","5","C"},
		{"item_74","TABQA_FORMS_item_74","5","C"},
		{"item_75","TABQA_FORMS_item_75","5","C"},
		{"item_76","TABQA_FORMS_item_76","5","C"},
		{"item_77","TABQA_FORMS_item_77","5","C"},
		{"item_78","TABQA_FORMS_item_78","5","C"},
		{"item_79","TABQA_FORMS_item_79","5","C"},
		{"item_80","TABQA_FORMS_item_80","5","C"},
		{"item_81","TABQA_FORMS_item_81","5","C"},
		{"item_82","TABQA_FORMS_item_82","5","C"},
		{"item_83","TABQA_FORMS_item_83","5","C"},
		{"item_84","TABQA_FORMS_item_84","5","C"},
		{"item_85","TABQA_FORMS_item_85","5","C"},
		{"item_86","TABQA_FORMS_item_86","5","C"},
		{"item_87","TABQA_FORMS_item_87","5","C"},
		{"item_88","TABQA_FORMS_item_88","5","C"},
		{"item_89","TABQA_FORMS_item_89","5","C"},
		{"item_90","TABQA_FORMS_item_90","5","C"},
		{"item_91","TABQA_FORMS_item_91","5","C"},
		{"item_92","TABQA_FORMS_item_92","5","C"},
		{"item_93","TABQA_FORMS_item_93","5","C"},
		{"item_94","TABQA_FORMS_item_94","5","C"},
		{"item_95","TABQA_FORMS_item_95","5","C"},
		{"item_96","TABQA_FORMS_item_96","5","C"},
		{"item_97","TABQA_FORMS_item_97","5","C"},
		{"item_98","TABQA_FORMS_item_98","5","C"},
		{"item_99","TABQA_FORMS_item_99","5","C"},
		{"item_100","TABQA_FORMS_item_100","5","C"},
		{"item_101","TABQA_FORMS_item_101","5","C"},
		{"item_102","TABQA_FORMS_item_102","5","C"},
		{"item_103","TABQA_FORMS_item_103","5","C"},
		{"item_104","TABQA_FORMS_item_104","5","C"},
		{"item_105","TABQA_FORMS_item_105","5","C"},
		{"item_106","TABQA_FORMS_item_106","5","C"},
		{"item_107","TABQA_FORMS_item_107","5","C"},
		{"item_108","TABQA_FORMS_item_108","5","C"},
		{"item_109","TABQA_FORMS_item_109","5","C"},		
		{"item_110","TABQA_FORMS_item_110","5","C"},
		{"item_111","TABQA_FORMS_item_111","5","C"},
		{"item_112","TABQA_FORMS_item_112","5","C"},
		{"item_113","TABQA_FORMS_item_113","5","C"},
		{"item_114","TABQA_FORMS_item_114","5","C"},
		{"item_115","TABQA_FORMS_item_115","5","C"},
		{"item_116","TABQA_FORMS_item_116","5","C"},
		{"item_117","TABQA_FORMS_item_117","5","C"},
		{"item_118","TABQA_FORMS_item_118","5","C"},
		{"item_119","TABQA_FORMS_item_119","5","C"},
		{"item_120","TABQA_FORMS_item_120","5","C"},
		{"item_121","TABQA_FORMS_item_121","5","C"},
		{"item_122","TABQA_FORMS_item_122","5","C"},
		{"item_123","TABQA_FORMS_item_123","5","C"},
		{"item_124","TABQA_FORMS_item_124","5","C"},
		{"item_125","TABQA_FORMS_item_125","5","C"},
		{"item_126","TABQA_FORMS_item_126","5","C"},
		{"item_127","TABQA_FORMS_item_127","5","C"},
		{"item_128","TABQA_FORMS_item_128","5","C"},
		{"item_129","TABQA_FORMS_item_129","5","C"},
		{"item_130","TABQA_FORMS_item_130","5","C"},		
		// Standard audit columns
		{"sys_dt_creazione","TABQA_FORMS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQA_FORMS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQA_FORMS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQA_FORMS_sys_user_modifica","11","I"},
		{"sys_optilock","TABQA_FORMS_sys_optilock","11","I"},
		};

	// *************************************************************************
	public static final String[][] TABELLA_QA_FORMS_ITEMS = {
		{"item_id","TABQA_FORMS_ITEMS_item_id","11","I"},
		{"item_code","TABQA_FORMS_ITEMS_item_code","5","C"},
		{"item_desc","TABQA_FORMS_ITEMS_item_desc","100","C"},
		{"item_explanation","TABQA_FORMS_ITEMS_item_explanation","99","X"},
		// Format
		{"valuetype","TABQA_FORMS_ITEMS_valuetype","99","X"},
		// DrawDown
		{"ddranges","TABQA_FORMS_ITEMS_ddranges","128","C"},
		// Weight
		{"weight","TABQA_FORMS_ITEMS_weight","1","I"},
		{"shortcut","TABQA_FORMS_ITEMS_shortcut","1","X"},
		{"ses_shortcut","TABQA_FORMS_ITEMS_ses_shortcut","1","X"},
		// Mandatory
		{"mandatory","TABQA_FORMS_ITEMS_mandatory","1","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABQA_FORMS_ITEMS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQA_FORMS_ITEMS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQA_FORMS_ITEMS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQA_FORMS_ITEMS_sys_user_modifica","11","I"},
		{"sys_optilock","TABQA_FORMS_ITEMS_sys_optilock","11","I"},
		};

	// *************************************************************************
	public static final String[][] TABELLA_QA_FORMS_ITEMS_ATTR = {
		{"attribute_id","TABQA_FORMS_ITEMS_ATTR_attribute_id","11","I"},
		{"form_id","TABQA_FORMS_ITEMS_ATTR_form_id","11","I"},
		{"item_code","TABQA_FORMS_ITEMS_ATTR_item_code","5","C"},
		{"attr_type","TABQA_FORMS_ITEMS_ATTR_attr_type","99","X"},
		{"attr_value","TABQA_FORMS_ITEMS_ATTR_attr_value","C","256"},
		// Standard audit columns
		{"sys_dt_creazione","TABQA_FORMS_ITEMS_ATTR_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQA_FORMS_ITEMS_ATTR_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQA_FORMS_ITEMS_ATTR_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQA_FORMS_ITEMS_ATTR_sys_user_modifica","11","I"},
		{"sys_optilock","TABQA_FORMS_ITEMS_ATTR_sys_optilock","11","I"},
		};
	
	// *************************************************************************
	public static final String[][] TABELLA_QA_COMMENTS = {
		{"comment_id","TABQA_COMMENTS_comment_id","11","I"},
		{"enabled","TABQA_COMMENTS_enabled","1","I"},
		{"call_id","TABQA_COMMENTS_call_id","50","C"},
		{"form_comment","TABQA_COMMENTS_form_comment","99","X"},
		{"qaform_id","TABQA_COMMENTS_qaform_id","11","I"},
		{"item_code","TABQA_COMMENTS_item_code","5","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABQA_COMMENTS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQA_COMMENTS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQA_COMMENTS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQA_COMMENTS_sys_user_modifica","11","I"},
		{"sys_optilock","TABQA_COMMENTS_sys_optilock","11","I"},
	};
		
	// *************************************************************************
	public static final String[][] TABELLA_QA_PERFTRACK_RULES = {
		{"id_rule","TABQA_PERFTRACKRULES_id_rule","11","I"},
		{"id_rulegroup","TABQA_PERFTRACKRULES_id_rulegroup","11","I"},
		{"enabled","TABQA_PERFTRACKRULES_enabled","1","I"},
		{"rule_target","TABQA_PERFTRACKRULES_rule_target","99","X"},
		{"averaged","TABQA_PERFTRACKRULES_averaged","1","I"},
		{"y_rule","TABQA_PERFTRACKRULES_y_rule","256","C"},
		{"y_score","TABQA_PERFTRACKRULES_y_score","11","I"},
		{"r_rule","TABQA_PERFTRACKRULES_r_rule","256","C"},
		{"r_score","TABQA_PERFTRACKRULES_r_score","11","I"},
		// Standard audit columns
		{"sys_dt_creazione","TABQA_COMMENTS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQA_COMMENTS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQA_COMMENTS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQA_COMMENTS_sys_user_modifica","11","I"},
		{"sys_optilock","TABQA_COMMENTS_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_QA_PERFTRACK_RULEGROUPS = {
		{"id_rulegroup","TABQA_PERFTRACKRULEGROUPS_id_rulegroup","11","I"},
		{"rule_name","TABQA_PERFTRACKRULEGROUPS_rule_name","256","C"},
		{"rule_description","TABQA_PERFTRACKRULEGROUPS_rule_description","99","X"},
		{"queue_id","TABQA_PERFTRACKRULEGROUPS_queue_id","11","I"},
		{"form_id","TABQA_PERFTRACKRULEGROUPS_form_id","11","I"},
		{"visibility_key","TABQA_PERFTRACKRULEGROUPS_visibility_key","50","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABQA_COMMENTS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQA_COMMENTS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQA_COMMENTS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQA_COMMENTS_sys_user_modifica","11","I"},
		{"sys_optilock","TABQA_COMMENTS_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_PRL_NOTES = {
			{"note_id","TABPRL_NOTES_note_id","11","I"},			
			{"enabled","TABPRL_NOTES_enabled","1","I"},
			{"nome_agente","TABPRL_NOTES_nome_agente","30","C"},
			{"note","TABPRL_NOTES_note","99","X"},
			// Standard audit columns
			{"sys_dt_creazione","TABPRL_NOTES_sys_dt_creazione","10","D"},
			{"sys_user_creazione","TABPRL_NOTES_sys_user_creazione","11","I"},
			{"sys_dt_modifica","TABPRL_NOTES_sys_dt_modifica","10","D"},
			{"sys_user_modifica","TABPRL_NOTES_sys_user_modifica","11","I"},
			{"sys_optilock","TABPRL_NOTES_sys_optilock","11","I"},
		};
	// *************************************************************************
	public static final String[][] TABELLA_DBVERSION = {
		{"version_id","TABDBVERSION_version_id","11","I"},
		{"lic_version","TABDBVERSION_lic_version","45","C"},
		{"lic_approved","TABDBVERSION_lic_approved","45","C"},
		// Tag plex
		{"plex_id","TABDBVERSION_plex_id","70","C"},
		};
		
	// *************************************************************************
	public static final String[][] TABELLA_BROADCAST_MSG = {
		{"id_msg","TABBROADCAST_MSG_id_msg","11","I"},			
		{"tst_msg","TABBROADCAST_MSG_tst_msg","10","D"},
		{"testo_msg","TABBROADCAST_MSG_testo_msg","250","C"},
		{"for_everyone","TABBROADCAST_MSG_for_everyone","99","X"},
		{"for_agentid","TABBROADCAST_MSG_for_agentid","99","X"},
		{"by_queue","TABBROADCAST_MSG_by_queue","200","C"},
		{"by_id_supervisor","TABBROADCAST_MSG_by_id_supervisor","11","I"},
		{"by_id_location","TABBROADCAST_MSG_by_id_location","11","I"},
		// Standard audit columns
		{"sys_dt_creazione","TABBROADCAST_MSG_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABBROADCAST_MSG_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABBROADCAST_MSG_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABBROADCAST_MSG_sys_user_modifica","11","I"},
		{"sys_optilock","TABBROADCAST_MSG_sys_optilock","11","I"},
	};
		
	// *************************************************************************
	// Icons used to expand / collapse sections
	public static final String ICON_OPENFLIP = "/img/icons_silk/bullet_toggle_plus.png";
	/**
	 * Both icon paths begin with "/", so a browser resolves them against the server root rather
	 * than the current page's folder. If the application runs under a context path, that prefix
	 * has to be added before the path is emitted. The path pairs with ICON_OPENFLIP, and both
	 * point into the same folder.
	 */
	public static final String ICON_CLOSEFLIP = "/img/icons_silk/bullet_toggle_minus.png";

	// *************************************************************************
	public static final String[][] TABELLA_AGAW_ALARMS = {
		{"queue_id","TABAGAW_ALARMS_queue_id","11","I"},
		
		{"q_qconv_p_visible","TABAGAW_ALARMS_q_qconv_p_visible","11","I"},
		{"q_qconv_p_red","TABAGAW_ALARMS_q_qconv_p_red","50","C"},
		{"q_qconv_p_yellow","TABAGAW_ALARMS_q_qconv_p_yellow","50","C"},
		
		{"q_conv_p_visible","TABAGAW_ALARMS_q_conv_p_visible","11","I"},
		{"q_conv_p_red","TABAGAW_ALARMS_q_conv_p_red","50","C"},
		{"q_conv_p_yellow","TABAGAW_ALARMS_q_conv_p_yellow","50","C"},

		{"q_acl_visible","TABAGAW_ALARMS_q_acl_visible","11","I"},
		{"q_acl_red","TABAGAW_ALARMS_q_acl_red","50","C"},
		{"q_acl_yellow","TABAGAW_ALARMS_q_acl_yellow","50","C"},
		
		{"q_wrap_visible","TABAGAW_ALARMS_q_wrap_visible","11","I"},
		{"q_wrap_red","TABAGAW_ALARMS_q_wrap_red","50","C"},
		{"q_wrap_yellow","TABAGAW_ALARMS_q_wrap_yellow","50","C"},
		
		{"q_avgwait_visible","TABAGAW_ALARMS_q_avgwait_visible","11","I"},
		{"q_avgwait_red","TABAGAW_ALARMS_q_avgwait_red","50","C"},
		{"q_avgwait_yellow","TABAGAW_ALARMS_q_avgwait_yellow","50","C"},

		{"q_maxwait_visible","TABAGAW_ALARMS_q_maxwait_visible","11","I"},
		{"q_maxwait_red","TABAGAW_ALARMS_q_maxwait_red","50","C"},
		{"q_maxwait_yellow","TABAGAW_ALARMS_q_maxwait_yellow","50","C"},

		{"q_n_calls_visible","TABAGAW_ALARMS_q_n_calls_visible","11","I"},
		{"q_n_calls_red","TABAGAW_ALARMS_q_n_calls_red","50","C"},
		{"q_n_calls_yellow","TABAGAW_ALARMS_q_n_calls_yellow","50","C"},
		
		{"q_cph_visible","TABAGAW_ALARMS_q_cph_visible","11","I"},
		{"q_cph_red","TABAGAW_ALARMS_q_cph_red","50","C"},
		{"q_cph_yellow","TABAGAW_ALARMS_q_cph_yellow","50","C"},
		
		{"q_qcph_visible","TABAGAW_ALARMS_q_qcph_visible","11","I"},
		{"q_qcph_red","TABAGAW_ALARMS_q_qcph_red","50","C"},
		{"q_qcph_yellow","TABAGAW_ALARMS_q_qcph_yellow","50","C"},
		
		{"q_sph_visible","TABAGAW_ALARMS_q_sph_visible","11","I"},
		{"q_sph_red","TABAGAW_ALARMS_q_sph_red","50","C"},
		{"q_sph_yellow","TABAGAW_ALARMS_q_sph_yellow","50","C"},
		
		{"qconv_p_visible","TABAGAW_ALARMS_qconv_p_visible","11","I"},
		{"qconv_p_red","TABAGAW_ALARMS_qconv_p_red","50","C"},
		{"qconv_p_yellow","TABAGAW_ALARMS_qconv_p_yellow","50","C"},
		
		{"conv_p_visible","TABAGAW_ALARMS_conv_p_visible","11","I"},
		{"conv_p_red","TABAGAW_ALARMS_conv_p_red","50","C"},
		{"conv_p_yellow","TABAGAW_ALARMS_conv_p_yellow","50","C"},

		{"acl_visible","TABAGAW_ALARMS_acl_visible","11","I"},
		{"acl_red","TABAGAW_ALARMS_acl_red","50","C"},
		{"acl_yellow","TABAGAW_ALARMS_acl_yellow","50","C"},
		
		{"wrap_visible","TABAGAW_ALARMS_wrap_visible","11","I"},
		{"wrap_red","TABAGAW_ALARMS_wrap_red","50","C"},
		{"wrap_yellow","TABAGAW_ALARMS_wrap_yellow","50","C"},

		{"n_calls_visible","TABAGAW_ALARMS_n_calls_visible","11","I"},
		{"n_calls_red","TABAGAW_ALARMS_n_calls_red","50","C"},
		{"n_calls_yellow","TABAGAW_ALARMS_n_calls_yellow","50","C"},
		
		{"cph_visible","TABAGAW_ALARMS_cph_visible","11","I"},
		{"cph_red","TABAGAW_ALARMS_cph_red","50","C"},
		{"cph_yellow","TABAGAW_ALARMS_cph_yellow","50","C"},
		
		{"qcph_visible","TABAGAW_ALARMS_qcph_visible","11","I"},
		{"qcph_red","TABAGAW_ALARMS_qcph_red","50","C"},
		{"qcph_yellow","TABAGAW_ALARMS_qcph_yellow","50","C"},
		
		{"sph_visible","TABAGAW_ALARMS_sph_visible","11","I"},
		{"sph_red","TABAGAW_ALARMS_sph_red","50","C"},
		{"sph_yellow","TABAGAW_ALARMS_sph_yellow","50","C"},
		
		// Standard audit columns
		{"sys_dt_creazione","TABAGAW_ALARMS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABAGAW_ALARMS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABAGAW_ALARMS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABAGAW_ALARMS_sys_user_modifica","11","I"},
		{"sys_optilock","TABAGAW_ALARMS_sys_optilock","11","I"},
		
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_AGAW_DATI = {
		{"id_dato","TABAGAW_DATI_id_dato","11","I"},  
		{"id_run","TABAGAW_DATI_id_run","11","I"},
		{"agente","TABAGAW_DATI_agente","50","C"},
		{"acl","TABAGAW_DATI_acl","11","I"},
		{"acl_alarm","TABAGAW_DATI_acl_alarm","99","X"},		
		{"sph","TABAGAW_DATI_sph","99","X"},
		{"sph_alarm","TABAGAW_DATI_sph_alarm","99","X"},
		{"qcph","TABAGAW_DATI_qcph","99","X"},		
		{"qcph_alarm","TABAGAW_DATI_qcph_alarm","99","X"},
		{"cph","TABAGAW_DATI_cph","99","X"},
		{"cph_alarm","TABAGAW_DATI_cph_alarm","99","X"},
		{"n_calls","TABAGAW_DATI_n_calls","11","I"},
		{"n_calls_alarm","TABAGAW_DATI_n_calls_alarm","99","X"},
		{"qconv_p","TABAGAW_DATI_qconv_p","99","X"},
		{"qconv_p_alarm","TABAGAW_DATI_qconv_p_alarm","99","X"},
		{"conv_p","TABAGAW_DATI_conv_p","99","X"},
		{"conv_p_alarm","TABAGAW_DATI_conv_p_alarm","99","X"},
		{"wrap","TABAGAW_DATI_wrap","11","I"},
		{"wrap_alarm","TABAGAW_DATI_wrap_alarm","99","X"},
		{"logon_status","TABAGAW_DATI_logon_status","99","X"},
		{"last_logon","TABAGAW_DATI_last_logon","10","D"},
		{"logon_pcode","TABAGAW_DATI_logon_pcode","10","C"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_AGAW_LOGS = {
		{"id_logs","TABAGAW_LOGS_id_logs","0","I"},  
		{"tst_entry","TABAGAW_LOGS_tst_entry","10","D"},
		{"subsys","TABAGAW_LOGS_subsys","99","X"},
		{"user_id","TABAGAW_LOGS_user_id","0","I"},
		{"entry","TABAGAW_LOGS_entry","250","C"},
		{"level","TABAGAW_LOGS_level","99","X"},
	};
		
	// *************************************************************************
	public static final String[][] TABELLA_AGAW_RUNS = {
		{"id_run","TABAGAW_RUNS_id_run","11","I"},
		{"run_status","TABAGAW_RUNS_run_status","2","C"},
		{"tst_start","TABAGAW_RUNS_tst_start","10","D"},
		{"tst_complete","TABAGAW_RUNS_tst_complete","10","D"},
		{"queue","TABAGAW_RUNS_queue","50","C"},
		{"n_agents","TABAGAW_RUNS_n_agents","11","I"},
		{"n_calls_taken","TABAGAW_RUNS_n_calls_taken","11","I"},
		{"n_calls_lost","TABAGAW_RUNS_n_calls_lost","11","I"},
		{"n_calls_ongoing","TABAGAW_RUNS_n_calls_ongoing","11","I"},
		{"pid_runner","TABAGAW_RUNS_pid_runner","50","C"},
		{"cod_runner","TABAGAW_RUNS_cod_runner","50","C"},
		{"query_ms","TABAGAW_RUNS_query_ms","11","I"},
		{"insert_ms","TABAGAW_RUNS_insert_ms","11","I"},
		{"q_n_wait","TABAGAW_RUNS_q_n_wait","11","I"},
		{"q_max_wait_sec","TABAGAW_RUNS_q_max_wait_sec","11","I"},
		{"q_acl","TABAGAW_RUNS_q_acl","11","I"},
		{"q_sph","TABAGAW_RUNS_q_sph","99","X"},
		{"q_cph","TABAGAW_RUNS_q_cph","99","X"},
		{"q_n_wait_alarm","TABAGAW_RUNS_q_n_wait_alarm","99","X"},
		{"q_max_wait_sec_alarm","TABAGAW_RUNS_q_max_wait_sec_alarm","99","X"},
		{"q_acl_alarm","TABAGAW_RUNS_q_acl_alarm","99","X"},
		{"q_sph_alarm","TABAGAW_RUNS_q_sph_alarm","99","X"},
		{"q_cph_alarm","TABAGAW_RUNS_q_cph_alarm","99","X"},
		{"q_qcph","TABAGAW_RUNS_q_qcph","99","X"},
		{"q_qcph_alarm","TABAGAW_RUNS_q_qcph_alarm","99","X"},
		{"q_qconv_p","TABAGAW_RUNS_q_qconv_p","99","X"},
		{"q_qconv_p_alarm","TABAGAW_RUNS_q_qconv_p_alarm","99","X"},
		{"q_conv_p","TABAGAW_RUNS_q_conv_p","99","X"},
		{"q_conv_p_alarm","TABAGAW_RUNS_q_conv_p_alarm","99","X"},		
		{"q_wrap","TABAGAW_RUNS_q_wrap","11","I"},
		{"q_wrap_alarm","TABAGAW_RUNS_q_wrap_alarm","99","X"},
		{"q_avgwait","TABAGAW_RUNS_q_avgwait","11","I"},
		{"q_avgwait_alarm","TABAGAW_RUNS_q_avgwait_alarm","99","X"},
	};
	
	
	// *************************************************************************
	public static final String[][] TABELLA_ARCH_CLASSES = {
		{"id_classe","TABARCH_CLASSES_id_classe","11","I"},
		{"nome_classe","TABARCH_CLASSES_nome_classe","15","C"},
		{"des_classe","TABARCH_CLASSES_des_classe","200","C"},
		{"chiavi","TABARCH_CLASSES_chiavi","99","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABARCH_CLASSES_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABARCH_CLASSES_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABARCH_CLASSES_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABARCH_CLASSES_sys_user_modifica","11","I"},
		{"sys_optilock","TABARCH_CLASSES_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_ARCH_USERS = {
		{"user_id","TABARCH_USERS_user_id","11","I"},
		{"login","TABARCH_USERS_login","50","C"},
		{"PASSWORD","TABARCH_USERS_PASSWORD","50","C"},
		{"real_name","TABARCH_USERS_real_name","50","C"},
		{"abilitato","TABARCH_USERS_abilitato","99","X"},
		{"email","TABARCH_USERS_email","50","C"},
		{"masterkey","TABARCH_USERS_masterkey","99","X"},
		{"classe","TABARCH_USERS_classe","11","I"},
		{"chiavi_utente","TABARCH_USERS_chiavi_utente","99","X"},
		{"n_logon","TABARCH_USERS_n_logon","11","I"},
		{"ultimo_logon","TABARCH_USERS_ultimo_logon","10","D"},
		{"commento","TABARCH_USERS_commento","200","C"},
		{"token","TABARCH_USERS_token","50","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABARCH_USERS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABARCH_USERS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABARCH_USERS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABARCH_USERS_sys_user_modifica","11","I"},
		{"sys_optilock","TABARCH_USERS_sys_optilock","11","I"},
		};
			
	// *************************************************************************
	public static final String[][] TABELLA_ARCH_SYSLOG = {		
		{"log_id","TABARCH_SYSLOG_log_id","11","I"},
		{"sys_dt_creazione","TABARCH_SYSLOG_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABARCH_SYSLOG_sys_user_creazione","11","I"},
		{"session","TABARCH_SYSLOG_session","50","C"},
		{"action","TABARCH_SYSLOG_action","11","I"},
		{"text1","TABARCH_SYSLOG_text1","99","X"},
		{"text2","TABARCH_SYSLOG_text2","99","X"},
		{"text3","TABARCH_SYSLOG_text3","99","X"},
		{"text4","TABARCH_SYSLOG_text4","99","X"},
		};

	// ****************************************************************************
	public static final String[][] TABELLA_QM_REPORTS = {
		{"item_id","TABQM_REPORTS_item_id","11","I"},
		{"parent","TABQM_REPORTS_parent","11","I"},
		{"item_type","TABQM_REPORTS_item_type","99","X"},
		{"visibility_key","TABQM_REPORTS_visibility_key","50","C"},
		{"report_to","TABQM_REPORTS_report_to","99","X"},
		{"name_short","TABQM_REPORTS_name_short","10","C"},
		{"title","TABQM_REPORTS_title","50","C"},
		{"subtitle","TABQM_REPORTS_subtitle","100","C"},
		{"dataobject","TABQM_REPORTS_dataobject","50","C"},
		{"parameters","TABQM_REPORTS_parameters","200","C"},
		{"sort_order","TABQM_REPORTS_sort_order","11","I"},
		{"visible_in_all","TABQM_REPORTS_visible_in_all","99","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABQM_REPORTS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQM_REPORTS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQM_REPORTS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQM_REPORTS_sys_user_modifica","11","I"},
		{"sys_optilock","TABQM_REPORTS_sys_optilock","11","I"},
		};
	
	// *************************************************************************
	public static final String[][] TABELLA_EXPORT_JOBS = {
		{"job_id","TABEXPORT_JOBS_job_id","11","I"},
		{"job_name","TABEXPORT_JOBS_job_name","100","C"},
		{"job_status","TABEXPORT_JOBS_job_status","99","X"},
		{"security_key","TABEXPORT_JOBS_security_key","50","C"},
		{"job_folder","TABEXPORT_JOBS_job_folder","200","C"},
		{"job_type_code","TABEXPORT_JOBS_job_type_code","6","I"},
		{"job_params","TABEXPORT_JOBS_job_params","200","C"},		
		// Standard audit columns
		{"sys_dt_creazione","TABEXPORT_JOBS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABEXPORT_JOBS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABEXPORT_JOBS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABEXPORT_JOBS_sys_user_modifica","11","I"},
		{"sys_optilock","TABEXPORT_JOBS_sys_optilock","11","I"},
		};
	
	// *************************************************************************
	public static final String[][] TABELLA_EXPORT_CALLS = {
		{"call_id","TABEXPORT_CALLS_call_id","11","I"},
		{"job_id","TABEXPORT_CALLS_job_id","11","I"},
		{"call_status","TABEXPORT_CALLS_call_status","99","X"},
		{"ast_uniqueid","TABEXPORT_CALLS_ast_uniqueid","100","C"},
		{"sys_dt_creazione","TABEXPORT_CALLS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABEXPORT_CALLS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABEXPORT_CALLS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABEXPORT_CALLS_sys_user_modifica","11","I"},
		{"sys_optilock","TABEXPORT_CALLS_sys_optilock","11","I"},
		{"ast_queue","TABEXPORT_CALLS_ast_queue","100","C"},
		{"ast_timestart","TABEXPORT_CALLS_ast_timestart","10","C"},
		{"ast_waittime","TABEXPORT_CALLS_ast_waittime","10","C"},
		{"ast_talktime","TABEXPORT_CALLS_ast_talktime","10","C"},
		{"ast_agent","TABEXPORT_CALLS_ast_agent","100","C"},
		{"ast_caller","TABEXPORT_CALLS_ast_caller","100","C"},
		{"ast_callstatus","TABEXPORT_CALLS_ast_callstatus","10","C"},
		{"ast_queuepos","TABEXPORT_CALLS_ast_queuepos","10","C"},
		{"ast_disconnection","TABEXPORT_CALLS_ast_disconnection","100","C"},
		{"ast_attempts","TABEXPORT_CALLS_ast_attempts","10","C"},
		{"ast_stints","TABEXPORT_CALLS_ast_stints","10","C"},
		{"ast_server","TABEXPORT_CALLS_ast_server","100","C"},
		{"ast_ivr","TABEXPORT_CALLS_ast_ivr","100","C"},
		{"ast_dnis","TABEXPORT_CALLS_ast_ivr","100","C"},
		{"job_type_code","TABEXPORT_CALLS_job_type_code","6","I"},
		{"job_param1","TABEXPORT_CALLS_job_param1","128","C"},
		{"job_param2","TABEXPORT_CALLS_job_param2","128","C"},
		{"job_param3","TABEXPORT_CALLS_job_param3","128","C"},
		};
		
	// *************************************************************************
	public static final String[][] TABELLA_REPORTS_EXPORT = {
		{"id","TABREPORTS_EXPORT_id","11","I"},
		{"name","TABREPORTS_EXPORT_name","255","C"},
		{"period","TABREPORTS_EXPORT_period","5","C"},
		{"queue_id","TABREPORTS_EXPORT_queue_id","11","I"},
		{"report_id","TABREPORTS_EXPORT_report_id","11","I"},
		{"email_list","TABREPORTS_EXPORT_email_list","255","C"},
		{"export_type","TABREPORTS_EXPORT_export_type","99","X"},
		{"orientation","TABREPORTS_EXPORT_orientation","99","X"},
		{"security_key","TABREPORTS_EXPORT_security_key","50","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABREPORTS_EXPORT_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABREPORTS_EXPORT_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABREPORTS_EXPORT_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABREPORTS_EXPORT_sys_user_modifica","11","I"},
		{"sys_optilock","TABREPORTS_EXPORT_sys_optilock","11","I"},
		};
	
	// *************************************************************************
	public static final String[][] TABELLA_CRONJOBS = {
		{"cron_id","TABCRONJOBS_cron_id","11","I"},
		{"job_type","TABCRONJOBS_job_type","255","C"},
		{"job_id","TABCRONJOBS_job_id","255","C"},
		{"description","TABCRONJOBS_description","11","I"},
		{"is_recurring","TABCRONJOBS_is_recurring","11","I"},
		{"hour","TABCRONJOBS_hour","8","C"},		
		{"dow","TABCRONJOBS_dow","13","C"},
		{"dom","TABCRONJOBS_dom","99","C"},
		{"is_enabled","TABCRONJOBS_enabled","1","I"},
		{"last_run_end","TABCRONJOBS_lastrun_end","11","I"},
		{"last_run_state","TABCRONJOBS_lastrun_state","99","X"},
		{"is_running","TABCRONJOBS_running","1","I"},
		{"as_user","TABCRONJOBS_as_user","1","I"},
		// Standard audit columns
		{"sys_dt_creazione","TABCRONJOBS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABCRONJOBS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABCRONJOBS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABCRONJOBS_sys_user_modifica","11","I"},
		{"sys_optilock","TABCRONJOBS_sys_optilock","11","I"},
		};
	
	// *************************************************************************
	public static final String[][] TABELLA_CBTS = {
		{"id","TABCBTS_id","11","I"},
		{"name","TABCBTS_name","45","C"},
		{"description","TABCBTS_description","100","C"},
		{"read_key","TABCBTS_read_key","100","C"},		
		{"url","TABCBTS_url","255","C"},
		{"deleted","TABCBTS_deleted","99","X"},
		{"track","TABCBTS_track","11","I"},		
		// Standard audit columns
		{"sys_dt_creazione","TABCBTS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABCBTS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABCBTS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABCBTS_sys_user_modifica","11","I"},
		{"sys_optilock","TABCBTS_sys_optilock","11","I"},
		};
			
	// *************************************************************************
	public static final String[][] TABELLA_TASKS = {
		{"task_id","TABTASKS_call_id","11","I"},
		{"to_user","TABTASKS_to_user","11","I"},
		{"to_class","TABTASKS_to_class","11","I"},
		{"task_type","TABTASKS_task_type","11","I"},
		{"task_status","TABTASKS_task_status","4","I"},
		{"related_to","TABTASKS_related_to","11","I"},
		{"refers_to","TABTASKS_refers_to","11","I"},
		{"call_id","TABTASKS_call_id","50","C"},
		{"message","TABTASKS_message","128","C"},
		{"data1","TABTASKS_data1","128","C"},
		{"data2","TABTASKS_data2","128","C"},
		{"data3","TABTASKS_data3","128","C"},
		{"qm_tasks","TABTASKS_qm_tasks","99","X"},		
		{"valid_from","TABTASKS_valid_from","10","D"},
		{"expires_on","TABTASKS_expires_on","10","D"},
		{"processed_on","TABTASKS_processed_on","10","D"},
		// Standard audit columns
		{"sys_dt_creazione","TABTASKS_JOBS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABTASKS_JOBS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABTASKS_JOBS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABTASKS_JOBS_sys_user_modifica","11","I"},
		{"sys_optilock","TABTASKS_JOBS_sys_optilock","11","I"},
		};

	// *************************************************************************
	public static final String[][] TABELLA_IVR = {
		{"ivr_id","TABIVR_ivr_id","11","I"},
		{"ivr_k","TABIVR_ivr_k","100","C"},
		{"ivr_v","TABIVR_ivr_v","200","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABIVR_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABIVR_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABIVR_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABIVR_sys_user_modifica","11","I"},
		{"sys_optilock","TABIVR_sys_optilock","11","I"},
	};
		
	// *************************************************************************
	public static final String[][] TABELLA_DNIS = {
		{"dnis_id","TABDNIS_dnis_id","11","I"},
		{"dnis_k","TABDNIS_dnis_k","100","C"},
		{"dnis_v","TABDNIS_dnis_v","200","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABDNIS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABDNIS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABDNIS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABDNIS_sys_user_modifica","11","I"},
		{"sys_optilock","TABDNIS_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_QM_TASKS = {
		{"task_id","TABQM_TASKS_task_id","11","I"},
		{"to_user","TABQM_TASKS_to_user","11","I"},
		{"to_class","TABQM_TASKS_to_class","11","I"},
		{"task_type","TABQM_TASKS_task_type","11","I"},
		{"task_status","TABQM_TASKS_task_status","99","X"},
		{"related_to","TABQM_TASKS_related_to","11","I"},
		{"refers_to","TABQM_TASKS_refers_to","11","I"},
		{"message","TABQM_TASKS_message","99","X"},
		{"data1","TABQM_TASKS_data1","99","X"},
		{"data2","TABQM_TASKS_data2","99","X"},
		{"data3","TABQM_TASKS_data3","99","X"},
		{"notes","TABQM_TASKS_notes","99","X"},		
		{"valid_from","TABQM_TASKS_valid_from","10","D"},
		{"expires_on","TABQM_TASKS_expires_on","10","D"},
		{"processed_on","TABQM_TASKS_processed_on","10","D"},
		// Standard audit columns
		{"sys_dt_creazione","TABQM_TASKS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQM_TASKS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQM_TASKS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQM_TASKS_sys_user_modifica","11","I"},
		{"sys_optilock","TABQM_TASKS_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_RECORD_TAGS = {
		{"id","TAB_RECORD_TAGS_id","11","I"},
		{"call_id","TAB_RECORD_TAGS_call_id","99","X"},
		{"record_title","TAB_RECORD_TAGS_record_title","99","X"},
		{"visible","TAB_RECORD_TAGS_visible","1","I"},
		{"color","TAB_RECORD_TAGS_color","1","I"},
		{"time","TAB_RECORD_TAGS_time","11","I"},
		{"duration","TAB_RECORD_TAGS_duration","11","I"},
		{"message","TAB_RECORD_TAGS_message","99","X"},		
		// Standard audit columns
		{"sys_dt_creazione","TAB_RECORD_TAGS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TAB_RECORD_TAGS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TAB_RECORD_TAGS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TAB_RECORD_TAGS_sys_user_modifica","11","I"},
		{"sys_optilock","TAB_RECORD_TAGS_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_SKILLS = {
		{"skill_id","TABSKILLS_skill_id","11","I"},
		{"sk_code","TABSKILLS_sk_code","100","C"},
		{"sk_descr","TABSKILLS_sk_descr","200","C"},
		{"sk_sort_weight","TABSKILLS_sk_sort_weight","11","I"},
		{"key_visible","TABSKILLS_key_visible","200","C"},		
		// Standard audit columns
		{"sys_dt_creazione","TABSKILLS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABSKILLS_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABSKILLS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABSKILLS_sys_user_modifica","11","I"},
		{"sys_optilock","TABSKILLS_sys_optilock","11","I"},
	};
	
	// *************************************************************************
	public static final String[][] TABELLA_QM_QUERIES = {
		{"id","TABQM_QUERIES_id","11","I"},
		{"name","TABQM_QUERIES_name","255","C"},
		{"visibility_key","TABQM_QUERIES_visibility_key","255","C"},
		{"recipe","TABQM_QUERIES_recipe","1023","C"},
		{"target_user_id","TABQM_QUERIES_target_user_id","11","I"},
		{"report_type","TABQM_QUERIES_report_type","255","C"},
		// Standard audit columns
		{"sys_dt_creazione","TABQM_QUERIES_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABQM_QUERIES_sys_user_creazione","11","I"},
		{"sys_dt_modifica","TABQM_QUERIES_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABQM_QUERIES_sys_user_modifica","11","I"},
		{"sys_optilock","TABQM_QUERIES_sys_optilock","11","I"},
		};
	
	// *************************************************************************
	public static final String[][] ERRORI_NOTI = {
		// Errori da ignorare nella consulta dei logs
		{"SESS","richiede una chiave non diponibile all'utente corrente"},
		{"SESS","non consente la creazione di una nuova sessione"},
		{"SESS","login senza oDec"},
		{"SESS","The agent is null"},		
		{"SESS","Pagina destinazione non impostata per chiave"},
		{"JDBC","is not allowed to connect to this MySQL server"},		
		{"JDBC","Access denied for user"},
		{"JDBC","java.lang.ClassNotFoundException: com.mysql.jdbc.Driver"},
		{"JDBC","unknown database"},
		{"JDBC","does not support authentication protocol"},
		{"DISK","(errno: 28)"},
		{"DISK","(errno: 30)"},		
		};
	
	// *************************************************************************
	 public static final String[][] TABELLA_USER_PREFS = { 
		 {"pref_id", "TABUSER_PREFS_pref_id", "10", "I"},		
		 {"entity_type", "TABUSER_PREFS_entity_type", "99", "X"}, 
		 {"entity_identifier", "TABUSER_PREFS_entity_identifier", "11", "I"},
		 {"preference", "TABUSER_PREFS_preference", "250", "C"}, 
		 {"value", "TABUSER_PREFS_value", "250", "C"}, 
		// Standard audit columns
         {"sys_dt_creazione", "TABUSER_PREFS_sys_dt_creazione", "10", "D"}, 
         {"sys_user_creazione", "TABUSER_PREFS_sys_user_creazione", "11", "I"}, 
         {"sys_dt_modifica", "TABUSER_PREFS_sys_dt_modifica", "10", "D"},
		 {"sys_user_modifica", "TABUSER_PREFS_sys_user_modifica", "11", "I"},
		 {"sys_optilock", "TABUSER_PREFS_sys_optilock", "11", "I"}, 
	 };
			 
	// *************************************************************************
	public static String[][] TABELLA_KNOWN_NUMBERS = {			
			{"number_id","TABKNOWN_NUMBERS_number_id","11","I"},
			{"number","TABKNOWN_NUMBERS_number","255","C"},
			{"normalized_number","TABKNOWN_NUMBERS_normalized_number","30","C"},
			{"action","TABKNOWN_NUMBERS_action","255","C"}, 
			{"name","TABKNOWN_NUMBERS_name","255","C"},
			{"description","TABKNOWN_NUMBERS_description","255","C"},
			{"expires_on","TABKNOWN_NUMBERS_expires_on","10","D"},
			{"affinity","TABKNOWN_NUMBERS_affinity","255","C"},
			{"n_hits","TABKNOWN_NUMBERS_n_hits","11","I"},
			{"last_hit","TABKNOWN_NUMBERS_last_hit","10","D"},
			// Standard audit columns
	         {"sys_dt_creazione","TABKNOWN_NUMBERS_sys_dt_creazione","10","D"}, 
	         {"sys_user_creazione","TABKNOWN_NUMBERS_sys_user_creazione","11","I"}, 
	         {"sys_dt_modifica","TABKNOWN_NUMBERS_sys_dt_modifica","10","D"},
			 {"sys_user_modifica","TABKNOWN_NUMBERS_sys_user_modifica","11","I"},
			 {"sys_optilock","TABKNOWN_NUMBERS_sys_optilock","11","I"}, 	     
		};
	
	// *************************************************************************
	 public static String[][] TABELLA_RT3_WALLBOARDS = { 
		 {"wallboard_id","TABRT3_WALLBOARDS_wallboard_id","11","I"},
		 {"title","TABRT3_WALLBOARDS_title","100","C"},
		 {"description","TABRT3_WALLBOARDS_description","100","C"},
		 {"seckey","TABRT3_WALLBOARDS_seckey","100","C"},
		 {"as_json","TABRT3_WALLBOARDS_as_json","99","X"},
		 {"is_public","TABRT3_WALLBOARDS_is_public","11","I"},
		// Standard audit columns
         {"sys_dt_creazione","TABRT3_WALLBOARDS_sys_dt_creazione","10","D"}, 
         {"sys_user_creazione","TABRT3_WALLBOARDS_sys_user_creazione","11","I"}, 
         {"sys_dt_modifica","TABRT3_WALLBOARDS_sys_dt_modifica","10","D"},
		 {"sys_user_modifica","TABRT3_WALLBOARDS_sys_user_modifica","11","I"},
		 {"sys_optilock","TABRT3_WALLBOARDS_sys_optilock","11","I"}, 	
	 };
			 
	// *************************************************************************
	 public static String[][] TABELLA_CRON_JOBS = { 
	 		{"cron_id","TABCRON_JOBS_cron_id","0","I"},
	 		{"job_type","TABCRON_JOBS_job_type","10","C"},
	 		{"job_id","TABCRON_JOBS_job_id","0","I"},
	 		{"description","TABCRON_JOBS_description","100","C"},
	 		{"is_recurring","TABCRON_JOBS_is_recurring","99","X"},
	 		{"hour","TABCRON_JOBS_hour","6","C"},
	 		{"dow","TABCRON_JOBS_dow","8","C"},
	 		{"dom","TABCRON_JOBS_dom","100","C"},
	 		{"is_enabled","TABCRON_JOBS_is_enabled","99","X"},
	 		{"as_user","TABCRON_JOBS_as_user","0","I"},
	 		{"last_run_end","TABCRON_JOBS_last_run_end","10","D"},
	 		{"last_run_state","TABCRON_JOBS_last_run_state","10","C"},
	 		{"is_running","TABCRON_JOBS_is_running","99","X"},
	 		// Standard audit columns
	 		{"sys_dt_creazione","TABCRON_JOBS_sys_dt_creazione","10","D"}, 
	 		{"sys_user_creazione","TABCRON_JOBS_sys_user_creazione","11","I"}, 
	 		{"sys_dt_modifica","TABCRON_JOBS_sys_dt_modifica","10","D"},
	 		{"sys_user_modifica","TABCRON_JOBS_sys_user_modifica","11","I"},
	 		{"sys_optilock","TABCRON_JOBS_sys_optilock","11","I"}, 
	 	};
	 
	// *************************************************************************
	public static String[][] TABELLA_CUSTOM_BLOCKS = { 
			{"id","TABCUSTOM_BLOCKS_id","11","I"},
			{"block_id","TABCUSTOM_BLOCKS_block_id","30","C"},
			{"title","TABCUSTOM_BLOCKS_title","255","C"},
			{"description","TABCUSTOM_BLOCKS_description","99","X"},
			{"security_key","TABCUSTOM_BLOCKS_security_key","255","C"},
			{"block_provider","TABCUSTOM_BLOCKS_block_provider","255","C"},
			{"source_body","TABCUSTOM_BLOCKS_source_body","99","X"},
			{"source_recap","TABCUSTOM_BLOCKS_source_recap","99","X"},
	 		{"attributes","TABCUSTOM_BLOCKS_attributes","99","X"},
	 		{"graph_provider","TABCUSTOM_BLOCKS_graph_provider","255","C"},
	 		{"graph_params","TABCUSTOM_BLOCKS_graph_params","99","X"},
			// Standard audit columns
	 		{"sys_dt_creazione","TABCUSTOM_BLOCKS_sys_dt_creazione","10","D"},
	 		{"sys_user_creazione","TABCUSTOM_BLOCKS_sys_user_creazione","11","I"}, 
	 		{"sys_dt_modifica","TABCUSTOM_BLOCKS_sys_dt_modifica","10","D"},
	 		{"sys_user_modifica","TABCUSTOM_BLOCKS_sys_user_modifica","11","I"},
	 		{"sys_optilock","TABCUSTOM_BLOCKS_sys_optilock","11","I"},		
	 		}; 

	// *************************************************************************
	public static String[][] TABELLA_CLIENTS = { 
			{"id","TABCLIENTS_id","11","I"},
			{"name","TABCLIENTS_name","50","C"},
			{"contact","TABCLIENTS_contact","50","C"},
			{"email","TABCLIENTS_email","50","C"},
			{"status","TABCLIENTS_status","99","X"},
			{"notes","TABCLIENTS_notes","99","X"},
			{"security_key","TABCLIENTS_security_key","255","C"},
			{"external_ref","TABCLIENTS_external_ref","50","C"},
			{"merge_id","TABCLIENTS_merge_id","11","I"},
			// Standard audit columns
	 		{"sys_dt_creazione","TABCLIENTS_sys_dt_creazione","10","D"},
	 		{"sys_user_creazione","TABCLIENTS_sys_user_creazione","11","I"}, 
	 		{"sys_dt_modifica","TABCLIENTS_sys_dt_modifica","10","D"},
	 		{"sys_user_modifica","TABCLIENTS_sys_user_modifica","11","I"},
	 		{"sys_optilock","TABCLIENTS_sys_optilock","11","I"},		
	 		}; 
	
	// *************************************************************************
	public static String[][] TABELLA_CASES = { 
			{"id","TABCASES_id","11","I"},
			{"title","TABCASES_title","50","C"},
			{"client_id","TABCASES_client_id","11","I"},
			{"contact","TABCASES_contact","50","C"},
			{"email","TABCASES_email","50","C"},
			{"status","TABCASES_status","99","X"},
			{"notes","TABCASES_notes","99","X"},
			{"external_ref","TABCASES_external_ref","50","C"},
			{"merge_id","TABCASES_merge_id","11","I"},
			{"security_key","TABCASES_security_key","255","C"},
			// Standard audit columns
	 		{"sys_dt_creazione","TABCASES_sys_dt_creazione","10","D"},
	 		{"sys_user_creazione","TABCASES_sys_user_creazione","11","I"}, 
	 		{"sys_dt_modifica","TABCASES_sys_dt_modifica","10","D"},
	 		{"sys_user_modifica","TABCASES_sys_user_modifica","11","I"},
	 		{"sys_optilock","TABCASES_sys_optilock","11","I"},		
	 		}; 
	
	// *************************************************************************
	public static String[][] TABELLA_AMO_NUMBERS = { 
		{"amo_number_id","TABAMO_NUMBERS_amo_number_id","11","I"},
		{"amo_list_id","TABAMO_NUMBERS_amo_list_id","11","I"},
		{"number","TABAMO_NUMBERS_number","100","C"},
		{"attributes","TABAMO_NUMBERS_attributes","99","X"},
		{"valid_from","TABAMO_NUMBERS_valid_from","10","D"},
		{"state","TABAMO_NUMBERS_state","99","X"},
		{"state_valid_through","TABAMO_NUMBERS_state_valid_through","10","D"},
		{"retry_no","TABAMO_NUMBERS_retry_no","11","I"},
		{"current_uid","TABAMO_NUMBERS_current_uid","100","C"},
		{"previous_retries","TABAMO_NUMBERS_previous_retries","99","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABAMO_NUMBERS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABAMO_NUMBERS_sys_user_creazione","11","I"}, 
		{"sys_dt_modifica","TABAMO_NUMBERS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABAMO_NUMBERS_sys_user_modifica","11","I"},
		{"sys_optilock","TABAMO_NUMBERS_sys_optilock","11","I"},		
		}; 
		
	// *************************************************************************
	public static String[][] TABELLA_AMO_LISTS = { 
		{"amo_list_id","TABAMO_LISTS_amo_list_id","11","I"},
		{"queue_id","TABAMO_LISTS_queue_id","11","I"},
		{"list_name","TABAMO_LISTS_list_name","100","C"},
		{"list_notes","TABAMO_LISTS_list_notes","250","C"},
		{"weight","TABAMO_LISTS_weight","11","I"},
		{"state","TABAMO_LISTS_state","99","X"},
		// Standard audit columns
		{"sys_dt_creazione","TABAMO_LISTS_sys_dt_creazione","10","D"},
		{"sys_user_creazione","TABAMO_LISTS_sys_user_creazione","11","I"}, 
		{"sys_dt_modifica","TABAMO_LISTS_sys_dt_modifica","10","D"},
		{"sys_user_modifica","TABAMO_LISTS_sys_user_modifica","11","I"},
		{"sys_optilock","TABAMO_LISTS_sys_optilock","11","I"},		
		}; 		
	
	// *************************************************************************
	// Transcription / AI servers
	public static String[][] TABELLA_TRANSCRIPTION_SERVERS_LISTS = { 
			{"server_id","TABLEAISERVER_server_id","11","I"},
			{"server_name","TABLEAISERVER_server_name","100","C"},
			{"description","TABLEAISERVER_description","250","C"},
			{"driver","TABLEAISERVER_driver","100","C"},
			{"driver_parms","TABLEAISERVER_driver_parms","250","C"},
			{"url","TABLEAISERVER_url","150","C"},
			{"auth_token","TABLEAISERVER_auth_token","150","C"},
			{"max_channels","TABLEAISERVER_max_channels","11","I"},
			{"priority","TABLEAISERVER_priority","11","I"},
			{"tags","TABLEAISERVER_tags","150","C"},
			{"server_status","TABLEAISERVER_server_status","150","C"},
			{"healthy","TABLEAISERVER_healthy","150","C"},
			{"last_health","TABLEAISERVER_last_health","150","C"},				
			// Standard audit columns
			{"sys_dt_creazione","TABLEAISERVER_sys_dt_creazione","10","D"},
			{"sys_user_creazione","TABLEAISERVER_sys_user_creazione","11","I"}, 
			{"sys_dt_modifica","TABLEAISERVER_sys_dt_modifica","10","D"},
			{"sys_user_modifica","TABLEAISERVER_sys_user_modifica","11","I"},
			{"sys_optilock","TABLEAISERVER_sys_optilock","11","I"},		
		}; 
			
	// *************************************************************************
	public static String[][] TABELLA_TRANSCRIPTION_CHANNELS_LISTS = { 
			{"channel_id","TABLEAICHANNEL_channel_id","11","I"},
			{"server_id","TABLEAICHANNEL_server_id","11","I"},
			{"agent_id","TABLEAICHANNEL_agent_id","11","I"},
			{"remote_job_id","TABLEAICHANNEL_remote_job_id","128","C"},
			{"media_file","TABLEAICHANNEL_media_file","512","C"},
			{"state","TABLEAICHANNEL_state","150","C"},
			{"optilock_on_reservation","TABLEAICHANNEL_optilock_on_reservation","150","C"},
			// This is the SYS date of reservation
			{"reserved_at","TABLEAICHANNEL_reserved_at","10","D"},
			// This is the remote server last seen
			{"last_seen","TABLEAICHANNEL_last_seen","10","D"},
			// This is the SYS date of completion or failure
			{"completed_at","TABLEAICHANNEL_completed_at","10","D"},
			{"tokensIn","TABLEAICHANNEL_tokensIn","11","I"},
			{"tokensOut","TABLEAICHANNEL_tokensOut","11","I"},							
		}; 

	// *************************************************************************
	public static final String OS_NAME = FA.retrieveOsName();
				
}
