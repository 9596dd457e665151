/*
 * Holds a pair of Integers through Tuple2, adding only a toString that labels both fields as TupI.
 */
package it.garlevan.tpf.common.containers.tuples;

/**
 * Tuple of Integers
 */
public class TupI extends Tuple2<Integer, Integer> {
    public TupI(Integer i, Integer i1) {
        super(i, i1);
    }

    @Override
    public String toString() {
        return "TupI{" +
            "first=" + first +
            ", last=" + last +
            '}';
    }

}
