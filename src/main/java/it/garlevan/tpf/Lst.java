package it.garlevan.tpf;

import java.util.ArrayList;
import java.util.List;

/**
 * Utiità per come lavorare con le liste
 *
 */
public class Lst {

    /**
     * Chunk the list every {@code elementCountPerList} elements.
     * @param input the input element
     * @param elementCountPerList element count of each chunked list
     *
     * @return the chunked lists
     * @param <T> the type of list
     */
    public static<T> List<List<T>> chunk(List<T> input, int elementCountPerList) {
        // Only zero is rejected. A negative size splits like its absolute value, because i % -n is
        // 0 exactly when i % n is. Empty input returns one empty list.
        if (elementCountPerList == 0) {
            throw new IllegalArgumentException("Cannot chunk a list when maxElements is 0");
        }

        List<List<T>> composite = new ArrayList<>();
        List<T> currentList = new ArrayList<>();
        for (int i=0; i < input.size(); i++) {
            // Skipping index 0 prevents an empty first chunk. The last chunk is added after the
            // loop and may be shorter than the rest.
            if (i > 0) {
                if (i % elementCountPerList == 0) {
                    composite.add(currentList);
                    currentList = new ArrayList<>();
                }
            }
            currentList.add(input.get(i));
        }
        composite.add(currentList);
        return composite;
    }
}
