package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/***
 * 
 * Base class which can be used to compute Queue Metrics specific reports (aka FMR, a map-reduce scheme)
 *
 * @param <A>
 */
public abstract class FMR<S, K extends CompositeKey, A extends Accumulator<K, S>>
{
	/**
	 * One accumulator per key; each implementation's process decides how accumulators are created.
	 */
	private final Map<K, A> accumulators = new HashMap<K, A>();
	
	public void clear()
	{
		this.accumulators.clear();
	}
	
	protected Map<K, A> getAccumulators()
	{
		return this.accumulators;
	}
	
	/**
	 * 
	 * @param source, aka objet to calc on
	 * @return true when processing has been done (plese notice: cannot be used as a criterion to ensure the procedure produced results! Use the accumulators instead)
	 */
	public abstract boolean process(S source);
	
	/**
	 * Consolidates each accumulator on every call and returns the live internal map, not a copy.
	 */
	public Map<K, A> getResults()
	{
		for(K key : this.accumulators.keySet()) {
			A acc = this.accumulators.get(key);
			acc.consolidate(key);
		}
		return this.accumulators;
	}
	
	public void processAll(Collection<? extends S> ccSrc)
	{
		for(S source : ccSrc)
			this.process(source);
	}
}
