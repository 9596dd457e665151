/*
 * Reduces each source into the accumulator for its single key. getAccumulator creates one the
 * first time a key appears, and repeated keys reuse the stored accumulator.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

public abstract class SingleFMR<S, K extends CompositeKey, A extends Accumulator<K, S>> 
	extends AbstractFMR<S, K, A>
{
	
	
	@Override
	public boolean process(S source)
	{
		final K key = this.getKey(source);
		A acc = null;
		
		if(this.getAccumulators().containsKey(key)) {
			acc = this.getAccumulators().get(key);
		}
		else {
			acc = this.getAccumulator(source);
			this.getAccumulators().put(key, acc);
		}
		acc.reduce(key, source);
		
		return acc != null;
	}
}
