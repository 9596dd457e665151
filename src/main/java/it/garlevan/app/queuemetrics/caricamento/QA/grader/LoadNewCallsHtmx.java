/*
 * Serves an HTMX request that loads the next batch of up to 20 calls for AI grading and returns
 * them as pending rows. Each row posts itself to the scoring end-point after its own delay. The
 * reply also re-sends, out of band, the controller div that schedules the next load and the
 * updated stats row, and it adds a termination row when the batch comes back short. Call ids
 * already loaded are kept in a set held in the long context. Each batch's ids are added to that
 * set, which is passed into the next search. The static builders produce the header, row, badge,
 * form-link and stats markup. The status enum value serves both as a CSS class and as a stored
 * value.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.chats.bo.ChatType;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.AiGradingStats;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRow;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a generic REST HTML end-point that performs the search over the calls
 * database to load some more calls, and responds with pending rows that
 * trigger their own scoring.
 */
public class LoadNewCallsHtmx extends HtmxProcessor {
    private static final Logger logger = LoggerFactory.getLogger(LoadNewCallsHtmx.class);
    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * This is both the batch size and the threshold for running out of calls: a batch with fewer
     * rows than this means no more calls remain.
     */
    final int N_GRADER_CALLS_TO_EXTRACT = 20;

    @Override
    public HtmxResponse process(HttpServletRequest req) throws TechException {
        HtmxResponse ret = new HtmxResponse();

        var myContext = getServletContext();
        var myProps = FA.props(myContext);
        var myUser = getUser();
        var myLctx = getLContext();
        var myLDecoder = getDecoder();

        // try-with-resources closes the verifier when the request ends; its close() does nothing.
        try (var verifier = new TranscriptionCallVerifier()) {
            // Shared set from the context; it goes into the search, and every row in this batch is
            // added to it in the loop below.
            var callIdsAlreadyExtracted = performAiGraderSearch.initCallIdsAlreadyExtracted(myLctx);
            var searchResult = new performGraderSearch().getGradingResults(req, myContext, getConnection(), myLctx, myUser,getDecoder(), myProps, verifier, callIdsAlreadyExtracted, N_GRADER_CALLS_TO_EXTRACT);


            // Example: the search returns 12 rows, and 12 < 20, so a "no more calls" row comes
            // first in the reply, before the controller and the call rows.
            if (searchResult.rowsSuggested.numRows() < N_GRADER_CALLS_TO_EXTRACT ) {
                ret.addTarget(rowPlaceholder("terminationbadge",myLDecoder.k("qa_grader_no_more_calls")));
            }

            var myForm = myLctx.getI("QAG_form");
            var localizer = new DateTimeLocalizer(myLDecoder);
            var mDecCode = myLctx.getLt("DATI_code");
            var mDecAgent = myLctx.getLt("DATI_agenti");

            // Re-sent out of band with a 5000 ms delay, so it replaces the existing controller by
            // id and re-arms its load trigger.
            ret.addTarget(generateQaCallsControllerDiv(true, 5000));

            // data
            for (int idx = 0; idx < searchResult.rowsSuggested.numRows(); idx++) {
                GraderRow row = searchResult.rowsSuggested.getRow(idx);
                    row.setFormId(myForm);
                // Delays are staggered by 300 ms per row (row 0 at 0 ms, row 1 at 300 ms, row 19
                // at 5700 ms), so the rows' scoring posts are spread out in time.
                ret.addTarget(htmlRow(row, CallTranscriptionStatus.PENDING, 300 * idx, mDecCode, mDecAgent, localizer));
                callIdsAlreadyExtracted.add(row.getCallID());
            }

            // Stats live in the context; their considered-call count grows by this batch's size
            // before the totals are rendered out of band.
            var stats = performAiGraderSearch.initAiTranscriptionStats(myLctx);
            stats.addConsideredCalls(searchResult.rowsSuggested.numRows());
            ret.addTarget(currentStats(true, stats.getResult(), myLDecoder));

        } catch (Exception e) {
            // Any failure is shown to the user as an escaped termination row instead of being
            // propagated; fragments added before the failure stay in the reply.
            ret.addTarget(rowPlaceholder("terminationbadge",Str.safeHtml(e.toString())));
        }
        return ret;
    }

