package it.garlevan.tpf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Stream;

public class StreamU {
    private StreamU() {}

    /**
     * Raggruppa gli elementi in liste di dimensioni prestabilite.
     * La lista finale potrebbe essere più corta.
     * @param chunkSize Prestabilire la dimensione
     * @return Lista di liste con dimensione finita
     * @param <T> The type of the input elements
     */
    public static <T> Collector<T, List<List<T>>, Stream<List<T>>> chunked(int chunkSize) {
        // Zero or negative sizes are rejected, since they would never fill a chunk.
        if (chunkSize < 1)
            throw new IllegalArgumentException("Chunking must be in batches of at least one element - got" + chunkSize);

        return Collector.of(
                ArrayList::new,
                (list, element) -> {
                    // A new chunk opens when none exists yet or the last one is full. With
                    // chunkSize 3, seven elements give chunks of 3, 3 and 1.
                    if (list.isEmpty() || last(list).size() >= chunkSize)
                        list.add(new ArrayList<>(chunkSize));
                    last(list).add(element);
                },
                (list, other) -> {
                    // Merging re-chunks the other elements onto this result, so only the final
                    // chunk can be short.
                    for (List<T> chunk : other)
                        for (T element : chunk) {
                            if (list.isEmpty() || last(list).size() >= chunkSize)
                                list.add(new ArrayList<>(chunkSize));
                            last(list).add(element);
                        }
                    return list;
                },
                Collection::stream,
                Collector.Characteristics.UNORDERED);
    }

    private static <T> T last(List<T> list) {
        // Callers reach this only on a non-empty list, because getLast throws on an empty one.
        return list.getLast();
    }
}
