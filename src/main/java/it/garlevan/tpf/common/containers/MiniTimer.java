package it.garlevan.tpf.common.containers;

import org.slf4j.Logger;

/**
 * Cronometro minimo: parte alla creazione e misura i millisecondi trascorsi.
 */
public class MiniTimer {
    /** Oltre questa durata logSlow scrive un warning invece di un debug. */
    public static final int SLOW_MS = 1000;

    private final long start = System.currentTimeMillis();

    /** Millisecondi dalla creazione */
    public int durationMs() {
        // The int cast holds up to Integer.MAX_VALUE ms, about 24.8 days.
        return (int) (System.currentTimeMillis() - start);
    }

    /**
     * Logga il messaggio (con i parametri slf4j "{}") e la durata: in warn se
     * supera SLOW_MS, altrimenti in debug.
     */
    public void logSlow(Logger logger, String msg, Object... args) {
        int ms = durationMs();
        // The duration is written into the format, so args fill only the caller's "{}"
        // placeholders.
        String fmt = msg + " - took " + ms + " ms";
        // Exactly 1000 ms still logs at debug.
        if (ms > SLOW_MS) {
            logger.warn("SLOW: " + fmt, args);
        } else {
            logger.debug(fmt, args);
        }
    }
}