    /**
     * The controller div that asks for more calls after the given delay.
     */
    public static String generateQaCallsControllerDiv(boolean oobSwap, int delayTrigger) {
        // Both triggers are guarded by aigrader.shouldLoadMoreCalls(). New rows are inserted right
        // after the header row. hx-sync "this:drop" ignores new triggers while a request from this
        // div is still running.
        String ret =  "<div id=\"qa_calls_controller\"\n"
                  + withOobSwap(oobSwap)
                + "     hx-post=\"qm_qa_ai_grader_newcalls_htmx.do\"\n"
                + "     hx-trigger=\"load[aigrader.shouldLoadMoreCalls()] delay:"+delayTrigger+"ms, htmx:afterSettle[aigrader.shouldLoadMoreCalls()] from:#xxx_qa_calls delay:5s\"\n"
                + "     hx-target=\"#qa_calls_header\"\n"
                + "     hx-swap=\"afterend\"\n"
                + "     hx-indicator=\"#qa_calls_spinner\"\n"
                + "     hx-sync=\"this:drop\"></div>\n" ;

        return ret;
    }


    /**
     * The header row of the calls table.
     */
    public static String headerRow(LDecoder mDec) {

        // The ten cells follow the same order as the cells built by htmlRow. The id
        // qa_calls_header is the element the controller's new rows are inserted after.
        return Str.str("<div id=\"qa_calls_header\" class=\"qa-row qa-header\">",
                "<span class=\"qa-cell qa-badge\"></span>",
                "<span class=\"qa-cell\">",       Str.safeHtml(mDec.k("qa_grader_col_datetime")),                "</span>",
                "<span class=\"qa-cell\">",       Str.safeHtml(mDec.k("qa_grader_col_caller")),                  "</span>",
                "<span class=\"qa-cell\">",       Str.safeHtml(mDec.k("qa_grader_col_queue")),                   "</span>",
                "<span class=\"qa-cell\">",       Str.safeHtml(mDec.k("qa_grader_col_agent")),                   "</span>",
                "<span class=\"qa-cell qa-cell-num\">", Str.safeHtml(mDec.k("qa_grader_col_call_duration")),           "</span>",
                "<span class=\"qa-cell qa-cell-num\">", Str.safeHtml(mDec.k("qa_grader_col_transcription_duration")),  "</span>",
                "<span class=\"qa-cell qa-cell-num\">", Str.safeHtml(mDec.k("qa_grader_col_score")),                   "</span>",
                "<span class=\"qa-cell qa-cell-num\">", Str.safeHtml(mDec.k("qa_grader_col_tokens")),                  "</span>",
                "<span class=\"qa-cell\"></span>",
                "</div>\n");
    }

    /**
     * A full-width row marked as "no more calls", with the given contents.
     */
    public static String rowPlaceholder(String stateClasses, String contents) {
        // Example: "terminationbadge" gives the class "qa-row terminationbadge no_more_calls". The
        // contents are inserted as they are, so callers pass ready HTML; the exception path
        // escapes its text first.
        var state = stateClasses + " "+ CallTranscriptionStatus.NO_MORE.toDatabaseValue();
        return Str.str("<div class=", Esc.asHtmlParameter("qa-row "+state),">",

                "<span class=\"qa-cell qa-cell-full\">",    contents,   "</span>",


                "</div>") ;
    }

    public static String htmlRow(GraderRow row, CallTranscriptionStatus userStatus, int delay, LTable mDecCode, LTable mDecAgent, DateTimeLocalizer localizeDates) {
        // Short form: transcription duration, score and tokens are NO_VALUE and show as empty
        // cells, with zero retries and no admin form link.
        return htmlRow(row, userStatus, delay, mDecCode, mDecAgent, localizeDates, -1,-1,-1,0, false);
    }

