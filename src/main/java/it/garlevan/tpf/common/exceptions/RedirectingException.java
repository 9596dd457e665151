package it.garlevan.tpf.common.exceptions;

/**
 * Thrown by a processor to end the verb and send the browser to another URL.
 */
public class RedirectingException extends UserException {

    private final String url;

    public RedirectingException(String url) {
        // The message names the target for logs; callers read the target itself through getUrl.
        super("Redirect to: " + url);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
