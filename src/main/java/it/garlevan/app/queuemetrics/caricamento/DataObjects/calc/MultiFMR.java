/*
 * Fans one source out to all its keys, creating an accumulator on a key's first use and reducing
 * the source into each. An empty key list returns false.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import java.util.List;

public abstract class MultiFMR<S, K extends CompositeKey, A extends Accumulator<K, S>> 
	extends AbstractMultiFMR<S, K, A>
{

	@Override
	public boolean process(S source)
	{
		final List<K> keys = this.getKeys(source);
		
		A acc = null;
		
		for(K key : keys) {
			if(this.getAccumulators().containsKey(key)) {
				acc = this.getAccumulators().get(key);
			}
			else {
				acc = this.getAccumulator(source);
				this.getAccumulators().put(key, acc);
			}
			acc.reduce(key, source);
		}
		
		return acc != null;
	}
}
