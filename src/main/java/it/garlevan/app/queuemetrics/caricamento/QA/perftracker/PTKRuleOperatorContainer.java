/*
 * Holds one scoring rule: a yellow and a red range expression, each parsed once at construction
 * with its own fixed score, plus the rule's name, display name and averaged flag. Scoring checks
 * red first and falls back to yellow only when red yields zero.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.tpf.common.exceptions.TechException;

/**
 * A rule that has to be applied to a call
 */
public class PTKRuleOperatorContainer {
	
	private	PTKRuleAlgExpression	yellowRule;
	private	PTKRuleAlgExpression	redRule;
	private int						yellowScore = 0;
	private int						redScore = 0;
	private String					ruleName = "";
	private String					internatName = "";
	private boolean 				averaged = false;

	public PTKRuleOperatorContainer() {}
	
	/**
	 * Both expressions are parsed here, so any TechException from parsing a rule string surfaces
	 * before scoring starts.
	 */
	public PTKRuleOperatorContainer(String yellowRule, int yellowScore, String redRule, int redScore, String ruleName, String internatName, boolean averaged) throws TechException {
		this.yellowRule = new PTKRuleAlgExpression();
		this.redRule = new PTKRuleAlgExpression();
		this.yellowRule.impostaEspr(yellowRule, 0);
		this.redRule.impostaEspr(redRule, 0);
		this.yellowScore = yellowScore;
		this.redScore = redScore;
		this.ruleName = ruleName;
		this.internatName = internatName;
		this.averaged = averaged;
	}
	
	public boolean isAveraged()
	{ return averaged; }
	
	public String ruleName() {
		return this.ruleName;
	}

	public String internationalName() {
		return this.internatName;
	}
	
	/**
	 * Example: red "0<<10" scoring 5 and yellow "10<=<=30" scoring 2 give 5 for value 5, 2 for
	 * value 20 and 0 for value 40; a red score configured as 0 also falls through to yellow.
	 */
	public int getScore(double variable) {
		int score = 0;
		score = this.getRedScore(variable);
		if (score == 0) {
			score = this.getYellowScore(variable);
		}
		return score;
	}
	
	public int redHitScore(double d) {
		return this.getRedScore(d);
	}

	public int yellowHitScore(double d) {
		// Uses the overall score, so that a yellow hit is counted
		// also when the red rule is matched
		return this.getScore(d); 
	}

	private int getRedScore(double variable) {
		if (this.redRule.withVal(variable)) {
			return this.redScore;
		}
		return 0;
	}

	private int getYellowScore(double variable) {
		if (this.yellowRule.withVal(variable)) {
			return this.yellowScore;
		}
		return 0;
	}


}
