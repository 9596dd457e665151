/*
 * Base for accumulator map keys. equals and hashCode delegate to keyEquals and keyHashCode, so
 * subclasses decide which keys share one accumulator.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

public abstract class CompositeKey
{

	@Override
	public boolean equals(Object obj)
	{
		boolean isEq = obj != null && obj instanceof CompositeKey && this.keyEquals((CompositeKey)obj);
		return isEq;
	}

	@Override
	public int hashCode()
	{
		return this.keyHashCode();
	}
	
	protected abstract boolean keyEquals(CompositeKey key);
	/**
	 * NOTE: each Subclass must define keyEquals and keyHashCode consistently
	 */
	protected abstract int keyHashCode();

}
