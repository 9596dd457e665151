/*
 * Picks the pair of menu codes that the page for the current TPF verb should highlight, and saves
 * them in the session context. doRun reads the verb from the LContext held in the session under
 * TPF_CONTESTO. It runs the verb through a chain of string tests and writes the chosen main code
 * and section code back into the same context as MENU_main and MENU_section. A menu position is
 * identified by the pair, not by either code alone, because several main codes recur under
 * different sections. Verbs that no test matches leave both entries as empty strings.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no fields besides the logger, so the codes chosen depend only on the verb and destination
 * found in the session's context.
 */
public class configuraFlipMenu implements TpfProcessorInterface
{   
    private static final Logger logger = LoggerFactory.getLogger(configuraFlipMenu.class);
    
    /**
     * The only output is the two context entries written at the end; no value is returned.
     */
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
        throws UserException, OptiLockException, TechException
    {
        HttpSession session = request.getSession();
        // The context must already be in the session: if the attribute is missing, contesto is
        // null and the getS call on the next line throws a NullPointerException.
        LContext contesto= (LContext)session.getAttribute("TPF_CONTESTO");
        
        // -------------------------------------------------------------- 
        // recupero il verbo TPF invocato
        
        String verbo= contesto.getS("TPF_VERBO").toLowerCase(); 
        // Both codes start empty and stay so when no branch below matches, for example for
        // qm_start with a destination other than USER. Because verbo was lower-cased above, the
        // case-sensitive startsWith tests further down still match verbs sent in any case.
        String main_menu_n="";
        String secondary_menu_n="";
        
        // qm_autentica always lands on the home entry, while qm_start and qm_start2 do so only
        // when SYS_DESTINAZIONE is USER in any case. Writing the literal first makes a null
        // destination simply fail the test instead of throwing.
        if (verbo.equalsIgnoreCase("qm_autentica") || 
                (
                  (verbo.equalsIgnoreCase("qm_start") || verbo.equalsIgnoreCase("qm_start2")) && 
                  "USER".equalsIgnoreCase(contesto.getS("SYS_DESTINAZIONE"))
                ) 	            
            ) 
        { // Entro per default nella home page di "autenticazione effettuata"
        	// ...ma solo se sono un utente abilitato al report
        	    main_menu_n="HO";
        	    // The home entry has no section, so MENU_section is written as an empty string.
        	    secondary_menu_n="";
        } 
        else if (verbo.equalsIgnoreCase("qm_qa_report_input"))
        {
                // Main code QA appears again with section E for configuration verbs further down,
                // so pages must compare both codes.
                main_menu_n="QA";
                secondary_menu_n="Q";
        } 
        else if (verbo.equalsIgnoreCase("qm_qa_report_calc") || verbo.equalsIgnoreCase("qm_qa_report_calc_show"))
        {
                main_menu_n="QAR";
                secondary_menu_n="Q";
        } 
        else if (verbo.equalsIgnoreCase("qm_qa_report_detail"))
        {
                main_menu_n="QARD";
                secondary_menu_n="Q";
        } 
        else if (verbo.equalsIgnoreCase("qm_qa_summary_calc") || verbo.equalsIgnoreCase("qm_qa_summary_calc_show"))
        {
                main_menu_n="QARS";
                secondary_menu_n="QS";
        } 
        
        // This test starts a new if rather than continuing the chain above; since none of the
        // earlier verbs equals these two, at most one assignment still takes effect.
        if (verbo.equalsIgnoreCase("qm_qa_calib_report_calc") || verbo.equalsIgnoreCase("qm_qa_calib_report_show"))
        {
                main_menu_n="QACR";
                secondary_menu_n="QC";
        } 

        // A third independent chain begins here and runs to the end; within it only the first
        // matching test assigns, so order matters where startsWith prefixes overlap.
        if (verbo.equalsIgnoreCase("qm_qa_grader_search"))
        {
                main_menu_n="QAS";
                secondary_menu_n="G";
        } 
        else if (verbo.equalsIgnoreCase("qm_qa_grader_compute") || verbo.equalsIgnoreCase("qm_qa_grader_compute_show"))
        {
                main_menu_n="QAG";
                secondary_menu_n="G";
        } 
        
        else if (verbo.equalsIgnoreCase("qm_qa_perftrack_search"))
        {
                // QAS here and QAG below are shared with the grader verbs; the section, G or PT,
                // tells the two areas apart.
                main_menu_n="QAS";
                secondary_menu_n="PT";
        } 
        else if (verbo.equalsIgnoreCase("qm_qa_perftrack_compute"))
        {
                main_menu_n="QAG";
                secondary_menu_n="PT";
        } 
        else if (verbo.equalsIgnoreCase("qm_qa_perftrack_agent_detail") || verbo.equalsIgnoreCase("qm_qa_perftrack_agent_detail_bytarget"))
        {
                main_menu_n="QAD";
                secondary_menu_n="PT";
        } 
        
        else if (
                verbo.equalsIgnoreCase("qm_qa_training_coaching") ||
                verbo.equalsIgnoreCase("qm_tasks_search_agents") ||
                verbo.equalsIgnoreCase("qm_tasks_send_met_for_agents") ||
                verbo.equalsIgnoreCase("qm_tasks_send_cbt_for_agents")
                ) 
        {
                // One coaching verb and three task verbs all map to the same PTC/TC position.
                main_menu_n="PTC";
                secondary_menu_n="TC";
        } 
        
        else if (verbo.equalsIgnoreCase("qm_realtime") || verbo.equalsIgnoreCase("qm_realtime2") || verbo.equalsIgnoreCase("qm_realtime2_fromhome")) 
        {
                main_menu_n="RO";
                secondary_menu_n="R";
        }
        else if (verbo.equalsIgnoreCase("qm_realtime_live")) 
        {
                main_menu_n="RL";
                secondary_menu_n="R";
        }
        
        
        else if (verbo.equalsIgnoreCase("qm_broadcast_input_list")) 
        {
                main_menu_n="RB";
                secondary_menu_n="R";
        }
        
        
        else if (verbo.equalsIgnoreCase("qm_realtime_visitor")) 
        {
                // Same main code RO as the realtime verbs but a different section, VSPG.
                main_menu_n="RO";
                secondary_menu_n="VSPG";
        }
        
        
        else if (verbo.equalsIgnoreCase("qm_user_page") || verbo.equalsIgnoreCase("qm_user_change_password")) 
        {
                main_menu_n="UP";
                secondary_menu_n="LICOTH";
        }
        else if (verbo.equalsIgnoreCase("qm_licence")) 
        {
                main_menu_n="LP";
                secondary_menu_n="LICOTH";
        }
        
        
        else if (verbo.equalsIgnoreCase("qm_payroll_search"))
        {
                main_menu_n="SR";
                secondary_menu_n="P";
        }
        else if (verbo.equalsIgnoreCase("qm_payroll_report_calc") || verbo.equalsIgnoreCase("qm_payroll_report_calc_view")) 
        {
                main_menu_n="SL";
                secondary_menu_n="P";
        }
        else if (verbo.equalsIgnoreCase("qm_payroll_session_detail")) 
        {
                main_menu_n="SD";
                secondary_menu_n="P";
        }
        else if (verbo.equalsIgnoreCase("qm_payroll_edit_session") || verbo.equalsIgnoreCase("qm_payroll_edit_session_view")) 
        {
                main_menu_n="ES";
                secondary_menu_n="P";
        } 
        else if (verbo.equalsIgnoreCase("qm_payroll_edit_pause") || verbo.equalsIgnoreCase("qm_payroll_edit_pause_view")) 
        {
                // EP is reused below for qm_3p_menu under section 3P; only the section separates
                // payroll pause editing from that menu.
                main_menu_n="EP";
                secondary_menu_n="P";
        }
        
        
        
        
        else if (verbo.equalsIgnoreCase("qm_cfg_queues") || verbo.equalsIgnoreCase("qm_cfg2_queues_list")) 
        {
                main_menu_n="EQ";
                secondary_menu_n="E";
        }
        else if (verbo.equalsIgnoreCase("qm_cfg_agents") || verbo.equalsIgnoreCase("qm_cfg2_agents_list")) 
        {
                main_menu_n="EA";
                secondary_menu_n="E";
        } 
        else if (verbo.equalsIgnoreCase("qm_cfg_outbound")) 
        {
                main_menu_n="EO";
                secondary_menu_n="E";
        }
        else if (verbo.equalsIgnoreCase("qm_cfg2_amo_campaigns_list") || 
                verbo.equalsIgnoreCase("qm_cfg2_amo_lists_list") || 
                verbo.equalsIgnoreCase("qm_cfg2_amo_numbers_list"))
        {
                main_menu_n="EAMO";
                secondary_menu_n="E";
        }
        else if (verbo.equalsIgnoreCase("qm_cfg2_users_list") || verbo.equalsIgnoreCase("qm_cfg2_classes_list")) 
        {
                main_menu_n="EU";
                secondary_menu_n="E";
        }        
        else if (verbo.equalsIgnoreCase("qm_cfg_locations") || verbo.equalsIgnoreCase("qm_cfg2_locations_list")) 
        {
                main_menu_n="LO";
                secondary_menu_n="E";
        }        
        else if (verbo.equalsIgnoreCase("qm_cfg_agentgroups") || verbo.equalsIgnoreCase("qm_cfg2_agentgroups_list")) 
        {
                main_menu_n="AG";
                secondary_menu_n="E";
        }        
        else if (verbo.equalsIgnoreCase("qm_cfg_outcomes") || verbo.equalsIgnoreCase("qm_cfg2_outcomes_list")) 
        {
                main_menu_n="OU";
                secondary_menu_n="E";
        }        
        else if (verbo.equalsIgnoreCase("qm_cfg2_known_numbers_list")) 
        {
                main_menu_n="KN";
                secondary_menu_n="E";
        } 
        else if (verbo.equalsIgnoreCase("qm_cfg2_features_list")) 
        {
                main_menu_n="FE";
                secondary_menu_n="E";
        } 
        else if (verbo.equalsIgnoreCase("qm_cfg2_calltags_list")) 
        {
                main_menu_n="CT";
                secondary_menu_n="E";
        } 
        else if (verbo.equalsIgnoreCase("qm_cfg2_cbts_list")) 
        {
                main_menu_n="CB";
                secondary_menu_n="E";
        } 
        else if (verbo.startsWith("qm_cfg2_qa_perftrack_rulegroups_list")) 
        {
                // Must stay before the broader qm_cfg2_qa test: a verb such as
                // qm_cfg2_qa_perftrack_rulegroups_list_edit starts with both prefixes and gets QP
                // only because this branch is reached first.
                main_menu_n="QP";
                secondary_menu_n="E";
        } 
        else if (verbo.startsWith("qm_cfg2_qa"))
        {
                // Catches every remaining verb that begins with qm_cfg2_qa, for instance
                // qm_cfg2_qa_forms_list, giving QA under section E.
                main_menu_n="QA";
                secondary_menu_n="E";
        } 
        else if (verbo.startsWith("qm_cfg2_ivr"))
        {
                // This prefix test and those for skills and dnis cover list, edit and any other
                // verb with that stem. Placing them ahead of the exact matches that follow changes
                // nothing, since none of those exact verbs begins with these prefixes.
                main_menu_n="IV";
                secondary_menu_n="E";
        } 
        else if (verbo.startsWith("qm_cfg2_skills"))
        {
                main_menu_n="SK";
                secondary_menu_n="E";
        } 
        else if (verbo.startsWith("qm_cfg2_dnis"))
        {
                main_menu_n="DN";
                secondary_menu_n="E";
        } 
                
        
        
        
        else if (verbo.equalsIgnoreCase("qm_cfg_pcodes") || verbo.equalsIgnoreCase("qm_cfg2_pcodes_list")) 
        {
                main_menu_n="PC";
                secondary_menu_n="E";
        }
        else if (verbo.equalsIgnoreCase("qm_cfg2_reports_export_edit") || verbo.equalsIgnoreCase("qm_cfg2_reports_export_list")) 
        {
                main_menu_n="RX";
                secondary_menu_n="E";
        }

        
        else if (verbo.equalsIgnoreCase("qm_cfg2_cronjobs_edit") || verbo.equalsIgnoreCase("qm_cfg2_cronjobs_list")) 
        {
                main_menu_n="CJ";
                secondary_menu_n="E";
        }
        
        else if (verbo.equalsIgnoreCase("qm_cfg2_customblocks_edit") || verbo.equalsIgnoreCase("qm_cfg2_customblocks_list")) 
        {
                main_menu_n="CBL";
                secondary_menu_n="E";
        }
        

        else if (verbo.equalsIgnoreCase("qm_cfg2_clients_edit") || verbo.equalsIgnoreCase("qm_cfg2_clients_list")) 
        {
                main_menu_n="CL";
                secondary_menu_n="E";
        }
              
        else if (verbo.equalsIgnoreCase("qm_cfg2_cases_edit") || verbo.equalsIgnoreCase("qm_cfg2_cases_list")) 
        {
                main_menu_n="CS";
                secondary_menu_n="E";
        }
                
        
        
        
        else if (verbo.equalsIgnoreCase("qm_cfg2_transcription_servers_edit") || verbo.equalsIgnoreCase("qm_cfg2_transcription_servers_list")) 
        {
                main_menu_n="LS";
                secondary_menu_n="E";
        }

        
        
        
        
        
        else if (verbo.equalsIgnoreCase("qm_props_editor")) 
        {
                // Main code E here belongs to section PE, unlike the many configuration verbs
                // where E is the section code.
                main_menu_n="E";
                secondary_menu_n="PE";
        } 
        else if (verbo.equalsIgnoreCase("qm_props_editor_wizard")) 
        {
                main_menu_n="W";
                secondary_menu_n="PE";
        }
        
        
        
        else if (verbo.equalsIgnoreCase("qm_3p_menu")) 
        {
                main_menu_n="EP";
                secondary_menu_n="3P";
        }
        
        
        else if (verbo.equalsIgnoreCase("qm_3p_export_list")) 
        {
                main_menu_n="EL";
                secondary_menu_n="3P";
        }
        
        else if (verbo.equalsIgnoreCase("qm_3p_export_calls_list")) 
        {
                main_menu_n="EC";
                secondary_menu_n="3P";
        }
        
        
        else if (verbo.equalsIgnoreCase("dbtest_viewconfig")) 
        {
                // Diagnostic dbtest verbs all share section DBTS and differ only in the main code.
                main_menu_n="CFG";
                secondary_menu_n="DBTS";
        }
        else if (verbo.equalsIgnoreCase("dbtest_ami_choose") || verbo.equalsIgnoreCase("dbtest_ami_run")) 
        {
                main_menu_n="AMI";
                secondary_menu_n="DBTS";
        } 
        else if (verbo.equalsIgnoreCase("dbtest_ami_queue")) 
        {
                main_menu_n="CMDQ";
                secondary_menu_n="DBTS";
        } 
        
        else if (
                verbo.equalsIgnoreCase("dbtest_inspector") || 
                verbo.equalsIgnoreCase("dbtest_table_size") || 
                verbo.equalsIgnoreCase("dbtest_innodb_transaction_viewer")
                ) 
        {
                main_menu_n="INSP";
                secondary_menu_n="DBTS";
        } 
        else if (
                verbo.equalsIgnoreCase("dbtest_ephemeral_inspector") || 
                verbo.equalsIgnoreCase("dbtest_ephemeral_add_attribute")
                ) 
        {
                main_menu_n="EPHINSP";
                secondary_menu_n="DBTS";
        }
        
        
        else if (verbo.equalsIgnoreCase("dbtest_cache")) 
        {
                main_menu_n="CACH";
                secondary_menu_n="DBTS";
        }
        
        else if (verbo.equalsIgnoreCase("dbtest_smtp")) 
        {
                main_menu_n="SMTP";
                secondary_menu_n="DBTS";
        }
        else if (verbo.equalsIgnoreCase("qm_memo_load")) 
        {
                // Task verbs share section TK; TL, TA, TD and TR pick the entry within it.
                main_menu_n="TL";
                secondary_menu_n="TK";
        } 
        else if (verbo.equalsIgnoreCase("qm_tasks_search") || verbo.equalsIgnoreCase("qm_tasks_report"))
        {
                main_menu_n="TA";
                secondary_menu_n="TK";
        } 
        else if (verbo.equalsIgnoreCase("qm_task_detail") || verbo.equalsIgnoreCase("qm_task_detail_view") || verbo.equalsIgnoreCase("qm_task_process"))
        {
                main_menu_n="TD";
                secondary_menu_n="TK";
        } 
        else if (verbo.equalsIgnoreCase("qm_tasks_report_details") || verbo.equalsIgnoreCase("qm_tasks_report_details_view"))
        {
                main_menu_n="TR";
                secondary_menu_n="TK";
        }
        
        
        
        // salvo nel contesto il menu principale e la sezione
        contesto.putS("MENU_main", main_menu_n);
        // Both keys are written on every call, so values left by the previous request are
        // replaced, with empty strings when nothing matched.
        contesto.putS("MENU_section", secondary_menu_n);
    } // end doRun
} // end class
