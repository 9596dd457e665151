/*
 * Fills the session's LContext with the lookup tables and default settings the front end's search
 * dialog reads: queues, agents, users, locations, agent groups, call statuses, features, tags,
 * skills, pause codes, QA forms, disconnect causes, cluster servers, export jobs, IVR and DNIS
 * decodes and aliases. doRun takes the context, decoder and user from session attributes and reads
 * every configured default from the LProperties returned by FA.props. Many CODA_ values are
 * written only when the context does not already define them, so values already in the session are
 * kept. Rows in the selectable lists are kept only when user.hasKey accepts the key column of that
 * row. The private helpers isDefaultQueueValid and firstValidQueue choose the default queue.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.svc.rt3.SvcListWallboards;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.app.queuemetrics.caricamento.dynPage.AvailableQmReports;
import it.garlevan.app.queuemetrics.thirdparty.JobStatuses;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Legge dal DB i dati iniziali che servono nel frontend per il dialog du ricerca,
 * quali le code, i codici di disconnessione, ecc.
 */
public class caricaDatiIniziali implements TpfProcessorInterface {

    /**
     * Runs top to bottom with no return value; everything it produces is written into the session
     * context, and tables reused later in the method (call statuses, features, tags, skills) are
     * kept in their own variables.
     */
    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {

        // The three session attributes are cast without checks; if any is absent the later calls
        // on it fail with a NullPointerException.
        HttpSession sess = req.getSession();
        LContext ctxt = (LContext)sess.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)sess.getAttribute("TPF_DECODER");
        LUser user = (LUser)sess.getAttribute("TPF_USER");

        // Every configurable default below comes from this properties object, each read with a
        // fallback value used when the key is not set.
        LProperties extProps = FA.props(ctx);

        //
        // Prepara la combo delle code
        //
        LTable lt = FA.getFullQueueList(conn, user);
        // The full queue list is narrowed for this user before storing, so DATI_code only holds
        // what FA.filterSelectableQueues keeps.
        lt = FA.filterSelectableQueues(user, lt);
        ctxt.putLt("DATI_code", lt);

        //
        // Prepara la combo degli agenti
        //
        lt = loadDatiAgenti(conn);
        // Shares the static loadDatiAgenti query, which other code can call without a session.
        ctxt.putLt("DATI_agenti", lt);

        //
        //  Prepara la combo degli user di queuemetrics
        //
        lt = SqlCache.selectLt_30s(conn, "SELECT A.user_id, LCASE(A.login) as login, A.real_name "
                                    + " FROM arch_users as A ORDER BY A.real_name ");

        // Logins are lowercased in SQL and the list is ordered by real name.
        ctxt.putLt("DATI_users", lt);

        //
        // Imposta il file di default per le code
        //
        if (!ctxt.defined("CODA_file"))     ctxt.putS("CODA_file", Props.defaultQueueLogFile( extProps ));

        //
        // Imposta il file di default per gli agenti
        //
        if (!ctxt.defined("CODA_fileAgenti")) ctxt.putS("CODA_fileAgenti", Props.defaultQueueLogFile( extProps ));

        //
        // Legge la coda di default, se esiste uno user valido
        //
        if (!ctxt.defined("CODA_input") && user.getNumericUserId() > 0) {
            // Reached only when no queue is already chosen and the user has a positive numeric id.
            String queue = extProps.getS("default.queue");
            // The configured default.queue is kept only if it passes isDefaultQueueValid;
            // otherwise firstValidQueue may replace it, or return it unchanged if no front-page
            // queue qualifies.
            if ( isDefaultQueueValid(conn, queue, user) ) {
                ctxt.putS("CODA_input", queue);
            } else {
                queue = firstValidQueue(conn, queue, user);
                ctxt.putS("CODA_input", queue);
            }
        }

        //
        // Offset orario
        //
        if (!ctxt.defined("CODA_offset_orario")) {
            // Time zone offset defaults to "0" when default.timeZoneOffset is not configured.
            ctxt.putS("CODA_offset_orario", extProps.getS( "default.timeZoneOffset", "0"));
        }

        // Legge dai parametri in ingresso le ore
        //
        if (!ctxt.defined("CODA_oraInizio")) {
            String s = extProps.getS("default.start_hour", "8:00");
            // An hour given without minutes gets ":00" added, so "9" becomes "9:00"; later ":00"
            // is appended again for seconds, giving "9:00:00".
            if (s.indexOf(":") == -1) s += ":00";
            ctxt.putS("CODA_oraInizio", s);
        }

