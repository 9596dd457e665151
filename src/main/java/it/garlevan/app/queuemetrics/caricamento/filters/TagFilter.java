/*
 * Keeps rows whose tag contains the configured text ignoring case, reading the tag from a
 * different column for answered, lost and IVR rows; "-" instead keeps only rows with an empty tag.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.common.containers.LTable;

public class TagFilter extends BasicCallFilter
{
	private String tag;
	private boolean reverse=false;

	public TagFilter setupTagFilter (String what)
	{
		tag=what.toLowerCase();
		if (what.isEmpty()) invalidate();
		if (what.compareTo("-")==0) reverse=true;
		return this;
	}
	
	@Override
	public boolean filterOk(LTable t, int r)  {
		return filterByTag(t.getS(r, 28));
	}


	@Override
	public boolean filterKo(LTable t, int r)  {
		return filterByTag(t.getS(r, 25));
	}

	@Override
	public boolean filterIvr(LTable t, int r)  {
		return filterByTag(t.getS(r, 9));
	}
	
	@Override
	public String getFilterParams() {
		return tag;
	}


	/**
	 * Both sides are lowercased, so the search "vip" keeps the tag "VIP-Gold".
	 */
	private boolean filterByTag (String what) {
		if (reverse) {
			// only tags that are empty are kept
			return what.isEmpty();
		} else {
			// only tags that contain the search key are kept
			return (what.toLowerCase().contains(tag));
		}
	}	
}
