/*
 * Keeps call rows by the feature codes attached to them: a row passes when its feature map has the
 * configured code as a key, or, when the code is "-", only when it has no features at all.
 * Answered, lost and IVR rows all get the same test.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Map;

public class FeatureCodeFilter extends BasicCallFilter {
	private String featureCode = "";
	private boolean reverse=false;

	public FeatureCodeFilter setupFeatureCodeFilter (String fc)
	{
		// Lowercased, so the feature map's key must be lowercase to match exactly.
		featureCode=fc.toLowerCase();
		if (fc.isEmpty()) invalidate();
		if (fc.compareTo("-")==0) reverse=true;
		return this;
	}
		
	@Override
	public boolean filterOk(LTable t, int r)  {
		return filterByFeatureCode(t,r);
	}

	@Override
	public boolean filterKo(LTable t, int r)  {
		return filterByFeatureCode(t,r);
	}

	@Override
	public boolean filterIvr(LTable t, int r)  {
		return filterByFeatureCode(t,r);
	}

	private boolean filterByFeatureCode (LTable t, int r)
	{
		Map fts=FA.getFeatures(t, r);
		if (reverse) {
			// only features that are empty are kept
			return fts.isEmpty();
		} else {
			// only features that contain the search key are kept
			return fts.containsKey(featureCode);
		}
	}
	
	@Override
	public String getFilterParams() {
		return featureCode;
	}
}