        if (!ctxt.defined("CODA_oraFine")) {
            String s = extProps.getS("default.end_hour", "18:00");
            if (s.indexOf(":") == -1) s += ":00";
            ctxt.putS("CODA_oraFine", s);
        }

        // The day span for the default search range falls back to 7.
        if (!ctxt.defined("CODA_differenzaGiorni")) ctxt.putS("CODA_differenzaGiorni", extProps.getS("default.days", "7"));

        String dtI   = "";
        String dtF   = "";
        String oraI  = ctxt.getS("CODA_oraInizio");
        String oraF  = ctxt.getS("CODA_oraFine");
        // The span is read back from the context, so a value already in the session wins over the
        // configured one.
        int differenzaGiorni = U.cint(ctxt.getS("CODA_differenzaGiorni"));

        Date adesso = new Date();
        // The start date is the current date moved back by differenzaGiorni days.
        Date ieri = FA.dateAdd(adesso, Calendar.DAY_OF_MONTH, -differenzaGiorni);
        // Adding zero days means domani holds the current date, so the default range ends today.
        Date domani = FA.dateAdd(adesso, Calendar.DAY_OF_MONTH, 0);

        // Imposta le date di default per il pannello della ricerca
        if (oraI.equalsIgnoreCase("N")) {
            dtI = U.gtDataOdierna("yyyy-MM-dd HH:mm:ss" );
        }
        else {
            // With a span of 7 and start hour "8:00", dtI becomes the date seven days back
            // followed by " 8:00:00".
            dtI = U.gtData("yyyy-MM-dd", ieri) + " " + oraI + ":00";
        }

        if (oraF.equalsIgnoreCase("N")) {
            dtF = U.gtDataOdierna("yyyy-MM-dd HH:mm:ss" );
        }
        else {
            dtF = U.gtData("yyyy-MM-dd", domani)+ " " + oraF + ":00";
        }

        // Both default date strings end up in "yyyy-MM-dd HH:mm:ss" form on either branch.
        ctxt.putS("CODA_dtInizioDefault", dtI);
        ctxt.putS("CODA_dtFineDefault", dtF);

        // azzera le ore di default
        ctxt.putS("CODA_oraInizio", "");
        // The hour and day keys are blanked after being folded into the default dates above.
        ctxt.putS("CODA_oraFine", "");
        ctxt.putS("CODA_differenzaGiorni", "");

        //
        // Legge la lista delle locations
        //
        String sql[] = {
            "SELECT id_location, loc_name, read_key from locations WHERE id_location = -1 ",
            "SELECT '0' as id_location, '-' as loc_name, '' as read_key",
            "SELECT id_location, loc_name, read_key from locations order by loc_name "
        };
        // Three queries go to FA.makeSqlUnionLt: any location with id -1, a literal placeholder
        // row with id 0 and name "-", and all locations ordered by name.
        lt = FA.makeSqlUnionLt(conn, sql, "");
        ctxt.putLt("DATI_locations",    lt);

        // Ma solo con quelle che hai il permesso
        LTable tau = new LTable();
        for (int i=0; i<lt.numRows(); i++) {
            // Column 2 is read_key, so only locations whose key the user holds reach
            // DATI_locations_selectable; the unfiltered table is stored as well.
            if (user.hasKey(lt.getS(i, 2)))  {
                tau.addLtRow(lt, i);
            }
        }
        ctxt.putLt("DATI_locations_selectable", tau);

        //
        // Legge la lista delle agentgroups
        //
        sql = new String[] {
            "SELECT `id_group`, `group_name`, `group_icon`, `read_key` "
                    + "FROM `agent_groups` WHERE `id_group` = -1 ",
            "SELECT 0 as `id_group`, '-' as `group_name`, '' as `group_icon`, '' as  `read_key` ",
            "SELECT `id_group`, `group_name`, `group_icon`, `read_key` "
                    + "FROM `agent_groups` ORDER BY `group_name` "
        };
        // Same three-part pattern as locations: group id -1, a placeholder row with id 0 and name
        // "-", then every group ordered by name.
        lt = FA.makeSqlUnionLt(conn, sql, "");
        ctxt.putLt("DATI_agentgroups",    lt);

