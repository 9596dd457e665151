package ch.garlevan.web.common;

import ch.garlevan.web.common.html.FormManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Generic tools for the website
 *
 */
public class Tools {

    // ------------- DATES ---------------------------------------------

    /**
     * Return NOW formatted as-wanted using standardized java.text.SimpleDateFormat
     * semantics.
     *
     * @param s the date specifier, like "yyyy-SSS hh:mm:ss
     * @return date formatted as-wanted
     */
    public static String getNowAs(String s) {
        return getNowAs(s, new Date());
    }

    /**
     * Return a date formatted as-wanted using standardized java.text.SimpleDateFormat
     * semantics.
     *
     * @param s the date specifier, like "yyyy-SSS hh:mm:ss
     * @return date formatted as-wanted
     */
    public static String getNowAs(String s, Date d) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
        // default time zone and locale apply. An invalid pattern throws IllegalArgumentException.
        return (new SimpleDateFormat(s)).format(d);
    }

    // ------- HTML COMPONENTS USE BOOTSTRAP 2.0 ------------------------
    // ------------------------------------------------------------------
    
    public static String bsHForm(String label, HttpServletRequest request, String id, String placeholder, String desc) {
        // getS has already turned every double quote into a single quote. label, id, placeholder
        // and desc are inserted exactly as given.
        StringBuilder sb = new StringBuilder();
        String s = getS(request, label);
        sb.append("<div class=\"control-group\">")
                .append("<label class=\"control-label\" for=\"")
                .append(label).append("\">")
                .append(id)
                .append("</label>")
                .append("<div class=\"controls\">")
                .append("<input type=\"text\" class=\"input-xlarge form-input\" ")
                .append(" name=\"").append(label).append("\" ")
                .append(" value=\"").append(s).append("\" ")
                .append("placeholder=\"").append(placeholder).append("\" ")
                .append("id=\"").append(label).append("\">");

        // desc must not be null. An empty desc omits the help block.
        if (desc.length() > 0) {
            sb.append("<p class=\"help-block\">")
                    .append(desc)
                    .append("</p>");
        }

        sb.append("</div></div>");
        return sb.toString();
    }
    
    public static String bsHHidden(String label, HttpServletRequest request) {
        // The two substitutions chain: input a"b becomes a'b in getS, then a&#39;b here.
        String s = getS(request, label);
        StringBuilder sb = new StringBuilder();
        // The value is quoted with single quotes, so they must be escaped
        sb.append("<input type='hidden' name='")
                .append(label)
                .append("' ")
                .append(" value='")
                .append(subst(s, "'", "&#39;"))
                .append("'>");

        return sb.toString();

    }
    
    // -------- HTTP TOOLS --------------------------------------------
    // ---------------------------------------------------------------
    
    /**
     * Get a filtered client parameter that has been passed via GET/POST
     * The parameter is not really filtered, but can be expanded to remove
     * all sort of bad behaviours.
     *
     * Double quotes are substituted with single quotes for safety
     *
     * @param s the parameter name
     * @return the parameter value
     */
    public static String getS(HttpServletRequest request, String s) {

        // A missing parameter becomes "", so callers never see null. For repeated names only the
        // first value is used.
        String x = request.getParameter(s);
        if (x == null) {
            x = "";
        }

        // Deal with crap arriving
        return subst(x, "\"", "'");
    }

    /**
     * Return all the web parameters as a parameter map. This can be used when
     * an object is to be filled in by reflection from the parameters.
     *
     * @param request the ServletRequest to look for parameters
     * @return a HashMap<String name, String value> with the clean parameter collection
     */
    public static Map<String, String> getAllParametersS(HttpServletRequest request) {
        // Parameter names are Strings under the servlet API, so the raw Enumeration cast holds.
        Enumeration p = request.getParameterNames();

        Map<String, String> ret = new HashMap<String, String>();

        while (p.hasMoreElements()) {
            String key = (String) p.nextElement();
            ret.put(key, getS(request, key));
        }

        return ret;
    }

    public static String getAllParametersAsBigString(HttpServletRequest request) {
        Map<String, String> all = getAllParametersS(request);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            // HashMap order is unspecified, so the entry order varies. Each entry reads
            // "(*name:value*) ".
            sb.append("(*").append(e.getKey()).append(":").append(e.getValue()).append("*) ");
        }

        return sb.toString();
    }


    /**
     * Get a filtered client parameter that has been passed via GET/POST
     * The parameter is not really filtered, but can be expanded ro remove
     * all sort of bad behaviours.
     *
     * @param s the parameter name
     * @return the parameter value
     */
    public static int getI(HttpServletRequest request, String s) {

        String i = getS(request, s);

        // An empty or missing value gives 0, the same result as a literal "0".
        if (i.isEmpty()) {
            return 0;
        }

        int x = 0;

        // Non-numeric, padded (" 12") or overflowing ("99999999999") input leaves x at 0. Callers
        // cannot tell it from a real 0.
        try {
            x = Integer.parseInt(i);
        } catch (NumberFormatException e) {
        }

        return x;
    }
    
    /**
     * Check if the parameter has been set in the passed argument.
     * Empty, "0" and "False" are false.
     *
     * @param s the parameter name
     * @return boolean if set
     */
    public static boolean isSet(HttpServletRequest request, String s) {

        String x = getS(request, s);

        // Only "", "0" and "false" (any case) are false. "no" or "off" count as set.
        if (x.isEmpty() || x.equalsIgnoreCase("0") || x.equalsIgnoreCase("false")) {
            return false;
        } else {
            return true;
        }
    }
    
    // String manipulation ------------------------------
    
    /**
     * Like String.replace(), but compatible with Java 1.4
     *
     * @param source the string to operate on
     * @param from get what to replace
     * @param to get what to replace it into
     * @return the computed string
     */
    public static String subst(String source, String from, String to) {
        // Matches are replaced left to right without overlap or rescanning, e.g. subst("aaa",
        // "aa", "b") gives "ba".
        StringBuffer bf = new StringBuffer();
        int oldIndex = 0;
        int newIndex = 0;

        while ((newIndex = source.indexOf(from, oldIndex)) >= 0) {
            bf.append(source.substring(oldIndex, newIndex));
            bf.append(to);
            oldIndex = newIndex + from.length();
        }

        // This appends the tail after the last match. With no match the whole source is copied.
        bf.append(source.substring(oldIndex));

        return bf.toString();
    }

    public static String bsHTextArea(String label, HttpServletRequest request, String id, String placeholder, String desc) {
        // A textarea shows its body, which is HTML-encoded. The value attribute carries the getS
        // text unencoded.
        StringBuilder sb = new StringBuilder();
        String s = getS(request, label);
        sb.append("<div class=\"control-group\">")
                .append("<label class=\"control-label\" for=\"")
                .append(label).append("\">")
                .append(id)
                .append("</label>")
                .append("<div class=\"controls\">")
                .append("<textarea type=\"text\" class=\"form-control form-input\" rows=\"3\"")
                .append(" name=\"").append(label).append("\" ")
                .append(" value=\"").append(s).append("\" ")
                .append("placeholder=\"").append(placeholder).append("\" ")
                .append("id=\"").append(label).append("\">").append(FormManager.htmlEncode(s)).append("</textarea>");

        // As in bsHForm, desc must not be null, and an empty desc omits the help block.
        if (desc.length() > 0) {
            sb.append("<p class=\"help-block\">")
                    .append(desc)
                    .append("</p>");
        }

        sb.append("</div></div>");
        return sb.toString();
    }
    
}
