/*
 * JSON reply carrying a list of info boxes plus the OutputReply fields; setup sets status, run
 * time and message and stamps srvTime with the current epoch milliseconds.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.homepage.InfoBox;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.io.Serializable;
import java.util.List;

class getInfoBoxesForResponse extends OutputReply implements Serializable
{
    public List<InfoBox> infoBoxes;

    public void setup(Status status, int runTime, String message) {
        this.status = status;
        this.runTimeMs = runTime;
        this.message = message;
        this.srvTime = System.currentTimeMillis();
    }
}