        // Ma solo con quelle che hai il permesso
        tau = new LTable();
        for (int i=0; i<lt.numRows(); i++) {
            // For agent groups read_key is column 3, one position later than for locations because
            // of group_icon.
            if (user.hasKey(lt.getS(i, 3)))  {
                tau.addLtRow(lt, i);
            }
        }
        ctxt.putLt("DATI_agentgroups_selectable", tau);

        //
        // Impostazioni globali sull'applicazione
        //
        if (extProps.getS( "default.showQueueComposition", "true").equalsIgnoreCase("true") ) {
            // Flags in this block are mostly stored as "1" for on and an empty string for off.
            ctxt.putS("DATI_showQueueComposition", "1");
        }
        else {
            ctxt.putS("DATI_showQueueComposition", "");
        }

        // Alarm sound URLs default to empty strings when not configured.
        ctxt.putS("SOUND_URL_yellow", extProps.getS("sound.yellowAlarm", ""));
        ctxt.putS("SOUND_URL_red", extProps.getS("sound.redAlarm", ""));
        if ( extProps.getS( "realtime.waitAlarmOnLiveCalls", "true").equalsIgnoreCase("true") ) {
            ctxt.putS("DATI_waitAlarmOnLiveCalls", "1");
        }
        else {
            ctxt.putS("DATI_waitAlarmOnLiveCalls", "");
        }

        if (extProps.getS("default.disablebackhistory", "true").equalsIgnoreCase("true")) {
            ctxt.putS("WEB_DisableBackHistory", "1");
        }
        else {
            ctxt.putS("WEB_DisableBackHistory", "");
        }

        if (extProps.getS("default.showAstClid", "false").equalsIgnoreCase("true")) {
            ctxt.putS("DATI_ShowAstClid", "1");
        }
        else {
            // Unlike the neighbouring flags, the off value here is "0", not an empty string.
            ctxt.putS("DATI_ShowAstClid", "0");
        }

        if (extProps.getS("default.showSecondsOnTotalCalls", "false").equalsIgnoreCase("true")) {
            // Set only when enabled and with the value "true"; when disabled the key is not
            // written, so any earlier value stays in the context.
            ctxt.putS("DATI_showSecondsOnTotalCalls", "true");
        }

        // Comparing from the literal side leaves the test false, without an exception, if the
        // value is null.
        if ("true".equalsIgnoreCase(extProps.getS("default.includeLostInSlaDistribution", "true"))) {
            ctxt.putS("DATI_includeLostInSlaDistribution", "1");
        } else {
            ctxt.putS("DATI_includeLostInSlaDistribution", "");
        }

        //
        // Prepara i codici di chiusura delle chiamate
        //
        LTable ltCallStatus = SqlCache.selectLt_30s(conn, "SELECT LCASE(c.status_code) as status_code, "
                + "c.status_descr, c.isContact, c.isSale, c.isQContact "
                + "  FROM call_status c  ORDER BY c.status_descr ");
        // ltCallStatus is reused below to build DATI_call_status_selectable with a leading
        // placeholder row.
        ctxt.putLt("DATI_call_status", ltCallStatus);

        //
        // Prepara la lista degli features code
        //
        LTable ltFeatures = SqlCache.selectLt_30s(conn, "SELECT LCASE(c.feat_code) as feat_code, c.feat_descr, c.relev_outcomes, c.read_key, c.seckey_queues, c.isGoal "
                + " FROM call_features c  ORDER BY c.feat_descr ");
        // ltFeatures is stored unfiltered here and passed through the permission filter further
        // down.
        ctxt.putLt("DATI_call_features", ltFeatures);

        //
        // Prepara la lista dei tags
        //
        LTable ltTags = SqlCache.selectLt_30s(conn, "SELECT LCASE(c.tag_code) as tag_code, c.tag_descr, c.read_key, c.seckey_queues "
                + " FROM call_tags c  ORDER BY c.tag_descr ");
        // ltTags follows the same pattern: full list now, filtered copy later.
        ctxt.putLt("DATI_call_tags", ltTags);

        //
        // Prepara la lista delle capacita'
        //
        LTable ltSkills = SqlCache.selectLt_30s(conn, "SELECT LCASE(c.sk_code) as sk_code, c.sk_descr, c.key_visible "
                + " FROM skills c  ORDER BY c.sk_descr ");
        // ltSkills is also filtered later; this query includes key_visible for that purpose.
        ctxt.putLt("DATI_skills", ltSkills);

