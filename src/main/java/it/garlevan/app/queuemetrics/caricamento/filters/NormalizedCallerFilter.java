/*
 * Keeps rows whose caller in column 1, after number normalization, equals the configured value
 * ignoring case; answered, lost and IVR rows all get the same test.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.common.containers.LTable;

public class NormalizedCallerFilter extends BasicCallFilter {
	private String normalizedCaller;

	public NormalizedCallerFilter setupFilter (String tagName)
	{
		// The configured value is not normalized here, so it must already be in normalized form to
		// match.
		normalizedCaller=tagName.toLowerCase();
		if (tagName.isEmpty()) invalidate();
		return this;
	}

	@Override
	public boolean filterOk(LTable t, int r)  {
		return filterByTag(t.getS(r, 1));
	}

	@Override
	public boolean filterKo(LTable t, int r)  {
		return filterByTag(t.getS(r, 1));
	}

	@Override
	public boolean filterIvr(LTable t, int r)  {
		return filterByTag(t.getS(r, 1));
	}
	
	@Override
	public String getFilterParams() {
		return normalizedCaller;
	}


	private boolean filterByTag (String cID) {
		String stD = NumberNormalizer.normalize(cID); 
		return (stD.equalsIgnoreCase(normalizedCaller));
	}
}
