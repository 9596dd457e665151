package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.tuples.TupS;

/**
 * Una riga "chiave SEP valore" divisa sul primo separatore; chiave e valore
 * sono senza spazi ai lati. Senza separatore il valore e' "".
 */
public class SplitLine {
    public final String key;
    public final String val;

    private SplitLine(String key, String val) {
        this.key = key;
        this.val = val;
    }

    /** Divide la riga lasciando la chiave com'e' (maiuscole/minuscole incluse). */
    public static SplitLine splitKeepCase(String line, String separator) {
        TupS t = Str.splitInTwo(Str.s(line), separator);
        // With separator "=", " a = b=c " gives key "a" and value "b=c"; a null line is read as
        // "".
        return new SplitLine(t.first.trim(), t.last.trim());
    }
}
