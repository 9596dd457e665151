/*
 * Step 4 to 5 creates the quality-assurance tables qa_data, qa_forms and qa_forms_items, each only
 * when tableExists reports it absent. It also seeds the last two with one sample form and fifteen
 * item codes. The tables are linked by value, not by foreign keys, which MyISAM does not enforce.
 * qa_data.form_id matches qa_forms.form_id, and each non-empty qa_forms.item_N holds a code found
 * in qa_forms_items.item_code. Each table's CREATE and its seed INSERT sit inside the same if, so
 * seed rows go only into a table created during this run and an existing table keeps its contents.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver144 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 4; }

	@Override
	public int getDbVersionAfter() { return 5; }

	public String getDbVersionAfterUpdate() { return "1.4.4";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "1.4.4";}

	/**
	 * The three blocks are independent. On a database that already has some of these tables, only
	 * the absent ones are created. Each block checks tableExists itself, rather than using
	 * addTableIfMissing, so that the preload INSERT can share the same condition.
	 */
	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD QUALITY ASSURANCE TABLES
		// ********************************************************************
        if (!dbt.tableExists("qa_data")) {
        	// qa_data stores one evaluation row per call. itemval_1 to itemval_30 match the thirty
        	// item_N columns of qa_forms in number. They are nullable tinyints, so unused slots
        	// stay NULL. by_form_q_tst serves lookups that filter on form_id, optionally narrowed
        	// by call_queue and then call_tst. by_call_id finds the rows for one call.
        	execSQL("Creating table 'qa_data'",
        		" CREATE TABLE qa_data ("+
        	    "    qadata_id int(11) NOT NULL auto_increment,"+
        	    "    call_id varchar(50) NOT NULL,"+
        	    "    call_tst int(11) default NULL,"+
        	    "    call_caller varchar(50) NOT NULL,"+
        	    "    call_agent varchar(50) NOT NULL,"+
        	    "    call_queue varchar(50) NOT NULL,"+
        	    "    form_id int(11) NOT NULL,"+
        	    "    form_comment varchar(250) NOT NULL,"+
        	    "    itemval_1 tinyint(4) default NULL,"+
        	    "    itemval_2 tinyint(4) default NULL,"+
        	    "    itemval_3 tinyint(4) default NULL,"+
        	    "    itemval_4 tinyint(4) default NULL,"+
        	    "    itemval_5 tinyint(4) default NULL,"+
        	    "    itemval_6 tinyint(4) default NULL,"+
        	    "    itemval_7 tinyint(4) default NULL,"+
        	    "    itemval_8 tinyint(4) default NULL,"+
        	    "    itemval_9 tinyint(4) default NULL,"+
        	    "    itemval_10 tinyint(4) default NULL,"+
        	    "    itemval_11 tinyint(4) default NULL,"+
        	    "    itemval_12 tinyint(4) default NULL,"+
        	    "    itemval_13 tinyint(4) default NULL,"+
        	    "    itemval_14 tinyint(4) default NULL,"+
        	    "    itemval_15 tinyint(4) default NULL,"+
        	    "    itemval_16 tinyint(4) default NULL,"+
        	    "    itemval_17 tinyint(4) default NULL,"+
        	    "    itemval_18 tinyint(4) default NULL,"+
        	    "    itemval_19 tinyint(4) default NULL,"+
        	    "    itemval_20 tinyint(4) default NULL,"+
        	    "    itemval_21 tinyint(4) default NULL,"+
        	    "    itemval_22 tinyint(4) default NULL,"+
        	    "    itemval_23 tinyint(4) default NULL,"+
        	    "    itemval_24 tinyint(4) default NULL,"+
        	    "    itemval_25 tinyint(4) default NULL,"+
        	    "    itemval_26 tinyint(4) default NULL,"+
        	    "    itemval_27 tinyint(4) default NULL,"+
        	    "    itemval_28 tinyint(4) default NULL,"+
        	    "    itemval_29 tinyint(4) default NULL,"+
        	    "    itemval_30 tinyint(4) default NULL,"+
        	    "    sys_dt_creazione datetime NOT NULL,"+
        	    "    sys_user_creazione int(11) NOT NULL,"+
        	    "    sys_dt_modifica datetime NOT NULL,"+
        	    "    sys_user_modifica int(11) NOT NULL,"+
        	    "    sys_optilock int(11) NOT NULL,"+
        	    "    PRIMARY KEY  (qadata_id),"+
        	    "    KEY by_form_q_tst (form_id,call_queue,call_tst),"+
        	    "    KEY by_call_id (call_id) "+
        	    " ) ENGINE=MyISAM  ");
        }
        
        // The seed INSERT that follows sets form_id to 5 explicitly, so MySQL moves the
        // auto_increment counter past 5 and the next form created gets an id of 6 or more.
        if (!dbt.tableExists("qa_forms")) {
        	// Each qa_forms row names up to five sections with a length for each, plus thirty item
        	// slots of up to five characters. In the sample row, section_1_len 9, section_2_len 5
        	// and section_3_len 1 add up to 15. That matches the 15 non-empty codes in item_1 to
        	// item_15, from SCG through DBC, with item_16 to item_30 left empty. rating_1 to
        	// rating_3 are seeded as 25, 50 and 75.
        	execSQL("Creating table 'qa_forms'",
        		" CREATE TABLE qa_forms ("+
        	    "    form_id int(11) NOT NULL auto_increment,"+
        	    "    nome_form varchar(50) NOT NULL,"+
        	    "    seckey_input varchar(50) default NULL,"+
        	    "    seckey_report varchar(50) NOT NULL,"+
        	    "    is_locked set('y','n') NOT NULL default 'n',"+
        	    "    section_1 varchar(50) NOT NULL,"+
        	    "    section_2 varchar(50) NOT NULL,"+
        	    "    section_3 varchar(50) NOT NULL,"+
        	    "    section_4 varchar(50) NOT NULL,"+
        	    "    section_5 varchar(50) NOT NULL,"+
        	    "    section_1_len tinyint(4) NOT NULL,"+
        	    "    section_2_len tinyint(4) NOT NULL,"+
        	    "    section_3_len tinyint(4) NOT NULL,"+
        	    "    section_4_len tinyint(4) NOT NULL,"+
        	    "    section_5_len tinyint(4) NOT NULL,"+
        	    "    rating_1 tinyint(4) NOT NULL,"+
        	    "    rating_2 tinyint(4) NOT NULL,"+
        	    "    rating_3 tinyint(4) NOT NULL,"+
        	    "    item_1 varchar(5) NOT NULL,"+
        	    "    item_2 varchar(5) NOT NULL,"+
        	    "    item_3 varchar(5) NOT NULL,"+
        	    "    item_4 varchar(5) NOT NULL,"+
        	    "    item_5 varchar(5) NOT NULL,"+
        	    "    item_6 varchar(5) NOT NULL,"+
        	    "    item_7 varchar(5) NOT NULL,"+
        	    "    item_8 varchar(5) NOT NULL,"+
        	    "    item_9 varchar(5) NOT NULL,"+
        	    "    item_10 varchar(5) NOT NULL,"+
        	    "    item_11 varchar(5) NOT NULL,"+
        	    "    item_12 varchar(5) NOT NULL,"+
        	    "    item_13 varchar(5) NOT NULL,"+
        	    "    item_14 varchar(5) NOT NULL,"+
        	    "    item_15 varchar(5) NOT NULL,"+
        	    "    item_16 varchar(5) NOT NULL,"+
        	    "    item_17 varchar(5) NOT NULL,"+
        	    "    item_18 varchar(5) NOT NULL,"+
        	    "    item_19 varchar(5) NOT NULL,"+
        	    "    item_20 varchar(5) NOT NULL,"+
        	    "    item_21 varchar(5) NOT NULL,"+
        	    "    item_22 varchar(5) NOT NULL,"+
        	    "    item_23 varchar(5) NOT NULL,"+
        	    "    item_24 varchar(5) NOT NULL,"+
        	    "    item_25 varchar(5) NOT NULL,"+
        	    "    item_26 varchar(5) NOT NULL,"+
        	    "    item_27 varchar(5) NOT NULL,"+
        	    "    item_28 varchar(5) NOT NULL,"+
        	    "    item_29 varchar(5) NOT NULL,"+
        	    "    item_30 varchar(5) NOT NULL,"+
        	    "    sys_dt_creazione datetime NOT NULL,"+
        	    "    sys_user_creazione int(11) NOT NULL,"+
        	    "    sys_dt_modifica datetime NOT NULL,"+
        	    "    sys_user_modifica int(11) NOT NULL,"+
        	    "    sys_optilock int(11) NOT NULL,"+
        	    "    PRIMARY KEY  (form_id) "+
        	    " ) ENGINE=MyISAM  ");
        	
        	// Pre-load a sample QA form
        	execSQL("Preloading table 'qa_forms'",
        		" INSERT INTO `qa_forms` "+
                "  (`form_id`, `nome_form`, `seckey_input`, `seckey_report`, "+
                "  `is_locked`, `section_1`, `section_2`, `section_3`, `section_4`, "+
                "  `section_5`, `section_1_len`, `section_2_len`, `section_3_len`, "+
                "  `section_4_len`, `section_5_len`, `rating_1`, `rating_2`, "+
                "  `rating_3`, `item_1`, `item_2`, `item_3`, `item_4`, "+
                "  `item_5`, `item_6`, `item_7`, `item_8`, `item_9`, `item_10`, "+
                "  `item_11`, `item_12`, `item_13`, `item_14`, `item_15`, "+
                "  `item_16`, `item_17`, `item_18`, `item_19`, `item_20`, "+
                "  `item_21`, `item_22`, `item_23`, `item_24`, `item_25`, "+
                "  `item_26`, `item_27`, `item_28`, `item_29`, `item_30`, "+
                "  `sys_dt_creazione`, `sys_user_creazione`, `sys_dt_modifica`, "+
                "  `sys_user_modifica`, `sys_optilock`) "+
                "  VALUES "+
                "  (5, 'Quality Assurance', '', '', '', 'Engagement', 'Resolution', "+
                "  'Business needs', '', '', 9, 5, 1, 0, 0, 25, 50, 75,  "+
                "  'SCG', 'COU', 'ENE', 'TON', 'CLE', 'HOL', 'DEE', 'LIS',  "+
                "  'CLO', 'ASS', 'REL', 'HEL', 'PRO', 'TIM', 'DBC', '',  "+
                "  '', '', '', '', '', '', '', '', '', '', '', '', '',  "+
                "  '', '2008-03-15 15:22:09', 32, '2008-03-15 15:24:16', 32, 29959) ");        	
        }
        
        // qa_forms_items is created here without an index on item_code. The 56 to 57 step later
        // adds by_item_code for that column.
        if (!dbt.tableExists("qa_forms_items")) {
        	// item_code is varchar(5), the same width as qa_forms.item_N, so any stored code fits
        	// in a form slot. The seed rows use explicit ids that are not contiguous, 1 to 6 and
        	// 13 to 21, so the next auto_increment id is 22. The fifteen seeded codes are exactly
        	// the fifteen codes the sample form lists, so each of them resolves to a description.
        	// In the Java source each apostrophe is written as \\', which reaches MySQL as \', an
        	// escaped quote inside the string literal.
        	execSQL("Creating table 'qa_forms_items'",
            	" CREATE TABLE qa_forms_items ("+
                "    item_id int(11) NOT NULL auto_increment,"+
                "    item_code varchar(5) NOT NULL,"+
                "    item_desc varchar(100) NOT NULL,"+
                "    sys_dt_creazione datetime NOT NULL,"+
                "    sys_user_creazione int(11) NOT NULL,"+
                "    sys_dt_modifica datetime NOT NULL,"+
                "    sys_user_modifica int(11) NOT NULL,"+
                "    sys_optilock int(11) NOT NULL,"+
                "    PRIMARY KEY  (item_id) "+
                " ) ENGINE=MyISAM  ");
            	
        	// Pre-load some sample elements
            execSQL("Preloading table 'qa_forms_items'",
            	" INSERT INTO `qa_forms_items` (`item_id`, `item_code`, `item_desc`, `sys_dt_creazione`, `sys_user_creazione`, `sys_dt_modifica`, `sys_user_modifica`, `sys_optilock`) VALUES "+
                "(1, 'SCG', 'How positive clear and eager was the use of the Corporate greeting?', '0000-00-00 00:00:00', 0, '0000-00-00 00:00:00', 0, 0), "+
                " (2, 'COU', 'How well did the rep display courtesy?', '0000-00-00 00:00:00', 0, '0000-00-00 00:00:00', 0, 0), "+
                " (3, 'ENE', 'Rate rep\\'s enery level throughout the call', '0000-00-00 00:00:00', 0, '0000-00-00 00:00:00', 0, 0), "+
                " (4, 'ASS', 'Was assurance given for client\\'s assistance?', '0000-00-00 00:00:00', 0, '2008-03-14 17:57:42', 32, 893), "+
                " (5, 'REL', 'How accurate and relevant was the information provided?', '0000-00-00 00:00:00', 0, '0000-00-00 00:00:00', 0, 0), "+
                " (6, 'DBC', 'Was DBC done?', '0000-00-00 00:00:00', 0, '0000-00-00 00:00:00', 0, 0), "+
                " (14, 'CLE', 'How clear and concise was the rep\\'s vocalization and pronunciation?', '2008-03-15 15:18:51', 32, '0000-00-00 00:00:00', 0, 54831), "+
                " (13, 'TON', 'How well did the rep vary the tone and speed of speech?', '2008-03-15 15:18:26', 32, '0000-00-00 00:00:00', 0, 32158), "+
                " (15, 'HOL', 'Did the rep use the correct hold procedure?', '2008-03-15 15:19:13', 32, '0000-00-00 00:00:00', 0, 1008), "+
                " (16, 'DEE', 'Did the rep avoid deed air?', '2008-03-15 15:19:24', 32, '0000-00-00 00:00:00', 0, 17570), "+
                " (17, 'LIS', 'Did the rep display active listening skills?', '2008-03-15 15:19:47', 32, '0000-00-00 00:00:00', 0, 34695), "+
                " (18, 'CLO', 'How positive and appropriate was the call closure phase?', '2008-03-15 15:20:05', 32, '0000-00-00 00:00:00', 0, 46685), "+
                " (19, 'HEL', 'Was additional help offered with enthusiasm?', '2008-03-15 15:20:37', 32, '0000-00-00 00:00:00', 0, 25434), "+
                " (20, 'PRO', 'Was the problem resolved on first contact?', '2008-03-15 15:20:52', 32, '0000-00-00 00:00:00', 0, 19127), "+
                " (21, 'TIM', 'Did the rep manage time effectively?', '2008-03-15 15:21:04', 32, '0000-00-00 00:00:00', 0, 72653) ");            	
        }
        

	}

	@Override
	public void checkSanity() {
	}

    /**
     * This stays true unless the dbErrors flag was set while the CREATE and INSERT statements
     * above were running.
     */
    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
