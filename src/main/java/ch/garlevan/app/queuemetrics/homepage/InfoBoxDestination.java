package ch.garlevan.app.queuemetrics.homepage;

import java.io.Serializable;

/**
 * Where a homepage box leads when clicked: a URL (a page, a verb or a javascript: call); empty
 * means the box leads nowhere.
 */
public class InfoBoxDestination implements Serializable {

    String url;

    public InfoBoxDestination(String url) {
        this.url = url;
    }

    /**
     * An empty string rather than null, so getUrl can be read without a null check.
     */
    public static InfoBoxDestination emptyDestination() {
        return new InfoBoxDestination("");
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
