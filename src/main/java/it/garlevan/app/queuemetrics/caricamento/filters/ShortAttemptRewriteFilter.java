/*
 * Rewrites a call's event list in place, replacing each attempt event whose duration is below a
 * threshold with a short-attempt event built from it. Every call kind goes through the same
 * method, and each rewrite method returns true.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.ShortAttemptEvent;

import java.util.List;

public class ShortAttemptRewriteFilter extends BasicRewriterFilter {
	int limit=0;
	
	public ShortAttemptRewriteFilter setShortAttemptThreshold(int l) {
		limit=l;
		return this;
	}
	
	@Override
	public boolean rewriteOk(TakenCall tc)  {
		rewriteShortAttempts(tc);
		return true;
	}

	@Override
	public boolean rewriteKo(LostCall lc)  {
		rewriteShortAttempts(lc);
		return true;
	}

	@Override
	public boolean rewriteIvr(InfoRecord ir)  {
		rewriteShortAttempts(ir);
		return true;
	}
	
	@Override
	public boolean rewriteRt(BasicCall tc)  {
		rewriteShortAttempts(tc);
		return true;
	}

	@Override
	public String getFilterParams() {
		return ""+limit+"s";
	}
	
	
	/**
	 * TakenCall, LostCall and BasicCall are all passed here, so they are InfoRecord subtypes; set
	 * replaces by index, so the list length and the order of events stay the same.
	 */
	public void rewriteShortAttempts (InfoRecord theCall)
	{
		List l=theCall.getCallEvents();
		int i=0;
		while (i<l.size()) {
			CallEvent o=(CallEvent)l.get(i);
				
			// Is it an AttemptEvent?
			if (o instanceof AttemptEvent) {
				AttemptEvent ae=(AttemptEvent)o;
				
				// The comparison is strict: with a threshold of 5, durations 0 to 4 are rewritten
				// and 5 is kept.
				if (ae.getDuration()<limit) {
					// yep, it's a short one. Change it
					ShortAttemptEvent sae = new ShortAttemptEvent(ae);
					
					// now switch it in
					l.set(i, sae);					
				}
			}
			
			
			i++;
		}
	}
}
