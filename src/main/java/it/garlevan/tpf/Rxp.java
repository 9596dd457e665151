package it.garlevan.tpf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Piccolo wrapper su una espressione regolare: matches() cerca il pattern nella
 * stringa (usare ^...$ per un match completo) e i gruppi dell'ultimo match si
 * leggono con getGroup/getGroupI. Tiene lo stato dell'ultimo match, quindi non
 * va condiviso tra thread.
 */
public class Rxp {
    private final Pattern pattern;
    private Matcher matcher = null;

    private Rxp(Pattern pattern) {
        this.pattern = pattern;
    }

    public static Rxp build(String regex) {
        return new Rxp(Pattern.compile(regex));
    }

    public static Rxp build(Pattern pattern) {
        return new Rxp(pattern);
    }

    /** Cerca il pattern nella stringa; null non corrisponde mai. */
    public boolean matches(String s) {
        // The previous match is dropped first, so a failed or null input never leaves stale
        // groups.
        matcher = (s == null) ? null : pattern.matcher(s);
        if (matcher != null && matcher.find()) {
            return true;
        }
        matcher = null;
        return false;
    }

    /** Il gruppo n dell'ultimo match, oppure "" se assente. */
    public String getGroup(int n) {
        // A group that took no part in the match gives "" instead of null.
        return matcher == null ? "" : Str.s(matcher.group(n));
    }

    /** Il gruppo n dell'ultimo match come intero, 0 se non numerico. */
    public int getGroupI(int n) {
        // Goes through getGroup, so a missing match or group is read from "".
        return U.cint(getGroup(n));
    }
}
