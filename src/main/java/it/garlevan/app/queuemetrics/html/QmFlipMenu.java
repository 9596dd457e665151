/*
 * Builds the per-section navigation bar for the web pages. The static factory reads the section
 * name from the context, picks the entries that fit the user's keys, and returns a menu whose
 * drawHtml writes them as an HTML nav list. Entries sit in an LTable as rows of label, URL and
 * code, kept in the order they were added. The entry whose code matches the context value stored
 * under the menu's name is marked active. Entries are added either one by one with a key check, or
 * as an ordered chain in which the first denied entry cuts off later entries of other families.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

/**
 * Create one instance per request with the factory, add entries, then call drawHtml; the entry
 * table only grows, so every added row is drawn.
 */
public class QmFlipMenu { 
    /**
     * Context key read by drawHtml to find the code of the entry to highlight.
     */
    String stName="";
    String stCssClass="";
    /**
     * Three columns per row: 0 is the label, 1 the URL and 2 the code.
     */
    LTable ltMenu=new LTable();
    boolean boDescendingMode=false;

    public QmFlipMenu(String menuName,String cssClass) {
        stName=menuName;
        stCssClass=cssClass;
    }
    
    public void addChoice(String label,String URL,String code) {
         // Writing at numRows() appends a new last row, so entries keep insertion order and
         // duplicate codes are kept as separate rows.
         int i=ltMenu.numRows();
         ltMenu.putS(i, 0, label);
         ltMenu.putS(i, 1, URL);
         ltMenu.putS(i, 2, code);
    }
    
    /**
     * Adds the entry only when the user holds keyToCheck; otherwise the call does nothing.
     */
    public void addChoiceIfKey(LUser usr,String keyToCheck,String label,String URL,String code) {
        if(usr.hasKey(keyToCheck))
            addChoice(label,URL,code);
    }
    
    /**
     * Each row of menuTable is {key, label, url, code}. Rows are added while the user holds their
     * keys. After the first denied row, later rows of the same code family are still added if
     * their own key is held, and the first row of a different family stops all further additions.
     * The denied row itself is never added.
     */
    public void addDescendingMenu(LUser usr,String menuTable[][]) {
        final int PRINT=1;
        final int IGNORE=2;
        final int DONE=3;
        int status=PRINT;
        String toBeIgnored="-----";
        boDescendingMode=true;
        
        for(int q=0;q<menuTable.length;q++) {
            String per=menuTable[q][0];
            String label=menuTable[q][1];
            String url=menuTable[q][2];
            String code=menuTable[q][3];
            
            // The family is compared only after a denial, but it is computed for every row because
            // the denied row sets the family to match.
            String family=getFamily(code);
            
            // DONE has no case, so once reached every remaining row falls through the switch and
            // is skipped.
            switch(status)  {
                case PRINT:
                    if(usr.hasKey(per))
                        addChoice(label, url, code);
                    else
                    {
                        // Example: rows with codes QA, QAR, QARD and a user without QA_REPORT. Row
                        // 0 is denied and the family becomes "QA". Row 1 has family "QAR", which
                        // differs, so status turns DONE and nothing is added.
                        status=IGNORE;
                        toBeIgnored=family;
                    }
                    break;
                        
                case IGNORE:
                    // The match is exact and case-sensitive, unlike the case-insensitive code
                    // check in drawHtml.
                    if(family.equals(toBeIgnored)) {
                        if(usr.hasKey(per))
                            addChoice(label, url, code);
                    }
                    else
                    {
                        // There is no way back to PRINT: one change of family after a denial ends
                        // the chain.
                        status=DONE;
                    }
            }
        }
    }
    
    /**
     * Returns the text before the first dot, so "EU.list" gives "EU". A code with no dot, or one
     * that starts with a dot (x is 0), is its own family, so ".x" gives ".x".
     */
    private String getFamily(String code) {
        int x=code.indexOf(".");
        if(x>0)
            return code.substring(0,x);
        else
            return code;

    }

