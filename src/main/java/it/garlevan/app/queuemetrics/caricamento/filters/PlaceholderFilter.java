package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.common.containers.LTable;

/**
 * 
 * Placeholder filter that lets every row through and only reports its parameter.
 *
 */
public class PlaceholderFilter extends BasicCallFilter {
	String stParam="";
	
	/**
	 * This value is only shown in the filter parameters and has no effect on which rows pass.
	 */
	public PlaceholderFilter setParam (String s) {
		stParam=s;
		return this;
	}
	
	@Override
	public boolean filterOk(LTable t, int r)  {
		return true;
	}

	@Override
	public boolean filterKo(LTable t, int r)  {
		return true;
	}

	@Override
	public String getFilterParams() {
		return stParam;
	}
}
