/*
 * Plain holder for a code, message and key, each starting as an empty string, with a one-line
 * toString for logs.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

public class SvcResponse {
    public String code = "";
    public String message = "";
    public String key = "";
    
    @Override
    public String toString() {
        return "SvcResponse{" +
                "code=" + code +
                ", message=" + message +
                ", key=" + key +
                '}';
    }
}
