package ch.garlevan.web.common.redir;

/**
 * One redirection rule: requests for path are sent to url in the given mode.
 */
public class FilterConfig {

    /**
     * Matched exactly against the servlet path by DoFilter.
     */
    public final String path;
    public final String url;
    public final GarlevanRedirectFilter.Fwd mode;

    /**
     * mode decides whether DoFilter appends the query string: forwards never get it, every other
     * mode does.
     */
    public FilterConfig(String path, String url, GarlevanRedirectFilter.Fwd mode) {
        this.path = path;
        this.url = url;
        this.mode = mode;
    }

    /** The request is served by another page; the browser keeps the URL. */
    public static FilterConfig forward(String path, String url) {
        return new FilterConfig(path, url, GarlevanRedirectFilter.Fwd.FORWARD);
    }

    /** The page has moved; the browser is redirected. */
    public static FilterConfig move(String path, String url) {
        return new FilterConfig(path, url, GarlevanRedirectFilter.Fwd.MOVED);
    }
}
