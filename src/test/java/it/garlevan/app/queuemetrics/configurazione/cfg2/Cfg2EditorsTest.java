/*
 * Exercises the cfg2 configuration editors through the same list and edit verbs their pages call,
 * using an admin QmRun session. Results are checked in the database with one(...) and in the
 * precompiled pages with html. Field strings of the form col=val|col=val are turned by attempt
 * into prefix_col parameters, with every %s replaced by the random suffix N. run adds checks that
 * no error was raised and that the expected page was reached. The edit verb keeps the current
 * record in the session context, so calls follow its order: N opens a blank record, S saves, an id
 * loads one, C clones the loaded record and D deletes it.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The cfg2 editors, each run through its list and edit verbs as its pages call them.
 */
class Cfg2EditorsTest {

    /**
     * A suffix from 5000 to 9999, substituted for %s in names, field values and queries, so each
     * run's rows can be found by name.
     */
    static final String N = Integer.toString(5000 + new Random().nextInt(5000)); // no other test names its rows so

    /**
     * editor, context prefix, key, table, name column, name, other fields, field changed, rules
     * (d: a second record of the same name is refused, r: a record left empty is refused).
     */
    static final String[][] EDITORS = {
        {"users", "TABUSERS", "user_id", "arch_users", "login", "u%s", "real_name=Ann|password_new=pw|password_confirm=pw|classe=2|abilitato=1", "real_name=Bob", "dr"},
        {"classes", "TABCLASSES", "id_classe", "arch_classes", "nome_classe", "c%s", "des_classe=d|chiavi=USER", "chiavi=USER QA", "dr"},
        {"agents", "TABAGENTI_NOTI", "id_agente", "agenti_noti", "nome_agente", "agent/%s", "descr_agente=Ann", "descr_agente=Bob", "dr"},
        {"agentgroups", "TABAGENTGROUPS", "id_group", "agent_groups", "group_name", "g%s", "group_description=d", "group_description=e", "dr"},
        {"locations", "TABLOCATIONS", "id_location", "locations", "loc_name", "l%s", "loc_description=d", "loc_description=e", "dr"},
        {"outcomes", "TABCALL_STATUS", "status_id", "call_status", "status_code", "o%s", "status_descr=d", "isContact=1", "dr"},
        {"features", "TABCALL_FEATURES", "feat_id", "call_features", "feat_code", "f%s", "feat_descr=d", "feat_descr=e", "dr"},
        {"calltags", "TABCALL_TAGS", "tag_id", "call_tags", "tag_code", "t%s", "tag_descr=d", "tag_descr=e", "dr"},
        {"pcodes", "TABPAUSE_CODES", "pcode_id", "pause_codes", "pcode", "p%s", "pcode_desc=d", "pcode_desc=e", "dr"},
        {"qa_forms", "TABQA_FORMS", "form_id", "qa_forms", "nome_form", "qf%s", "section_1=S1", "section_2=S2", "dr"},
        {"qa_items", "TABQA_FORMS_ITEMS", "item_id", "qa_forms_items", "item_code", "Q%s", "item_desc=d|valuetype=yesno", "item_desc=e", "dr"},
        {"qa_perftrack_rulegroups", "TABQA_PERFTRACKRULEGROUPS", "id_rulegroup", "qa_perftrack_rulegroups", "rule_name", "r%s", "rule_description=d", "rule_description=e", "r"},
        {"reports_export", "TABREPORTS_EXPORT", "id", "export_reports", "name", "x%s", "email_list=a@b.com", "email_list=c@d.com", "dr"},
        {"cronjobs", "TABCRONJOBS", "cron_id", "cron_jobs", "description", "j%s", "job_name=MAINT/1|hour_fixed=093000|dow=0123456|dom=1|as_user=1|is_recurring=0", "dom=2", "r"},
        {"customblocks", "TABCUSTOM_BLOCKS", "id", "custom_blocks", "title", "b%s", "description=dd|block_id=B%s|source_body=select * from OkDO.main", "description=ee", "dr"},
        {"clients", "TABCLIENTS", "id", "qm_clients", "name", "k%s", "contact=Ann", "contact=Bob", "d"},
        {"cases", "TABCASES", "id", "qm_cases", "title", "cs%s", "contact=Ann", "contact=Bob", "d"},
        {"transcription_servers", "TABLEAISERVER", "server_id", "transcription_servers", "server_name", "s%s", "driver=openai-api-tts|url=http://127.0.0.1:9/", "max_channels=4", "dr"},
        {"ivr", "TABIVR", "ivr_id", "ivr", "ivr_k", "i%s", "ivr_v=d", "ivr_v=e", "dr"},
        {"dnis", "TABDNIS", "dnis_id", "dnis", "dnis_k", "d%s", "dnis_v=d", "dnis_v=e", "dr"},
        {"known_numbers", "TABKNOWN_NUMBERS", "number_id", "known_numbers", "number", "555%s", "name=Ann", "name=Bob", "dr"},
        {"skills", "TABSKILLS", "skill_id", "skills", "sk_code", "k%s", "sk_descr=d|sk_sort_weight=5", "sk_sort_weight=6", "dr"},
        {"cbts", "TABCBTS", "id", "qm_cbts", "name", "cbt%s", "description=d|url=http://127.0.0.1/%s", "description=e", "dr"},
        {"queues", "TABCODE_POSSIBILI", "id_coda", "code_possibili", "nome_coda", "Q%s", "composizione_coda=q%s", "wrapuptime=7", "dr"},
    };

