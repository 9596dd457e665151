package it.garlevan.tpf.presentation.html;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Guards against cross-site scripting: reads request parameters and headers with their
 * script-bearing parts removed, tells whether a value carries such parts, and escapes text for
 * HTML output.
 */
public class XssFilter {

    private static final int CI = Pattern.CASE_INSENSITIVE;

    /**
     * What gets removed: script blocks with their body, tags that load or run code, script URL
     * schemes, event handler attributes, eval/expression calls and NUL characters.
     * Plain text such as "a < b" is left alone.
     */
    private static final Pattern[] XSS = {
            Pattern.compile("<\\s*script[^>]*>.*?<\\s*/\\s*script\\s*>", CI | Pattern.DOTALL),
            Pattern.compile("<\\s*/?\\s*(script|iframe|frame|frameset|object|embed|applet|meta|base|link|style|svg|math|form)\\b[^>]*>?", CI),
            Pattern.compile("(java|vb|live)script\\s*:", CI),
            Pattern.compile("data\\s*:\\s*text/html", CI),
            Pattern.compile("\\bon[a-z]{3,}\\s*=", CI),
            Pattern.compile("\\b(eval|expression)\\s*\\(", CI),
            Pattern.compile("\u0000"),
    };

    /**
     * Removes the parts of a value that could run script. Removal is repeated until nothing
     * changes, so "&lt;scr&lt;script&gt;ipt&gt;" does not rebuild a tag. Null stays null.
     */
    public static String decodePossibleXss(String value) {
        if (value == null) return null;
        String before;
        do {
            before = value;
            for (Pattern p : XSS) value = p.matcher(value).replaceAll("");
        } while (!value.equals(before));
        return value;
    }

    /** True when the value holds something that {@link #decodePossibleXss(String)} would remove. */
    public static boolean containsXss(String value) {
        return value != null && !value.equals(decodePossibleXss(value));
    }

    /** The request parameter, cleaned; null when absent. */
    public static String getParameter(HttpServletRequest req, String name) {
        return decodePossibleXss(req.getParameter(name));
    }

    /** The request header, cleaned; null when absent. */
    public static String getHeader(HttpServletRequest req, String name) {
        return decodePossibleXss(req.getHeader(name));
    }

    /** Escapes &amp; &lt; &gt; and both quotes, so the text can go in HTML bodies and attributes. Null gives "". */
    public static String encodeToHtml(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
