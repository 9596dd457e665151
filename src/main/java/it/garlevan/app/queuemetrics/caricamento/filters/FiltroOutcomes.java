/*
 * Configures an inherited string filter from one value, returning null when that value is empty.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

public class FiltroOutcomes  extends BasicStringFilter
{
	public FiltroOutcomes setOutcome (String s) {
		if (s.length()==0) return null;
		this.setupStringFilter(s, 12, 10, -1, false);
		return this;
	}
}
