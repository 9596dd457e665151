/*
 * JSON reply with no payload of its own; setup sets status, run time and message and stamps
 * srvTime with the current epoch milliseconds.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.io.Serializable;

class saveInfoBoxDataResponse extends OutputReply implements Serializable
{
    public void setup(Status status, int runTime, String message) {
        this.status = status;
        this.runTimeMs = runTime;
        this.message = message;
        this.srvTime = System.currentTimeMillis();
    }
}
