/*
 * Tallies the yellow and red outcomes of one rule on one call: each call to a hit method adds the
 * given score to that colour's running total and counts a hit only when that score is non-zero.
 * The copy constructor duplicates all four counters.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

/**
 * Contains rule contributions gathered during the processing of a detailed view
 */

public class PTKRuleContributionContainer {
	
	private int yContribHits  = 0;
	private int yContribScore = 0;
	private int rContribHits  = 0;
	private int rContribScore = 0; 

	
	public PTKRuleContributionContainer()
	{ 
	}
	
	public PTKRuleContributionContainer(PTKRuleContributionContainer rhs) {
		
		yContribHits  = rhs.yContribHits;
		yContribScore = rhs.yContribScore;
		rContribHits  = rhs.rContribHits;
		rContribScore = rhs.rContribScore;
		
	}

	public void hitYellowContribution(int hitScore) {
		if (hitScore != 0)
			this.yContribHits++;
		yContribScore += hitScore;
	}

	public void hitRedContribution(int hitScore) {
		if (hitScore != 0)
			this.rContribHits++;
		rContribScore += hitScore;
	}

	public int getYContribHits() {
		return this.yContribHits;
	}

	public int getYContribScore() {
		return this.yContribScore;
	}

	public int getRContribHits() {
		return this.rContribHits;
	}

	public int getRContribScore() {
		return this.rContribScore;
	}

	/**
	 * True when any non-zero yellow or red score was recorded, even if the summed scores of a
	 * colour cancel out to zero.
	 */
	public boolean getMatches() {
		return (this.yContribHits != 0 || this.rContribHits != 0);
	}
	
}