    /**
     * Sentinel for a value that is not available; the matching cell is rendered empty.
     */
    public static final int NO_VALUE = -1;
    /**
     * Key added to the row's hx-vals, so the scoring post receives the retry count together with
     * the row fields.
     */
    public static final String P_N_RETRY = "nRetry";
    /**
     * Returns a single row div for the calls table. Rows that are neither
     * transcribed nor in error ask the scoring end-point for their result.
     */
    public static String htmlRow(GraderRow row, CallTranscriptionStatus userStatus, int delayMs, LTable mDecCode, LTable mDecAgent, DateTimeLocalizer localizeDates, int transcriptionDuration, int score, int tokensUsed, int nRetry, boolean isAdmin) {
        Map<String,String> parameters = row.asMap();
        parameters.put(P_N_RETRY, String.valueOf(nRetry));

        String parms = "";

        try {
            // If rendering to JSON fails, the error is logged and the row is still produced,
            // without the row parameters in hx-vals.
            parms = GarlevanJsonSerializer.toJson(parameters);
        } catch (JsonRenderException e) {
            logger.error("Error rendering GraderRow as JSON", e);
        }

        // TRANSCRIBED and IN_ERROR rows are final and get no listener. Any other status, such as
        // TEMPORARY_ERROR, posts again after its delay and is replaced in place by the reply.
        boolean addTriggerListener = ! ((userStatus == CallTranscriptionStatus.TRANSCRIBED) || (userStatus == CallTranscriptionStatus.IN_ERROR));

        String triggerListener = !addTriggerListener ? ""
                : " hx-post=\"qm_qa_ai_grader_callscore_htmx.do\"  "
                + "hx-trigger=\"load delay:"+delayMs+"ms\"\n"
                + "     hx-target=\"this\"\n"
                + "     hx-swap=\"outerHTML\" ";

        String sQueue = FA.trovaNomeCoda(row.getQueue(),mDecCode);
        String sAgent = FA.decodificaAgente(row.getAgent(), mDecAgent);
        String sDurTrans = transcriptionDuration == NO_VALUE ? "" : localizeDates.getHMSduration(transcriptionDuration);
        // The error statuses take precedence over any score passed in: "?" for a temporary error,
        // "-" for a permanent one, empty for NO_VALUE, otherwise the localized number.
        String sScore =
                (userStatus == CallTranscriptionStatus.TEMPORARY_ERROR) ? "?"
                : (userStatus == CallTranscriptionStatus.IN_ERROR)      ? "-"
                : (score == NO_VALUE)                                   ? ""
                : localizeDates.getNumber(score);

        String sTokens = tokensUsed == NO_VALUE ? "" : localizeDates.getNumber(tokensUsed);

        // Using the call id as the element id gives each row a unique handle; the status value
        // becomes part of its CSS class.
        String beg = Str.str(
                "<div id=", Esc.asHtmlParameter(row.getCallID()),
                    " class=", Esc.asHtmlParameter("qa-row "+ userStatus.toDatabaseValue()),
                        triggerListener,
                "  hx-vals=", Esc.asHtmlParameter(parms), " >"
        );

        String ret = Str.str( beg,

                "<span class=\"qa-cell qa-badge\">",        htmlLoadingBadge(row, userStatus, delayMs), "</span>",
                "<span class=\"qa-cell\">",                 Str.safeHtml(localizeDates.getDateCompleteShort(row.getTstEnter())),  "</span>",
                "<span class=\"qa-cell\">",                 Str.safeHtml(row.getCaller()),                  "</span>",
                "<span class=\"qa-cell\">",                 Str.safeHtml(sQueue),                           "</span>",
                "<span class=\"qa-cell\">",                 Str.safeHtml(sAgent),                           "</span>",
                "<span class=\"qa-cell qa-cell-num\">",     Str.safeHtml(localizeDates.getHMSduration(row.getCallLen())),                "</span>",
                "<span class=\"qa-cell qa-cell-num\">",     Str.safeHtml(sDurTrans),                        "</span>",
                "<span class=\"qa-cell qa-cell-num\">",     Str.safeHtml(sScore),                           "</span>",
                "<span class=\"qa-cell qa-cell-num\">",     Str.safeHtml(sTokens),                          "</span>",

                viewFormCell(row, userStatus, isAdmin),
                "</div>\n");

        return ret;
    }

    /**
     * If the transcription is successful, admins get an icon that opens
     * the QA Form; otherwise the cell is empty.
     */
    public static String viewFormCell(GraderRow row, CallTranscriptionStatus userStatus, boolean isAdmin) {
        // The pencil link appears only when both conditions hold; otherwise an empty cell keeps
        // the ten-cell layout intact.
        if ((userStatus != CallTranscriptionStatus.TRANSCRIBED) || !isAdmin) {
                return "<span class=\"qa-cell\"></span>";
        }

        // The popup verb is built from name/value pairs; the interaction id joins "OK-", the
        // call's enter timestamp and the call id with dashes.
        String call = performGraderSearch.createVerbToOpenQaPopup(
                "QAENV_interactionId",  "OK-"+row.getTstEnter()+"-"+row.getCallID(),
                "QAENV_uniqueId",       row.getCallID(),
                "QAENV_formId",         Str.s(row.getFormId()),
                "QAENV_caller",         row.getCaller(),
                "QAENV_agent",          row.getAgent(),
                "QAENV_callTst",        Str.s(row.getTstEnter()),
                "QAENV_queue",          row.getQueue(),

                "QAENV_statusCode",     row.getStatusCode()
        );


        return Str.str(
                "<span class=\"qa-cell\">",
                    "<span garlevan-icon=\"pencil\"",
                            " class=\"L-pointer\"",
                            " onclick=\"javascript:openFullPagePopUp(", Esc.asJSFnParameter(call),");\">",
                    "</span>",
                "</span>"
        );
    }

