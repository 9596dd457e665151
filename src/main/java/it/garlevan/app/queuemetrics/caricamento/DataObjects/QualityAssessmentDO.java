/*
 * Builds the column layout of the quality-assessment report tables: dispatch maps a table id to
 * one builder, and that builder returns a SmartTable bound to one LTable read from the context oC.
 * Every builder first calls initQA, which loads the item attributes and the rating labels once per
 * object and reuses them on later calls. Each builder then replaces the shared T field with a new
 * SmartTable, sets the decoder, and adds columns in display order. Each column names a data column
 * index, a width and a decorator that renders the cell. Rating columns appear only for rating rows
 * whose label is not empty.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAAgentLinkDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAFormAvgDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QANonScoringSumValDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QANumberWithNA;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QASessionTitleDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAShowFormDataDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramRatioDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * One instance serves many table ids, so initQA and the state it fills are shared by every builder
 * call on the same object.
 */
public class QualityAssessmentDO extends BasicDO {

	/**
	 * Dataobject di tipo Quality Assessment
	 */


	public static final String THIS_DO = "QualAssDO";

	/**
	 * Compares tableId against the constants in a fixed if/else chain and returns the first match.
	 * Example: "Res3" matches RESULTSET_3 and gives computeAvgSectionByAgent(2), and "Res3Q" gives
	 * computeAvgSectionByQueue(2), so section indexes start at 0. FORM_SUMMARY and
	 * SCORING_ITEMSFORM_SUMMARY share one builder.
	 */
	@Override
	public SmartTable dispatch(String tableId, String branchid) throws TechException
	{

		if (tableId.equals(TRACKED_CALLS))
			return computeTrackedCalls_byAgent();
		else if (tableId.equals(TRACKED_CALLS_Q))
			return computeTrackedCalls_byQueue();
		else if (tableId.equals(TRACKED_CALLS_AG))
			return computeTrackedCalls_byAgentGroup();
		else if (tableId.equals(CALL_SUPERVS))
			return computeSupervisors();
		else if (tableId.equals(RESULTSET_1))
			return computeAvgSectionByAgent(0);
		else if (tableId.equals(RESULTSET_2))
			return computeAvgSectionByAgent(1);
		else if (tableId.equals(RESULTSET_3))
			return computeAvgSectionByAgent(2);
		else if (tableId.equals(RESULTSET_4))
			return computeAvgSectionByAgent(3);
		else if (tableId.equals(RESULTSET_5))
			return computeAvgSectionByAgent(4);
		else if (tableId.equals(RESULTSET_6))
			return computeAvgSectionByAgent(5);
		else if (tableId.equals(RESULTSET_7))
			return computeAvgSectionByAgent(6);
		else if (tableId.equals(RESULTSET_8))
			return computeAvgSectionByAgent(7);
		else if (tableId.equals(RESULTSET_9))
			return computeAvgSectionByAgent(8);
			else if (tableId.equals(RESULTSET_10))
				return computeAvgSectionByAgent(9);


		else if (tableId.equals(RESULTSET_1_Q))
			return computeAvgSectionByQueue(0);
		else if (tableId.equals(RESULTSET_2_Q))
			return computeAvgSectionByQueue(1);
		else if (tableId.equals(RESULTSET_3_Q))
			return computeAvgSectionByQueue(2);
		else if (tableId.equals(RESULTSET_4_Q))
			return computeAvgSectionByQueue(3);
		else if (tableId.equals(RESULTSET_5_Q))
			return computeAvgSectionByQueue(4);
		else if (tableId.equals(RESULTSET_6_Q))
			return computeAvgSectionByQueue(5);
		else if (tableId.equals(RESULTSET_7_Q))
			return computeAvgSectionByQueue(6);
		else if (tableId.equals(RESULTSET_8_Q))
			return computeAvgSectionByQueue(7);
		else if (tableId.equals(RESULTSET_9_Q))
			return computeAvgSectionByQueue(8);
		else if (tableId.equals(RESULTSET_10_Q))
			return computeAvgSectionByQueue(9);


		else if (tableId.equals(AGENT_DETAIL))
			return computeAgentDetail();

		else if (tableId.equals(FORM_OVERALL_SUMMARY))
			return computeOverallAverageFormSummary();
		else if (tableId.equals(FORM_SUMMARY) || tableId.equals(SCORING_ITEMSFORM_SUMMARY))
			return computeScoringItemsFormSummary();
		else if (tableId.equals(NONSCORING_ITEMSFORM_SUMMARY))
			return computeNonScoringItemsFormSummary();
		else
		{
			// Any id outside the chain, including a wrong-case spelling, since equals is
			// case-sensitive, ends here as a TechException naming the id.
			throw new TechException("Class QualAssDO: unknown graph '" + tableId + "'");
		}
	}


