package it.garlevan.tpf.presentation.html;

/**
 * Rewrites a string character by character. The characters in the given set are either the
 * ones to encode or the only ones to keep as they are; each character to encode goes through
 * {@link #encodeChar(StringBuilder, char)}, which by default drops it.
 * The result can be wrapped between a prefix and a suffix.
 */
public class StringEncoder {

    private final String chars;
    private final boolean encodeListed;
    private String prefix = "";
    private String suffix = "";

    /**
     * @param chars        the character set
     * @param encodeListed true: the listed characters are encoded; false: every character not listed is
     */
    public StringEncoder(String chars, boolean encodeListed) {
        this.chars = chars;
        this.encodeListed = encodeListed;
    }

    /** Appends the encoded form of c; the default drops it. */
    public void encodeChar(StringBuilder buf, char c) {
    }

    /** Wraps every result between prefix and suffix. */
    public StringEncoder withPattern(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
        return this;
    }

    /** Encodes the string; null is treated as "". */
    public String process(String s) {
        // The prefix and suffix are written even for null, so asJavascriptParm turns null into ''.
        StringBuilder sb = new StringBuilder(prefix);
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // A character is encoded when its membership matches the mode: listed characters
                // with encodeListed, unlisted ones without it.
                if ((chars.indexOf(c) >= 0) == encodeListed) encodeChar(sb, c);
                else sb.append(c);
            }
        }
        return sb.append(suffix).toString();
    }

    /** Keeps only the allowed characters. */
    public static StringEncoder removeNotIncluded(String allowed) {
        // Characters outside allowed are dropped, because this encoder keeps the default
        // encodeChar.
        return new StringEncoder(allowed, false);
    }

    /** Drops carriage returns and line feeds. */
    public static StringEncoder removeJavascriptEOL() {
        return new StringEncoder("\r\n", true);
    }

    /** Writes every character not allowed as a \\uXXXX escape, as JSON and JavaScript read it. */
    public static StringEncoder toUnicodeEntry(String allowed) {
        return new StringEncoder(allowed, false) {
            @Override
            public void encodeChar(StringBuilder buf, char c) {
                buf.append(String.format("\\u%04x", (int) c));
            }
        };
    }

    /**
     * A JavaScript string literal in single quotes. Quotes, backslashes, line breaks and the
     * HTML-significant characters become \\x or \\u escapes, so the literal is also safe inside an
     * HTML attribute or a script element.
     */
    public static StringEncoder asJavascriptParm() {
        return new StringEncoder("'\"\\\r\n\t<>&\u2028\u2029", true) {
            @Override
            public void encodeChar(StringBuilder buf, char c) {
                // Characters below 256 take the short form, e.g. "'" gives \\x27; U+2028 and
                // U+2029 are listed because they end a string literal in older JavaScript.
                buf.append(String.format(c < 256 ? "\\x%02x" : "\\u%04x", (int) c));
            }
        }.withPattern("'", "'");
    }

    /** An HTML attribute value in double quotes, with &amp; &lt; &gt; and quotes as entities. */
    public static StringEncoder quotedHtmlParameter() {
        return new StringEncoder("&<>\"'", true) {
            @Override
            public void encodeChar(StringBuilder buf, char c) {
                buf.append(XssFilter.encodeToHtml(String.valueOf(c)));
            }
        }.withPattern("\"", "\"");
    }
}
