/*
 * Holds the string names of user permission keys, plus static checks that answer whether a given
 * LUser may reach a menu or feature. Each check passes one or more of these constants, or a
 * literal string, to LUser.hasKey and joins the answers with || or &&. canAccessRightHomepageMenu
 * builds on three other checks, so changing any of those changes it too. Every check calls
 * u.hasKey directly, so u must not be null. With ||, the tests short-circuit in the order written,
 * and with && the first missing key stops evaluation.
 */
package ch.garlevan.app.queuemetrics;

import it.garlevan.tpf.common.containers.LUser;

public class Keys {
	
	   /**
	    * Each constant's value is the string passed to hasKey, so renaming a Java field is
	    * harmless but editing a value changes which stored key matches.
	    */
	   public static final String USR_AMO 
	   					= "USR_AMO";
	   
	   public static final String HIDE_NUMBERS 
	   					= "HIDE_NUMBERS";
	   
	   public static final String NODIALOUT 
	   					= "NODIALOUT";

	   /**
	    * USR_HID is read only by canUseHID in this class.
	    */
	   public static final String USR_HID 
	   					= "USR_HID";
	   /**
	    * The chat and ephemeral keys are declared here but no check in this class reads them.
	    */
	   public static final String CHAT_READ 
			            = "CHAT_READ";
	   public static final String CHAT_WRITE 
			            = "CHAT_WRITE";
	   public static final String CHAT_EDIT 
			            = "CHAT_EDIT";
	   public static final String CHAT_DELETE 
			            = "CHAT_DELETE";
	   
	   public static final String EPHEMERAL_READ 
			            = "EPHEMERAL_READ";
	   public static final String EPHEMERAL_WRITE 
			            = "EPHEMERAL_WRITE";
	   
	   /**
	    * The only constant here whose value differs from its field name, so a search for the field
	    * name will not match the stored key "TRANS_SERVER".
	    */
	   public static final String TRANSCRIPTION_SERVER_KEY 
			            = "TRANS_SERVER";
	    
	   /**
	    * These three QA keys are not used by any check in this class.
	    */
	   public static final String QA_TRACK 			= "QA_TRACK";
	   public static final String QA_REPLACE 		= "QA_REPLACE";
	   public static final String QA_REMOVE 		= "QA_REMOVE";


	   /**
	    * Role-like names kept with the other keys. No predicate here tests them, so they matter
	    * only to callers outside this class.
	    */
	   public static final String USER 				= "USER";
	   public static final String AGENT 			= "AGENT";
	   public static final String ROBOT 			= "ROBOT";
	   public static final String SUPERVISOR 		= "SUPERVISOR";
	   public static final String VISITOR 			= "VISITOR";
	   