        //
        // Prepara i codici di pausa
        //
        lt = SqlCache.selectLt_30s(conn, "SELECT LCASE(p.pcode) as pcode, p.pcode_desc, p.isBillable, p.isPayable "
                + "  FROM pause_codes p  ORDER BY p.pcode_desc ");
        ctxt.putLt("DATI_pause_codes", lt);

        //
        // Prepara i pesi nell'ordinarmento delle capacita'
        //
        lt = SqlCache.selectLt_30s(conn, "SELECT LCASE(s.sk_code) as sk_code, s.sk_sort_weight FROM skills s ORDER BY sk_code");
        // Sort weights are a separate table ordered by skill code rather than description.
        ctxt.putLt("DATI_skill_sort_weights", lt);

        if (Props.defaultJoinMultiStintCalls(extProps)) {
            // The multi-stint flag comes from Props.defaultJoinMultiStintCalls rather than a
            // direct property read.
            ctxt.putS("CODA_multistint", "1");
        }
        else {
            ctxt.putS("CODA_multistint", "");
        }


        // Impostazioni per le ACD a dominio
        if ( extProps.getS( "default.subqueueModeEnabled", "false").equalsIgnoreCase("true") ) {
            ctxt.putS("CODA_subqueueModeEnabled", "1");
        }
        else {
            ctxt.putS("CODA_subqueueModeEnabled", "");
        }

        // quest' impostazione riguarda le reports per agenti. Se sto in pause con un codice non-LOGIN
        // attivo un su out nella report per agenti
        if ( extProps.getS( "default.lockedAgentPopupCode", "false").equalsIgnoreCase("true") ) {
            ctxt.putS("CODA_lockedAgentPopupCode", "1");
        }
        else {
            ctxt.putS("CODA_lockedAgentPopupCode", "");
        }

        if ( extProps.getS( "realtime.hideExportButtons", "false").equalsIgnoreCase("true") ) {
            ctxt.putS("CODA_rt_hideExportButtons", "1");
        }
        else {
            ctxt.putS("CODA_rt_hideExportButtons", "");
        }

        //
        // Moduli di valutazione QA
        //
        if (user.hasKey("QA_TRACK")) {
            // Only forms not locked with 'y' are read, and only when the user holds QA_TRACK.
            lt = SqlCache.selectLt_30s(conn, "SELECT `form_id`, `nome_form`, `seckey_input` "
                    + "  FROM `qa_forms` "
                    + " WHERE is_locked <> 'y' "
                    + " ORDER BY nome_form ");

            LTable selezionabili = new LTable();
            // Solo quelli che posso editare
            for (int i=0; i<lt.numRows(); i++) {
                // Column 2 is seckey_input; forms whose key the user lacks are dropped.
                if (user.hasKey(lt.getS(i, 2))) {
                    selezionabili.addLtRow(lt, i);
                }
            }
            ctxt.putLt("DATI_QAE_ltForms", selezionabili);
        }
        else {
            // Without QA_TRACK an empty table is stored, so the key is always present in the
            // context.
            ctxt.putLt("DATI_QAE_ltForms", new LTable());
        }

        if (extProps.getS("realtime.absolutePauseTimes", "true").equalsIgnoreCase("true")) {
            // Absolute pause times are on unless realtime.absolutePauseTimes is set to something
            // other than "true".
            ctxt.putS("CODA_rt_absolutePauses", "1");
        } else {
            ctxt.putS("CODA_rt_absolutePauses", "");
        }

