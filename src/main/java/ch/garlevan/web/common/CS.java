package ch.garlevan.web.common;

import javax.servlet.http.HttpServletRequest;

/**
 * Website constants and URL helpers.
 *
 */
public class CS {

    /**
     * Version information about the website
     */
    public static final String VERSION = "-VER-";
    public static final String NUMBER = "-NUM-";
    public static final String BUILD_N = "-NUM-DATE-";

    /**
     * @return a fixed placeholder string
     */
    public String dummyMethod() {
        return "This is a dummy method";
    }

    /**
     * USE CDN : when set, resources are served from the CDN
     */
    public static final boolean usesCdn = true;
    
    /**
     * Return a full-absolute URL from the CDN, if the CDN is in use,
     * or the path unchanged otherwise.
     *
     * @param path the path from the server root to the file desired
     * @return a full URL to reach the file path specified from the CDN
     */
    public static String cdnUrl(String path) {
        if (usesCdn) {
            return "http://cdn.example/" + path;
        }
        else {
            return path;
        }

    }
    
    /**
     * @param request HttpServletRequest
     * @return The current url wrt the website context, include leading /
     */
    public static String webHere(HttpServletRequest request) {
        String s = request.getContextPath();
        // "/" is mapped to "" so that s + "/page.jsp" never yields "//page.jsp". Otherwise the
        // path is returned with no trailing slash.
        if (s.equals("/")) {
            s = "";
        }
        return s;
    }
    
}
