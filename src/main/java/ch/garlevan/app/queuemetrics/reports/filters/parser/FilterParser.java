/*
 * Parses a Lisp-like filter text into a TokenizedFilter tree. fromString finds the outer closing
 * parenthesis and splits the inside into top-level tokens. It recurses into each token that starts
 * with a parenthesis and adds the others as strings. Quoted tokens carry URL-encoded text:
 * encodeStringToken quotes only what URL encoding would change, and decodeStringToken strips the
 * quotes and decodes.
 */
package ch.garlevan.app.queuemetrics.reports.filters.parser;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;

public class FilterParser {

    static final char QUOTE = '\"';
    static final char SPACE = ' ';
    static final String QUOTES = "\"";

    /**
     * Negative so callers can tell these from a real index by sign alone.
     */
    static final int ERR_PARENS_CLOSED_NOT_OPENED = -1;
    static final int ERR_PARENS_NOT_CLOSED = -2;
    static final int ERR_EMPTY_EXPRESSION = -3;
    static final int ERR_UNCLOSED_QUOTES = -4;


    /**
     * Transform a Lisp-like expression into a tree of TokenizedFilters.
     */
    public TokenizedFilter fromString(String s) {
        // For "(queue 300)" endPos is 10, so the substring below is "queue 300".
        int endPos = findMatchingParenthesis(0, s);

        if (!s.startsWith("(") || endPos < 0) {
            throw new IllegalArgumentException("Filter must start with parenthesis and be balanced '"+s+"'");
        } else {
            List<String> elements = extractTokenizedStrings(s.substring(1, endPos));

            if (elements == null)
                throw new IllegalArgumentException("Could not tokenize '"+s+"'");

            TokenizedFilter output = new TokenizedFilter();

            for (String e : elements) {
                if (e.startsWith("(")) {
                    output.add(fromString(e));
                } else {
                    output.add(e);
                }
            }

            return output;
        }
    }

    /**
     * Scans from pos tracking nesting depth and returns the index of the parenthesis that closes
     * the first one opened, ignoring parentheses inside double quotes. For "(a (b) c)" from 0 it
     * returns 8. A ) before any ( gives -1. Running off the end gives -4 if a quote is still open,
     * else -2.
     */
    public int findMatchingParenthesis(int pos, String input) {
        input = Str.s(input).trim();

        int depth = 0;
        boolean inQuotes = false;

        for (int i=pos; i<input.length(); i++) {
            char current = input.charAt(i);

            if (inQuotes) {
                if (current == QUOTE) {
                    inQuotes = false;
                }
            } else {
                if (current == '(') {
                    depth++;
                } else if (current == ')') {
                    if (depth == 0) {
                        return ERR_PARENS_CLOSED_NOT_OPENED;
                    } else if (depth == 1) {
                        // We closed the first parenthesis we opened
                        return i;
                    } else {
                        depth--;
                    }
                } else if (current == QUOTE) {
                    inQuotes = true;
                }
            }
        }

        if (inQuotes)
            return ERR_UNCLOSED_QUOTES;

        return ERR_PARENS_NOT_CLOSED;
    }

    /**
     * Returns the exclusive end of the token at pos: just past the next double quote for a quoted
     * token, otherwise the next space or the input's end.
     */
    public int findEndOfToken(int pos, String input) {
        if (input.charAt(pos) == QUOTE) {
            int endQuote = input.indexOf(QUOTE, pos+1);
            if (endQuote == -1)
                throw new IllegalArgumentException("Closing quotes not found frm :"+pos+"in `"+input+"`");
            return endQuote+1;
        } else {
            int endPos = input.indexOf(SPACE, pos);
            if (endPos == -1)
                return input.length();
            else
                return endPos;
        }
    }

    public List<String> extractTokenizedStrings(String input) {
        input = Str.s(input).trim();

        List<String> ret = new ArrayList<>();

        if (input.isEmpty())
            return ret;

        int pos = 0;

        // Each token branch leaves pos one past the token's end, skipping the single separator
        // after it; any further spaces are skipped one at a time by the first branch.
        do {
            char c = input.charAt(pos);

            if (c == SPACE) {
                pos++;
            } else if (c == '(') {
                // The +1 turns the closing index into an exclusive end, so the nested token keeps
                // both its parentheses for the recursive parse.
                int endPosition = findMatchingParenthesis(pos, input)+1;

                if (endPosition < 0)
                    return null;
                else {
                    ret.add(decodeStringToken(input, pos, endPosition));
                    pos = endPosition+1;
                }
            } else {
                int endPosition = findEndOfToken(pos, input);
                ret.add(decodeStringToken(input, pos, endPosition));
                pos = endPosition+1;
            }

        } while (pos < input.length());

        return ret;
    }

    static public String decodeStringToken(String input, int from, int to) {
        return decodeStringToken(input.substring(from, to));
    }

    static public String decodeStringToken(String data) {
        if (data.startsWith(QUOTES)) {
            if (data.endsWith(QUOTES)) {
                data = data.substring(1, data.length()-1);
                data = Str.urldecode(data);
            } else {
                throw new IllegalArgumentException("Quoted expression does not end with quotes: `" + data + "`");
            }
        }

        return data;
    }

    /**
     * An empty string becomes a pair of quotes so it still occupies a slot when printed and parsed
     * back.
     */
    static public String encodeStringToken(String input) {
        // Tokens that change when URL-encoded are quoted
        if (input.isEmpty())
            return "\"\"";

        String token = Str.urlencode(input);
        if (token.equals(input) )
            return input;
        else
            return Str.str(QUOTES, token, QUOTES);
    }
}