    public String drawHtml(LContext t) {
        StringBuilder stReturn=new StringBuilder();
        // The current code comes from the context under this menu's name, so only menus named like
        // the factory's "MENU_main" pick up the page's selection.
        String currentOne=t.getS(stName);
        
        stReturn.append("<!-- garlevan-navbar START -->\n");
        stReturn.append("<nav class=\"garlevan-navbar\">\n");
        stReturn.append("<ul class=\"garlevan-navbar-nav\">\n");
        
        for(int q=0;q<ltMenu.numRows();q++) {
            String label=ltMenu.getS(q,0);
            String url=ltMenu.getS(q,1);
            
            String code=ltMenu.getS(q,2);
            String classStyle="";
            // The match ignores case, and every row with that code is marked active, so duplicates
            // all light up.
            if(code.equalsIgnoreCase(currentOne))
                classStyle=" active";

            // Label and URL are inserted as given, so they must already be valid HTML text and
            // attribute values.
            String item="<li class=\"garlevan-nav-item"+classStyle+"\"><a href=\""+url+"\">"+label+"</a></li>\n";

            stReturn.append(item);
        }
        
        stReturn.append("</ul>\n");
        stReturn.append("</nav>\n");
        stReturn.append("<!-- garlevan-navbar END -->\n");
        return stReturn.toString();
    }
        