	   /**
	    * USRADMIN is tested by both canAccessConfigMenu and canAccessSynchronizer, while
	    * USRADMIN_RESTRICTED appears in neither, so a user holding only the restricted key gets
	    * false from both.
	    */
	   public static final String USRADMIN 				= "USRADMIN";
	   public static final String USRADMIN_RESTRICTED 	= "USRADMIN_RESTRICTED";
	   public static final String USR_AGENT 			= "USR_AGENT";
	   public static final String USR_QUEUE 			= "USR_QUEUE";
	   public static final String USR_LOCATION 			= "USR_LOCATION";
	   public static final String USR_OUTCOME 			= "USR_OUTCOME";
	   public static final String USR_CALLTAG 			= "USR_CALLTAG";
	   public static final String USR_CBTS 				= "USR_CBTS";
	   public static final String USR_PCODE 			= "USR_PCODE";
	   public static final String USR_QAEDIT			= "USR_QAEDIT";
	   public static final String USR_SKILLS 			= "USR_SKILLS";
	   public static final String QA_PERF_RULES			= "QA_PERF_RULES";
	   public static final String USR_AGROUPS 			= "USR_AGROUPS";
	   public static final String USR_IVR 				= "USR_IVR";
	   public static final String USR_DNIS 				= "USR_DNIS";
	   public static final String USR_REPORTS 			= "USR_REPORTS";
	   public static final String USR_REPORTS_EXPORT_EDIT 	= "USR_REPORTS_EXPORT_EDIT";
	   public static final String USR_CRONJOBS_EDIT 	= "USR_CRONJOBS_EDIT";
	   public static final String USR_CUSTOMBLOCKS_EDIT = "USR_CUSTOMBLOCKS_EDIT";
	   public static final String USR_CLIENTS_EDIT		= "USR_CLIENTS_EDIT";
	   public static final String USR_CASES_EDIT		= "USR_CASES_EDIT";
	   public static final String AGAW_ADM 				= "AGAW_ADM";
	   public static final String USR_MYSQL 			= "USR_MYSQL";
	   public static final String SYNCHRONIZER 			= "SYNCHRONIZER";
	   public static final String KEYUPDATE 			= "KEYUPDATE";
	   public static final String USR_SYSLOG 			= "USR_SYSLOG";
	   public static final String USR_DIAGNOSTICS 		= "USR_DIAGNOSTICS";
	   public static final String EDIT_CFG 				= "EDIT_CFG";
	   public static final String SQUERY_ADD 			= "SQUERY_ADD";
	   public static final String SQUERY_FORALL 		= "SQUERY_FORALL";
	   public static final String USR_KNUMBERS 			= "USR_KNUMBERS";
	   /**
	    * The realtime, wallboard, monitoring, batch, task and payroll keys below are declared for
	    * outside callers. Of them, only BATCH_ADM and TASK_PUSH_TC are read by checks in this
	    * class.
	    */
	   public static final String REALTIME 				= "REALTIME";
	   public static final String RTLIVE 				= "RTLIVE";
	   public static final String RT_ADDMEMBER 			= "RT_ADDMEMBER";
	   public static final String RT_REMOVEMEMBER 		= "RT_REMOVEMEMBER";
	   public static final String RT_PAUSEAGENT 		= "RT_PAUSEAGENT";
	   public static final String RT_UNPAUSEAGENT 		= "RT_UNPAUSEAGENT";
	   public static final String RT_SENDTEXTAGENT 		= "RT_SENDTEXTAGENT";
	   public static final String RT_HANGUPCALL 		= "RT_HANGUPCALL";
	   public static final String RT_TRANSFERCALL 		= "RT_TRANSFERCALL";
	   public static final String WALLBOARD_ADD 		= "WALLBOARD_ADD";
	   public static final String WALLBOARD_FORALL 		= "WALLBOARD_FORALL";
	   public static final String WALLBOARD_PHONE 		= "WALLBOARD_PHONE";
	   public static final String QA_REPORT 			= "QA_REPORT";
	   public static final String QA_PERF_TRACK 		= "QA_PERF_TRACK";
	   public static final String QA_CALREP 			= "QA_CALREP";
	   public static final String QA_GRADER 			= "QA_GRADER";
	   public static final String CALLMONITOR 			= "CALLMONITOR";
	   public static final String CALLMONITOR_ADDTAGS 	= "CALLMONITOR_ADDTAGS";
	   public static final String CALLMONITOR_DELTAGS 	= "CALLMONITOR_DELTAGS";
	   public static final String MON_AUDIO 			= "MON_AUDIO";
	   public static final String MON_WHISPER 			= "MON_WHISPER";
	   public static final String MON_BARGE 			= "MON_BARGE";
	   public static final String MON_VNC 				= "MON_VNC";
	   public static final String BATCH_ADM 			= "BATCH_ADM";
	   public static final String BATCH_ADD 			= "BATCH_ADD";
	   public static final String BATCH_VIEW 			= "BATCH_VIEW";
	   public static final String BATCH_DEL 			= "BATCH_DEL";
	   public static final String TASKS 				= "TASKS";
	   public static final String TASKS_REP 			= "TASKS_REP";
	   public static final String TASKS_VIEWALL 		= "TASKS_VIEWALL";
	   public static final String TASK_PUSH_TC 			= "TASK_PUSH_TC";
	   public static final String PAYROLL				= "PAYROLL";
	   public static final String PAYROLL_REMOVENOTE	= "PAYROLL_REMOVENOTE";
	   public static final String QLOG_EDIT 			= "QLOG_EDIT";
	   public static final String QLOG_LNGR 			= "QLOG_LNGR";
	   public static final String CHPASSWD 				= "CHPASSWD";
	   public static final String QUEUE_AN 				= "QUEUE_AN";
	   public static final String QUEUE_LST 			= "QUEUE_LST";
	   public static final String AGREP 				= "AGREP";
	   public static final String CLOSECALLS 			= "CLOSECALLS";
	   public static final String BRO_MSG 				= "BRO_MSG";
	   public static final String MON_IM 				= "MON_IM";
	   public static final String USR_REPORTS_EXPORT 	= "USR_REPORTS_EXPORT";
	   public static final String AGAW 					= "AGAW";
	   public static final String AGAW_REP 				= "AGAW_REP";
	   public static final String SSAREPORT 			= "SSAREPORT";
	   public static final String AUTOANSWER_PHONE 		= "AUTOANSWER_PHONE";
	   public static final String QUEUE_LOGIN_ASSIGNED_ONLY = "QUEUE_LOGIN_ASSIGNED_ONLY";
	   public static final String WQLOADER 				= "WQLOADER";
	   public static final String PBXAPI 				= "PBXAPI";


