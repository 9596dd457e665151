/*
 * Base for reducers that map each source to several keys and supply accumulators for new keys.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import java.util.List;

public abstract class AbstractMultiFMR<S, K extends CompositeKey, A extends Accumulator<K, S>> extends FMR<S, K, A>
{

    
    protected abstract List<K> getKeys(S source);

    protected abstract A getAccumulator(S source);

}
