package it.garlevan.tpf.common.containers;

import java.util.AbstractList;
import java.util.List;

/**
 * Lista di interi consecutivi in sola lettura, calcolati al volo senza
 * allocare gli elementi (tipo range() di Python).
 */
public class LLazyIntList extends AbstractList<Integer> {
    private final int offset;
    private final int size;

    private LLazyIntList(int offset, int size) {
        // Size 0 is allowed and gives an empty list.
        if (size < 0) {
            throw new IllegalArgumentException("Negative size: " + size);
        }
        this.offset = offset;
        this.size = size;
    }

    /** La lista 0, 1, ... size-1 */
    public static List<Integer> range(int size) {
        return new LLazyIntList(0, size);
    }

    /** La lista offset, offset+1, ... offset+size-1 */
    public static List<Integer> range(int offset, int size) {
        return new LLazyIntList(offset, size);
    }

    @Override
    public Integer get(int index) {
        // AbstractList's iterator, contains and indexOf all go through get and size.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + " out of " + size);
        }
        // range(5, 3) is [5, 6, 7], so get(2) returns 7.
        return offset + index;
    }

    @Override
    public int size() {
        return size;
    }
}