    /**
     * Supplies the EDITORS rows to the parameterized test. Each row's nine strings become its nine
     * arguments, in order.
     */
    static String[][] editors() {
        return EDITORS;
    }

    /** Runs a verb with TPF_XPAR1 and col=val fields of the prefix; returns the destination. */
    static String attempt(QmRun r, String verb, String op, String prefix, String fields) throws Exception {
        // The operation goes in TPF_XPAR1: N, S, C, D, a record id, WithQuery or a paging command.
        r.param("TPF_XPAR1", op);
        // An empty field string must yield no fields. Splitting "" would give one entry without
        // '=', and p[1] would then fail.
        for (String kv : fields.isEmpty() ? new String[0] : fields.split("\\|")) {
            // The limit of 2 keeps any '=' inside a value as part of that value.
            String[] p = kv.split("=", 2);
            r.param(prefix + "_" + p[0], p[1].replace("%s", N));
        }
        return r.verb(verb);
    }

    /** As attempt; asserts the verb raised no error and reached the page (if given). */
    static void run(QmRun r, String verb, String op, String prefix, String fields, String page) throws Exception {
        String dest = attempt(r, verb, op, prefix, fields);
        // An empty error string means the verb succeeded. The verb and operation label a failure.
        assertEquals("", r.error(), verb + " " + op);
        if (page != null) {
            assertEquals("$WEBAPP/qm_adm/" + page, dest);
        }
    }

