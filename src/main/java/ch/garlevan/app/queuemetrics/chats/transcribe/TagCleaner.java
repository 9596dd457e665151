package ch.garlevan.app.queuemetrics.chats.transcribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagCleaner {

    private TagCleaner() {
    }


    /**
     * TRANSCRIBE_DIARIZE comes before TRANSCRIBE so the longer alternative is tried first.
     */
    private static final String[] TAGS_TO_REMOVE = new String[]{
            ReservationTag.TRANSCRIBE_DIARIZE.dbValue,
            ReservationTag.TRANSCRIBE.dbValue,
            ReservationTag.QA_LLM.dbValue};

    /**
     * Word boundaries keep tags inside longer words, such as "TRX", from matching.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile(
            "\\b(?:" + String.join("|", TAGS_TO_REMOVE) + ")\\b"
    );
    private static final Pattern COMMA_SPACING = Pattern.compile("\\s*,\\s*"); // Normalize comma spacing
    private static final Pattern MULTI_COMMA = Pattern.compile(",{2,}");       // Remove duplicate commas
    private static final Pattern MULTI_SPACE = Pattern.compile("\\s{2,}");     // Normalize whitespace
    private static final Pattern EDGE_DELIMITERS = Pattern.compile("(?:^[,\\s]+)|(?:[,\\s]+$)"); // Trim edges

    /**
     * Removes specific tags TRANSCRIBE_DIARIZE|TRANSCRIBE|QA_LLM from a string.
     *
     * @param s input string (may contain those tags)
     * @return the input string with those tags and leftover delimiters removed.
     */
    public static String removeSpecificTags(String s) {
        // Null and empty input are returned unchanged.
        if (s == null || s.isEmpty()) {
            return s;
        }

        String result = TAG_PATTERN.matcher(s).replaceAll("");
        // Runs before MULTI_COMMA so that "a, ,b" first becomes "a,,b" and then "a,b".
        result = COMMA_SPACING.matcher(result).replaceAll(",");
        result = MULTI_COMMA.matcher(result).replaceAll(",");
        result = MULTI_SPACE.matcher(result).replaceAll(" ");
        // Leading or trailing commas left by a removed tag are dropped; "TR,a" becomes "a".
        result = EDGE_DELIMITERS.matcher(result).replaceAll("");

        return result.trim();
    }


    /**
     * Returns the first tag found in input, or null when input is null, empty or has no tag.
     */
    public static String findFirstMatch(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        Matcher matcher = TAG_PATTERN.matcher(input);

        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }

}
