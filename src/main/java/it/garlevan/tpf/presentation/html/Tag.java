/*
 * Builds a tree of HTML elements through static factories and serializes it recursively into a
 * single StringBuilder. Attribute values are escaped with Esc.asHtmlParameter. Text children are
 * escaped with safeHtml and then wrapped as pre-rendered leaves, which print verbatim. The
 * remaining helpers expose the same escapers for string-based callers.
 */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;

public class Tag {

    // I campi sono final, perche' non verranno mai modificati
    final String   name;
    final List<Tag> body;
    final Attr[] attributes;

    private Tag(String name, List<Tag> body, Attr[] attributes) {
        this.name = name;
        this.body = body;
        this.attributes = attributes;
    }

    public String render() {
        var out = new StringBuilder();
        renderTo(out);
        return out.toString();
    }

    /**
     * Metodo esteso per includere altri tipi di rendering personalizzati.
     * Un esempio di implementazione si trova in {@link Tag.FixedStringTag}
     */
    protected void renderTo(StringBuilder out) {
        out.append("<").append(name);
        for (Attr a : attributes) {
            // The escaped value is appended right after "=", so any delimiters come from
            // Esc.asHtmlParameter. The attribute name is written as given.
            out.append(" ").append(a.name).append("=").append(Esc.asHtmlParameter(a.value));
        }
        out.append(">");
        // Void elements print only the opening tag, and any body they were given is ignored.
        if (isBodyLess(name)) return; // Niente body = niente chiusura
        // A null body also suppresses the closing tag, so html("div") renders "<div>" while an
        // empty child list renders "<div></div>".
        if (body == null) return; // Stesso
        for (Tag html : body) html.renderTo(out);
        out.append("</").append(name).append(">");
    }

    protected boolean isBodyLess(String name) {
        return Str.isAnyIC(name, "br", "area", "base", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr");
    }

    /**
     * A null child gives a null body, so the element is rendered without a closing tag.
     */
    public static Tag html( String name, Tag  child, Attr... attributes) { return new Tag(name, child == null ? null : List.of(child), attributes ); }

    // Permette di inserire delle stringhe come tag, con il safeHTML
    public static Tag html( String name, String text, Attr... attributes) {
        return new Tag(name, List.of(preRendered( safeHtml(text) )), attributes );
    }

    /**
     * List.copyOf takes a snapshot of the children and throws if any element is null.
     */
    public static Tag html( String name, List<Tag>  children, Attr... attributes) { return new Tag(name, children == null ? null : List.copyOf(children), attributes ); }
    public static Tag htmlTexts( String name, List<String>  texts, Attr... attributes) {
        // A null list means no body and no closing tag, matching the null-child case above.
        if (texts == null) return new Tag(name, null, attributes );
        List<Tag> tt = new ArrayList<>();
        for (String t : texts) tt.add(preRendered( safeHtml(t)));
        return new Tag(name, tt, attributes ); }
    public static Tag html( String name, Attr... attributes) { return new Tag(name, null, attributes ); }

    // Some internal classes

    protected static class Attr {
        final String name;
        final String value;
        private Attr(String name, String value) { this.name = Str.s(name); this.value = Str.s(value); }

    }

    protected static class FixedStringTag extends Tag {
        private FixedStringTag(String prerendered) {
            // The whole pre-rendered text is kept in name. The attributes are null, which is
            // harmless because the overridden renderTo never reads them.
            super(prerendered, null, null);
        }

        @Override public String render() { return name; }

        @Override protected void renderTo(StringBuilder out) { out.append(name); }
    }

    // Convenience, to avoid boilerplate


    public static Tag preRendered(String s)   { return new FixedStringTag(s); }

    /**
     * Renders as nothing, so it can fill a slot in a tree without adding markup.
     */
    public static Tag empty() { return preRendered(""); }


    public static Attr attr(String name, String value) { return new Attr(name, value); }

    // Per convenienza
    public static String safeHtml(String stText) { return Str.safeHtml(stText); }
    public static String safeHtmlParameter(String parmName, String parmValue) {
        return parmName + "=" + Esc.asHtmlParameter(parmValue);
    }
    public static String safeJSParm(String stParmValue)   { return Esc.asJSFnParameter(stParmValue); }
    /**
     * Drops the first and last characters of the escaped form to keep only the inner content. A
     * result shorter than two characters would make substring throw.
     */
    public static String safeJSParmContent(String stParmValue)   { String s = safeJSParm(stParmValue); return s.substring(1, s.length()-1); }
    public static String safeHtmlParameterContent(String parmValue) {
        String s  = Esc.asHtmlParameter(parmValue);
        return s.substring(1, s.length()-1);
    }
}