    /**
     * Returns an HTML fragment to render the status as an icon.
     */
    public static String htmlLoadingBadge(final GraderRow gradingRow, CallTranscriptionStatus userStatus, int delayMs) {
        String badge = "";

        // NO_MORE has no case of its own and falls to the default "unknown" icon.
        switch (userStatus) {
            case PENDING:
                badge = "clock";
                break;

            case TEMPORARY_ERROR:
                badge = "warning";
                break;

            case IN_ERROR:
                badge = "close-circle";
                break;

            case TRANSCRIBED:
                badge = "check-circle";
                break;

            default:
                badge = "unknown";
                break;
        }

        return "<span garlevan-icon=\""+badge+"\"></span>";
    }

    /**
     * Each constant's string is returned by toDatabaseValue and is also added as a CSS class on
     * rows.
     */
    public enum CallTranscriptionStatus implements WithPersistentDatabaseValue {
        PENDING("call_pending"),
        TEMPORARY_ERROR("call_temporary_error"),
        IN_ERROR("call_in_error"),
        TRANSCRIBED("call_transcribed"),
        NO_MORE("no_more_calls"),
        ;

        final String cssClass;

        CallTranscriptionStatus(String css) {
            this.cssClass = css;
        }
        @Override
        public String toDatabaseValue() {
            return cssClass;
        }
    }

    /**
     * Passed into the search; for each candidate row it returns the matching chats rows.
     */
    static class TranscriptionCallVerifier implements GradingEngine.CallVerifier {
        @Override
        public LTable verify(final Connection conn, GraderRow row) throws TechException {
            // Matches a chat whose external id or unique id equals the call id, limited to
            // non-deleted rows of the transcription type; the call id is quoted through SQL.qq.
            var transcribedCall = SQL.selectLt(conn,
                    "SELECT id, ext_chat_id, file_name, type, lang  " +
                            " FROM chats " +
                            " WHERE (ext_chat_id = "   + SQL.qq(row.getCallID())+
                            "        OR unique_id = "  + SQL.qq(row.getCallID())+")" +
                            "   AND type = "           + SQL.qq(ChatType.TRANSCRIPTION) +
                            "   AND is_deleted = "+0
            );

            return transcribedCall;
        }

        @Override
        public void close() {
            // nothing to do
        }

        @Override
        public String toString() {
            return "TranscriptionCallVerifier{}";
        }
    }


    /**
     * The column order matches currentStats: four counts, a spacer, three score columns, a spacer,
     * then tokens.
     */
    public static String statsHeaderRow(LDecoder mDec) {
        return Str.str("<div class=\"qa-stats-row qa-stats-header\">",
                statCell(mDec.k("qa_grader_stat_calls_loaded")),
                statCell(mDec.k("qa_grader_stat_attempted")),
                statCell(mDec.k("qa_grader_stat_evaluated")),
                statCell(mDec.k("qa_grader_stat_evaluation_errors")),
                statSpacerCell(),
                statCell(mDec.k("qa_grader_stat_average_score")),
                statCell(mDec.k("qa_grader_stat_minimum_score")),
                statCell(mDec.k("qa_grader_stat_maximum_score")),
                statSpacerCell(),
                statCell(mDec.k("qa_grader_stat_tokens_used")),
                "</div>" );
    }

    public static String currentStats(boolean oobSwap, AiGradingStats.Results stats, LDecoder mDec) {

        // A missing result is shown as the empty stats instead of failing the whole reply.
        if (null == stats) {
            stats = AiGradingStats.Results.empty();
        }

        var localizer = new DateTimeLocalizer(mDec);

        // The fixed id lets the out-of-band swap replace the stats row already on the page.
        return Str.str("<div id='qa_ongonig_stats' class=\"qa-stats-row\" ", withOobSwap(oobSwap), ">",
                statCell(localizer.getNumber(stats.consideredCalls)),
                statCell(localizer.getNumber(stats.transcriptionAttempts)),
                statCell(localizer.getNumber(stats.transcribedOk)),
                statCell(localizer.getNumber(stats.transcriptionErrors)),
                statSpacerCell(),
                statCell(localizer.getNumber(stats.avgTranscriptionScore)),
                statCell(localizer.getNumber(stats.minTranscriptionScore)),
                statCell(localizer.getNumber(stats.maxTranscriptionScore)),
                statSpacerCell(),
                statCell(localizer.getNumber(stats.totalTokensUsed)),
                "</div>" );
    }

    private static String statCell(String content) {
        // Every stats value and label is escaped here, so callers pass plain text.
        return Str.str("<span class=\"qa-stat-cell\">",Str.safeHtml(content),"</span>");
    }

    private static String statSpacerCell() {
        return "<span class=\"qa-stat-spacer\"></span>";
    }

}
