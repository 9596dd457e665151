package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaQuestion;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.RatingScale;

import it.garlevan.app.queuemetrics.caricamento.QA.grader.QaAiGrader;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database implementation of {@link QaAiGrader.QaFormSpecLoader}: loads the form
 * schema in the specific QA form grader model, starting from the
 * existing configuration.
 */
public class DbQaFormSpecLoader implements QaAiGrader.QaFormSpecLoader {

	/** The scale of the global form score always starts at 0 */
	static final int SCALE_MIN = 0;

	private final Connection conn;

	public DbQaFormSpecLoader(Connection conn) {
		this.conn = conn;
	}

	public QaAiGrader.QaFormSpec load(int formId)
			throws TechException {

		// The data of the selected form, with the groups/items structure
		QAFormData oFormData = new QAFormData();
		oFormData.init(conn, formId, -1, false);

		// The AI prompt, read separately from the form data
		String sAiPrompt = readAiPrompt(conn, formId);

		// Item explanations and value metadata
		Map<String, ItemMeta> hsItemMeta = readItemMetadata(conn);

		return buildSpec(sAiPrompt, oFormData.getFormItemsData(), oFormData.getRatings(), hsItemMeta);
	}

	/** DB-free core of load(): assembles the grader model form schema. */
	static QaAiGrader.QaFormSpec buildSpec(String sAiPrompt, LTable ltGroupsAndItems,
			LTable ltRatings, Map<String, ItemMeta> hsItemMeta) {

		// Groups are encoded "row to row": a row with the item_code empty
		// is a group name row, all the other rows are questions
		List< QaQuestion > ltQuestions = new ArrayList<>();
		String sCurrentGroup = "";
		for (int i = 0; i < ltGroupsAndItems.numRows(); i++) {
			String sItemCode = ltGroupsAndItems.getS(i, 1);
			// A row with an empty item code switches the group; questions before any group row get
			// an empty group name.
			if (Str.isEmpty(sItemCode)) {
				// A group row: the current group name is in the first cell
				sCurrentGroup = ltGroupsAndItems.getS(i, 0);
				continue;
			}

			String sItemDescription = ltGroupsAndItems.getS(i, 2);
			// Items missing from the metadata are treated as free values with no explanation.
			ItemMeta oMeta = hsItemMeta.getOrDefault(sItemCode, ItemMeta.EMPTY);
			ltQuestions.add(new QaQuestion(sCurrentGroup, sItemCode, sItemDescription,
					oMeta.explanation, parseOptions(oMeta.valuetype, oMeta.ddranges)));
		}

		// The ratings define the top admitted value of the global score (0 to the last rating)
		List< RatingScale.Band > ltBands = new ArrayList<>();
		int vMax = SCALE_MIN;
		for (int i = 0; i < ltRatings.numRows(); i++) {
			int vSupport = ltRatings.getI(i, 0);
			String sDescription = ltRatings.getS(i, 1);
			ltBands.add(new RatingScale.Band(vSupport, sDescription));
			// The last rating row sets the top of the scale, so ratings are expected in ascending
			// order; with no ratings the scale is 0 to 0.
			vMax = vSupport;
		}
		RatingScale oRatingScale = new RatingScale(SCALE_MIN, vMax, ltBands);

		return new QaAiGrader.QaFormSpec(sAiPrompt, ltQuestions, oRatingScale);
	}

	// Data loading helpers

	private static String readAiPrompt(Connection conn, int formId)
			throws TechException {

		// Read the AI prompt directly from qa_forms
		String sQuery = "SELECT ai_prompt "
				+ "FROM qa_forms "
				+ "WHERE form_id = " + SQL.qq(formId);
		LTable oT = SQL.selectLt(conn, sQuery);
		// A form with no row in qa_forms gets an empty prompt rather than an error.
		return oT.numRows() == 0 ? "" : oT.getS(0, 0);
	}

	private static Map<String, ItemMeta> readItemMetadata(Connection conn)
			throws TechException {

		// All items of every form are read, keyed by item code; a code repeated in the table keeps
		// the last row read.
		String sQuery = "SELECT item_code, item_explanation, valuetype, ddranges "
				+ "FROM qa_forms_items";
		LTitledTable ltt = SQL.selectLtt(conn, sQuery);
		Map<String, ItemMeta> hsResult = new HashMap<>();
		for (int i = 0; i < ltt.numRows(); i++) {
			hsResult.put(ltt.getS(i, "item_code"), new ItemMeta(
					ltt.getS(i, "item_explanation"),
					ltt.getS(i, "valuetype"),
					ltt.getS(i, "ddranges")));
		}
		return hsResult;
	}

	/**
	 * Translates the value metadata of a question into its options list.
	 * "yesno" values are the 0/100 pair, "dropdown" values are encoded
	 * as ddranges: "key:description" pairs separated by pipes.
	 * Any other value type has no defined options list.
	 */
	static List< QaQuestion.Option > parseOptions(String sValueType, String sDdranges) {
		if ("yesno".equalsIgnoreCase(sValueType)) {
			return List.of(new QaQuestion.Option(0, "No"),
					new QaQuestion.Option(100, "Yes"));
		}
		if ("dropdown".equalsIgnoreCase(sValueType) && Str.notEmpty(sDdranges)) {
			List< QaQuestion.Option > ltOptions = new ArrayList<>();
			for (String sEntry : sDdranges.split("\\|")) {
				// The split is limited to 2 so a description may itself contain colons, e.g.
				// "50:Partly: late" gives 50 and "Partly: late".
				String[] saSplit = sEntry.split(":", 2);
				// Entries with no colon are dropped silently.
				if (saSplit.length == 2)
					ltOptions.add(new QaQuestion.Option(U.cint(saSplit[0]), saSplit[1]));
			}
			return ltOptions;
		}
		// freevalue (and any other unknown type): without options list
		return Collections.emptyList();
	}

	// Private support types

	static class ItemMeta {
		/**
		 * Used when an item has no metadata row: a free value with no options.
		 */
		static final ItemMeta EMPTY = new ItemMeta("", "freevalue", "");

		final String explanation;
		final String valuetype;
		final String ddranges;

		ItemMeta(String sExplanation, String sValueType, String sDdranges) {
			this.explanation = sExplanation;
			this.valuetype = sValueType;
			this.ddranges = sDdranges;
		}
	}

}
