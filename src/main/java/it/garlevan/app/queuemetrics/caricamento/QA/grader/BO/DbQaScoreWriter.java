package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaLlmResult;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.caricamento.QA.GraderType;
import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.QaAiGrader;
import it.garlevan.app.queuemetrics.caricamento.QA.loadPopup;
import it.garlevan.app.queuemetrics.caricamento.QA.savePopupData;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.Map;

/**
 * Database implementation of {@link QaAiGrader.QaScoreWriter}: writes the LLM scores
 * and comments through the loadPopup/savePopupData API, the same
 * used by the "Score calls" popup.
 */
public class DbQaScoreWriter
		implements QaAiGrader.QaScoreWriter {

	private final Connection conn;
	private final LUser oU;
	private final LDecoder oDec;
	private final LTable ltSelectableForms;

	public DbQaScoreWriter(Connection conn, LUser oU, LDecoder oDec, LTable ltSelectableForms) {
		this.conn = conn;
		this.oU = oU;
		this.oDec = oDec;
		this.ltSelectableForms = ltSelectableForms;
	}

	public String whyCannotScore(GraderRow row, int expectedFormId)
			throws TechException {

		LContext oC = new LContext();
		oC.putLt("DATI_QAE_ltForms", ltSelectableForms);
		oC.putLt("DATI_agenti", caricaDatiIniziali.loadDatiAgenti(conn));
		oC.putS("QAE_astclid", row.getCallID());
		oC.putS("QAE_formId", Integer.toString(expectedFormId));
		oC.putS("QAE_agent", row.getAgent());
		oC.putS("QAE_queue", row.getQueue());
		oC.putS("QAE_caller", row.getCaller());
		oC.putS("QAE_call_tst", Integer.toString(row.getTstEnter()));

		// loadPopup determines which form would be available for the call
		// (a throw means no form is available)
		try {
			// The call fills the context with the form resolved for the call, read back below.
			loadPopup.doRunExternal(oC, oDec, oU, conn);
		} catch (UserException ue) {
			return "No QA form available for call " + row.getCallID() + ": " + ue.getMessage();
		}

		// qaDataID>0 means a QA form is already filled for the call
		// (whichever it is)
		if (oC.getI("QAE_qaDataID") > 0)
			return "QA form already scored for call " + row.getCallID();

		// The resolved form may differ from the expected one
		if (oC.getI("QAE_formId") != expectedFormId)
			return "QA form " + expectedFormId + " not available for call " + row.getCallID();

		// Null means the call can be scored with the expected form.
		return null;
	}

	public int write(GraderRow row, int formId, QaLlmResult result)
			throws TechException {

		String sAgentGroupId = FA.retrieveAgentGroupId(
				caricaDatiIniziali.loadDatiAgenti(conn), row.getAgent());

		LContext oC = new LContext();
		fillContext(oC, row, formId, sAgentGroupId, result.scoresByCode);

		// Validate the scores against the form schema - all the items must
		// be scored before saving
		QAFormData oFormData = new QAFormData();
		oFormData.init(conn, formId, -1, false);

		QAPopupDO oQaPopupDO = new QAPopupDO();
		oQaPopupDO.init(oFormData, oC, oDec, oU);
		// The save is refused unless every item has a score, so partial LLM results never reach
		// the database.
		if (!"1".equals(oQaPopupDO.renderFormCompleted()))
			throw new TechException("QA form incomplete: not all items were scored for " + row.getCallID());

		// Save through the popup save API
		try {
			new savePopupData().doRunExternal(oC, oDec, oU, conn);
		} catch (OptiLockException ol) {
			throw new TechException("Optilock while saving QA form for " + row.getCallID());
		}
		// The save API flags a concurrent fill through the context, not an exception, so the flag
		// must be checked here.
		if ("1".equals(oC.getS("QAE_FORM_ALREADY_FILLED_ERR")))
			throw new TechException("QA form already scored for call " + row.getCallID());

		// Reload the saved form to read back the computed values
		try {
			// Reloading refills the same context, so the total score read next is the one computed
			// on save.
			loadPopup.doRunExternal(oC, oDec, oU, conn);
		} catch (UserException ue) {
			throw new TechException("Error reloading saved QA form for " + row.getCallID() + ": " + ue.getMessage());
		}

		QAPopupDO oVerifyDO = new QAPopupDO();
		oVerifyDO.init(oC, oDec, oU);

		// Comments are written only after the scores are saved and reloaded; a failure there
		// leaves the scores in place.
		saveComments(row, formId, result, oC.getS("QAE_formName"));

		return U.cint(oVerifyDO.renderTotalScore());
	}

	private void saveComments(GraderRow row, int formId, QaLlmResult result, String sFormName)
			throws TechException {

		// Per-item comments, then the form comment as a generic call comment
		commentsHandler oCH = new commentsHandler();
		String sCallId = row.getCallID();
		try {
			for (Map.Entry< String, String > e : result.commentsByCode.entrySet()) {
				oCH.addItemComment(conn, sCallId, Integer.toString(formId),
						e.getKey(), oU, e.getValue());
			}
			// An empty form comment adds no call comment.
			if (!result.formComment.isEmpty()) {
				oCH.addCallComment(conn, sCallId, oU,
					formCommentText(sFormName, result.formComment));
			}
		} catch (OptiLockException ol) {
			throw new TechException("Optilock while saving QA comments for " + sCallId);
		}
	}

	/** The form comment is prepended with the form name, if any. */
	static String formCommentText(String sFormName, String sFormComment) {
		if (Str.isEmpty(sFormName))
			return sFormComment;
		return "[" + sFormName + "]\n" + sFormComment;
	}

	/**
	 * Prepares the context for the popup save API: one QAE_item_* and
	 * QAE_item_mdty_* element per scored item.
	 */
	static void fillContext(LContext oC, GraderRow row, int formId, String sAgentGroupId,
			Map< String, Integer > hsScoresByCode) {

		// Context keys follow the naming read by the popup save API; renaming one drops that
		// value.
		oC.putS("QAE_mode", "X");
		oC.putS("QAE_agent", row.getAgent());
		oC.putS("QAE_agent_group_id", sAgentGroupId);
		oC.putS("QAE_astclid", row.getCallID());
		oC.putS("QAE_call_tst", Integer.toString(row.getTstEnter()));
		oC.putS("QAE_caller", row.getCaller());
		oC.putS("QAE_queue", row.getQueue());
		oC.putS("QAE_stcode", row.getStatusCode());
		oC.putS("QAE_formId", Integer.toString(formId));
		oC.putS("QAE_frmStatus", "A");
		// Marks the form as added by the LLM grader
		oC.putS("QAR_stAddedBy", GraderType.LLM.toDatabaseValue());

		for (Map.Entry< String, Integer > e : hsScoresByCode.entrySet()) {
			oC.putS("QAE_item_" + e.getKey(), Integer.toString(e.getValue()));
			// Every scored item is saved as not mandatory.
			oC.putS("QAE_item_mdty_" + e.getKey(), "false");
		}
	}

}
