package it.garlevan.tpf.common.containers;

import java.io.Serializable;

/**
 * Intero modificabile, usato come contatore da LCounterHash.
 */
public class LMuInteger implements Serializable {
    /**
     * Mutable, so one instance can stay in a map and be updated in place.
     */
    private int value;

    public LMuInteger(int value) {
        this.value = value;
    }

    /** Somma il parametro al valore corrente */
    public void add(int quanto) {
        value += quanto;
    }

    public int intValue() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