    /**
     * Dispatches on the context value "MENU_section" to one branch, compared ignoring case. A
     * section that matches no branch yields only the home entry, or an empty menu if the user has
     * none of the home keys.
     */
    static public QmFlipMenu generateQmFlipMenu(LContext t,LUser usr,LDecoder xlt)
    {
        QmFlipMenu qmFM=new QmFlipMenu("MENU_main","menu1");
        t.getS("MENU_main");
        String subSection=t.getS("MENU_section");

        // Shared first row for several QA chains: the QA report input page, guarded by QA_REPORT.
        String qaTable[]=new String[] {"QA_REPORT",xlt.k("hdr_qa"),"qm_qa_report_input.do","QA"};

        
        //  Hard-coded home page
        if(usr.hasKey("AGENT") || usr.hasKey("USER") || usr.hasKey("VISITOR")) {
                // The last matching key wins, VISITOR over USER over AGENT. The chosen key is
                // always one the user holds, so the home entry below is always added inside this
                // block.
                String per="AGENT";
                if(usr.hasKey("USER"))
                    per="USER";
                if(usr.hasKey("VISITOR"))
                    per="VISITOR";
                qmFM.addChoiceIfKey(usr, per, xlt.k("hdr_home"), "qm_start.do","HO");
        }

        // Custom additions
        if(subSection.equalsIgnoreCase("ADYN"))
        {
            // Results: a user with USER gets USER, a user with only SSAREPORT gets SSAREPORT, and
            // anyone else keeps USER, which they lack, so no dynamic entry is added.
            String per="USER";
            if(usr.hasKey("SSAREPORT") || usr.hasKey("USER"))
                per="SSAREPORT";
            if(usr.hasKey("USER"))
                per="USER";
                
            // Each row of this context table gives a label key, URL and code. The label is run
            // through FA.dec with the decoder, while the URL and code are used as they are.
            LTable ltMenu=t.getLt("MENU_dynamicMenu");

            for(int q=0;q<ltMenu.numRows();q++)
            {
                String l=FA.dec(xlt, ltMenu.getS(q, 0)),u=ltMenu.getS(q, 1),c=ltMenu.getS(q, 2);
                qmFM.addChoiceIfKey(usr, per, l, u, c);
            }
        }
        
        else
            if(subSection.equalsIgnoreCase("E"))
            {
                // Each configuration entry has its own key and is checked alone, so a missing key
                // hides only that entry.
                qmFM.addChoiceIfKey(usr,"USRADMIN",xlt.k("hdr_users"),"qm_cfg2_users_list.do","EU");
                qmFM.addChoiceIfKey(usr,"USR_QUEUE",xlt.k("hdr_queues"),"qm_cfg2_queues_list.do","EQ");
                qmFM.addChoiceIfKey(usr,"USR_AMO",xlt.k("hdr_amo"),"qm_cfg2_amo_campaigns_list.do","EAMO");
                qmFM.addChoiceIfKey(usr,"USR_AGENT",xlt.k("hdr_agents"),"qm_cfg2_agents_list.do","EA");
                qmFM.addChoiceIfKey(usr,"USR_AGROUPS",xlt.k("hdr_groups"),"qm_cfg2_agentgroups_list.do","AG");
                qmFM.addChoiceIfKey(usr,"USR_LOCATION",xlt.k("hdr_locations"),"qm_cfg2_locations_list.do","LO");
                qmFM.addChoiceIfKey(usr,"USR_OUTCOME",xlt.k("hdr_outcomes"),"qm_cfg2_outcomes_list.do","OU");
                qmFM.addChoiceIfKey(usr,"USR_OUTCOME",xlt.k("hdr_features"),"qm_cfg2_features_list.do","FE");
                qmFM.addChoiceIfKey(usr,"USR_CALLTAG",xlt.k("hdr_tags"),"qm_cfg2_calltags_list.do","CT");
                qmFM.addChoiceIfKey(usr,"USR_PCODE",xlt.k("hdr_pauses"),"qm_cfg2_pcodes_list.do","PC");
                qmFM.addChoiceIfKey(usr,"USR_QAEDIT",xlt.k("hdr_qa"),"qm_cfg2_qa_forms_list.do","QA");
                qmFM.addChoiceIfKey(usr,"QA_PERF_RULES",xlt.k("hdr_performancetrack"),"qm_cfg2_qa_perftrack_rulegroups_list.do","QP");
                qmFM.addChoiceIfKey(usr,"USR_REPORTS_EXPORT_EDIT",xlt.k("hdr_exports"),"qm_cfg2_reports_export_list.do","RX");
                qmFM.addChoiceIfKey(usr,"USR_CRONJOBS_EDIT",xlt.k("hdr_cronjobs"),"qm_cfg2_cronjobs_list.do","CJ");
                qmFM.addChoiceIfKey(usr,"USR_CUSTOMBLOCKS_EDIT",xlt.k("hdr_customblocks"),"qm_cfg2_customblocks_list.do","CBL");
                qmFM.addChoiceIfKey(usr,"USR_CLIENTS_EDIT",xlt.k("hdr_clients"),"qm_cfg2_clients_list.do","CL");
                qmFM.addChoiceIfKey(usr,"USR_CASES_EDIT",xlt.k("hdr_cases"),"qm_cfg2_cases_list.do","CS");
                qmFM.addChoiceIfKey(usr,"TRANS_SERVER",xlt.k("hdr_transcription_servers"),"qm_cfg2_transcription_servers_list.do","LS");
                qmFM.addChoiceIfKey(usr,"USR_IVR", xlt.k("hdr_ivr"),"qm_cfg2_ivr_list.do","IV");
                qmFM.addChoiceIfKey(usr, "USR_CBTS",xlt.k("hdr_cbt"), "qm_cfg2_cbts_list.do", "CB");
                qmFM.addChoiceIfKey(usr, "USR_DNIS",xlt.k("hdr_dnis"), "qm_cfg2_dnis_list.do", "DN");
                qmFM.addChoiceIfKey(usr, "USR_SKILLS",xlt.k("hdr_skills"), "qm_cfg2_skills_list.do", "SK");
                qmFM.addChoiceIfKey(usr, "USR_KNUMBERS",xlt.k("hdr_numbers"), "qm_cfg2_known_numbers_list.do", "KN");
            }
            else if(subSection.equalsIgnoreCase("R"))
            {
                qmFM.addChoiceIfKey(usr,"REALTIME",xlt.k("hdr_realtime"),"qm_realtime2.do","RO");
                qmFM.addChoiceIfKey(usr,"RTLIVE",xlt.k("hdr_live"),"qm_realtime_live.do","RL");
                qmFM.addChoiceIfKey(usr,"BRO_MSG",xlt.k("hdr_broadcast"),"qm_broadcast_input_list.do","RB");
            }
            else if(subSection.equalsIgnoreCase("Q"))
            {
                String t2[][];
                // The QA report and details entries appear only after the context counter
                // QAR_RUNNED is above zero. With the shared QA_REPORT key, a user without it gets
                // nothing, because the first denial is followed by a different family.
                if(t.getI("QAR_RUNNED")>0)
                    t2=new String[][] {qaTable,
                                   {"QA_REPORT",xlt.k("hdr_qa_report"),"qm_qa_report_calc_show.do","QAR"},
                                   {"QA_REPORT",xlt.k("hdr_qa_details"),"qm_qa_report_detail.do","QARD"}};
                else
                    t2=new String[][] {qaTable};
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("G"))
            {
                String searchButton[]=new String[] {"QA_REPORT",xlt.k("qa_menu_grader_search"),"qm_qa_grader_search.do","QAS"};
                String t2[][];
                // Same pattern as the QA branch: the grader report entry follows the search entry
                // only once QAG_RUNNED is positive.
                if(t.getI("QAG_RUNNED")>0)
                    t2=new String[][] {searchButton,
                                   {"QA_REPORT",xlt.k("qa_menu_grader_report"),"qm_qa_grader_compute_show.do","QAG"}};
                else
                    t2=new String[][] {searchButton};
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("PT"))
            {
                
                // All three rows share QA_REPORT, and their codes QAS, QAG and QAD are distinct
                // families, so either all are added or none.
                String t2[][]=new String[][] {{"QA_REPORT",xlt.k("qa_menu_perftracker_search"),
                                                    "qm_qa_perftrack_search.do","QAS"},
                                                    {"QA_REPORT",xlt.k("qa_menu_perftracker_report"),
                                                    "qm_qa_perftrack_compute.do","QAG"},
                                                    {"QA_REPORT",xlt.k("qa_menu_perftracker_detail"),
                                                    "qm_qa_perftrack_agent_detail_bytarget.do","QAD"}};
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("QS"))
            {
                String t2[][]=new String[][] {qaTable,
                                    {"QA_REPORT",xlt.k("hdr_qa_summary"),"qm_qa_summary_calc_show.do","QARS"}};
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("QC"))
            {
                // The calibration entry has its own key, QA_CALREP. If QA_REPORT is denied on row
                // 0, its family "QACR" differs from "QA", so it is dropped even for users holding
                // QA_CALREP.
                String t2[][]=new String[][] {qaTable,{"QA_CALREP",xlt.k("hdr_qa_calibration"),"qm_qa_calib_report_show.do","QACR"}};
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("TC"))
            {
                String t2[][]=new String[][] {{"TASK_PUSH_TC",xlt.k("hdr_tc"),"qm_qa_training_coaching.do","PTC"}};
                qmFM.addDescendingMenu(usr,t2);
            }
            // Visitor
            else if(subSection.equalsIgnoreCase("VSPG"))
            {
                qmFM.addChoiceIfKey(usr, "VISITOR", xlt.k("agent_menu_realtime"), "qm_realtime_visitor.do", "RO");
            }
            // Licence and other info
            else if(subSection.equalsIgnoreCase("LICOTH"))
            {
                // These two entries have no key check and appear for every user who reaches this
                // section.
                qmFM.addChoice(xlt.k("menu_user_page"),"qm_user_page.do","UP");
                qmFM.addChoice(xlt.k("menu_licence_page"),"qm_licence.do","LP");
            }
            else if(subSection.equalsIgnoreCase("P"))
            {
                String t2[][];
                
                // The fourth payroll entry follows the current selection: edit pause when the
                // selected code is "EP", edit session otherwise.
                if(t.getS("MENU_main").equalsIgnoreCase("EP"))
                {
                    t2=new String[][] {{"PAYROLL",xlt.k("prl_menu_search"),"qm_payroll_search.do","SR"},
                                       {"PAYROLL",xlt.k("prl_menu_sesslist"),"qm_payroll_report_calc_view.do","SL"},
                                       {"PAYROLL",xlt.k("prl_menu_sessdetail"),"qm_payroll_session_detail.do","SD"},
                                       {"PAYROLL",xlt.k("prl_menu_editpaus"),"qm_payroll_edit_pause_view.do","EP"}};
                }
                else
                {
                    t2=new String[][] {{"PAYROLL",xlt.k("prl_menu_search"),"qm_payroll_search.do","SR"},
                                       {"PAYROLL",xlt.k("prl_menu_sesslist"),"qm_payroll_report_calc_view.do","SL"},
                                       {"PAYROLL",xlt.k("prl_menu_sessdetail"),"qm_payroll_session_detail.do","SD"},
                                       {"PAYROLL",xlt.k("prl_menu_editsess"),"qm_payroll_edit_session_view.do","ES"}};  
                }
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("3P"))
            {
                String t2[][]=new String[][] {{"BATCH_ADM",xlt.k("expc_exportcalls"),"qm_3p_menu.do","EP"},
                                                    {"BATCH_ADM",xlt.k("expc_exportlist"),"qm_3p_export_list.do","EL"},
                                                    {"BATCH_ADM",xlt.k("expc_exportcallist"),"qm_3p_export_calls_list.do","EC"}};
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("TK"))
            {
                String t2[][];
                
                // Users without report access get only the task list and task detail, both guarded
                // by TASKS.
                if(usr.hasKey("TASKS_REP")==false)  // NO report access
                {
                    t2=new String[][] {
                                   {"TASKS",xlt.k("tsk_menu_list"),"qm_memo_load.do?E","TL"},
                                   {"TASKS",xlt.k("tsk_menu_tdetail"),"qm_task_detail_view.do","TD"}};
                }
                else
                {
                    // While the report details page is selected ("TR"), both entries need
                    // TASKS_REP, which this branch already guarantees is held, so both are added.
                    if(t.getS("MENU_main").equalsIgnoreCase("TR"))
                    {               
                        t2=new String[][] {
                                   {"TASKS_REP",xlt.k("tsk_menu_reportpage"),"qm_tasks_search.do","TA"},
                                   {"TASKS_REP",xlt.k("tsk_menu_report_details"),"qm_tasks_report_details_view.do","TR"}};
                    }
                    else
                    {
                        // If TASKS is missing here, row 1 is denied with family "TL" and row 2
                        // ("TD") differs, so only the report page entry remains.
                        t2=new String[][] {
                                   {"TASKS_REP",xlt.k("tsk_menu_reportpage"),"qm_tasks_search.do","TA"},
                                   {"TASKS",xlt.k("tsk_menu_list"),"qm_memo_load.do?E","TL"},
                                   {"TASKS",xlt.k("tsk_menu_tdetail"),"qm_task_detail_view.do","TD"}};
                    }
                }
                qmFM.addDescendingMenu(usr,t2);
            }
            else if(subSection.equalsIgnoreCase("PE"))
            {
                // Both property editor entries share the EDIT_CFG key, so they appear together or
                // not at all.
                qmFM.addChoiceIfKey(usr,"EDIT_CFG",xlt.k("propedit_edit_label"),"qm_props_editor.do","E");
                qmFM.addChoiceIfKey(usr,"EDIT_CFG",xlt.k("propedit_explore_label"),"qm_props_editor_wizard.do","W");
            }
            else if(subSection.equalsIgnoreCase("DBTS"))
            {
                // The diagnostics pages all depend on USR_DIAGNOSTICS and are checked one by one,
                // so the result is the same as a single check.
                qmFM.addChoiceIfKey(usr,"USR_DIAGNOSTICS",xlt.k("hdr_dbtest_db_inspector"),"dbtest_inspector.do","INSP");
                qmFM.addChoiceIfKey(usr,"USR_DIAGNOSTICS",xlt.k("hdr_dbtest_ephemeral_attribute_inspector"),"dbtest_ephemeral_inspector.do","EPHINSP");
                qmFM.addChoiceIfKey(usr,"USR_DIAGNOSTICS",xlt.k("hdr_dbtest_configuration"),"dbtest_viewconfig.do","CFG");
                qmFM.addChoiceIfKey(usr,"USR_DIAGNOSTICS",xlt.k("hdr_dbtest_ami_queue"),"dbtest_ami_queue.do","CMDQ");
                qmFM.addChoiceIfKey(usr,"USR_DIAGNOSTICS",xlt.k("hdr_dbtest_ram_cache"),"dbtest_cache.do","CACH");
                qmFM.addChoiceIfKey(usr,"USR_DIAGNOSTICS",xlt.k("hdr_dbtest_ami"),"dbtest_ami_choose.do","AMI");
                qmFM.addChoiceIfKey(usr,"USR_DIAGNOSTICS",xlt.k("hdr_dbtest_smtp"),"dbtest_smtp.do?N","SMTP");
            }
        
        // The returned menu holds only entries; nothing is rendered until drawHtml is called with
        // a context.
        return qmFM;
    }

}
