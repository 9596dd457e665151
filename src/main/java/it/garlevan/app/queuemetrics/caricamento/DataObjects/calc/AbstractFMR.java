/*
 * Base for reducers that map each source to one key and an accumulator.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

public abstract class AbstractFMR<S, K extends CompositeKey, A extends Accumulator<K, S>> 
	extends FMR<S, K, A>
{

	protected abstract K getKey(S source);
	
	protected abstract A getAccumulator(S source);

}
