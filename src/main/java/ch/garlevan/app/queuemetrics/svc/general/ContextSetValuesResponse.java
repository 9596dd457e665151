/*
 * Carries the status reply of the context set values service.
 */
package ch.garlevan.app.queuemetrics.svc.general;

import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.io.Serializable;

/**
 * Response for the context set values service
 */
class ContextSetValuesResponse extends OutputReply implements Serializable {


	public void setup (Status stat, int runTime, String message) {
		this.status = stat;
		this.runTimeMs = runTime;
		this.message = message;
		// srvTime is stamped with the epoch milliseconds at which setup runs.
		this.srvTime = System.currentTimeMillis();
	}

}
