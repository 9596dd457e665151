/*
 * Brings the schema from numeric version 6 to 7, named 1.5.0, using helpers inherited from
 * BasicUpdater. It passes five CREATE TABLE statements to addTableIfMissing, adds columns to
 * pause_codes, call_status, code_possibili and agenti_noti, adds one index, and widens a queue_log
 * column. doUpdate sets boHasRun before any SQL runs, and isUpdateOk afterwards reports the
 * inverse of the inherited dbErrors flag. Some steps sit behind explicit dbt existence checks,
 * while the final ALTER on queue_log runs every time doUpdate is called.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver150 extends BasicUpdater {
    /**
     * Numeric schema version this step applies on. The 6 here pairs with the 7 from
     * getDbVersionAfter, and Ver151 then starts from 7, so the numbers chain one step at a time.
     */
    @Override
    public int getUpdatesOn() {
        return 6;
    }

    /**
     * Numeric version reached after doUpdate; it matches the getUpdatesOn value of Ver151 (7).
     */
    @Override
    public int getDbVersionAfter() {
        return 7;
    }

    /**
     * Returns the same text as getDbVersionNameAfterUpdate, so the two strings should be edited
     * together.
     */
    public String getDbVersionAfterUpdate() {
        return "1.5.0";
    }
    
    /**
     * Readable name of the version reached, paired with the numeric 7 from getDbVersionAfter.
     */
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.5.0";
    }

    @Override
    public void doUpdate() {
        // Set before any SQL runs, so it reads true even when a later statement fails and
        // isUpdateOk reports false.
        boHasRun = true;
        // In agaw_alarms each measure gets three columns: an int ..._visible defaulting to 0 and
        // two varchar(50) columns, ..._red and ..._yellow. There are ten q_-prefixed triples
        // followed by eight unprefixed ones. queue_id is auto_increment but is declared through a
        // UNIQUE KEY rather than a PRIMARY KEY, and five sys_ columns close the row.
        addTableIfMissing("agaw_alarms",
                          " CREATE TABLE agaw_alarms ("+
                          "    queue_id int(11) NOT NULL auto_increment,"+
                          "    q_qconv_p_visible int(11) NOT NULL default '0',"+
                          "    q_qconv_p_red varchar(50) NOT NULL,"+
                          "    q_qconv_p_yellow varchar(50) NOT NULL,"+
                          "    q_conv_p_visible int(11) NOT NULL default '0',"+
                          "    q_conv_p_red varchar(50) NOT NULL,"+
                          "    q_conv_p_yellow varchar(50) NOT NULL,"+
                          "    q_acl_visible int(11) NOT NULL default '0',"+
                          "    q_acl_red varchar(50) NOT NULL,"+
                          "    q_acl_yellow varchar(50) NOT NULL,"+
                          "    q_wrap_visible int(11) NOT NULL default '0',"+
                          "    q_wrap_red varchar(50) NOT NULL,"+
                          "    q_wrap_yellow varchar(50) NOT NULL,"+
                          "    q_avgwait_visible int(11) NOT NULL default '0',"+
                          "    q_avgwait_red varchar(50) NOT NULL,"+
                          "    q_avgwait_yellow varchar(50) NOT NULL,"+
                          "    q_maxwait_visible int(11) NOT NULL default '0',"+
                          "    q_maxwait_red varchar(50) NOT NULL,"+
                          "    q_maxwait_yellow varchar(50) NOT NULL,"+
                          "    q_n_calls_visible int(11) NOT NULL default '0',"+
                          "    q_n_calls_red varchar(50) NOT NULL,"+
                          "    q_n_calls_yellow varchar(50) NOT NULL,"+
                          "    q_cph_visible int(11) NOT NULL default '0',"+
                          "    q_cph_red varchar(50) NOT NULL,"+
                          "    q_cph_yellow varchar(50) NOT NULL,"+
                          "    q_qcph_visible int(11) NOT NULL default '0',"+
                          "    q_qcph_red varchar(50) NOT NULL,"+
                          "    q_qcph_yellow varchar(50) NOT NULL,"+
                          "    q_sph_visible int(11) NOT NULL default '0',"+
                          "    q_sph_red varchar(50) NOT NULL,"+
                          "    q_sph_yellow varchar(50) NOT NULL,"+
                          "    qconv_p_visible int(11) NOT NULL default '0',"+
                          "    qconv_p_red varchar(50) NOT NULL,"+
                          "    qconv_p_yellow varchar(50) NOT NULL,"+
                          "    conv_p_visible int(11) NOT NULL default '0',"+
                          "    conv_p_red varchar(50) NOT NULL,"+
                          "    conv_p_yellow varchar(50) NOT NULL,"+
                          "    acl_visible int(11) NOT NULL default '0',"+
                          "    acl_red varchar(50) NOT NULL,"+
                          "    acl_yellow varchar(50) NOT NULL,"+
                          "    wrap_visible int(11) NOT NULL default '0',"+
                          "    wrap_red varchar(50) NOT NULL,"+
                          "    wrap_yellow varchar(50) NOT NULL,"+
                          "    n_calls_visible int(11) NOT NULL default '0',"+
                          "    n_calls_red varchar(50) NOT NULL,"+
                          "    n_calls_yellow varchar(50) NOT NULL,"+
                          "    cph_visible int(11) NOT NULL default '0',"+
                          "    cph_red varchar(50) NOT NULL,"+
                          "    cph_yellow varchar(50) NOT NULL,"+
                          "    qcph_visible int(11) NOT NULL default '0',"+
                          "    qcph_red varchar(50) NOT NULL,"+
                          "    qcph_yellow varchar(50) NOT NULL,"+
                          "    sph_visible int(11) NOT NULL default '0',"+
                          "    sph_red varchar(50) NOT NULL,"+  
                          "    sph_yellow varchar(50) NOT NULL,"+                          
                          "    sys_dt_creazione datetime NOT NULL,"+
                          "    sys_user_creazione int(11) NOT NULL,"+
                          "    sys_dt_modifica datetime NOT NULL,"+
                          "    sys_user_modifica int(11) NOT NULL,"+
                          "    sys_optilock int(11) NOT NULL,"+
                          "    UNIQUE KEY queue_id (queue_id)"+
                          "  ) TYPE=MyISAM  "
                         );  
        // In agaw_dati each numeric measure is followed by an _alarm enum defaulting to 'n'. The
        // members appear in two orders ('n','r','y','h' and 'n','y','r','h'), which changes their
        // index values and sort order from column to column. by_run_agent indexes id_run plus only
        // the first 10 characters of agente, so agents that agree on those 10 characters share
        // index entries within a run.
        addTableIfMissing("agaw_dati",
                " CREATE TABLE agaw_dati ("+
        "    id_dato int(11) NOT NULL auto_increment,"+
        "    id_run int(11) NOT NULL,"+
        "    agente varchar(50) default NULL,"+
        "    acl int(11) NOT NULL,"+
        "    acl_alarm enum('n','r','y','h') default 'n',"+
        "    sph decimal(6,3) NOT NULL,"+
        "    sph_alarm enum('n','r','y','h') default 'n',"+
        "    qcph decimal(6,3) NOT NULL,"+
        "    qcph_alarm enum('n','y','r','h') default 'n',"+
        "    cph decimal(6,3) NOT NULL,"+
        "    cph_alarm enum('n','r','y','h') default 'n',"+
        "    n_calls int(11) NOT NULL,"+
        "    n_calls_alarm enum('n','r','y','h') default 'n',"+
        "    qconv_p decimal(6,3) NOT NULL,"+
        "    qconv_p_alarm enum('n','y','r','h') default 'n',"+
        "    conv_p decimal(6,3) NOT NULL,"+
        "    conv_p_alarm enum('n','y','r','h') default 'n',"+
        "    wrap int(11) NOT NULL,"+
        "    wrap_alarm enum('n','y','r','h') default 'n',"+     
        "    logon_status enum('unk','on','off','pau') default 'unk',"+
        "    last_logon datetime NOT NULL,"+
        "    logon_pcode varchar(10) default NULL,"+
        "    PRIMARY KEY  (id_dato),"+
        "    KEY by_run_agent (id_run,agente(10))"+
        "  ) TYPE=MyISAM  ");   
        // agaw_logs uses unsigned int(10) ids. The by_subsys2 key pairs subsys with id_logs, so
        // the rows of one subsys can be read in id order straight from the index.
        addTableIfMissing("agaw_logs", 
                " CREATE TABLE agaw_logs ("+
        "    id_logs int(10) unsigned NOT NULL auto_increment,"+
        "    tst_entry datetime NOT NULL,"+
        "    subsys enum('adm','cli','ldr') default NULL,"+
        "    user_id int(10) unsigned NOT NULL,"+
        "    entry varchar(250) NOT NULL,"+    
        "    `level` enum('i','w','e') default NULL,"+    
        "    PRIMARY KEY  (id_logs),"+
        "    KEY by_subsys2 (subsys,id_logs)"+
        "  ) TYPE=MyISAM  "); 
        // agaw_runs holds one row per id_run with queue totals, timings and _alarm enums.
        // n_calls_taken is the only count column that allows NULL. The by_status_queue key serves
        // lookups by run_status, then queue.
        addTableIfMissing("agaw_runs",
                " CREATE TABLE agaw_runs ("+
        "    id_run int(11) NOT NULL auto_increment,"+
        "    run_status varchar(2) NOT NULL,"+
        "    tst_start datetime NOT NULL,"+
        "    tst_complete datetime NOT NULL,"+
        "    queue varchar(50) NOT NULL,"+
        "    n_agents int(11) NOT NULL,"+
        "    n_calls_taken int(11) default NULL,"+
        "    n_calls_lost int(11) NOT NULL,"+  
        "    n_calls_ongoing int(11) NOT NULL,"+
        "    pid_runner varchar(50) NOT NULL,"+
        "    cod_runner varchar(50) NOT NULL,"+
        "    query_ms int(11) NOT NULL,"+
        "    insert_ms int(11) NOT NULL,"+
        "    q_n_wait int(11) NOT NULL,"+
        "    q_max_wait_sec int(11) NOT NULL,"+
        "    q_acl int(11) NOT NULL,"+
        "    q_sph decimal(6,3) NOT NULL,"+
        "    q_cph decimal(6,3) NOT NULL,"+
        "    q_n_wait_alarm enum('n','y','r','h') default 'n',"+
        "    q_max_wait_sec_alarm enum('n','y','r','h') default 'n',"+
        "    q_acl_alarm enum('n','y','r','h') default 'n',"+
        "    q_sph_alarm enum('n','y','r','h') default 'n',"+
        "    q_cph_alarm enum('n','y','r','h') default 'n',"+
        "    q_qcph decimal(6,3) NOT NULL,"+
        "    q_qcph_alarm enum('n','y','r','h') default 'n',"+
        "    q_qconv_p decimal(6,3) NOT NULL,"+
        "    q_qconv_p_alarm enum('n','y','r','h') default 'n',"+
        "    q_conv_p decimal(6,3) NOT NULL,"+
        "    q_conv_p_alarm enum('n','y','r','h') default 'n',"+
        "    q_wrap int(11) NOT NULL,"+
        "    q_wrap_alarm enum('n','y','r','h') default 'n',"+
        "    q_avgwait int(11) NOT NULL,"+
        "    q_avgwait_alarm enum('n','y','r','h') default 'n',"+        
        "    PRIMARY KEY  (id_run),"+
        "    KEY by_status_queue (run_status,queue)"+
        "  ) TYPE=MyISAM  ");
        // broadcast_msg keys on id_msg, with a secondary idx_by_time on tst_msg. for_everyone is a
        // tinyint defaulting to 0, placed beside the by_queue, by_id_supervisor and by_id_location
        // columns. The table ends with the same five sys_ columns as agaw_alarms.
        addTableIfMissing("broadcast_msg",
                " CREATE TABLE broadcast_msg (" +
                "    id_msg int(11) NOT NULL auto_increment," +
                "    tst_msg datetime NOT NULL," +
                "    testo_msg varchar(250) NOT NULL," +
                "    for_everyone tinyint(4) NOT NULL default '0'," +
                "    by_queue varchar(200) NOT NULL," +
                "    by_id_supervisor int(11) NOT NULL," +
                "    by_id_location int(11) NOT NULL," +
                "    sys_dt_creazione datetime NOT NULL," +
                "    sys_user_creazione int(11) NOT NULL," +
                "    sys_dt_modifica datetime NOT NULL," +
                "    sys_user_modifica int(11) NOT NULL," +
                "    sys_optilock int(11) NOT NULL," +
                "    PRIMARY KEY  (id_msg)," +                               
                "    KEY idx_by_time (tst_msg)" +
                "  ) TYPE=MyISAM ");
        // pauseType is placed AFTER isBillable, so pause_codes must already have that column for
        // the ALTER to succeed. Existing and new rows get '-'.
        addFieldIfMissing("pause_codes", "pauseType", "ENUM( '-', 'w', 'o' ) DEFAULT '-' NOT NULL AFTER `isBillable`");
        // The explicit existence test wraps both steps, so the copy below runs only when
        // isQContact was absent at the start of this call. A repeated run leaves alone any values
        // edited since then.
        if (!dbt.fieldExists("call_status", "isQContact")) {
            addFieldIfMissing("call_status", "isQContact",
                              "TINYINT( 3 ) UNSIGNED DEFAULT '0' NOT NULL AFTER `isContact`"
                             );
            // Seeds every existing row's isQContact from isContact; without this, all rows would
            // keep the column default of 0.
            execSQL("Init QContacts", "UPDATE `call_status` SET isQContact = isContact");
        }
        // These three code_possibili columns are added in this order. Ver152 later places
        // queue_url AFTER agaw_enabled, so it depends on the last of them being present.
        addFieldIfMissing("code_possibili",
                          "chat_group",
                          " varchar(50) NOT NULL "
                         );    
        addFieldIfMissing("code_possibili",
                          "agaw_lookback_min",
                          " int(11) NOT NULL "    
                         );
        addFieldIfMissing("code_possibili",
                          "agaw_enabled",
                          " tinyint(4) NOT NULL"    
                         );        
        // Adds an index on the first 15 characters of composizione_coda, created only when dbt
        // reports no index of that name.
        if (!dbt.indexExists("code_possibili", "fetch_comp_coda")) {
            execSQL("Adding index 'fetch_comp_coda' on table 'code_possibili'",
                "ALTER TABLE `code_possibili` ADD INDEX `fetch_comp_coda` ( `composizione_coda` ( 15 ) )");
        }
        // xmpp_address goes AFTER supervised_by, which must already exist on agenti_noti.
        addFieldIfMissing("agenti_noti",
                          "xmpp_address",
                          "VARCHAR( 200 ) NOT NULL AFTER `supervised_by` "
                         );           
        // Runs unconditionally on every call of doUpdate and sets queue_log.data1 to VARCHAR(200).
        // CHANGE restates the whole column, so attributes not listed here, such as NOT NULL or a
        // default, are not kept from the old definition.
        execSQL("Enlarging queue_log.data1 for URL storage",
                "ALTER TABLE `queue_log` CHANGE `data1` `data1` VARCHAR( 200 )"
               );  
    }

    /**
     * No post-update check is done for this step.
     */
    public void checkSanity() {
    }
    
    /**
     * Success is simply the inverse of the inherited dbErrors flag. Nothing in this class sets it,
     * so it reflects whatever the helpers recorded.
     */
    public boolean isUpdateOk() {
        return !dbErrors;
    }


}
