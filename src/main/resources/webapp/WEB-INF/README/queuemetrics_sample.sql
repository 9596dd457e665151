-- Base schema: the tables that no updater creates (or creates only with TYPE=MyISAM),
-- at dbversion 0. The updaters (dbupdater) bring it to the current version.
-- Loaded by UploadDatabase: split on every semicolon, so none may appear inside a statement.
-- First login: user admin, password admin (pversion 1: stored as it is).

CREATE TABLE dbversion (
  version_id int(11) NOT NULL DEFAULT 0
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

INSERT INTO dbversion (version_id) VALUES (0);

CREATE TABLE queue_log (
  `partition` varchar(20) NOT NULL DEFAULT '',
  time_id int(11) unsigned NOT NULL DEFAULT 0,
  call_id varchar(200) NOT NULL DEFAULT '',
  queue varchar(50) NOT NULL DEFAULT '',
  agent varchar(50) NOT NULL DEFAULT '',
  verb varchar(30) NOT NULL DEFAULT '',
  data1 varchar(200) NOT NULL DEFAULT '',
  data2 varchar(200) NOT NULL DEFAULT '',
  data3 varchar(200) NOT NULL DEFAULT '',
  data4 varchar(200) NOT NULL DEFAULT '',
  serverid varchar(50) NOT NULL DEFAULT '',
  unique_row_count int(10) unsigned NOT NULL AUTO_INCREMENT,
  KEY (unique_row_count)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE arch_users (
  user_id int(11) NOT NULL AUTO_INCREMENT,
  login varchar(50) NOT NULL DEFAULT '',
  PASSWORD varchar(50) NOT NULL DEFAULT '',
  real_name varchar(50) NOT NULL DEFAULT '',
  abilitato tinyint(4) NOT NULL DEFAULT 0,
  email varchar(50) NOT NULL DEFAULT '',
  masterkey tinyint(4) NOT NULL DEFAULT 0,
  classe int(11) NOT NULL DEFAULT 0,
  chiavi_utente text NOT NULL DEFAULT '',
  n_logon int(11) NOT NULL DEFAULT 0,
  ultimo_logon datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  commento varchar(200) NOT NULL DEFAULT '',
  token varchar(100) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (user_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE arch_classes (
  id_classe int(11) NOT NULL AUTO_INCREMENT,
  nome_classe varchar(15) NOT NULL DEFAULT '',
  des_classe varchar(200) NOT NULL DEFAULT '',
  chiavi text NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_classe)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

INSERT INTO arch_classes (id_classe, nome_classe, des_classe, chiavi) VALUES
  (1, 'ADMIN', 'Administrators',
   'USER AGREP BATCH_ADD BATCH_ADM BRO_MSG CALLMONITOR CALLMONITOR_ADDTAGS CALLMONITOR_DELTAGS CHAT_DELETE CHAT_EDIT CHAT_READ CHAT_WRITE CHPASSWD CLOSECALLS CONFIG EDIT_CFG EPHEMERAL_READ EPHEMERAL_WRITE KEYUPDATE MON_AUDIO MON_BARGE MON_IM MON_VNC MON_WHISPER PAYROLL PAYROLL_REMOVENOTE PBXAPI QA_CALREP QA_GRADER QA_PERF_RULES QA_PERF_TRACK QA_REMOVE QA_REPLACE QA_REPORT QA_TRACK QLOG_EDIT QLOG_LNGR QUEUE_AN QUEUE_LST REALTIME RTLIVE RT_ADDMEMBER RT_HANGUPCALL RT_PAUSEAGENT RT_REMOVEMEMBER RT_SENDTEXTAGENT RT_TRANSFERCALL RT_UNPAUSEAGENT SQUERY_ADD SQUERY_FORALL SSAREPORT SUPERVISOR SYNCHRONIZER TASKS TASKS_REP TASKS_VIEWALL TASK_PUSH_TC TRANS_SERVER USRADMIN USR_AGENT USR_AGROUPS USR_AMO USR_CALLTAG USR_CASES_EDIT USR_CBTS USR_CLIENTS_EDIT USR_CRONJOBS_EDIT USR_CUSTOMBLOCKS_EDIT USR_DIAGNOSTICS USR_DNIS USR_HID USR_IVR USR_KNUMBERS USR_LOCATION USR_MYSQL USR_OUTBOUND USR_OUTCOME USR_PCODE USR_QAEDIT USR_QUEUE USR_REPORTS USR_REPORTS_EXPORT USR_REPORTS_EXPORT_EDIT USR_SKILLS USR_SYSLOG WALLBOARD_ADD WALLBOARD_FORALL AGAW AGAW_ADM AGAW_REP'),
  (2, 'AGENTS', 'Agents', 'USER AGENT'),
  (3, 'ROBOTS', 'Robot users', 'ROBOT REALTIME WQLOADER');

INSERT INTO arch_users (user_id, login, PASSWORD, real_name, abilitato, masterkey, classe) VALUES
  (1, 'admin', 'admin', 'Administrator', 1, 0, 1);

CREATE TABLE agenti_noti (
  id_agente int(11) NOT NULL AUTO_INCREMENT,
  nome_agente varchar(50) NOT NULL DEFAULT '',
  descr_agente varchar(50) NOT NULL DEFAULT '',
  location int(11) NOT NULL DEFAULT 0,
  current_terminal varchar(100) NOT NULL DEFAULT '',
  vnc_url varchar(100) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_agente)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE code_possibili (
  id_coda int(11) NOT NULL AUTO_INCREMENT,
  nome_coda varchar(50) NOT NULL DEFAULT '',
  composizione_coda text NOT NULL DEFAULT '',
  agenti_membri text NOT NULL DEFAULT '',
  agenti_spilloff_1 text NOT NULL DEFAULT '',
  agenti_spilloff_2 text NOT NULL DEFAULT '',
  wrapuptime int(11) NOT NULL DEFAULT 0,
  announcement_duration int(11) NOT NULL DEFAULT 0,
  visibility_key varchar(50) NOT NULL DEFAULT '',
  q_direction enum('inbound','outbound') NOT NULL DEFAULT 'inbound',
  sl_calls_y varchar(20) NOT NULL DEFAULT '',
  sl_calls_r varchar(20) NOT NULL DEFAULT '',
  sl_ag_calls_y varchar(20) NOT NULL DEFAULT '',
  sl_ag_calls_r varchar(20) NOT NULL DEFAULT '',
  sl_ag_wait_y varchar(20) NOT NULL DEFAULT '',
  sl_ag_wait_r varchar(20) NOT NULL DEFAULT '',
  sl_ag_pause_y varchar(20) NOT NULL DEFAULT '',
  sl_ag_pause_r varchar(20) NOT NULL DEFAULT '',
  sl_waittime_y varchar(20) NOT NULL DEFAULT '',
  sl_waittime_r varchar(20) NOT NULL DEFAULT '',
  sl_talktime_y varchar(20) NOT NULL DEFAULT '',
  sl_talktime_r varchar(20) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_coda)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE locations (
  id_location int(11) NOT NULL AUTO_INCREMENT,
  loc_name varchar(100) NOT NULL DEFAULT '',
  loc_description varchar(250) NOT NULL DEFAULT '',
  read_key varchar(30) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_location)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE oq_queues (
  oq_id int(11) NOT NULL AUTO_INCREMENT,
  nome varchar(50) NOT NULL DEFAULT '',
  visibility_key varchar(50) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (oq_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE oq_calls (
  call_id int(11) NOT NULL AUTO_INCREMENT,
  oqueue_id int(11) NOT NULL DEFAULT 0,
  number varchar(50) NOT NULL DEFAULT '',
  person varchar(100) NOT NULL DEFAULT '',
  descr varchar(100) NOT NULL DEFAULT '',
  priority int(11) NOT NULL DEFAULT 0,
  status varchar(2) NOT NULL DEFAULT '',
  in_conversation tinyint(4) NOT NULL DEFAULT 0,
  agent_conversation varchar(50) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (call_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE oq_notes (
  oq_note_id int(11) NOT NULL AUTO_INCREMENT,
  oq_call_id int(11) NOT NULL DEFAULT 0,
  note text NOT NULL DEFAULT '',
  status varchar(2) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (oq_note_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE arch_lic (
  id varchar(100) NOT NULL DEFAULT '',
  ek text NOT NULL DEFAULT '',
  es text NOT NULL DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE pause_codes (
  pcode_id int(10) unsigned NOT NULL AUTO_INCREMENT,
  pcode varchar(45) NOT NULL DEFAULT '',
  pcode_desc varchar(100) NOT NULL DEFAULT '',
  read_key varchar(100) NOT NULL DEFAULT '',
  isBillable tinyint(3) unsigned NOT NULL DEFAULT 0,
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (pcode_id),
  KEY byCode (pcode)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE call_status (
  status_id int(10) unsigned NOT NULL AUTO_INCREMENT,
  status_code varchar(45) NOT NULL DEFAULT '',
  status_descr varchar(100) NOT NULL DEFAULT '',
  read_key varchar(100) NOT NULL DEFAULT '',
  isContact tinyint(3) unsigned NOT NULL DEFAULT 0,
  isSale tinyint(3) unsigned NOT NULL DEFAULT 0,
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (status_id),
  KEY byCode (status_code)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE agaw_alarms (
  queue_id int(11) NOT NULL auto_increment,
  q_qconv_p_visible int(11) NOT NULL default '0',
  q_qconv_p_red varchar(50) NOT NULL DEFAULT '',
  q_qconv_p_yellow varchar(50) NOT NULL DEFAULT '',
  q_conv_p_visible int(11) NOT NULL default '0',
  q_conv_p_red varchar(50) NOT NULL DEFAULT '',
  q_conv_p_yellow varchar(50) NOT NULL DEFAULT '',
  q_acl_visible int(11) NOT NULL default '0',
  q_acl_red varchar(50) NOT NULL DEFAULT '',
  q_acl_yellow varchar(50) NOT NULL DEFAULT '',
  q_wrap_visible int(11) NOT NULL default '0',
  q_wrap_red varchar(50) NOT NULL DEFAULT '',
  q_wrap_yellow varchar(50) NOT NULL DEFAULT '',
  q_avgwait_visible int(11) NOT NULL default '0',
  q_avgwait_red varchar(50) NOT NULL DEFAULT '',
  q_avgwait_yellow varchar(50) NOT NULL DEFAULT '',
  q_maxwait_visible int(11) NOT NULL default '0',
  q_maxwait_red varchar(50) NOT NULL DEFAULT '',
  q_maxwait_yellow varchar(50) NOT NULL DEFAULT '',
  q_n_calls_visible int(11) NOT NULL default '0',
  q_n_calls_red varchar(50) NOT NULL DEFAULT '',
  q_n_calls_yellow varchar(50) NOT NULL DEFAULT '',
  q_cph_visible int(11) NOT NULL default '0',
  q_cph_red varchar(50) NOT NULL DEFAULT '',
  q_cph_yellow varchar(50) NOT NULL DEFAULT '',
  q_qcph_visible int(11) NOT NULL default '0',
  q_qcph_red varchar(50) NOT NULL DEFAULT '',
  q_qcph_yellow varchar(50) NOT NULL DEFAULT '',
  q_sph_visible int(11) NOT NULL default '0',
  q_sph_red varchar(50) NOT NULL DEFAULT '',
  q_sph_yellow varchar(50) NOT NULL DEFAULT '',
  qconv_p_visible int(11) NOT NULL default '0',
  qconv_p_red varchar(50) NOT NULL DEFAULT '',
  qconv_p_yellow varchar(50) NOT NULL DEFAULT '',
  conv_p_visible int(11) NOT NULL default '0',
  conv_p_red varchar(50) NOT NULL DEFAULT '',
  conv_p_yellow varchar(50) NOT NULL DEFAULT '',
  acl_visible int(11) NOT NULL default '0',
  acl_red varchar(50) NOT NULL DEFAULT '',
  acl_yellow varchar(50) NOT NULL DEFAULT '',
  wrap_visible int(11) NOT NULL default '0',
  wrap_red varchar(50) NOT NULL DEFAULT '',
  wrap_yellow varchar(50) NOT NULL DEFAULT '',
  n_calls_visible int(11) NOT NULL default '0',
  n_calls_red varchar(50) NOT NULL DEFAULT '',
  n_calls_yellow varchar(50) NOT NULL DEFAULT '',
  cph_visible int(11) NOT NULL default '0',
  cph_red varchar(50) NOT NULL DEFAULT '',
  cph_yellow varchar(50) NOT NULL DEFAULT '',
  qcph_visible int(11) NOT NULL default '0',
  qcph_red varchar(50) NOT NULL DEFAULT '',
  qcph_yellow varchar(50) NOT NULL DEFAULT '',
  sph_visible int(11) NOT NULL default '0',
  sph_red varchar(50) NOT NULL DEFAULT '',
  sph_yellow varchar(50) NOT NULL DEFAULT '',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  UNIQUE KEY queue_id (queue_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE agaw_dati (
  id_dato int(11) NOT NULL auto_increment,
  id_run int(11) NOT NULL DEFAULT 0,
  agente varchar(50) default NULL,
  acl int(11) NOT NULL DEFAULT 0,
  acl_alarm enum('n','r','y','h') default 'n',
  sph decimal(6,3) NOT NULL DEFAULT 0,
  sph_alarm enum('n','r','y','h') default 'n',
  qcph decimal(6,3) NOT NULL DEFAULT 0,
  qcph_alarm enum('n','y','r','h') default 'n',
  cph decimal(6,3) NOT NULL DEFAULT 0,
  cph_alarm enum('n','r','y','h') default 'n',
  n_calls int(11) NOT NULL DEFAULT 0,
  n_calls_alarm enum('n','r','y','h') default 'n',
  qconv_p decimal(6,3) NOT NULL DEFAULT 0,
  qconv_p_alarm enum('n','y','r','h') default 'n',
  conv_p decimal(6,3) NOT NULL DEFAULT 0,
  conv_p_alarm enum('n','y','r','h') default 'n',
  wrap int(11) NOT NULL DEFAULT 0,
  wrap_alarm enum('n','y','r','h') default 'n',
  logon_status enum('unk','on','off','pau') default 'unk',
  last_logon datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  logon_pcode varchar(10) default NULL,
  PRIMARY KEY (id_dato),
  KEY by_run_agent (id_run,agente(10))
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE agaw_logs (
  id_logs int(10) unsigned NOT NULL auto_increment,
  tst_entry datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  subsys enum('adm','cli','ldr') default NULL,
  user_id int(10) unsigned NOT NULL DEFAULT 0,
  entry varchar(250) NOT NULL DEFAULT '',
  `level` enum('i','w','e') default NULL,
  PRIMARY KEY (id_logs),
  KEY by_subsys2 (subsys,id_logs)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE agaw_runs (
  id_run int(11) NOT NULL auto_increment,
  run_status varchar(2) NOT NULL DEFAULT '',
  tst_start datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  tst_complete datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  queue varchar(50) NOT NULL DEFAULT '',
  n_agents int(11) NOT NULL DEFAULT 0,
  n_calls_taken int(11) default NULL,
  n_calls_lost int(11) NOT NULL DEFAULT 0,
  n_calls_ongoing int(11) NOT NULL DEFAULT 0,
  pid_runner varchar(50) NOT NULL DEFAULT '',
  cod_runner varchar(50) NOT NULL DEFAULT '',
  query_ms int(11) NOT NULL DEFAULT 0,
  insert_ms int(11) NOT NULL DEFAULT 0,
  q_n_wait int(11) NOT NULL DEFAULT 0,
  q_max_wait_sec int(11) NOT NULL DEFAULT 0,
  q_acl int(11) NOT NULL DEFAULT 0,
  q_sph decimal(6,3) NOT NULL DEFAULT 0,
  q_cph decimal(6,3) NOT NULL DEFAULT 0,
  q_n_wait_alarm enum('n','y','r','h') default 'n',
  q_max_wait_sec_alarm enum('n','y','r','h') default 'n',
  q_acl_alarm enum('n','y','r','h') default 'n',
  q_sph_alarm enum('n','y','r','h') default 'n',
  q_cph_alarm enum('n','y','r','h') default 'n',
  q_qcph decimal(6,3) NOT NULL DEFAULT 0,
  q_qcph_alarm enum('n','y','r','h') default 'n',
  q_qconv_p decimal(6,3) NOT NULL DEFAULT 0,
  q_qconv_p_alarm enum('n','y','r','h') default 'n',
  q_conv_p decimal(6,3) NOT NULL DEFAULT 0,
  q_conv_p_alarm enum('n','y','r','h') default 'n',
  q_wrap int(11) NOT NULL DEFAULT 0,
  q_wrap_alarm enum('n','y','r','h') default 'n',
  q_avgwait int(11) NOT NULL DEFAULT 0,
  q_avgwait_alarm enum('n','y','r','h') default 'n',
  PRIMARY KEY (id_run),
  KEY by_status_queue (run_status,queue)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE broadcast_msg (
  id_msg int(11) NOT NULL auto_increment,
  tst_msg datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  testo_msg varchar(250) NOT NULL DEFAULT '',
  for_everyone tinyint(4) NOT NULL default '0',
  by_queue varchar(200) NOT NULL DEFAULT '',
  by_id_supervisor int(11) NOT NULL DEFAULT 0,
  by_id_location int(11) NOT NULL DEFAULT 0,
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_msg),
  KEY idx_by_time (tst_msg)
) ENGINE=MyISAM DEFAULT CHARSET=utf8;

CREATE TABLE qm_tasks (
  task_id int(11) NOT NULL AUTO_INCREMENT,
  to_user int(11) NOT NULL DEFAULT 0,
  to_class int(11) NOT NULL DEFAULT 0,
  task_type int(11) NOT NULL DEFAULT 0,
  task_status tinyint(4) NOT NULL DEFAULT 0,
  related_to int(11) NOT NULL DEFAULT 0,
  refers_to int(11) NOT NULL DEFAULT 0,
  message text NOT NULL DEFAULT '',
  data1 text,
  data2 text,
  data3 text,
  valid_from datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  expires_on datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  processed_on datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_creazione int(11) NOT NULL DEFAULT 0,
  sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',
  sys_user_modifica int(11) NOT NULL DEFAULT 0,
  sys_optilock int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (task_id),
  KEY unread_tasks (to_user, task_status),
  KEY tasks_class (to_class, task_status),
  KEY ext_reference (refers_to, task_type),
  KEY my_own (sys_user_creazione)
) ENGINE=InnoDB DEFAULT CHARSET=utf8
-- end
