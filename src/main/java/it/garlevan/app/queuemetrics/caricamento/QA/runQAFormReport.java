/*
 * Builds the QA form report from the filters set on the search page. It resolves the queue
 * selection into a pipe-separated list with wildcards expanded, parses the date range, and then
 * loads the form's structure, its per-call evaluation rows and its comments into the context under
 * QAR_ keys. The two data queries share the same form id, date window and queue list. An empty
 * queue list yields empty row and comment tables, but the structure is still loaded.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class runQAFormReport implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext ctx, Connection con)
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext Cnt = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder Dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        String errore = "";

        // ************************************************************
        // * Estraggo la coda in input
        // ************************************************************
        int queueID = Cnt.getI("QAR_inputQ");
        String qualifier = "";
        // A positive queue id takes the queue definition from composizione_coda in code_possibili;
        // otherwise the free-text QAR_queuesIn value is used.
        if (queueID > 0) {
            LTable rsCP = SQL.selectLt(con,
                " SELECT composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2,         wrapuptime, announcement_duration         FROM code_possibili WHERE id_coda = '"
                    + queueID + "'");
            qualifier = rsCP.getS(0, 0);
        } else {
            qualifier = Cnt.getS("QAR_queuesIn");
        }

        // espandiamo le wildcard nel qualificatore delle code
        String composizione_coda = BasicSettings.espansioneWildcardNomiCodaAsString(con, qualifier, user);
        Cnt.putS("QAR_composizione", composizione_coda);

        String agentname = Cnt.getS("QAR_agenteFiltro");
        String addedBy = Cnt.getS("QAR_stAddedBy");

        // The expanded list is split on "|", so "q1|q2" becomes [q1, q2].
        ArrayList<String> coda_unix_report = U.split(composizione_coda, "|");
        // Both bounds must follow "yyyy-MM-dd HH:mm:ss", the layout initQaReportSearch writes.
        Date dt1 = U.stringToDate(Cnt.getS("QAR_dtInizio"), "yyyy-MM-dd HH:mm:ss");
        Date dt2 = U.stringToDate(Cnt.getS("QAR_dtFine"), "yyyy-MM-dd HH:mm:ss");

        int formID = Cnt.getI("QAR_form");

        LTable ltStruct = computeFormStructure(Cnt, con, formID);
        Cnt.putLt("QAR_FormStructure", ltStruct);

        LTable ltRows = computeFormSectionValues(Cnt, con, formID, dt1, dt2, coda_unix_report, agentname, addedBy);
        Cnt.putLt("QAR_SectionValues", ltRows);

        LTable lt_Commenti = computeComments(Cnt, con, formID, dt1, dt2, coda_unix_report, agentname);
        Cnt.putLt("QAR_FormComments", lt_Commenti);
    }

    /**
     * Result columns by position: 0 form_id, 1 nome_form, 2 is_locked, then name and length pairs
     * for sections 1–10 at columns 3–22 (section i at 2i+1 and 2i+2), ratings at 23–25, and item_1
     * to item_130 at 26–155.
     */
    private LTable computeFormStructure(LContext Cnt, Connection con, int formID) throws TechException {

        String formFields = "SELECT `form_id`, `nome_form`, `is_locked`, ";
        for (int i = 1; i <= 10; i++) {
            formFields += "`section_" + i + "`, `section_" + i + "_len`, ";
        }

        formFields += "`rating_1`, `rating_2`, `rating_3`, ";

        // Adds item_1 to item_129, then item_130 as the final column. The column
        // positions in the result depend on this exact order.
        for (int i = 1; i < 130; i++) {
            formFields += "`item_" + i + "`, ";
        }

        formFields += "`item_130` ";

        final String formFieldsQuery = formFields + "from `qa_forms` WHERE `form_id`=" + formID;

        LTable ltStruct = SQL.selectLt(con, formFieldsQuery);

        return ltStruct;
    }

    /**
     * Result columns: 0–4 are the evaluation id, call, caller, agent and queue, 5–14 are score_1
     * to score_10, and 15–144 are the item values 1 to 130, matching the item order of the
     * structure table.
     */
    private LTable computeFormSectionValues(
        LContext Cnt, Connection con, int formID,
        Date dt1, Date dt2,
        ArrayList<String> code, String agentFilter, String addedBy) throws TechException {

        LTable ltRows = new LTable();
        // Returning early avoids building an IN clause with no values.
        if (code.size() == 0) return ltRows;

        String s = expandQueueList(code);
        String unix_dt2 = convertToUnixTime(dt2);
        String unix_dt1 = convertToUnixTime(dt1);

        String tableRows = "SELECT `qadata_id`, `call_id`, `call_caller`, `call_agent`, `call_queue`, ";
        for (int i = 1; i <= 10; i++) {
            tableRows += "score_" + i + ", ";
        }

        for (int i = 1; i < 130; i++) {
            tableRows += "IFNULL(itemval_" + i + ", ''), ";
        }

        tableRows += "itemval_130 ";

        // The window is half-open in Unix seconds: call_tst must be at or after the start and
        // strictly before the end.
        final String rowsQuery = tableRows +
            " FROM `qa_data` WHERE `form_id`='" + formID + "' AND `call_tst` >= '" + unix_dt1 + "' AND `call_tst` < '" + unix_dt2 + "' ";

        String sql = rowsQuery + " AND `call_queue` IN (" + s + ") ";

        if (agentFilter.length() != 0) {
            sql += "AND `call_agent`='" + SQL.quoteString(agentFilter) + "' ";
        }

        // An empty value, or one equal to UNKNOWN's database value in any letter case (the "-"
        // choice), adds no grader_type filter.
        if (addedBy.length() != 0 && addedBy.compareToIgnoreCase(GraderType.UNKNOWN.toDatabaseValue()) != 0) {
            sql += " AND grader_type='" + SQL.quoteString(addedBy) + "' ";
        }

        ltRows = SQL.selectLt(con, sql);

        return ltRows;
    }

    /**
     * Joins enabled comments to evaluations of this form by call_id, within the same window and
     * queues. Left joins keep a comment even when its author or its form is not found, and results
     * are ordered by call, then creation time.
     */
    private LTable computeComments(LContext Cnt, Connection con, int formID, Date dt1, Date dt2, ArrayList<String> code, String agentFilter) throws TechException {

        LTable lt_commenti = new LTable();

        if (code.size() == 0) return lt_commenti;

        String s = expandQueueList(code);
        String unix_dt2 = convertToUnixTime(dt2);

        String commentsQuery = "SELECT `C`.`comment_id`, `D`.`call_id`, `C`.`call_id`, `C`.`form_comment`, `C`.`sys_user_creazione`, `C`.`sys_dt_creazione`, `A`.`user_id`, `A`.`real_name`, `C`.`item_code` "
            + ", `C`.`qaform_id` " + ", `F`.`nome_form` "
            + " FROM `qa_data` as `D`, `qa_comments` AS `C` ";

        String join = " LEFT JOIN `arch_users` AS `A` ON `C`.`sys_user_creazione`=`A`.`user_id` ";

        String join2 = " LEFT JOIN `qa_forms` AS `F` ON `C`.`qaform_id` = `F`.`form_id` ";

        String whereClause = " WHERE `D`.`form_id`='" + formID + "' AND `D`.`call_tst` >= '" + convertToUnixTime(dt1) + "' AND `D`.`call_tst` < '" + unix_dt2 + "' AND `D`.`call_queue` IN (" + s + ") "
            + " AND `C`.`call_id`=`D`.`call_id` AND `C`.`enabled` = 1";


        if (agentFilter.length() != 0) {
            whereClause += " AND `call_agent`='" + SQL.quoteString(agentFilter) + "' ";
        }

        String sql = commentsQuery + join + join2 + whereClause + " ORDER BY `C`.`call_id`, `C`.`sys_dt_creazione`";

        lt_commenti = SQL.selectLt(con, sql);

        return lt_commenti;
    }

    /**
     * Quotes and escapes each queue and joins them with commas, so [q1, q2] becomes 'q1', 'q2'.
     */
    private String expandQueueList(ArrayList<String> code) {
        String s = "";
        for (int i = 0; i < code.size(); i++) {
            s += "'" + SQL.quoteString(code.get(i)) + "'";
            if (i != code.size() - 1) {
                s += ", ";
            }
        }
        return s;
    }

    /**
     * Milliseconds are divided by 1000 with truncation, so 1500 ms becomes "1".
     */
    private String convertToUnixTime(Date dt2) {
        return (dt2.getTime() / 1000) + "";
    }
}
