package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import java.io.Serializable;

/**
 * The base filter rejects everything and is not a pass-through; subclasses override accept and
 * isPassThrough.
 */
public class EntryFilter implements Serializable
{
	
	public EntryFilter() {
		
	}
	
	/**
	 * E' il filtro base. Posso decidere di passare o bloccare tutto.
	 */
	public boolean accept( Object matcher ){
		return false;
	}
	
	
	/**
	 * Se True vuol dire che il filtro non fa nulla e quindi 
	 * va di traverso.
	 */
	public boolean isPassThrough() {
		return false;
	}

}
