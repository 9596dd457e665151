/*
 * Holds one parsed filter expression as an ordered list: the first element is the name, and the
 * rest are parameters or nested expressions. Leaf strings are TF_String instances, so strings and
 * nested expressions share one list type and are told apart by instanceof. The getters read by
 * position after the name and check the expected count. toString prints the tree back in the
 * parser's parenthesised syntax.
 */
package ch.garlevan.app.queuemetrics.reports.filters.parser;

import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TokenizedFilter {

    List<TokenizedFilter> elements = new ArrayList<>();
    String description = "";

    public TokenizedFilter setDescription(String s) { this.description = s; return this; }
    public String getDescription() { return this.description; }

    /**
     * The value passes through decodeStringToken, so a quoted token is unquoted and URL-decoded
     * before it is stored.
     */
    public void add(String s) {
        TF_String f = new TF_String();
        f.setVal(s);
        this.elements.add(f);
    }

    public void add(int i) {
        add(Integer.toString(i));
    }

    public void add(TokenizedFilter tf) {
        this.elements.add(tf);
    }

    public String getName() {
        if (this.elements.isEmpty())
            throw new IllegalArgumentException("Filter is empty");
        TokenizedFilter name = elements.get(0);

        if (name instanceof TF_String) {
            return ((TF_String)name).value;
        } else {
            throw new IllegalArgumentException("Filter name slot is not string");
        }
    }

    /**
     * pos counts from the first parameter, not the name, so in (queue 300) getParm(0) is "300". An
     * out-of-range pos is rethrown with the size and the whole expression in the message.
     */
    public String getParm(int pos) {
        List<TokenizedFilter> outputs = getData();

        try {
            TokenizedFilter outItem = outputs.get(pos);
            if (outItem instanceof TF_String) {
                return ((TF_String)outItem).value;
            } else {
                throw new IllegalArgumentException("Filter parameter " + pos + " cannot be a filter");
            }
        } catch (IndexOutOfBoundsException ioobe) {
            throw new IndexOutOfBoundsException("Reading pos:"+pos+" max size:"+outputs.size()+" in "+this);
        }
    }

    /**
     * The count must match exactly, so (queue 300 400) read with getS_1of1 fails even though
     * position 0 exists.
     */
    public String getParm(int pos, int expectedSize) {
        if (getData().size() != expectedSize) {
            throw new IllegalArgumentException("Filter expects only "+expectedSize+" parameters");
        }
        return getParm(pos);
    }

    public int getParmI(int pos, int expectedSize) {
        return U.cint(getParm(pos, expectedSize));
    }

    public String getS_1of1() { return getParm(0, 1); }
    public int getI_1of1() { return getParmI(0, 1); }

    public String getS_1of2() { return getParm(0, 2); }
    public String getS_2of2() { return getParm(1, 2); }

    public int getI_1of2() { return getParmI(0, 2); }
    public int getI_2of2() { return getParmI(1, 2); }

    /**
     * With only a name present, this returns an empty list; otherwise it returns a subList view
     * over the elements after the name.
     */
    public List<TokenizedFilter> getData() {
        if (elements.size()>1) {
            return elements.subList(1, elements.size());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * A leaf token whose own elements stay empty, so getName on it throws and getData is empty.
     */
    public static class TF_String extends TokenizedFilter {

        public String value = "";

        public void setVal(String s) {
            this.value = FilterParser.decodeStringToken(s);
        }

        @Override
        public String toString() {
            return FilterParser.encodeStringToken(value);
        }

    }


    @Override
    public String toString() {
        // A single element prints alone without parentheses, so a name-only And() prints as and,
        // not (and).
        if (elements.size()==1) {
            return FilterParser.encodeStringToken(elements.get(0).toString());
        } else if (elements.size()==0) {
            return "nil";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i=0; i<elements.size(); i++) {
                if (i>0)
                    sb.append(" ");
                sb.append(elements.get(i));
            }
            sb.append(")");
            return sb.toString();
        }
    }


    /*
    Utility static methods to avoid building long lists by hand
     */
    static public TokenizedFilter build(String a, String b) {
        TokenizedFilter ret = new TokenizedFilter();
        ret.add(a);
        ret.add(b);
        return ret;
    }
    static public TokenizedFilter build(String a, int b) {
        TokenizedFilter ret = new TokenizedFilter();
        ret.add(a);
        ret.add(b);
        return ret;
    }

    static public TokenizedFilter build(String a, String b, String c) {
        TokenizedFilter ret = new TokenizedFilter();
        ret.add(a);
        ret.add(b);
        ret.add(c);
        return ret;
    }

    /**
     * The first argument becomes the name and each tree a nested element, e.g. build("and", x, y)
     * for an and over x and y.
     */
    static public TokenizedFilter build(String deets, TokenizedFilter...tf) {
        TokenizedFilter ret = new TokenizedFilter();
        ret.add(deets);
        for (TokenizedFilter t : tf) {
            ret.add(t);
        }
        return ret;
    }

    /**
     * These hold only the operator name; children are appended afterwards with add.
     */
    static public TokenizedFilter And() { TokenizedFilter tf = new TokenizedFilter(); tf.add("and"); return tf; }
    static public TokenizedFilter Or() { TokenizedFilter tf = new TokenizedFilter(); tf.add("or"); return tf; }
    static public TokenizedFilter Nor() { TokenizedFilter tf = new TokenizedFilter(); tf.add("nor"); return tf; }

}
