package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaGradingRequest;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaLlmResult;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaPromptBuilder;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.DbQaFormSpecLoader;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QaChannelReserver;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Test firing of the AI dialog for a form's prompt.
 * 
 *  First access: it takes the form id from XPar1 and prefills the test dialog pane with a dummy transcript.
 *  Subsequent accesses: it will put a status and eventually a response.
 * 
 *  The prompt data, if not already set (first access), gets pre-filled
 *  with the form-level prompt and dummy transcript.
 *  
 *  Then, the system attaches to a server that has already been tagged as 'QA server'
 *  and fire off this small Q/A session.
 * 
 *  This code is entirely synchronous; it returns only once the Q/A session
 *  has been fired and its response parsed.
 * 
 */
public class QaAiTestDialog implements TpfProcessorInterface {
        
    private static final Logger logger = LoggerFactory.getLogger(QaAiTestDialog.class);
    
    public static final String CMD_TRY = "T";   // Fire the test grading

    public static final int COL_ITEM = 0;
    public static final int COL_VALUE = 1;
    public static final int COL_COMMENT = 2;     // e.g. the overall form comment or a per-item comment
    
    /**
     * Fixed test transcript used for the test dialog.
     */
    static final String SAMPLE_TRANSCRIPT =
            "(0:00) [agent] Thank you for calling Acme support, my name is Dana, how can I help you?\n"
            + "(0:06) [caller] Hello! I'd like to inquire about my last invoice, I think I was charged twice.\n"
            + "(0:14) [agent] I am sorry to hear that. Can you confirm the invoice number?\n"
            + "(0:19) [caller] Sure, it is 4471-B, dated last Monday.\n"
            + "(0:26) [agent] Thank you. I can see two charges of the same amount, one of them was a duplicate.\n"
            + "(0:35) [agent] I have issued a refund, you should see it within three working days.\n"
            + "(0:42) [caller] That was quick, thank you very much.\n"
            + "(0:45) [agent] My pleasure. Is there anything else I can do for you today?\n"
            + "(0:49) [caller] No, that's all. Goodbye.\n"
            + "(0:51) [agent] Thank you for calling Acme, have a nice day.";

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
				throws UserException, OptiLockException, TechException {
		
		// The dialog state lives in the session context, so prompt and transcript edits survive
		// between accesses; every key used here is prefixed QAT_.
		HttpSession session = request.getSession();
		LContext xctx = (LContext)session.getAttribute("TPF_CONTESTO");
		LUser user    = (LUser)session.getAttribute("TPF_USER");
		LProperties props = FA.props(application);
		
		// We do have the form id at the first access (coming from the
		// grader main page), so make sure to take it into account.
		
		int formId = readFormId(xctx);
		// A different form gets its own prompt, built again below.
		if (formId != xctx.getI("QAT_formId")) {
			xctx.putS("QAT_prompt", "");
		} // endif
		// Stored back so later accesses, where XPar1 holds a command instead of an id, still find
		// the form.
		xctx.putI("QAT_formId", formId);
		xctx.putS("QAT_formName", readFormName(conn, formId));
		// Outcome, raw response and scores are blanked on every access, so a failed or skipped run
		// never shows the previous result.
		clearOutcome(xctx);
		
		QaGradingRequest gr = null;
		try {
			// The request always carries the sample transcript and no connection; the connection
			// is added once a channel is reserved.
			gr = buildRequest(conn, formId);
			
			// (re)build or set where info is still missing
			TupS parts = QaPromptBuilder.buildParts(gr);
			String prompt = xctx.getS("QAT_prompt");
			// Only empty fields are filled, so text the user edited is kept; clearing a field
			// restores the built default on the next access.
			if (Str.isEmpty(prompt)) {
				prompt = parts.first;
				xctx.putS("QAT_prompt", prompt);
			}
			String transcription = xctx.getS("QAT_transcription");
			if (Str.isEmpty(transcription)) {
				transcription = parts.last;
				xctx.putS("QAT_transcription", transcription);
			}
			
			// The test fires only when XPar1 is "T" (any case); otherwise the pane is just
			// prefilled.
			if (CMD_TRY.equalsIgnoreCase(xctx.getS("TPF_XPAR1"))) {
				runDialog(conn, user, xctx, props, gr, new TupS(prompt, transcription));
			} // endif	
		} catch (TechException | RuntimeException e) {			
			showError(xctx, formId, e);
		} // end try/catch
		
	} // end doRun()

	//::------------------------------------------------------------------------

    /** Blank the response score table and outcome panel, e.g. when the dialog
     *  is (re)entered.
     */
	private void clearOutcome(LContext xctx) {
		xctx.putS("QAT_response", "");
		xctx.putS("QAT_outcome", "");
		xctx.putLt("QAT_ltScores", new LTable());
	}

    /** Log the failure and put a concise and polished message for the user.
     */
	private void showError(LContext xctx, int formId, Exception e) {
		logger.error("AI dialog test failed for form " + formId, e);
		xctx.putS("QAT_outcome", errorOutcome(e));
	}

    /** Turn any exception into a concise message for the user, pointing
     *  to the system log for details.
     */
	static String errorOutcome(Exception e) {
		// For example, an IllegalStateException("x") shows as "🔴 java.lang.IllegalStateException:
		// x" followed by the log hint.
		return "🔴 " + e.toString() + "\nSee system log for details.";
	}

    /** Take the form id from XPar1 where available, otherwise from the
     *  context.
     */
	private int readFormId(LContext xctx) {
		// A command such as "T" in XPar1 reads as a non-positive id here, which is how later
		// accesses fall back to the stored form id.
		int formId = xctx.getI("TPF_XPAR1");
		if (formId <= 0) {
			formId = xctx.getI("QAT_formId");
		}
		return formId;
	}

