package it.garlevan.tpf.common.containers.tuples;

import java.util.Objects;

/**
 * Immutable pair of values; equal when both values are equal, so it can be used as a map key.
 */
public class Tuple2<A, B> {
    public final A first;
    public final B last;

    public Tuple2(A first, B last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares values regardless of type parameters, so (1, "x") equals any other (1, "x").
        if (!(o instanceof Tuple2)) return false;
        Tuple2<?, ?> t = (Tuple2<?, ?>) o;
        return Objects.equals(first, t.first) && Objects.equals(last, t.last);
    }

    @Override
    public int hashCode() {
        // Consistent with equals; null members are allowed.
        return Objects.hash(first, last);
    }

    @Override
    public String toString() {
        return "Tuple2{first=" + first + ", last=" + last + '}';
    }
}
