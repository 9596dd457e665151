package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import it.garlevan.app.queuemetrics.thirdparty.export.CallInfo;

/**
 * This is a no-op job. The inherited run still needs a manifest tool and drives the export_calls
 * statuses.
 */
public class SampleJob extends ExportJob {
	public int getCode()
	{
		// This code is fixed here, whatever setCode was given.
		return 1;
	}
	
	/**
	 * Find out how many items to process 
	 * @return
	 */
	public int getNItemsPerCycle() { return 10; }

	
	/**
	 * Return the current status of downloads, from 0 to 100
	 * @return
	 */
	public int getStatoAvanzamentoDownloads() { return 0; };

	/**
	 * Return the current status of manifest, from 0 to 100
	 * @return
	 */
	public int getStatoAvanzamentoManifest() { return 0; };
	
	/**
	 * Return a string description of the job status
	 * @return
	 */
	public String getStatusDescription() { return "SampleJob status description check test"; };
	
	/**
	 * Does nothing.
	 */
	
	public void processFile(CallInfo curCall, String param1, String param2, String param3) {		
	}
	
}
