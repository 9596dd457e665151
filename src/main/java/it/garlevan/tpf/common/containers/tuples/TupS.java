/*
 * Pairs two Strings through Tuple2; the constructor passes each argument through Str.s before
 * storing it, and toString labels the fields TupS.
 */
package it.garlevan.tpf.common.containers.tuples;

import it.garlevan.tpf.Str;

/**
 * Tuple of Strings
 */
public class TupS extends Tuple2<String, String> {
    public TupS(String i, String i1) {
        super(Str.s(i), Str.s(i1));
    }

    @Override
    public String toString() {
        return "TupS{" +
            "first=" + first +
            ", last=" + last +
            '}';
    }

}