        //
        // Prepara la combo delle cause di disconnessioni
        //
        decoder.load("sconn_ok", "disconnect_ok.txt", 0, 1);
        // Both decoder sections are loaded before reading, since keysAsArrayList and decode work
        // on the names "sconn_ok" and "sconn_ko".
        decoder.load("sconn_ko", "disconnect_ko.txt", 0, 1);
        LTable ltSconn = new LTable();
        // Row 0 is a blank placeholder with label "-"; later rows are appended at numRows().
        ltSconn.putS(0,0, ""); ltSconn.putS(0, 1, "-");
        ArrayList<String> aSconn = decoder.keysAsArrayList("sconn_ok");
        for (int i=0; i<aSconn.size(); i++) {
            String ks = aSconn.get(i);
            String vs = decoder.decode("sconn_ok", ks);
            int nr = ltSconn.numRows();
            // The prefix keeps codes apart across the two files: code "x" in both yields "Ox" and
            // "Kx".
            ltSconn.putS(nr, 0, "O" + ks ); // aggiunge 'O' davanti alla chiave per non essere confusa con 'K'
            ltSconn.putS(nr, 1, vs);
        }
        aSconn = decoder.keysAsArrayList("sconn_ko");
        for (int i=0; i<aSconn.size(); i++) {
            String ks = aSconn.get(i);
            String vs = decoder.decode("sconn_ko", ks);
            int nr = ltSconn.numRows();
            ltSconn.putS(nr, 0, "K" + ks ); // aggiunge 'K' davanti alla chiave
            ltSconn.putS(nr, 1, vs);
        }
        // The combined table holds the placeholder, then every ok cause, then every ko cause.
        ctxt.putLt("DATI_cause_sconnessione_selectable", ltSconn);

        //
        // Prepara la combo dei server per i clusters
        //
        LTable ltserv = new LTable();
        ltserv.putS(0, 0, ""); ltserv.putS(0, 1, "-");
        // cluster.servers is a "|"-separated list; "a|b" gives rows "", "a" and "b" after the
        // placeholder.
        ArrayList<String> aServers = U.split(extProps.getS("cluster.servers", ""), "|");

        for (int i=0; i<aServers.size(); i++) {
            String server = aServers.get(i);
            int nr = ltserv.numRows();
            ltserv.putS(nr, 0, server);
            // Each server name is used as both value and label.
            ltserv.putS(nr, 1, server);
        }
        ctxt.putLt("DATI_servers_selectable", ltserv);

        //
        //  Prepara la combo degli status delle chiamate
        //
        LTable ltStati = new LTable();
        ltStati.putS(0, 0, ""); ltStati.putS(0,1, "-");
        // The placeholder row comes first, followed by all call status rows loaded earlier.
        ltStati.concat( ltCallStatus ) ;
        ctxt.putLt("DATI_call_status_selectable", ltStati);


        //
        // Ma solo con quelle che hai il permesso
        //
        tau = FA.filterSelectableFeatureCodes(user, ltFeatures, true, false);

        // The feature list filtered by FA.filterSelectableFeatureCodes replaces tau; the same
        // variable is reused for tags and skills.
        ctxt.putLt("DATI_call_features_selectable", tau);

        //
        // Ma solo con quelle che hai il permesso
        //
        tau = FA.filterSelectableCallTags(user, ltTags, true, false);

        ctxt.putLt("DATI_call_tags_selectable", tau);


        //
        //  Ma solo con quelle che hai il permesso
        //
        tau = FA.filterSelectableSkills(user, ltSkills, true, false);
        ctxt.putLt("DATI_skills_selectable", tau);

        //
        // Parametri per la "Short Calls"
        //
        ctxt.putS("DATI_shortCallsLimit", extProps.getS("default.shortCallsLimit", "5"));

        // Services classes
        ctxt.putI("DATI_secondsServiceLevel", Props.defaultSecondsServiceLevel(extProps));

        //
        // Parametri per la combo che permette di utilizzare le QMREports di SSAR
        //
        LTable ltQmReports = new LTable();

        // SSAR puo' avere anche l'AGENTE in numero molto limitato.
        // Se ad un agente e' stata consentita solo la SSAREPORT,
        // non permettiamo l'accesso
        if (user.hasKey("SSAREPORT") && user.hasKey("AGENT") && !user.hasKey("QUEUE_AN") && !user.hasKey("REALTIME") && !user.hasKey("VISITOR")) {
            // An agent whose only reporting key is SSAREPORT, without QUEUE_AN, REALTIME or
            // VISITOR, gets the SSAR-specific report list instead of the general one.
            ltQmReports = AvailableQmReports.getAllowedQMReportsForSSAR(conn, "rep", user);
        } else {
            ltQmReports = AvailableQmReports.getAllowedQMReports(conn, "rep", user);
        }

        // The report list is stored whichever branch filled it.
        ctxt.putLt("DATI_dynpages_qmreports", ltQmReports);

        // Avviso di licenza
        ctxt.putS("DATI_noLicenseWarning", extProps.getB("default.noLicenseWarning", false) ? "1" : "0");

