/*
 * Error reply: err puts the text in the error field, leaves the inherited message empty, and sets
 * status and time through setup.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

public class OutputReplyErr extends OutputReply {

    public String error = "";

    public static OutputReplyErr err(Status status, int timeMs, String message) {

        OutputReplyErr m = new OutputReplyErr();
        m.error = message;
        m.setup(status, timeMs);

        return m;
    }
}