	/**
	 * Table ids accepted by dispatch; a new table needs both a constant here and a branch in the
	 * chain.
	 */
	public static final String TRACKED_CALLS								= "TrkCalls";
	public static final String TRACKED_CALLS_Q 								= "TrkCallsQ";
	public static final String TRACKED_CALLS_AG 							= "TrkCallsAgentGroup";
	public static final String CALL_SUPERVS									= "CallSupervs";


	/**
	 * Res1..Res10 select agent-based sections 0..9 and the Q variants select the queue-based ones,
	 * so at most ten sections can be reached.
	 */
	public static final String RESULTSET_1									= "Res1";
	public static final String RESULTSET_1_Q								= "Res1Q";
	public static final String RESULTSET_2									= "Res2";
	public static final String RESULTSET_2_Q								= "Res2Q";
	public static final String RESULTSET_3									= "Res3";
	public static final String RESULTSET_3_Q								= "Res3Q";
	public static final String RESULTSET_4									= "Res4";
	public static final String RESULTSET_4_Q								= "Res4Q";
	public static final String RESULTSET_5									= "Res5";
	public static final String RESULTSET_5_Q								= "Res5Q";
	public static final String RESULTSET_6									= "Res6";
	public static final String RESULTSET_6_Q								= "Res6Q";
	public static final String RESULTSET_7									= "Res7";
	public static final String RESULTSET_7_Q								= "Res7Q";
	public static final String RESULTSET_8									= "Res8";
	public static final String RESULTSET_8_Q								= "Res8Q";
	public static final String RESULTSET_9									= "Res9";
	public static final String RESULTSET_9_Q								= "Res9Q";
	public static final String RESULTSET_10									= "Res10";
	public static final String RESULTSET_10_Q								= "Res10Q";

	public static final String AGENT_DETAIL									= "AgentDetail";
	public static final String FORM_SUMMARY									= "FormSummary";


	public static final String FORM_OVERALL_SUMMARY							= "OverallAverageFormReport";
	public static final String SCORING_ITEMSFORM_SUMMARY					= "ScoringItemsFormSummary";
	public static final String NONSCORING_ITEMSFORM_SUMMARY					= "NonScoringItemsFormSummary";

	/**
	 * Filled by initQA from the context items-attributes table; the section builders ask it
	 * whether an item is non-scoring.
	 */
	private QAFormInfo qaFormInfo = new QAFormInfo();

	/**
	 * Starts empty and is replaced in initQA by the ratings loaded from the context. Builders read
	 * rows 0 to 3, column 2, as rating labels.
	 */
	private LTable ltRatings = new LTable();

	/**
	 * Guards initQA so the loading runs at most once per instance; later calls keep whatever was
	 * loaded first.
	 */
	boolean boInitQA = false;
	public void initQA()
	{
		// Skipped once the flag is set, so later changes to the context tables are not picked up
		// by this object.
		if (!boInitQA )
		{
			// Base initialisation runs before any context table is read here.
			initBasicDO();

			// Inizializzazione oggetto per attributi item (specialmente per capire quali item siano scoring/non scoring)
			LTable lt = oC.getLt("QAR_ltQAItemsAttributes");
			qaFormInfo.loadItemsAttributes(lt, "");

			// Inizializzazione ratings
			ltRatings = QAFormInfo.loadRatingsFromContext(oC);
		}
		// Set after the block, so a repeated call reaches only the test and this assignment.
		boInitQA = true;
	}