    static String html(QmRun r, String page) throws Exception {
        try {
            // Loads the precompiled JSP class without initialising it, with each '_' escaped as
            // _005f. For example, cfg2_users_edit.jsp becomes
            // jsps.qm_005fadm.cfg2_005fusers_005fedit_jsp.
            Class.forName("jsps.qm_005fadm." + page.replace("_", "_005f").replace(".jsp", "_jsp"), false, Cfg2EditorsTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Callers treat null as nothing to render and skip their HTML checks.
            return null; // a page written as JSP source
        }
        return r.page("/qm_adm/" + page);
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("editors")
    void editorCreatesChangesClonesAndDeletes(String x, String pfx, String key, String table, String col, String name,
            String fields, String change, String rules) throws Exception {
        QmRun r = QmRun.admin();
        String verb = "qm_cfg2_" + x, edit = "cfg2_" + x + "_edit.jsp", list = "cfg2_" + x + "_list.jsp";
        String nm = name.replace("%s", N);
        run(r, verb + "_list", "", pfx, "", list);
        run(r, verb + "_edit", "N", pfx, "", edit);
        // Saving a blank record filled with the name and the row's fields leaves the new key in
        // the context under prefix_key.
        run(r, verb + "_edit", "S", pfx, col + "=" + nm + "|" + fields, edit);
        int id = r.ctx().getI(pfx + "_" + key);
        assertTrue(id > 0);
        String where = " FROM " + table + " WHERE " + key + " = " + id;
        assertTrue(nm.equalsIgnoreCase(one("SELECT " + col + where)));
        CacheAwarePagedTransactor pt = null;
        // Instantiates each class the edit verb runs. The last one that is a
        // CacheAwarePagedTransactor supplies the syslog action code of saves.
        for (Object c : QmRun.verbs().get(verb + "_edit").getClassi()) {
            if (Class.forName((String) c).getDeclaredConstructor().newInstance() instanceof CacheAwarePagedTransactor p) {
                pt = p;
            }
        }
        // The save must have written an audit row marked Saved that names the record as #id.
        assertNotEquals("", one("SELECT text3 FROM arch_syslog WHERE text1 = 'Saved' AND text2 = '#" + id + "' AND action = "
                + pt.getLoggingConfiguration().syslogCodeForMutatingAction), "audit entry names the record");
        // Each letter is one rule. "dr" checks d then r, so a duplicate with the same name and
        // fields and a save with no fields must each raise an error.
        for (String rule : rules.split("")) {
            run(r, verb + "_edit", "N", pfx, "", edit);
            attempt(r, verb + "_edit", "S", pfx, rule.equals("d") ? col + "=" + nm + "|" + fields : "");
            assertNotEquals("", r.error(), rule);
        }
        // Both refused saves wrote nothing, so the name still has exactly one row.
        assertEquals("1", one("SELECT COUNT(*) FROM " + table + " WHERE " + col + " = '" + nm + "'"));
        // Loading by id makes the following S update this record instead of creating one.
        run(r, verb + "_edit", "" + id, pfx, "", edit);
        String[] ch = change.split("=", 2);
        run(r, verb + "_edit", "S", pfx, change, edit);
        // The changed column is read back and compared after trimming.
        assertEquals(ch[1], one("SELECT " + ch[0] + where).trim());
        String h = html(r, edit);
        assertTrue(h == null || h.toLowerCase().contains(nm.toLowerCase()), h);

        // WithQuery filters the list to rows matching the name. The data list's column 0 is the
        // record key.
        run(r, verb + "_list", "WithQuery", pfx, "_pt.querystring=" + nm, list);
        LTable lt = PagedTransactor.getDataList(r.ctx(), pfx);
        assertEquals(1, lt.numRows());
        assertEquals(id, lt.getI(0, 0));
        h = html(r, list);
        assertTrue(h == null || h.toLowerCase().contains(nm.toLowerCase()), h);

        // Cloning leaves the clone's key in the context, and keys grow, so it exceeds id. The D
        // that follows therefore deletes the clone, and the original is deleted only after it is
        // reloaded.
        run(r, verb + "_edit", "C", pfx, "", edit);
        int clone = r.ctx().getI(pfx + "_" + key);
        assertTrue(clone > id);
        run(r, verb + "_edit", "D", pfx, "", edit);
        run(r, verb + "_edit", "" + id, pfx, "", edit);
        assertTrue(nm.equalsIgnoreCase(r.ctx().getS(pfx + "_" + col)));
        run(r, verb + "_edit", "D", pfx, "", edit);
        // Neither the original nor the clone is left.
        assertEquals("0", one("SELECT COUNT(*) FROM " + table + " WHERE " + key + " IN (" + id + "," + clone + ")"));
    }

    /** Creates a record through the edit verb as its page does (N, then S); returns its id. */
    static int save(QmRun r, String x, String pfx, String key, String fields) throws Exception {
        // No page is checked, so callers may save on any editor, including those whose pages are
        // not precompiled.
        run(r, "qm_cfg2_" + x + "_edit", "N", pfx, "", null);
        run(r, "qm_cfg2_" + x + "_edit", "S", pfx, fields, null);
        return r.ctx().getI(pfx + "_" + key);
    }

    /** The row of lt whose column col holds value. */
    static int row(LTable lt, int col, String value) {
        // Matches ignoring case. A missing value fails with the column's contents, so callers also
        // use it as an assertion.
        for (int i = 0; i < lt.numRows(); i++) {
            if (lt.getS(i, col).equalsIgnoreCase(value)) {
                return i;
            }
        }
        throw new AssertionError(value + " not in " + lt.getColumnS(col));
    }

    @Test
    void queueMembersAlarmsAndReportVisibility() throws Exception {
        QmRun r = QmRun.admin();
        String agent = "agent/m" + N;
        int ag = save(r, "agents", "TABAGENTI_NOTI", "id_agente", "nome_agente=" + agent + "|descr_agente=Member");
        // The %s in both fields becomes N, so the queue is QM plus N with composition qm plus N.
        int q = save(r, "queues", "TABCODE_POSSIBILI", "id_coda", "nome_coda=QM%s|composizione_coda=qm%s");
        String where = " FROM code_possibili WHERE id_coda = " + q;

        run(r, "qm_cfg2_queues_agents", "" + q, "", "", "cfg2_queues_agents.jsp");
        int i = row(r.ctx().getLt("DATI_ag_membri"), 1, agent);
        // I_m;i carries the agent id for row i of the member grid. Saving stores the agent as the
        // queue's member, and column 3 of that row becomes 1.
        run(r.param("I_m;" + i, "" + ag), "qm_cfg2_queues_agents_save", "", "", "", "cfg2_queues_agents.jsp");
        assertEquals(agent, one("SELECT agenti_membri" + where));
        assertEquals(1, r.ctx().getLt("DATI_ag_membri").getI(i, 3));
        run(r, "qm_cfg2_agents_edit", "" + ag, "TABAGENTI_NOTI", "", "cfg2_agents_edit.jsp");
        LTable queues = r.ctx().getLt("TABAGENTI_NOTI_ltCodeAssociate");
        // The agent's page lists the queues it belongs to. Column 2 of the new queue's row reads
        // Main.
        assertEquals("Main", queues.getS(row(queues, 1, "QM" + N), 2));

        run(r, "qm_cfg2_queues_edit", "" + q, "TABCODE_POSSIBILI", "", "cfg2_queues_edit.jsp");
        run(r, "qm_cfg2_queues_agaw", "", "", "", "cfg2_queues_agaw.jsp");
        // A bare 10 is stored as >10, and the page shows it escaped as &gt;10. A value such as 1+
        // is refused with a format error.
        run(r, "qm_cfg2_queues_agaw_alarms_save", "", "TABAGAW_ALARMS", "q_n_calls_red=10", "cfg2_queues_agaw.jsp");
        assertEquals(">10", one("SELECT q_n_calls_red FROM agaw_alarms WHERE queue_id = " + q));
        assertTrue(html(r, "cfg2_queues_agaw.jsp").contains("&gt;10"));
        attempt(r, "qm_cfg2_queues_agaw_alarms_save", "", "TABAGAW_ALARMS", "q_n_calls_red=1+");
        assertTrue(r.error().contains("Invalid format for alarm"), r.error());

        run(r, "qm_cfg2_queues_ssar_agents", "" + q, "", "", "cfg2_queues_ssar_agents.jsp");
        i = row(r.ctx().getLt("DATI_ag_membri"), 1, agent);
        // I_a;i on the SSA/report-to grid sets the queue's report_to to the agent.
        run(r.param("I_a;" + i, "" + ag), "qm_cfg2_queues_ssar_agents_save", "", "", "", "cfg2_queues_ssar_agents.jsp");
        assertEquals(agent, one("SELECT report_to" + where));
        assertTrue(html(r, "cfg2_queues_ssar_agents.jsp").contains("CHECKED"));

        // Autoconfiguration creates a top-level report titled R plus N, then sends the user to the
        // reports page.
        assertEquals("$WEBAPP/qm_reports_load.do", attempt(r, "qm_cfg2_autoconfigure_reports", "", "TABQM_REPORTS", "__autoconfig_name=R%s"));
        assertEquals("", r.error());
        String rep = one("SELECT item_id FROM qm_reports WHERE parent = '0' AND title = 'R" + N + "'");
        run(r, "qm_cfg2_reports_ssar_agents", rep, "", "", "cfg2_reports_ssar_agents.jsp");
        i = row(r.ctx().getLt("DATI_ag_membri"), 1, agent);
        run(r.param("I_a;" + i, "" + ag), "qm_cfg2_reports_ssar_agents_save", "", "", "", "cfg2_reports_ssar_agents.jsp");
        assertEquals(agent, one("SELECT report_to FROM qm_reports WHERE item_id = " + rep));

        run(r, "qm_cfg2_queues_list", "WithQuery", "TABCODE_POSSIBILI", "_pt.querystring=QM" + N, "cfg2_queues_list.jsp");
        // The filtered queue list shows one row, whose column 6 summary is compared as exact text.
        assertEquals("1 - 0 - 0- R(1)", PagedTransactor.getDataList(r.ctx(), "TABCODE_POSSIBILI").getS(0, 6));
    }

    @Test
    void amoCampaignListsAndNumbers() throws Exception {
        QmRun r = QmRun.admin();
        // An outbound queue with AMO enabled is what the campaigns list shows, keyed by the queue
        // id.
        int q = save(r, "queues", "TABCODE_POSSIBILI", "id_coda", "nome_coda=QA%s|composizione_coda=qa%s|q_direction=outbound|amo_enabled=1");
        run(r, "qm_cfg2_amo_campaigns_list", "WithQuery", "TABAMOCAMPAIGNS", "_pt.querystring=QA" + N, "cfg2_amo_campaigns_list.jsp");
        assertEquals(q, PagedTransactor.getDataList(r.ctx(), "TABAMOCAMPAIGNS").getI(0, 0));
        assertTrue(html(r, "cfg2_amo_campaigns_list.jsp").contains("QA" + N));

        // Listing the lists with the queue id selects the campaign, so the list saved next is
        // stored with queue_id q.
        run(r, "qm_cfg2_amo_lists_list", "" + q, "TABAMO_LISTS", "", "cfg2_amo_lists_list.jsp");
        int list = save(r, "amo_lists", "TABAMO_LISTS", "amo_list_id", "list_name=L%s");
        assertEquals("" + q, one("SELECT queue_id FROM amo_lists WHERE amo_list_id = " + list));
        assertTrue(html(r, "cfg2_amo_lists_edit.jsp").contains(" onclick=\"deleteSingleRecord('qm_cfg2_amo_lists','L" + N + "','" + list + "')\">"));
        run(r, "qm_cfg2_amo_lists_edit", "N", "TABAMO_LISTS", "", null);
        // A second list of the same name in the campaign is refused.
        attempt(r, "qm_cfg2_amo_lists_edit", "S", "TABAMO_LISTS", "list_name=L%s");
        assertTrue(r.error().contains("edit_amo_lists_name_present"), r.error());

        run(r, "qm_cfg2_amo_numbers_list", "" + list, "TABAMO_NUMBERS", "", "cfg2_amo_numbers_list.jsp");
        // Opening the numbers list with the list id first makes the saved number belong to that
        // list.
        int num = save(r, "amo_numbers", "TABAMO_NUMBERS", "amo_number_id", "number=5550%s");
        // Saving again edits the same number. The added count stays 1 because only creation
        // increments it.
        run(r, "qm_cfg2_amo_numbers_edit", "S", "TABAMO_NUMBERS", "attributes=vip", "cfg2_amo_numbers_edit.jsp");
        assertEquals("1", one("SELECT dlr_numbers_added FROM amo_lists WHERE amo_list_id = " + list), "only the new number counts");
        // An empty operation keeps the list already selected, so the new number is its first row.
        run(r, "qm_cfg2_amo_numbers_list", "", "TABAMO_NUMBERS", "", "cfg2_amo_numbers_list.jsp");
        assertEquals(num, PagedTransactor.getDataList(r.ctx(), "TABAMO_NUMBERS").getI(0, 0));
        assertTrue(html(r, "cfg2_amo_numbers_list.jsp").contains("5550" + N));
        run(r, "qm_cfg2_amo_numbers_edit", "N", "TABAMO_NUMBERS", "", null);
        attempt(r, "qm_cfg2_amo_numbers_edit", "S", "TABAMO_NUMBERS", "");
        // The prefix added when no previous page exists is stripped before comparing.
        assertEquals("Number cannot be empty", r.error().replace("No previous page for:", ""));

        // the lists page uploads numbers through the amo_upload_numbers web service
        String out = r.svc("amo_upload_numbers", "data", "{\"amoCampaignName\":\"QA" + N + "\",\"listName\":\"L" + N + "\",\"numbers\":[{\"number\":\"5551" + N + "\"}]}").toString();
        assertTrue(out.contains("\"status\":\"OK\""), out);
        assertEquals("2", one("SELECT dlr_numbers_added FROM amo_lists WHERE amo_list_id = " + list));
        assertEquals("1", one("SELECT COUNT(*) FROM amo_numbers WHERE number = '5551" + N + "' AND amo_list_id = " + list));

        run(r, "qm_cfg2_amo_numbers_edit", "" + num, "TABAMO_NUMBERS", "", null);
        run(r, "qm_cfg2_amo_numbers_edit", "D", "TABAMO_NUMBERS", "", null);
        run(r, "qm_cfg2_amo_lists_edit", "" + list, "TABAMO_LISTS", "", null);
        run(r, "qm_cfg2_amo_lists_edit", "D", "TABAMO_LISTS", "", null);
        // Deleting the number and then the list leaves the campaign with no lists.
        assertEquals("0", one("SELECT COUNT(*) FROM amo_lists WHERE queue_id = " + q));
    }

    @Test
    void transcriptionChannelsOfAServer() throws Exception {
        QmRun r = QmRun.admin();
        int srv = save(r, "transcription_servers", "TABLEAISERVER", "server_id", "server_name=tc%s|driver=openai-api-tts|url=http://127.0.0.1:9/");
        // Two channels with 10 and 20 tokens in and 5 out each.
        for (int t : new int[] {10, 20}) {
            sql("INSERT INTO transcription_channels (server_id, agent_id, media_file, state, reserved_at, last_seen, completed_at, tokensIn, tokensOut)"
                    + " VALUES (" + srv + ", 1, 'f" + t + ".wav', 'done', NOW(), NOW(), NOW(), " + t + ", 5)");
        }
        String page = "cfg2_transcription_active_servers_list.jsp";
        run(r, "qm_cfg2_transcription_channels_list", "WithQuery", "TABLEAICHAN", "_pt.querystring=" + srv, page);
        LTable lt = PagedTransactor.getDataList(r.ctx(), "TABLEAICHAN");
        assertEquals(2, lt.numRows());
        // Column 9 holds tokens in plus out: 20 + 5 = 25 for f20.wav.
        assertEquals(25, lt.getI(row(lt, 2, "f20.wav"), 9), "tokens in + out");
        // Loads the first channel by its key, deletes it, and leaves the other.
        run(r, "qm_cfg2_transcription_channels_edit", lt.getS(0, 0), "TABLEAICHAN", "", page);
        run(r, "qm_cfg2_transcription_channels_edit", "D", "TABLEAICHAN", "", page);
        assertEquals("1", one("SELECT COUNT(*) FROM transcription_channels WHERE server_id = " + srv));
        assertNotNull(html(r, page));
        run(r, "qm_cfg2_transcription_servers_list", "", "TABLEAISERVER", "", "cfg2_transcription_servers_list.jsp");
        String list = html(r, "cfg2_transcription_servers_list.jsp");
        for (String key : new String[] {"priority", "tags"}) {
            // Each sortable header passes its own column key to the sort call.
            assertTrue(list.contains("'" + key + "');\">#edit_record_transcription_server_" + key + "#"), "each header sorts on its own column");
        }
        // the active servers page shows the servers as a table
        String active = html(r, page);
        assertTrue(active.contains("L-width-100") && active.contains(">tc" + N + "<"), active);
    }

    @Test
    void pagingSortingAndSecurityKeys() throws Exception {
        QmRun r = QmRun.admin();
        // Adds 31 rows, numbered 10 to 40.
        for (int i = 10; i <= 40; i++) {
            sql("INSERT INTO ivr (ivr_k, ivr_v) VALUES ('pg" + N + "_" + i + "', 'page')");
        }
        run(r, "qm_cfg2_ivr_list", "WithQuery", "TABIVR", "_pt.querystring=pg" + N, "cfg2_ivr_list.jsp");
        // 31 rows make two pages, of 30 and 1 rows. N twice stays on page 2 and P twice stays on
        // page 1. by_k then re-sorts on the key column and returns to page 1.
        String[][] steps = {{"N", "2", "1"}, {"N", "2", "1"}, {"P", "1", "30"}, {"P", "1", "30"}, {"by_k", "1", "30"}};
        for (String[] st : steps) {
            run(r, "qm_cfg2_ivr_list", st[0], "TABIVR", "", "cfg2_ivr_list.jsp");
            LTable lt = PagedTransactor.getDataList(r.ctx(), "TABIVR");
            assertEquals(st[1] + "/2 " + st[2], lt.getPaginaCorrenteQuery() + "/" + lt.getNPagineTotaliQuery() + " " + lt.numRows(), st[0]);
        }
        assertEquals("pg" + N + "_40", PagedTransactor.getDataList(r.ctx(), "TABIVR").getS(0, 1), "sorted again: descending");

        // Creates a user of class 2. The session's key configuration lists the keys the user page
        // can offer.
        save(r, "users", "TABUSERS", "user_id", "login=nk%s|real_name=No Keys|password_new=pw%s|password_confirm=pw%s|classe=2|abilitato=1");
        assertTrue(r.ctx().getS("TABUSERS_keyConfig").contains("USR_LOCATION"), "the key picker of the user page");
        assertTrue(r.ctx().getS("TABUSERS_keyClasses").contains("WQLOADER"));
        QmRun agent = QmRun.logon("nk" + N, "pw" + N);
        assertEquals("nk" + N, agent.user().getLogin());
        // That user lacks USR_LOCATION, so the locations list is refused and no rows are loaded.
        attempt(agent, "qm_cfg2_locations_list", "", "TABLOCATIONS", "");
        assertTrue(agent.error().contains("User must hold key 'USR_LOCATION'"), agent.error());
        assertEquals(0, PagedTransactor.getDataList(agent.ctx(), "TABLOCATIONS").numRows());
    }

    @Test
    void qaFormItemsAndLegacyPauseCodes() throws Exception {
        QmRun r = QmRun.admin();
        // section_1 is shown as section 0 on the items page.
        int form = save(r, "qa_forms", "TABQA_FORMS", "form_id", "nome_form=fi%s|section_1=Opening");
        save(r, "qa_items", "TABQA_FORMS_ITEMS", "item_id", "item_code=G%s|item_desc=Greets|valuetype=yesno");
        run(r, "qm_cfg2_qa_form_items", "" + form, "", "", "cfg2_qa_form_items.jsp");
        assertEquals("Opening", r.ctx().getS("QFI_SEC_0"));
        // The top command M0, with the item code in top_cv, puts the item in section 0. Its code
        // is stored as the form's item_1.
        run(r, "qm_cfg2_qa_form_items_edit", "", "QFI", "top_cmd=M0|top_cv=G%s", "cfg2_qa_form_items.jsp");
        assertEquals("G" + N, one("SELECT item_1 FROM qa_forms WHERE form_id = " + form));
        assertEquals("G" + N, r.ctx().getS("QFI_0_0_cv"));
        assertTrue(html(r, "cfg2_qa_form_items.jsp").contains("G" + N));
        // R0 on the item at section 0, slot 0 removes it, leaving the section empty.
        run(r, "qm_cfg2_qa_form_items_edit", "", "QFI", "0_0_cmd=R0", "cfg2_qa_form_items.jsp");
        assertEquals(0, r.ctx().getI("QFI_SEC_LEN_0"));

        run(r, "qm_cfg_pcodes_add", "", "", "", "pause_codes_editor.jsp");
        assertNotNull(html(r, "pause_codes_editor.jsp"));
        // The legacy pause-code pages: add opens the editor and commit saves and returns to the
        // list.
        run(r, "qm_cfg_pcodes_commit", "", "TABPAUSE_CODES", "pcode=lp%s|pcode_desc=Lunch", "pause_codes_list.jsp");
        String id = one("SELECT pcode_id FROM pause_codes WHERE pcode = 'lp" + N + "'");
        // Fails unless the new code appears in the list's column 1.
        row(r.ctx().getLt("DATI_pcodes"), 1, "lp" + N);
        assertTrue(html(r, "pause_codes_list.jsp").contains("lp" + N));
        // A second code with the same name is refused.
        attempt(r, "qm_cfg_pcodes_commit", "", "TABPAUSE_CODES", "pcode=lp%s|pcode_desc=Again");
        assertTrue(r.error().contains("same pause codes"), r.error());
        run(r, "qm_cfg_pcodes_edit", id, "", "", "pause_codes_editor.jsp");
        run(r, "qm_cfg_pcodes_commit", "", "TABPAUSE_CODES", "pcode_desc=Long lunch", "pause_codes_list.jsp");
        assertEquals("Long lunch", one("SELECT pcode_desc FROM pause_codes WHERE pcode_id = " + id));
        // The first delete only asks for confirmation. The second, on the same id, removes the
        // row.
        attempt(r, "qm_cfg_pcodes_del", id, "", "");
        assertTrue(r.error().contains("push Delete one more time"), r.error());
        run(r, "qm_cfg_pcodes_del", id, "", "", "pause_codes_list.jsp");
        assertEquals("0", one("SELECT COUNT(*) FROM pause_codes WHERE pcode_id = " + id));
    }
}
