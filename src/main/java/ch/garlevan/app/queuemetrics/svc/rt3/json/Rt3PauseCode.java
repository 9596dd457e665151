/*
 * Pause code and its description, sent as a reply. The constructor sets status to OK directly, so
 * runTimeMs and srvTime stay 0.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

public class Rt3PauseCode extends OutputReply implements Serializable {

    public String code = "";
    public String descr = "";

    public Rt3PauseCode(String code, String desc) {
        this.code = code;
        this.descr = desc;
        this.status = Status.OK;
    }
}
