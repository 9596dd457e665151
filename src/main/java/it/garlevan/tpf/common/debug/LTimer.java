package it.garlevan.tpf.common.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Cronometro a tappe: ogni label() registra una tappa con il tempo trascorso,
 * e dump()/dumpAsTable() le mostrano per trovare le fasi lente.
 */
public class LTimer {
    /**
     * The clock starts when the timer is built, so the first tap's delta is the time since
     * construction.
     */
    private final long start = System.currentTimeMillis();
    private final List<String> labels = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    /** Registra una tappa con l'ora attuale */
    public synchronized void label(String label) {
        labels.add(label);
        // Labels and times grow together under the lock, so index i always pairs a label with its
        // time.
        times.add(System.currentTimeMillis());
    }

    /** Le tappe, una per riga: "+delta ms (totale ms) label" */
    public synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        long prev = start;
        for (int i = 0; i < labels.size(); i++) {
            long t = times.get(i);
            sb.append('+').append(t - prev).append(" ms (").append(t - start).append(" ms) ")
              .append(labels.get(i)).append('\n');
            prev = t;
        }
        return sb.toString();
    }

    /** Le tappe come tabella a colonne allineate: delta, totale, label */
    public synchronized String dumpAsTable() {
        // The header widths match the %8d columns below, so the values line up under their titles.
        StringBuilder sb = new StringBuilder(String.format("%8s %8s  %s%n", "Delta ms", "Tot ms", "Label"));
        long prev = start;
        for (int i = 0; i < labels.size(); i++) {
            long t = times.get(i);
            sb.append(String.format("%8d %8d  %s%n", t - prev, t - start, labels.get(i)));
            prev = t;
        }
        return sb.toString();
    }
}