	private String readFormName(Connection conn, int formId) throws TechException {
		String sqlName = 
            "SELECT nome_form FROM qa_forms "
            +"WHERE form_id = "+SQL.qq(formId)
            ;            
		return SQL.selectScalare(conn, sqlName);
	}

	private QaGradingRequest buildRequest(Connection conn, int formId) throws TechException {
		QaAiGrader.QaFormSpec spec = 
				new DbQaFormSpecLoader(conn).load(formId);
			// The QaGradingRequest fields are taken from the loaded form spec; only the transcript
			// is fixed.
			return new QaGradingRequest(
                null,     // No connection yet, we'll know it once going through reservation
                spec.taskSpecification, spec.questions, spec.ratingScale, 
				   SAMPLE_TRANSCRIPT); 
	}

    /** Do everything that involves acquiring and performing a live call
     *  on the right channel. 
     */
	private void runDialog(
            Connection conn, LUser user, LContext xctx, LProperties props,
            QaGradingRequest request, TupS parts) {
		QaChannelReserver reserver = new QaChannelReserver(
				new TranscriptionWorkers(),
				conn,
				user,
				"aitest-" + xctx.getI("QAT_formId"),
				Props.llmVerbose(props));
		
		QaAiGrader.Reservation res = null;
		
		try {
            res = reserver.reserve();
           
			// A null reservation means no channel was free; nothing was reserved, so there is
			// nothing to release.
			if (res == null) {
				xctx.putS("QAT_outcome",
						"No LLM channel available: all QA-tagged servers are busy.");
				return;
			} // endif
			
			// Build the request again, now with the connection of the
			// reserved channel
			QaGradingRequest effectiveRequest = new QaGradingRequest(
				res.connection,
				request.taskSpecification, request.questions, request.ratingScale,
				request.transcript);
			    
			long start = System.currentTimeMillis();            
			
			// Fire off the test request and keep the raw answer in the
			// context for debugging/testing purposes
              
			String jsonLlmAnswer = res.client.ask(effectiveRequest, parts);
			long elapsedMs = System.currentTimeMillis() - start;

			xctx.putS("QAT_response", jsonLlmAnswer);
			
			// Try parsing the response. If we get decent results, populate
			// the score pane. If we get errors, populate the error pane
			
			try {
				QaLlmResult result = res.client.parse(jsonLlmAnswer, effectiveRequest);				
				xctx.putLt("QAT_ltScores", asScoreTable(result));
				xctx.putS("QAT_outcome", parsedOutcome(
                    res.driver, res.serverName, elapsedMs,
					result.tokensIn, result.tokensOut));				
				// The channel is released on both branches, marked as successful only when parsing
				// worked, with the token counts.
				releaseQuietly(reserver, res, true, result.tokensIn, result.tokensOut);
			} catch (TechException | RuntimeException e) {
				// Still answered by the server, but parsing failed
				showError(xctx, xctx.getI("QAT_formId"), e);
				releaseQuietly(reserver, res, false, 0, 0);
			} // end try/catch
			
			// Cleared so the outer catch cannot release the channel a second time if anything
			// after this point throws.
			res = null; // leave clean
                        
		} catch (TechException | RuntimeException e) {
			showError(xctx, xctx.getI("QAT_formId"), e);
			// Reached only when a failure occurs before the inner release, e.g. from ask(); the
			// channel must still be freed.
			if (res != null) {
				releaseQuietly(reserver, res, false, 0, 0);
			} // endif
		} // end try/catch
	} // end runDialog()

    /** Confirmation line for a successfully graded test: driver, server
     *  and token usage.
     */
	static String parsedOutcome(String driver, String serverName,
			long elapsedMs, int tokensIn, int tokensOut) {
		// For example, 1200 tokens in and 300 out read "Tokens used 1500: 1200 tokens in, 300
		// tokens out."
		return "Response parsed correctly by driver '" + driver
				+ "' for server '" + serverName
				+ "' in " + elapsedMs + " ms"
				+ " - Tokens used " + (tokensIn + tokensOut)
				+ ": " + tokensIn + " tokens in, " + tokensOut + " tokens out.";
	}
	
	/**
	 * Release failures are only logged, so they never replace the outcome already shown to the
	 * user.
	 */
	private void releaseQuietly(QaChannelReserver reserver,
		QaAiGrader.Reservation res, boolean success, int tin, int tout) {
		try {
			reserver.release(res, success, tin, tout);
		} catch (TechException e) {
			logger.error("Cannot release channel " + res.channelId + " after test", e);
		} // end catch
	} // end releaseQuietly()

    /** Turn a parsed QA grading result into the score table shown in the
     *  test dialog: one row per criterion, plus the optional overall
     *  comment.
     */
	static LTable asScoreTable(QaLlmResult result) {
		LTable lt = new LTable();
		int row = 0;
		// The overall comment, when present, goes in row 0 with empty item and value cells.
		if (!result.formComment.isEmpty()) {
			lt.putS(row, COL_ITEM, "");
			lt.putS(row, COL_VALUE, "");
			lt.putS(row, COL_COMMENT, result.formComment);
			row += 1;
		} // endif
		// The copy into a TreeMap sorts rows by criterion code, so the order stays stable between
		// runs.
		for (Map.Entry<String,Integer> e : new TreeMap<>(result.scoresByCode).entrySet()) {
			lt.putS(row, COL_ITEM, e.getKey());
			lt.putS(row, COL_VALUE, Integer.toString(e.getValue()));
			// A criterion with no comment still gets a row.
			lt.putS(row, COL_COMMENT, Str.s(result.commentsByCode.get(e.getKey())));
			row += 1;
		} // endfor
		return lt;
	} // end asScoreTable()

} // end class