        //
        // AddJob :: carica dalla DB i jobs autorizzati
        //
        LTable ltJobs = new LTable();
        // Export jobs are read only for users holding BATCH_ADD; others get an empty table.
        if (user.hasKey("BATCH_ADD")) {
            // Only jobs whose status equals JobStatuses.OPEN are selected.
            ltJobs = SQL.selectLt(conn, "select job_id, job_name, security_key  "
                                    + " from export_jobs "
                                    + " where job_status in ( '" + JobStatuses.OPEN.getStatusCode() + "' )");

            // Abilita solo quelle che puoi gestire
            ltJobs = FA.keyFilter(user, ltJobs, 2);
        }

        // FA.keyFilter above is applied to column 2, security_key, before the jobs are stored.
        ctxt.putLt("DATI_export_jobs", ltJobs);

        //
        // RSS Tasks ... se il servizio RSS e' abilitato, scrive la URL completa
        //
        String rssTasks = "";
        if (user.hasKey("TASKS")) {
            String loggedUser = user.getLogin();
            String rssUrl = extProps.getS("url.rss", "");
            // The feed link is built only when url.rss is non-empty and the user holds TASKS;
            // otherwise RSS_TASKS is an empty string.
            if (rssUrl.length() > 0) {
                // A base value "B" and login "u" give "B/qm_rss_tasks.do?user=u".
                rssTasks = rssUrl + "/qm_rss_tasks.do?user=" + loggedUser;
            }
        }
        ctxt.putS("RSS_TASKS", rssTasks);

        //
        // Carica i dati di lookup per IVR e DNIS
        //
        lt = SqlCache.selectLt_30s(conn, "SELECT LCASE(ivr_k), ivr_v FROM ivr ORDER BY ivr_v");
        // IVR and DNIS keys are lowercased in SQL and the rows are ordered by the decoded value.
        ctxt.putLt("DATI_decode_ivr", lt);

        lt = SqlCache.selectLt_30s(conn, "SELECT LCASE(dnis_k), dnis_v FROM dnis ORDER BY dnis_v");
        ctxt.putLt("DATI_decode_dnis", lt);

        // Default per legger i rules non contigui dal cfg
        FA.setIfNotDefined(ctxt, "CODA_F_noncont_days", extProps.getS("default.noncontig.days", ""));
        // Non-contiguous period defaults are applied through FA.setIfNotDefined, so values already
        // in the session are kept.
        FA.setIfNotDefined(ctxt, "CODA_F_noncont_r1_from", extProps.getS("default.noncontig.period1.start", ""));
        FA.setIfNotDefined(ctxt, "CODA_F_noncont_r1_to", extProps.getS("default.noncontig.period1.end", ""));
        FA.setIfNotDefined(ctxt, "CODA_F_noncont_r2_from", extProps.getS("default.noncontig.period2.start", ""));
        FA.setIfNotDefined(ctxt, "CODA_F_noncont_r2_to", extProps.getS("default.noncontig.period2.end", ""));

        //
        // Se non e' gia' presente, carica la combo degli alias
        //
        if (!ctxt.defined("DATI_aliases")) {
            // Aliases are loaded only when the context lacks them, so later runs in the same
            // session reuse the stored table.
            lt = AliasCache.getInstance().loadIfNeeded(conn);
            ctxt.putLt("DATI_aliases", lt);
        }

        // Sezione delle statistiche orarie
        FA.setIfNotDefined(ctxt, "CODA_hourly_slot", Props.defaultHourlySlot(extProps));
        // SLA defaults come from Props helpers and only fill keys not yet defined.
        FA.setIfNotDefined(ctxt, "CODA_sla_initial_max", Props.slaMaxInitialDelay(extProps));
        FA.setIfNotDefined(ctxt, "CODA_sla_initial_int", Props.slaInitialInterval(extProps));
        FA.setIfNotDefined(ctxt, "CODA_sla_max", Props.slaMaxMonitoredDelay(extProps));
        FA.setIfNotDefined(ctxt, "CODA_sla_int", Props.slaInterval(extProps));

        // Sezione delle statistiche sulle Short Calls
        FA.setIfNotDefined(ctxt, "CODA_F_shortcall_wait", Props.defaultShortcallsWait( extProps ));
        // Short-call thresholds follow the same only-if-missing rule.
        FA.setIfNotDefined(ctxt, "CODA_F_shortcall_talk", Props.defaultShortcallsTalk( extProps ));
        FA.setIfNotDefined(ctxt, "CODA_F_shortcall_attempt", Props.defaultShortcallsAttempts( extProps ));