	// ------------------------------------------------------------------------------------------------------------------------
	//   # calls tracked by agent name
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeTrackedCalls_byAgent()
	{
		// Must come first: without it ltRatings is still the empty default when the rating labels
		// are read below.
		initQA();
		// The agent list is filtered for the current user and handed to QAAgentLinkDecor, which
		// renders the agent cell from data column 0.
		LTable ltAgenti = FA.FilterSelectableAgents(oU, oC.getLt("DATI_agenti"));
		LTable lt = oC.getLt("QAR_ltTrackedCalls");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);
		T.addSortableColumn(oDec.k("qa_agent"),   	0, "150", new QAAgentLinkDecor(ltAgenti), "T");
		T.addSortableColumn(oDec.k("qa_n_calls"),  	2, "50", new DangerouslySetHTMLDecor(), "N");
		T.addSortableColumn(oDec.k("qa_avg_score"),	3, "50", new DangerouslySetHTMLDecor(), "N");
		// A second column on data column 3 draws the same average score through histogramDecor,
		// next to the numeric value.
		T.addColumn(" ", 	3, "200", new histogramDecor(100f));
		// Rating rows are added from row 3 down to row 0, and row r maps to data column r+4. For
		// example, row 3 gives column 7 and row 0 gives column 4. A row with an empty label adds
		// no column, and a label's text is escaped with Str.safeHtml before it becomes a header.
		if (!ltRatings.getS(3, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(3, 2)),	7, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(2, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(2, 2)),	6, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(1, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(1, 2)),	5, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(0, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(0, 2)),	4, "50", new DangerouslySetHTMLDecor(), "N");

