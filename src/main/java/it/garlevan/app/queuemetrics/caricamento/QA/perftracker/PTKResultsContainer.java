package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.configurazione.QAPerfTrackRules;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Container for a single call and QA form 
 */
public class PTKResultsContainer {
		
	private LTable 		ltCalls = null;
	private boolean 	sales = false;
	private boolean 	qc = false;
	private boolean 	cont = false;
	private int			callength = 0;
	private final boolean forms = false;
	private boolean		flunked = false;
	private float		avgScore = 0;
	private int			lTableRowReference = 0; // Current position in the ltCalls table ref.
	private int			qaID = 0;
	private int			score = 0;
	private final ArrayList<PTKRuleContributionContainer>	contribs = new ArrayList<PTKRuleContributionContainer>();

	/**
	 * Sets the reference to l table row for this call in the calls detail
	 * @param spot
	 */
	public void setLTableRowReference(int spot) {
		this.lTableRowReference = spot;
	}
	
	/**
	 * Populate the LTable so that we can easily retrieve any field we need
	 */
	public void setCalls( LTable calls ) {
		this.ltCalls = calls;
	}

	public ArrayList<PTKRuleContributionContainer> getRulesContribForCall() {
		return this.contribs;
	}
	
	/**
	 * Gets information about the call that does not depend on QA data
	 * @param ltCalls
	 * @param hmCallStatus
	 */
	public void countCallDependentStatistics(LTable ltCalls, Map hmCallStatus) {
		// Countings
		this.callength = ltCalls.getI(this.lTableRowReference, 4);
		String typType = OutcomesCalcHelper.outcomeToType(hmCallStatus, ltCalls.getS(this.lTableRowReference, 12));
		this.sales = OutcomesCalcHelper.isSale(typType);
		this.qc = OutcomesCalcHelper.isQualifiedContact(typType);
		this.cont = OutcomesCalcHelper.isContact(typType);
	}

	// calc avgScore, flunked and qaID
	public void updateQADependentStatistics(LTable ltQA, int row) {
		// QA row columns: 9 is the average score, 14 is the QA id and 16 is the flunk threshold. A
		// call is flunked when the average score is strictly below that threshold.
		this.avgScore = U.cfloat(ltQA.getS(row, 9));
		this.flunked = this.avgScore < ltQA.getI(row, 16);
		this.qaID = ltQA.getI(row, 14);
	}
	
	/**
	 * The score accumulates across calls and is never reset, so calling this twice adds the rule
	 * scores twice.
	 */
	public void countDetailsScores(ArrayList<PTKRuleOperatorContainer> arRuleOperators) {
		
		// Apply all the scoring rules to the current result
		for (Iterator<PTKRuleOperatorContainer> i = arRuleOperators.iterator(); i.hasNext();) {
			
			// First instantiate the contribution taken by this rule
			PTKRuleContributionContainer ruleCont = new PTKRuleContributionContainer();
			// A contribution entry is added before the averaged check, so contribs always has one
			// entry per rule, in operator order, even for rules that are skipped.
			this.contribs.add(ruleCont);
			    
			// Get the rule and the data (skip the average ones)
			final PTKRuleOperatorContainer ro = i.next();
			if (ro.isAveraged()) {
				continue;
			}
			
			// From the rule name, get the value from getters
			final String ruleName 		= ro.ruleName();
			final double val 			= this.getValueByRuleId(ruleName);
			
			// If this is a QA rule and there is no associated QA --> skip
			boolean isQaRule = QAPerfTrackRules.getRuleIsQARelated(ruleName);
			// A QA rule is skipped when the call has no QA (qaID == 0).
			if (isQaRule && (!isQaRule || this.qaID == 0)) {
				continue;
			}

			// Finally get the score for the call
			this.score += ro.getScore(val);
			ruleCont.hitRedContribution(ro.redHitScore(val));
			ruleCont.hitYellowContribution(ro.yellowHitScore(val));
		}
		
	}


	/**
	 * Only "calllength" and "avgscore" are recognised, case-insensitively. Any other name yields
	 * 0.
	 */
	private double getValueByRuleId(final String ruleName) {
		double val = 0;
		if (ruleName.compareToIgnoreCase("calllength") == 0) {
			val = this.callength;
		}
		else if (ruleName.compareToIgnoreCase("avgscore") == 0) {
			val = this.avgScore;
		}
		return val;
	}

	public boolean isSales() {
		return this.sales;
	}

	public boolean isQC() {
		return this.qc;
	}

	public boolean isCont() {
		return this.cont;
	}

	public int callLength() {
		return this.callength;
	}

	public boolean isQAForm() {
		return this.forms;
	}

	public boolean isFlunked() {
		return this.flunked;
	}

	public float avgScore() {
		return this.avgScore;
	}

	public int qaID() {
		return this.qaID;
	}

	public int score() {
		return this.score;
	}

	/**
	 * Calls table columns: 9 is the date, 8 is the queue, 1 is the caller and 12 is the status.
	 */
	public String date() {
		return this.ltCalls.getS(this.lTableRowReference, 9);
	}

	public String queue() {
		return this.ltCalls.getS(this.lTableRowReference, 8);
	}
	
	public String from() {
		return this.ltCalls.getS(this.lTableRowReference, 1);
	}

	public String callStatusCode() {
		return this.ltCalls.getS(this.lTableRowReference, 12);
	}
	
	public double getValue( PTKRuleOperatorContainer ro )
	{
		return this.getValueByRuleId(ro.ruleName());
	}
	
}