        // SSAR max report day interval
        if (user.hasKey("SSAREPORT")) {
            int nLimit = U.cint(extProps.getS("default.ssarMaxReportPeriod", "15"));
            // A configured limit of 0 falls back to 15, the same as the default.
            ctxt.putI("SSAREP_max_report_period", nLimit == 0 ? 15 : nLimit);
        }

        // News
        ctxt.putS("DATI_homepageNews", extProps.getB("default.displayHomePageNews", true) ? "1" : "");

        // QA forms visible group
        ctxt.putS("QAE_VisibleGroups", extProps.getS("default.qa_visible_groups", "YYYY"));

        // Wallboard choice is delegated to SvcListWallboards.useNewWallboard and stored as "1" or
        // an empty string.
        ctxt.putS("DATI_homepage_new_wallboard", SvcListWallboards.useNewWallboard(extProps) ? "1" : "");

        //
        // Override specifici per ogni utente
        //
        if (user.userLoggedOn()) {
            // Runs last, only for a logged-on user, with exactly these four SLA preference names
            // passed to PreferencePersister.initPrefsToContext.
            List<String> prefs2load = Arrays.asList(new String[] {"sla.max_initial_delay","sla.initial_interval","sla.max_monitored_delay","sla.interval"});
            PreferencePersister.initPrefsToContext(conn, user, ctxt, prefs2load);
        }
    }


    //
    // Legge dal database tutti i dati relativi agli agenti
    //
    public static LTable loadDatiAgenti(Connection conn)
            throws TechException {

        // LEFT JOINs keep agents that have no matching location or group; agent names are
        // lowercased and rows are ordered by description.
        LTable lt = SqlCache.selectLt_30s(conn, "SELECT LCASE(A.nome_agente) as nome_agente, A.descr_agente, L.loc_name, L.loc_description, "
                + "A.current_terminal, A.vnc_url, A.xmpp_address, A.chiave_agente, G.group_name, G.group_icon, G.id_group, A.default_server "
                + "  FROM agenti_noti as A "
                + "  LEFT JOIN locations as L "
                + "    ON A.location = L.id_location "
                + "  LEFT JOIN agent_groups as G "
                + "   ON A.group_by = G.id_group "
                + "  ORDER BY A.descr_agente ");
        return lt;
    }

    /**
     * True only when a row exists, its q_frontpage (column 2) is above zero, and the user holds
     * its visibility_key (column 1); a queue with q_frontpage 0 is rejected whatever the keys.
     */
    private boolean isDefaultQueueValid(Connection conn, String queue, LUser user) throws TechException {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT code.id_coda, code.visibility_key, code.q_frontpage ");
        sb.append(" FROM code_possibili code ");
        // The queue id is converted with U.cint before being concatenated into the SQL text.
        sb.append("  WHERE id_coda = ").append( U.cint(queue) );

        final LTable ltQueues = SQL.selectLt(conn, sb.toString());
        if (ltQueues.numRows() > 0) {
            if(ltQueues.getI(0, 2) > 0) {
                return user.hasKey(ltQueues.getS(0,1));
            }
        }
        return false;
    }

    /**
     * Scans front-page queues in the order the query returns them, with no ORDER BY, and returns
     * the id of the first match; if none matches, the queue argument comes back unchanged.
     */
    private String firstValidQueue(Connection conn, String queue, LUser user) throws TechException {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT code.id_coda, code.visibility_key, code.q_frontpage ");
        sb.append(" FROM code_possibili code ");
        sb.append("  WHERE q_frontpage > 0" );

        final LTable ltQueues = SQL.selectLt(conn, sb.toString());
        if ( ltQueues.numRows() > 0 ) {
            for (int i=0; i<ltQueues.numRows(); i++) {
                // A row qualifies only when its id is non-empty and the user holds its visibility
                // key.
                boolean ttt1 = ltQueues.getS(i, 0).isEmpty();
                boolean ttt2 = user.hasKey( ltQueues.getS(i, 1) );
                if (!(ttt1) && (ttt2)) {

                    queue = ltQueues.getS(i, 0);
                    break;
                }
            }
        }
        return queue;
    }
}
