/*
 * Builds QAForm objects from the QA tables: the forms a user may fill for a call, and the stored
 * evaluations that fall in a period. Both public entry points first load every item definition
 * into one map keyed by item code. Then, for each chosen form, they read its qa_forms row, its
 * qa_data row for the call and its per-form item attributes. These are combined with call details
 * held in the LContext under QAE_ keys into one QAForm. Access depends on whether the user holds
 * the form's input key and on the form's queue list. The lookup helpers turn a TechException into
 * an empty table, so a failed read looks like a missing row.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAHelper {
    private static final Logger logger = LoggerFactory.getLogger(QAHelper.class);
    
    
    /**
     * Returns one QAForm per form the user may fill for this call, in the order given by
     * retrieveSelectableForms: unlocked permitted forms by name, then forms already filled for the
     * call.
     */
    public static List<QAForm> getSelectableFormsForUser(String callId, String queue, LUser u, LContext ctx,
                                                         Connection cc) throws TechException {
        
        LTable qaForms = retrieveSelectableForms(cc, u, callId, queue);
        
        ArrayList<QAForm> result = new ArrayList<>();
        
        // Built once and shared by every form built below, so item definitions are read a single
        // time per request.
        HashMap<String, QAItem> hashItems = getItemMap(cc);
        
        for(LRow r: qaForms.rows()) {
            result.add(getQaFormFromRow(r, hashItems, cc, ctx, callId));
        }
        
        return result;
    }



    /**
     * Maps each item code in qa_forms_items to a QAItem holding its global definition. The integer
     * flag columns count as true only when equal to 1, and a duplicate code keeps the last row
     * read.
     */
    private static HashMap<String, QAItem> getItemMap(Connection cc) {
        HashMap<String, QAItem> hashItems = new HashMap<>();

        LTitledTable ltAttributes = getItemsAttributes(cc);
        for (LRow rAtt : ltAttributes.rows()) {
            QAItem qaItem = new QAItem(rAtt.getS("item_code"));
            qaItem.description = rAtt.getS("item_desc");
            qaItem.explanation = rAtt.getS("item_explanation");
            qaItem.valueType = rAtt.getS("valuetype");
            qaItem.ddRanges = rAtt.getS("ddranges");
            qaItem.weight = rAtt.getI("weight");
            qaItem.isShortcut = rAtt.getI("shortcut") == 1;
            qaItem.isSectionShortcut = rAtt.getI("ses_shortcut") == 1;
            qaItem.isMandatory = rAtt.getI("mandatory") == 1;

            hashItems.put(qaItem.code, qaItem);
        }
        return hashItems;
    }

    /**
     * Builds one QAForm for the form whose id and name sit in columns 0 and 1 of r. When the
     * qa_forms row is missing, only the id and name are set. For the totals, S sums item values,
     * SM adds 100 per item and SW sums positive section weights.
     */
    private static QAForm getQaFormFromRow(LRow r,
                                           HashMap<String, QAItem> hashItems,
                                           Connection cc,
                                           LContext ctx,
                                           String callId) throws TechException {

        QAForm qaForm = new QAForm();

        int S = 0;
        int SM = 0;
        int SW = 0;
        double ave = 0l;

        qaForm.setFormId(r.getS(0));
        qaForm.setFormName(r.getS(1));

        LTitledTable formSpec = getFormStructure(qaForm.formId, cc);
        LTitledTable formData = getFormData(qaForm.formId, callId, cc);
        LTitledTable formItemsAttrib = getFormItemsAttributes(qaForm.formId, cc);
        // Decided before anything else is read; it becomes isCompiled.
        boolean hasForm = formData.numRows() > 0;

        if (formSpec.numRows() > 0) {
            LRow rForm = formSpec.rows().get(0);
            qaForm.setSecurityKeyInput(rForm.getS("seckey_input"));

            qaForm.setSecurityKeyReport(rForm.getS("seckey_report"));

            qaForm.setSecurityKeyQueues(rForm.getS("seckey_queues"));

            qaForm.setLocked(rForm.getS("is_locked").equals("y"));

            ArrayList<QASection> secs = new ArrayList<>();
            // Ten section slots are always created, one per section_N column pair, even when the
            // title is empty, so later code can index slots 0 to 9 directly.
            for (int s = 1; s <= 10; s++) {
                QASection section = new QASection();
                section.setTitle(rForm.getS("section_" + s));
                section.setLength(rForm.getS("section_" + s + "_len"));
                secs.add(section);
            }
            qaForm.setSections(secs);

            // Bands run from 0 to rating_1, then each starts one above the previous threshold.
            // With thresholds 60, 75 and 90 the ranges read "0 - 60", "61 - 75", "76 - 90" and "91
            // - 100".
            ArrayList<QARating> rtgs = new ArrayList<>();
            rtgs.add(
                    new QARating(rForm.getS("rating_1"), "0 - " + rForm.getS("rating_1"), rForm.getS("rating_1_label"), rForm.getS("rating_1_labelshort"), 0, true)
            );
            rtgs.add(
                    new QARating(rForm.getS("rating_2"), (rForm.getI("rating_1") + 1) + " - " + rForm.getS("rating_2"), rForm.getS("rating_2_label"), rForm.getS("rating_2_labelshort"), 0, true)
            );
            rtgs.add(
                    new QARating(rForm.getS("rating_3"), (rForm.getI("rating_2") + 1) + " - " + rForm.getS("rating_3"), rForm.getS("rating_3_label"), rForm.getS("rating_3_labelshort"), 0, true)
            );
            rtgs.add(
                    new QARating("100", (rForm.getI("rating_3") + 1) + " - 100", rForm.getS("rating_4_label"), rForm.getS("rating_4_labelshort"), 0, true)
            );
            qaForm.setRatings(rtgs);

            ArrayList<QAItem> items = new ArrayList<>();

            // The first qa_data row supplies the stored evaluation, including formDataId, grader
            // type, comment, creator and section scores.
            LRow rFormData = formData.rows().get(0);
            qaForm.setFormDataId(rFormData.getS("qadata_id"));
            qaForm.setCompiled(hasForm);

            String editing = ctx.getS("QAE_editing");
            // Editing holds only for the form whose stored row id was put in QAE_editing, and only
            // once it has data. The length check keeps an empty context value from matching an
            // empty id.
            qaForm.setEditing(editing.equals(qaForm.getFormDataId()) && qaForm.isCompiled() && editing.length() > 0);

            // Call details come from the QAE_ context keys, not from the data row, so every form
            // built in the same request carries the same values.
            qaForm.setCallId(ctx.getS("QAE_astclid"));
            qaForm.setCallTst(ctx.getI("QAE_call_tst"));
            qaForm.setCaller(ctx.getS("QAE_caller"));
            qaForm.setAgent(ctx.getS("QAE_agent"));
            qaForm.setAgentGroupId(ctx.getS("QAE_agent_group_id"));
            qaForm.setQueue(ctx.getS("QAE_queue"));
            qaForm.setStatusCode(ctx.getS("QAE_stcode"));
            qaForm.setDecodedStatusCode(ctx.getS("QAE_stcodeDesc"));
            qaForm.setGraderType(rFormData.getS("grader_type"));
            qaForm.setFormComment(rFormData.getS("form_comment"));
            qaForm.setTrackedBy(tryDecodeUser(cc, rFormData.getI("sys_user_creazione")));
            Date tmpTrackData = U.stringToDate(rFormData.getS("sys_dt_creazione"), TimeFormat.DATA_MYSQL);
            // Converted to whole seconds; a null parse result becomes an empty string.
            qaForm.setTrackDate(tmpTrackData != null ? String.valueOf(tmpTrackData.getTime() / 1000) : "");

            // For each section slot the stored score and weight are copied in; only positive
            // weights count toward SW.
            for (int s = 1; s <= 10; s++) {
                String ssum = rFormData.getS("score_" + s);
                String sw = rFormData.getS("sectionweight_" + s);
                qaForm.getSections().get(s - 1).setSum(ssum);
                qaForm.getSections().get(s - 1).setWeight(sw);
                if (U.cint(sw) > 0) {
                    SW += U.cint(sw);
                }
                // The per-section average is zero when the weight is not positive, so the division
                // never runs on a zero weight.
                double sa = U.cint(sw) > 0 ? U.cint(ssum) / U.cint(sw) : 0l;
                // Shows at most one decimal digit and drops a trailing zero, so 8.0 prints as "8".
                DecimalFormat f = new DecimalFormat("###.#");
                qaForm.getSections().get(s - 1).setAverage(f.format(sa));
            }
            
            // Scans all 130 item slots of the form; an empty code marks an unused slot and is
            // skipped without logging.
            for (int i = 1; i <= 130; i++) {
                String code = rForm.getS("item_" + i);
                
                if (code.length() > 0) {
                    if (hashItems.containsKey(code)) {
                        // Value and per-form attributes are set on a fresh QAItem, so these
                        // assignments leave the map entry that later forms reuse untouched.
                        QAItem item = new QAItem(hashItems.get(code));
                        String val = formData.getS(0, "itemval_" + i);
                        item.value = val;
                        // getFormData adds an ISNULL column per item. A 1 there means no value was
                        // stored, which marks the item as not applicable.
                        item.setNa(formData.getI(0, "ISNULL(itemval_" + i + ")") == 1);
                        applyFormSpecificItemAttributes(item, formItemsAttrib);
                        items.add(item);
                        S += U.cint(val);
                        SM += 100;
                    } else {
                        // Codes missing from qa_forms_items add nothing to the item list or the
                        // totals.
                        logger.error("WARNING: Invalid Code in QA Form. Is it using an item that no longer exists? Skipping.");
                    }
                }
            }
            
            qaForm.items = items;
            
            LTable ltComments = commentsHandler.readComments(cc, callId, qaForm.formId);
            ArrayList<QAComment> comments = new ArrayList<>();
            for(LRow rr: ltComments.rows()) {
                // Column positions follow the row layout returned by commentsHandler.readComments.
                comments.add(new QAComment(rr.getS(0), rr.getS(6), rr.getS(1), rr.getS(4), rr.getS(2)));
            }
            qaForm.comments = comments;
            
            qaForm.totSum = "" + S;
            qaForm.totMaxSum = "" + SM;
            qaForm.average = SW > 0 ? "" + S / SW : "0";
            
        }
        
        return qaForm;
    }
    
    /**
     * Marks a stored evaluation as the one being edited by putting its id in QAE_editing; the flag
     * shows only in QAForms built afterwards. Users without both QA_REPLACE and QA_REMOVE leave
     * the context unchanged.
     */
    public static void setQaFormDataInEditMode (LUser u, LContext ctx, String formDataId) throws TechException {
        if (u.hasKey("QA_REPLACE") && u.hasKey("QA_REMOVE")) {
            ctx.putS("QAE_editing", formDataId);
        }
    }
    
    /**
     * Returns rows whose column 0 is the form id and column 1 the form name; getQaFormFromRow
     * reads only these two.
     */
    public static LTable retrieveSelectableForms(Connection cc, LUser u, String call, String qInput) throws TechException {
        
        
        LTable all = SqlCache.selectLt_30s(cc, "SELECT `form_id`, `nome_form`, `seckey_input`, "
                + "  `seckey_queues` FROM `qa_forms` "
                + " WHERE is_locked <> 'y' "
                + " ORDER BY nome_form "
        );

        LTable thisQueue = new LTable();

        for (int s = 0; s < all.numRows(); s++) {
            // Column 3 holds the space-separated queue list and column 2 the input key.
            List<String> most = Str.split(all.getS(s, 3), " ");
            boolean userValid = u.hasKey(all.getS(s, 2));
            // An empty queue list accepts any queue. Otherwise a null qInput fails, and a given
            // one must match an entry after trimming; for example, list "sales support" accepts "
            // support " but not "sup".
            boolean queueOK = (most.isEmpty() || (qInput != null && most.contains(qInput.trim())));
            if (userValid && queueOK) {
                thisQueue.addLtRow(all, s);
            }
        }
        
        // ff is the same table object as thisQueue, so rows appended below also land in thisQueue.
        LTable ff = thisQueue;
        
        // Forms already filled for this call are appended even when locked or not permitted by key
        // or queue. These rows carry only three columns.
        if (!call.isEmpty()) {
            LTable existing = SQL.selectLt(cc, "SELECT DISTINCT F.form_id, F.nome_form, F.seckey_input "
                    + "  FROM qa_data D, qa_forms F " +
                    " WHERE D.call_id = '" + SQL.quoteString(call) + "' "
                    + "   AND D.form_id = F.form_id "
            );

            for(int i = 0; i < existing.numRows(); i++) {

                int found = 0;
                int formId = existing.getI(i, 0);

                // Linear search by form id, so a form already in ff is not appended twice.
                for(int j = 0; j < ff.numRows() && found == 0; j++) {
                    if (formId == ff.getI(j, 0)) {
                        found = 1;
                    }
                }
                
                if (found == 0) {
                    ff.addLtRow(existing, i);
                }
            }
            
        }

        return ff;

    }
    
    /**
     * Returns the whole qa_forms row for the id, or an empty table on TechException, which callers
     * read as no such form.
     */
    public static LTitledTable getFormStructure(String formId, Connection cc) {
        String qq = "SELECT * FROM qa_forms WHERE form_id = " + SQL.qq(formId);
        try {
            return SQL.selectLtt(cc, qq);
        } catch (TechException ex) {
            return new LTitledTable();
        }
    }
    
    /**
     * Selects 14 fixed columns plus, for each of the 130 item slots, the value and an ISNULL flag.
     * getQaFormFromRow reads that flag by its literal column name, so the expression text here
     * must stay in step with it.
     */
    public static LTitledTable getFormData(String formId, String callId, Connection cc) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("qadata_id, "
    + "call_id, call_tst, call_caller, call_agent, call_agent_group_id, call_queue, call_status_code, "
    + "form_id, status, grader_type, form_comment, sys_dt_creazione, sys_user_creazione");
        
        for (int i = 0; i < 130; i++) {
            stringBuilder.append(", itemval_").append(i + 1).append(", ISNULL(itemval_" + (i + 1) + ")");
        }
        String qq = "SELECT " + stringBuilder.toString() + " FROM qa_data WHERE form_id = " + SQL.qq(formId) + " AND call_id = " + SQL.qq(callId);
        try {
            return SQL.selectLtt(cc, qq);
        } catch (TechException ex) {
            return new LTitledTable();
        }
    }

    /**
     * Returns a QAForm for each distinct form and call pair stored for the queue in the range,
     * limited to one form when formId is positive.
     */
    public static List<QAForm> getCompiledFormsForPeriod(String queue,
                                                         long from,
                                                         long to,
                                                         String mode,
                                                         int formId,
                                                         LUser u,
                                                         LContext ctx,
                                                         Connection cc) throws TechException {

        ArrayList<QAForm> result = new ArrayList<>();

        HashMap<String, QAItem> hashItems = getItemMap(cc);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT form_id, call_id FROM qa_data WHERE call_queue = ").
                append(SQL.qq(queue));
        if (formId > 0) {
            sb.append(" AND form_id = ").append(formId);
        }
        // In "insertDate" mode (any letter case) the range applies to the creation timestamp;
        // otherwise from and to compare directly with call_tst. Both bounds are inclusive in
        // either mode.
        if ("insertDate".equalsIgnoreCase(mode)) {
            // values below this are taken as seconds and converted to milliseconds
            long fromMillis = from < 9_999_999_999L ? from * 1000 : from;
            long toMillis = to < 9_999_999_999L ? to * 1000 : to;

            // For example, from = 1700000000 is below the cutoff and becomes 1700000000000 before
            // formatting; the formatted bounds are compared with sys_dt_creazione as quoted
            // strings.
            String sFrom = U.gtData("yyyy-MM-dd.HH:mm:ss",
                    new Date(fromMillis));
            String sTo = U.gtData("yyyy-MM-dd.HH:mm:ss",
                    new Date(toMillis));
            sb.append(" AND sys_dt_creazione >= ").append(SQL.qq(sFrom))
                    .append(" AND sys_dt_creazione <= ").append(SQL.qq(sTo));
        } else {
            sb.append(" AND call_tst >= ").append(from)
                    .append(" AND call_tst <= ").append(to);
        }

        LTitledTable ltt = SQL.selectLtt(cc, sb.toString());
        for (LRow r : ltt.rows()) {
            String filterFormId = r.getS("form_id");
            String callId = r.getS("call_id");

            LTitledTable formSpec = getFormStructure(filterFormId, cc);
            // Pairs whose form row no longer exists are skipped without logging.
            if (formSpec.numRows() > 0) {
                LRow rForm = formSpec.rows().get(0);

                String key = rForm.getS("seckey_input");
                List<String> most = Str.split(rForm.getS("seckey_queues"), " ");

                // Same queue rule as in retrieveSelectableForms, applied to the requested queue.
                boolean queueOK = (most.isEmpty() || (queue != null && most.contains(queue.trim())));

                if (u.hasKey(key) && queueOK) {
                    try {
                        // Passes the full qa_forms row, so the form id and name come from its
                        // first two columns. Any exception for one form is logged and that form
                        // skipped, and the rest of the list is still built.
                        result.add(getQaFormFromRow(rForm, hashItems, cc, ctx, callId));
                    } catch (Exception ex) {
                        logger.error("Failed to parse QA form layout for Form ID: " + filterFormId + " / Call ID: " + callId, ex);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Returns every item definition, or an empty table on TechException; in that case every item
     * code counts as unknown and no items are added.
     */
    public static LTitledTable getItemsAttributes(Connection cc) {
        String qq = "SELECT * FROM qa_forms_items";
        try {
            return SQL.selectLtt(cc, qq);
        } catch (TechException ex) {
            return new LTitledTable();
        }        
    }

    public static LTitledTable getFormItemsAttributes(String formId, Connection cc) {
        String qq = "SELECT * FROM qa_forms_items_attr where form_id = " + SQL.qq(formId);
        try {
            return SQL.selectLtt(cc, qq);
        } catch (TechException ex) {
            return new LTitledTable();
        }
    }

    /**
     * Scans every attribute row for the item's code. A later row of the same type overrides an
     * earlier one, unknown types are ignored, and a "rule" row sets the dependency flag whatever
     * its value.
     */
    public static void applyFormSpecificItemAttributes(QAItem qaItem, LTitledTable formItemsAttrib) {
        for (LRow r : formItemsAttrib.rows()) {
            if (r.getS("item_code").equals(qaItem.code)) {
                String attr
                        = r.getS("attr_type"),
                        val = r.getS("attr_value");

                switch (attr) {
                    case "extrascore":
                        // Only the exact value "1" turns the flag on; any other value turns it
                        // off.
                        qaItem.setExtraScore(val.equals("1"));
                        break;
                    case "nonscoring":
                        qaItem.setNonScoring(val.equals("1"));
                        break;
                    case "rule":
                        qaItem.setHasDependencyRule(true);
                        break;
                }
            }
        }
    }

    /**
     * Returns the user's real_name. When no row matches, it returns "User #42" for id 42, or "-"
     * when the id is zero or negative.
     */
    private static String tryDecodeUser(Connection cc, int usr) throws TechException {
        final String fallBack = usr > 0 ? ("User #" + usr) : "-";

        LTable user = SqlCache.selectLt_30s(cc, "SELECT `real_name` FROM `arch_users` "
                + "WHERE `user_id` = '" + usr + "'");

        return user.numRows() == 0
                ? fallBack
                : user.getS(0, 0);
    }
    
}