	   /**
	    * can the current user access the "config" list and pages
	    * in the main HomePage?
	    */
	   public static boolean canAccessConfigMenu(LUser u) {
		   // True as soon as any one of 24 keys is held, for example a user with only USR_REPORTS
		   // passes at the 16th test. "USR_OUTBOUND" is tested as a literal with no matching
		   // constant, so it must be edited here directly. USR_DIAGNOSTICS is not in this list,
		   // and neither are the sysadmin keys.
		   return
		   		u.hasKey(USRADMIN)
		   		||
		   		u.hasKey(USR_QUEUE)
		   		||
		   		u.hasKey(USR_AMO)
		   		||
		   		u.hasKey(USR_AGENT)
		   		||
		   		u.hasKey(USR_OUTCOME)
		   		||
		   		u.hasKey(USR_CALLTAG)
		   		||
		   		u.hasKey(USR_AGROUPS)
		   		||
		   		u.hasKey(USR_LOCATION)
		   		||
		   		u.hasKey(USR_PCODE)
		   		||
		   		u.hasKey(USR_QAEDIT)
		   		||
		   		u.hasKey(USR_IVR)
		   		||
		   		u.hasKey(USR_SKILLS)
		   		||
		   		u.hasKey(USR_DNIS)
		   		||
		   		u.hasKey(USR_CBTS)
		   		||
		   		u.hasKey("USR_OUTBOUND")
		   		||
		   		u.hasKey(USR_REPORTS)
		   		||
		   		u.hasKey(USR_REPORTS_EXPORT_EDIT)
		   		||
		   		u.hasKey(USR_CRONJOBS_EDIT)
		   		||
		   		u.hasKey(QA_PERF_RULES)
		   		||
		   		u.hasKey(USR_KNUMBERS)
		   		||
		   		u.hasKey(USR_CASES_EDIT)
				||
				u.hasKey(USR_CLIENTS_EDIT)
				||
				u.hasKey(USR_CUSTOMBLOCKS_EDIT)
		   		||
		   		u.hasKey(TRANSCRIPTION_SERVER_KEY)
		   ;
	   }


	   /**
	    * can the current user access the "server management" list and pages
	    * in the main HomePage?
	    */
	   public static boolean canAccessSysAdminMenu(LUser u) {
		   // True when the user holds at least one of five keys. BATCH_ADM and AGAW_ADM count here
		   // and not in canAccessConfigMenu, so the two menus can be granted independently.
		   return 
			u.hasKey(USR_SYSLOG)
			||
			u.hasKey(USR_MYSQL)
			||
			u.hasKey(AGAW_ADM)
			||
			u.hasKey(BATCH_ADM)
			||
			u.hasKey(EDIT_CFG)
			;
	   }

	   /**
	    * Only USR_DIAGNOSTICS grants this, and that key appears in no other check, so a user
	    * holding only it is refused the sysadmin and config menus yet still passes
	    * canAccessRightHomepageMenu.
	    */
	   public static boolean canAccessDiagnostics(LUser u) {
		   return 
			u.hasKey(USR_DIAGNOSTICS)
			;
	   }

	   /**
	    * True if any of the three menu checks passes. For a user with only EDIT_CFG, the first
	    * check returns true and the other two are never evaluated.
	    */
	   public static boolean canAccessRightHomepageMenu(LUser u) {
		   return canAccessSysAdminMenu(u)
				  ||
				  canAccessConfigMenu(u)
				  ||
				  canAccessDiagnostics(u)
			;
	   }
	   
	   /**
	    * Any one of four keys suffices. USR_QAEDIT also opens the config menu, so a user holding
	    * it passes both this check and canAccessConfigMenu.
	    */
	   public static boolean canAccessQaFunctions(LUser u) {
		   return u.hasKey(QA_REPORT)
				  ||
				  u.hasKey(USR_QAEDIT)
				  ||
				  u.hasKey(QA_PERF_TRACK)
				  ||
				  u.hasKey(TASK_PUSH_TC)
				  ;
	   }
	   
	   /**
	    * Unlike the other checks this is a conjunction, so all five keys are required, and lacking
	    * any one, such as the literal "CONFIG" which has no constant, gives false.
	    */
	   public static boolean canAccessSynchronizer(LUser u) {
		   return u.hasKey(SYNCHRONIZER)
				  &&
				  u.hasKey(USR_QUEUE)
				  &&
				  u.hasKey(USR_AGENT)
				  &&
				  u.hasKey(USRADMIN)
				  &&
				  u.hasKey("CONFIG");
	   }
	   
	   /**
	    * Are numbers to be hidden in all screens?
	    */
	   public static boolean areNumbersHidden(LUser u) {
		   // Presence of the key turns hiding on; a user holding no keys sees numbers.
		   return (u.hasKey(HIDE_NUMBERS)); 
	   }
	   
	   /**
	    * Returns true unless the user holds the NODIALOUT key.
	    */
	   public static boolean canDialout(LUser u) {
		   // The key works as a denial, so the default for a user without it is permission to dial
		   // out.
		   return !u.hasKey(NODIALOUT);
	   }
	   
	   /**
	    * Plain presence test of USR_HID.
	    */
	   public static boolean canUseHID(LUser u) {
	      return u.hasKey(USR_HID);
	   }

}
