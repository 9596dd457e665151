/*
 * Pairs a String with an Integer; both arrive as Strings, and Integer.valueOf parses the second,
 * throwing NumberFormatException when it is not a number.
 */
package it.garlevan.tpf.common.containers.tuples;

import it.garlevan.tpf.Str;

/**
 * Tuple of String and Integer
 */
public class TupSI extends Tuple2<String, Integer> {
    public TupSI(String i, String i1) {
        super(Str.s(i), Integer.valueOf(i1));
    }

    @Override
    public String toString() {
        return "TupSI{" +
            "first=" + first +
            ", last=" + last +
            '}';
    }

}
