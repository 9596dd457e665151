/*
 * Per-key state: reduce folds a source in, and consolidate finalizes the key.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

public interface Accumulator<K extends CompositeKey, S>
{
	public void reduce(K key, S obj);
	
	public void consolidate(K key);
}
