package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * With this class, we disable caching of Javascript and CSS files. 
 */
public class NoCache {

    /**
     * The cache id is derived once from the build string, so it changes only when that string
     * changes; every URL built here appends it as "cbr" so browsers refetch assets after a new
     * build.
     */
    public static final String compiledCacheId = mkCacheId("11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m26.10.3");

    static final Logger logger = LoggerFactory.getLogger(NoCache.class);

    public static String importJs(HttpServletRequest r, String... names) {
        StringBuilder sb = new StringBuilder();
        String webapp = Web.getWebApp(r);
        for (String s : names) {
            javascript(sb, webapp, s);
        }
        return sb.toString();
    }

    private static void javascript(StringBuilder sb, String webapp, String fileName) {
        sb.append("<script src=\"").append(webapp).append(fileName).append("?cbr=").append(compiledCacheId).append(
            "\" language=\"javascript\" type=\"text/javascript\" charset=\"UTF-8\">").append("</script>\n");
    }

    public static String importCss(HttpServletRequest r, String fileName, String media) {
        StringBuilder sb = new StringBuilder();

        css(sb, Web.getWebApp(r), fileName, media);

        return sb.toString();
    }

    public static String favicon(HttpServletRequest r, LContext context) {
        String theme = getCurrentTheme(r, context);
        return Str.str("<link rel=\"icon\" type=\"image/x-icon\" href=\"", Web.getWebApp(r), "/img/esbuild/", theme, "/favicon.png?cbr=",
            compiledCacheId, "\">");
    }

    private static void css(StringBuilder sb, String webapp, String fileName, String media) {
        sb.append("<link rel=\"stylesheet\" type=\"text/css\"  href=\"").append(webapp).append(fileName).append("?cbr=").append(
            compiledCacheId).append("\"");
        // The media attribute is written only when non-empty; a null media would throw here.
        if (!media.isEmpty()) {
            sb.append(" media=\"").append(media).append("\"");
        }
        sb.append("/>");
    }

    /**
     * Gets the theme preference from the cookie, or returns the appropriate default value.
     *
     * @param r       Request to use.
     * @param context The context to use.
     * @return The theme value, based on user's cookie or fallback default.
     */
    public static String getCurrentTheme(HttpServletRequest r, LContext context) {
        String value = "";
        // A cookie wins only if it names a theme listed in THEME_themes; an empty or unknown value
        // falls through to the properties and then to the first listed theme.
        if ((value = getCookie(r, "theme")).length() > 0 && isThemeAvailable(value, context)) {
            return value;
        }

        String defaultTheme = fallbackTheme(context);

        try {
            // The properties value defaults to the fallback theme, so a missing key returns the
            // fallback through the "available" branch.
            value = FA.props(r.getSession().getServletContext()).getS("default.selectedTheme", defaultTheme);
            if (isThemeAvailable(value, context)) {
                logger.info("No theme cookie found, returning default value set in properties: '" + value + "'");
                return value;
            } else {
                logger.warn(
                    "No theme cookie found, and the theme set in the properties is not available. Returning fallback value: " + defaultTheme);
                return defaultTheme;
            }
        }
        catch (TechException e) {
            logger.error("No theme cookie found, and QueueMetrics was not able to read the properties file. Returning fallback value: "
                         + defaultTheme, e);
            return defaultTheme;
        }

    }

    /**
     * Checks if a given theme is available in the available themes list.
     *
     * @param theme   The theme to check.
     * @param context The context to use.
     * @return true if the theme is available, false otherwise.
     */
    private static boolean isThemeAvailable(String theme, LContext context) {
        // Unlike fallbackTheme, this does not check for a null table, so it relies on THEME_themes
        // being present in the context.
        LTable lt = context.getLt("THEME_themes");
        String currentTheme = "";
        for (int i = 0; i < lt.numRows(); i++) {
            currentTheme = lt.getS(i, 0);
            if (currentTheme.equals(theme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the fallback theme to use when no valid theme is found.
     *
     * @param context The context to use.
     * @return The fallback theme name for a given LContext.
     */
    private static String fallbackTheme(LContext context) {
        // Used only when the theme table is missing or empty; otherwise the first row, column 0,
        // becomes the fallback.
        String defaultTheme = "default";
        // try to read the first theme from the table
        LTable lt = context.getLt("THEME_themes");
        if (lt != null && lt.numRows() > 0) {
            defaultTheme = lt.getS(0, 0);
        }
        else {
            logger.error(
                "No available themes. This should never happen. Check your themes folder and make sure at least one theme exists, and that the theme folder contains a theme.properties file.");
        }
        return defaultTheme;
    }

    /**
     * Imports a themed CSS file, taking care of adding the cache breaker and optionally the media attribute.
     *
     * @param request HttpServletRequest object.
     * @param context The context to use.
     * @param uri     the URI prefix placed before the theme folder.
     * @param cssFile the CSS file inside the theme folder.
     * @param media   the media attribute value (can be empty).
     * @return HTML string ready to be added to an HTML page.
     */
    public static String importCssTheme(HttpServletRequest request, LContext context, String uri, String cssFile, String media) {

        StringBuilder sb = new StringBuilder();
        cssTheme(sb, Web.getWebApp(request), uri, cssFile, media, NoCache.getCurrentTheme(request, context));
        return sb.toString();
    }

    private static void cssTheme(StringBuilder sb, String webapp, String uri, String cssFile, String media, String theme) {
        // The theme name sits between uri and cssFile, so uri must end with the separator expected
        // before the theme folder.
        sb.append("<link rel=\"stylesheet\" type=\"text/css\"  href=\"").append(webapp).append(uri).append(theme).append("/").append(
            cssFile).append("?cbr=").append(compiledCacheId).append("\"");
        if (!media.isEmpty()) {
            sb.append(" media=\"").append(media).append("\"");
        }
        sb.append("/>");
    }

    /**
     * Remainder is taken before abs, so the result lies between 0 and 9999998 and
     * Integer.MIN_VALUE never reaches Math.abs; a hash of -12345678 gives -2345679, then 2345679.
     */
    private static final String mkCacheId(String hex) {
        return Integer.toString(Math.abs(hex.hashCode() % 9999999));
    }

    /**
     * Get a cookie from the request.
     *
     * @param r    Request to use.
     * @param name Cookie name.
     * @return Cookie value, or empty string if not found.
     */
    private static String getCookie(HttpServletRequest r, String name) {
        String value = null, theme = null;
        Cookie[] c = r.getCookies();
        if (c != null) {
            Cookie cookie;
            for (int i = 0; i < c.length; i++) {
                cookie = c[i];
                // The first cookie with a matching name is returned; later duplicates are ignored.
                if (cookie.getName().equals(name)) {
                    logger.info("Theme cookie called '{}' found, returning value: '{}'", name, cookie.getValue());
                    return cookie.getValue();
                }
            }
        }
        return "";
    }
}
