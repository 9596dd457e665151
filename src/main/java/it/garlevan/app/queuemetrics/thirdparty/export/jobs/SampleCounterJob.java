/*
 * Simulates an export job without touching the database, for testing the job runner's progress
 * reporting. Each run reads a step counter from the shared context, turns it into download and
 * manifest percentages and a description, and stores the counter back incremented by one.
 */
package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import it.garlevan.app.queuemetrics.thirdparty.export.CallInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleCounterJob extends ExportJob {

	static final int N_CALLS = 200;
	static final int N_MANIFEST = 100;
	int prcCalls = 0;
	int prcManif = 0;
	String desc = "";

	private static final Logger logger = LoggerFactory.getLogger(SampleCounterJob.class);
	
	@Override
	public void run(int jobId, int nRound)
	{
		logger.info("Running nRound " + nRound);
		
		int item = oC.getI(ExportJob.CONTEXT_PREFIX+"item");
		
		// Example: item 50 gives calls 25%; item 250 gives calls 100% and manifest 50% (y = 50);
		// above 300 both are 100.
		if (item <= N_CALLS) {
			prcCalls = 100 * item / N_CALLS;
			prcManif = 0;
			desc = "CALLS: step#" + item + " - item#" + nRound;
		}
		else if (item <= (N_CALLS + N_MANIFEST) ) {
			int y = item - N_CALLS;
			prcCalls = 100;
			prcManif = 100 * (y) / N_MANIFEST;
			desc = "MANIFEST: step#" + item + " - item#" + nRound;
		}
		else {
			prcCalls = 100;
			prcManif = 100;
			desc = "So long and thank you for all the fish - #"+ item + " - item#" + nRound;
		}
		
		// The counter lives in the context rather than in this object, so progress carries over
		// from one run to the next.
		oC.putI(ExportJob.CONTEXT_PREFIX+"item", (item+1) );
	}
	

	@Override
	public int getStatoAvanzamentoDownloads() {
		return prcCalls;
	}

	
	@Override
	public int getStatoAvanzamentoManifest() {
		return prcManif;
	}

	@Override
	public String getStatusDescription() {
		return desc;
	}

	@Override
	public int getNItemsPerCycle() {
		return 10;
	}
	
	@Override
	public int getCode() {
		return 2;
	}
	
	@Override
	public void processFile(CallInfo C, String param1, String param2, String param3) {	
	}
}