		return T;
	}


	// ------------------------------------------------------------------------------------------------------------------------
	//   # calls tracked by queue name
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeTrackedCalls_byQueue()
	{
		initQA();

		LTable lt = oC.getLt("QAR_ltTrackedCallsQ");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);
		// The queue name sits in data column 1; the count, average and rating columns keep the
		// same indexes as the by-agent table.
		T.addSortableColumn(oDec.k("qa_queue"),   	1, "150", new SafeHtmlDecor(), "T");
		T.addSortableColumn(oDec.k("qa_n_calls"),  	2, "50", new DangerouslySetHTMLDecor(), "N");
		T.addSortableColumn(oDec.k("qa_avg_score"),	3, "50", new DangerouslySetHTMLDecor(), "N");
		T.addColumn(" ", 	3, "200", new histogramDecor(100f));
		if (!ltRatings.getS(3, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(3, 2)),	7, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(2, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(2, 2)),	6, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(1, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(1, 2)),	5, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(0, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(0, 2)),	4, "50", new DangerouslySetHTMLDecor(), "N");

		return T;
	}


	// ------------------------------------------------------------------------------------------------------------------------
	//   # calls tracked by Agent GROUP
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeTrackedCalls_byAgentGroup()
	{
		initQA();
		LTable lt = oC.getLt("QAR_ltTrackedCallsByAgentGroup");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);
		// Group names come from data column 9 and the icon cell from column 10, rendered by
		// agentGroupsIconDecorator through an HtmlGenerator built on the same context and decoder.
		T.addColumn(oDec.k("qa_agent_groups"),   	9, "200", new SafeHtmlDecor());
		T.addColumn(" ", 	10, "50", new agentGroupsIconDecorator( new HtmlGenerator(oC, oDec)));
		T.addSortableColumn(oDec.k("qa_n_calls"),  	2, "50", new DangerouslySetHTMLDecor(), "N");
		T.addSortableColumn(oDec.k("qa_avg_score"),	3, "50", new DangerouslySetHTMLDecor(), "N");
		// Count and average use data columns 2 and 3 as in the other tracked-calls tables, with
		// the same four optional rating columns after them.
		T.addColumn(" ", 	3, "200", new histogramDecor(100f));
		if (!ltRatings.getS(3, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(3, 2)),	7, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(2, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(2, 2)),	6, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(1, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(1, 2)),	5, "50", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(0, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(0, 2)),	4, "50", new DangerouslySetHTMLDecor(), "N");
		return T;
	}


	// ------------------------------------------------------------------------------------------------------------------------
	//   Supervisors list
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeSupervisors()
	{
		initQA();
		LTable lt = oC.getLt("QAR_ltCallTrackers");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);
		T.addSortableColumn(oDec.k("qa_supervisor"),   			1, "150", new SafeHtmlDecor(), "T");
		T.addSortableColumn(oDec.k("qa_n_calls"),  	2, "50", new DangerouslySetHTMLDecor(), "N");
		// In this table the average comes from data column 4, not 3, and the histogram below reads
		// that same column.
		T.addSortableColumn(oDec.k("qa_avg_score"),		4, "50", new DangerouslySetHTMLDecor(), "N");
		T.addColumn(" ", 	4, "200", new histogramDecor(100f));
		return T;
	}


	// ------------------------------------------------------------------------------------------------------------------------
	//   Ogni QA Section causa l'invocazione di questo metodo
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeAvgSectionByAgent(int iSection)
	{
		// Section metadata row iSection supplies three values: column 1 is the item count, column
		// 3 is the first item data column, and column 4 is the average column.
		initQA();
		LTable lt = oC.getLt("QAR_ltAvgByItems");					// Avg values per agent
		LTable ltDescs = oC.getLt("QAR_Avg_descriptor");			// Sections "metadata"
		LTable ltAgenti = FA.FilterSelectableAgents(oU, oC.getLt("DATI_agenti"));
		LTable ltAvgItemsNAmes = oC.getLt("QAR_ltQAItemsNames");	// Item names
		LTable ltQAItemsInfos = oC.getLt("QAR_ltQAItemsInfo");	// Dettaglio di ogni item
		LTitledTable qaTable = FA.getTitledTable(oC, "QAR_ltAvgByItems");

		int nItems = ltDescs.getI(iSection, 1);
		int iColStart = ltDescs.getI(iSection, 3);
		int iColAvg = ltDescs.getI(iSection, 4);
		// Gives the item rows of this section: column 1 holds the tooltip text and column 2 holds
		// the item id used in the lookups below.
		LTable ltCurrSect = QAFormInfo.getItemsDescription(ltAvgItemsNAmes, iSection);

		T = new SmartTable("x", lt);
		T.setDecoder(oDec);

		// With zero items the table is returned bound to the data but without any column.
		if (nItems > 0)
		{
			T.addSortableColumn( oDec.k("qa_agent"), 			0, 	"150", new QAAgentLinkDecor(ltAgenti), "T");
			T.addSortableColumn( oDec.k("qa_n_calls"),   				2, "50", new DangerouslySetHTMLDecor(), "N");

			// Item ix reads data column ix+iColStart and takes its header from the titled table's
			// name for that column, in upper case. Example: nItems=3 and iColStart=5 give data
			// columns 5, 6 and 7, with tooltips set on positions 2, 3 and 4 after the agent and
			// count columns.
			for (int ix=0; ix< nItems; ix++)
			{
				// Individua se è un item scoring o meno, e se sia valorizzato a 0
				int itemID = ltCurrSect.getI(ix, 2);
				// The item's column 3 in the items info table is converted with U.cint; when it
				// gives 0, the item's cells are marked red.
				int iValoreItem = U.cint(QAFormInfo.retrieveItemInfo(ltQAItemsInfos, itemID, 3));
				String sItemName = QAFormInfo.retrieveItemInfo(ltQAItemsInfos, itemID, 0);
				String sIsNonScoring = qaFormInfo.fetchItemAttribute(sItemName, "nonscoring");
				// An item counts as non-scoring only if its attribute is exactly "1" or "true" in
				// any case; such cells are marked gray.
				boolean boIsNonScoring = sIsNonScoring.compareTo("1") == 0 || sIsNonScoring.compareToIgnoreCase("true") == 0;
				T.addSortableColumn(
						qaTable.getColumnName(ix+iColStart).toUpperCase(), 		ix+iColStart  , "30", new
						QANumberWithNA().markInRed(iValoreItem == 0)
						.markInGray(boIsNonScoring), "N");

				String sItemToolTip = ltCurrSect.getS(ix, 1);
				// The tooltip index is the display position, ix+2, because two columns precede the
				// items; the data index is ix+iColStart.
				T.addToolTipOnColumn(ix+2, sItemToolTip);
			}

			// The average column and its histogram both read iColAvg and come after all item
			// columns.
			T.addSortableColumn( oDec.k("qa_avg_score"), 			iColAvg, "50", new DangerouslySetHTMLDecor(), "N");
			T.addColumn(" ",								iColAvg,	"200",
					new histogramDecor(100f));
		}
		return T;
	}


	// Ogni QA Section causa l'invocazione di questo metodo
	private SmartTable computeAvgSectionByQueue(int iSection)
	{
		initQA();

		// Same layout as the agent version, but built on the per-queue averages and their titled
		// table, with the queue name in data column 1 instead of an agent link.
		LTable lt = oC.getLt("QAR_ltAvgByItemsQ");
		LTable ltDescs = oC.getLt("QAR_Avg_descriptor");			// Sections "metadata"
		LTable ltAvgItemsNAmes = oC.getLt("QAR_ltQAItemsNames");
		LTable ltQAItemsInfos = oC.getLt("QAR_ltQAItemsInfo");	// Dettaglio di ogni item


		LTitledTable qaTableQ = FA.getTitledTable(oC, "QAR_ltAvgByItemsQ");

		int nItems = ltDescs.getI(iSection, 1);
		int iColStart = ltDescs.getI(iSection, 3);
		int iColAvg = ltDescs.getI(iSection, 4);
		LTable ltCurrSect = QAFormInfo.getItemsDescription(ltAvgItemsNAmes, iSection);

		T = new SmartTable("x", lt);
		T.setDecoder(oDec);

		if (nItems > 0)
		{
			T.addSortableColumn( oDec.k("qa_queue"), 		1, 	"150", new SafeHtmlDecor(), "T");
			T.addSortableColumn( oDec.k("qa_n_calls"),   				2, "50", new DangerouslySetHTMLDecor(), "N");

			for (int ix=0; ix< nItems; ix++)
			{
				// Individua se è un item scoring o meno, e se sia valorizzato a 0
				int itemID = ltCurrSect.getI(ix, 2);
				int iValoreItem = U.cint(QAFormInfo.retrieveItemInfo(ltQAItemsInfos, itemID, 3));
				String sItemName = QAFormInfo.retrieveItemInfo(ltQAItemsInfos, itemID, 0);
				String sIsNonScoring = qaFormInfo.fetchItemAttribute(sItemName, "nonscoring");
				boolean boIsNonScoring = sIsNonScoring.compareTo("1") == 0 || sIsNonScoring.compareToIgnoreCase("true") == 0;

				T.addSortableColumn(
						qaTableQ.getColumnName(ix+iColStart).toUpperCase(), 		ix+iColStart  , "30", new
						QANumberWithNA().markInRed(iValoreItem == 0)
						.markInGray(boIsNonScoring), "N");

				String sItemToolTip = ltCurrSect.getS(ix, 1);
				// As in the agent version, ix+2 counts the queue and count columns placed before
				// the items.
				T.addToolTipOnColumn(ix+2, sItemToolTip);
			}

			T.addSortableColumn( oDec.k("qa_avg_score"), 			iColAvg, "50", new DangerouslySetHTMLDecor(), "N");
			T.addColumn(" ",								iColAvg,	"200",
					new histogramDecor(100f));
		}
		return T;
	}


	// ------------------------------------------------------------------------------------------------------------------------
	//   Agent detail: one row per tracked session
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeAgentDetail()
	{
		initQA();
		// Each row holds one tracked session. The display order differs from the data order: the
		// caller is in column 2 and the queue in column 3, but the queue is shown first.
		LTable lt = oC.getLt("QAR_ltAgentDetail");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);
		// Columns 0 and 6 hold Unix timestamps rendered through timestampUnixDecor.
		T.addSortableColumn(oDec.k("qa_date"),   			0, "100", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(oDec.k("qa_queue"),  	        3, "100", new SafeHtmlDecor(), "T");
		T.addSortableColumn(oDec.k("qa_caller"), 			2, "100", new SafeHtmlDecor(), "T");
		T.addSortableColumn(oDec.k("qa_supervisor"), 			4, "100", new SafeHtmlDecor(), "T");
		T.addSortableColumn(oDec.k("qa_on_date"),   				6, "100", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(oDec.k("qa_score"),   					8, "60", new DangerouslySetHTMLDecor(), "N");
		T.addSortableColumn(oDec.k("qa_average"),			9, "60", new DangerouslySetHTMLDecor(), "N");

		// Here rating row r maps to data column r+10, so row 3 gives column 13 and row 0 gives
		// column 10; an empty label again skips the column.
		if (!ltRatings.getS(3, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(3, 2)),	   13, "40", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(2, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(2, 2)),      12, "40", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(1, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(1, 2)),		11, "40", new DangerouslySetHTMLDecor(), "N");
		if (!ltRatings.getS(0, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(0, 2)),		10, "40", new DangerouslySetHTMLDecor(), "N");

		// Column 15 feeds QAShowFormDataDecor, which renders a trailing cell per session with no
		// header text.
		T.addColumn(" ", 			   15, "100",
				new QAShowFormDataDecor());

		return T;
	}


	// ------------------------------------------------------------------------------------------------------------------------
	//   FORM Report
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeOverallAverageFormSummary()
	{
		initQA();
		// One row per form: id in column 0, name in column 1, call count in column 2, average in
		// column 3. These columns pass an empty sort type.
		LTable lt = oC.getLt("QAR_ltOverallAverageFormReport");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("qa_summary_formid"), 0, "40", new DangerouslySetHTMLDecor(), "");
		T.addSortableColumn(oDec.k("qa_summary_formname"), 1, "400", new SafeHtmlDecor(), "");
		T.addSortableColumn(oDec.k("qa_summary_ncalls"), 2, "40", new DangerouslySetHTMLDecor(), "");
		// Only the average column uses QAFormAvgDecorator; the form name is escaped through
		// SafeHtmlDecor.
		T.addSortableColumn(oDec.k("qa_summary_avgscore"), 3, "50", new QAFormAvgDecorator(), "");


		return T;
	}


	// ------------------------------------------------------------------------------------------------------------------------
	//   Scoring items summary per form
	// ------------------------------------------------------------------------------------------------------------------------
	private SmartTable computeScoringItemsFormSummary()
	{
		initQA();
		LTable lt = oC.getLt("QAR_ltScoringItemsFormReport");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);

		// Display order swaps two data columns: the call count comes from column 3 but is shown
		// before the average, which comes from column 2.
		T.addSortableColumn(oDec.k("qa_summary_itemcode"), 0, "40", new DangerouslySetHTMLDecor(), "");
		T.addSortableColumn(oDec.k("qa_summary_itemtext"), 1, "400", new QASessionTitleDecor(0), "");
		T.addSortableColumn(oDec.k("qa_summary_ncalls"), 3, "50", new DangerouslySetHTMLDecor(), "");
		T.addSortableColumn(oDec.k("qa_summary_avgscore"), 2, "50", new QAFormAvgDecorator(), "");

		// Rating row r shows data column r+4 as a ratio against columns 3 and 4, so each label
		// carries the " (*)" marker. As in the tracked-calls tables, this label is passed
		// through Str.safeHtml.
		if (!ltRatings.getS(3, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(3, 2))  + " (*)",	7, "50",
				new rapportoDecor(7,3,4).enableQMValAttribute(), "");
		// Same pattern for rating rows 2 and 1, which map to data columns 6 and 5.
		if (!ltRatings.getS(2, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(2, 2))  + " (*)",	6, "50",
				new rapportoDecor(6,3,4).enableQMValAttribute(), "");
		if (!ltRatings.getS(1, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(1, 2))  + " (*)",	5, "50",
				new rapportoDecor(5,3,4).enableQMValAttribute(), "");
		// Row 0 maps to data column 4 and gets a wider 70 cell.
		if (!ltRatings.getS(0, 2).isEmpty()) T.addSortableColumn( Str.safeHtml(ltRatings.getS(0, 2))  + " (*)",	4, "70",
				new rapportoDecor(4,3,4).enableQMValAttribute(), "");

		// Column 8 is also shown as a ratio against columns 3 and 4, with the same " (*)" marker
		// but a header from the decoder key.
		T.addSortableColumn(oDec.k("qa_summary_shtcut") + " (*)", 8, "80",  new rapportoDecor(8,3,4).enableQMValAttribute(), "");

		return T;
	}




	/*
	 * Non-scoring items summary per form (QAR_lTNonScoringsItemFormReport)
	 */
	private SmartTable computeNonScoringItemsFormSummary()
	{
		initQA();
		// The layout mirrors the scoring summary for the first four columns, but here the average
		// is rendered in gray.
		LTable lt = oC.getLt("QAR_lTNonScoringsItemFormReport");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("qa_summary_itemcode"), 0, "40", new DangerouslySetHTMLDecor(), "");
		T.addSortableColumn(oDec.k("qa_summary_itemtext"), 1, "400", new QASessionTitleDecor(0), "");
		T.addSortableColumn(oDec.k("qa_summary_ncalls"), 3, "50", new DangerouslySetHTMLDecor(), "");
		T.addSortableColumn(oDec.k("qa_summary_avgscore"), 2, "50", new QAFormAvgDecorator().markInGray(), "");

		// Column 4 is rendered by QANonScoringSumValDecor, which receives the decoder plus the
		// column indexes 0, 7, 8, 9 and 5.
		T.addSortableColumn(oDec.k("qa_summary_nonscoring_score"), 4, "50",  new QANonScoringSumValDecor(oDec, 0, 7, 8, 9, 5), 		"");
		// Column 5 is drawn as a bar by histogramRatioDecor, built with 1.0f and column index 6.
		T.addSortableColumn(" ", 5, "50",  new histogramRatioDecor(1.0f, 6), 		"");

		return T;
	}














}
