package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.interfaces.TpfDataDumperInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * La classe gestisce un elenco di 'opzioni booleane', rappresentate nella logica
 * come HTML checkbox (o input type=checkbox). Quindi, per questioni di compatibilita' con l'HTML,
 * non vengono archiviati i valori "vero" o "falso", ma si usa un valore non vuoto (ad es. "X")
 * oppure il valore vuoto (para cb1="")
 */

public class LChecks extends HashMap<String, String> implements Serializable, TpfDataDumperInterface {
    public LChecks() {
    }

    /**
     * Imposta la casella 'checked', assegnandole il valore 'X'.
     *
     * @param nomeCheckbox il nome del campo input che rappresenta la casella
     */
    public void check(String nomeCheckbox) {
        // "X" is only a marker; any non-empty value counts as checked.
        doCheck(nomeCheckbox, "X");
    }

    /**
     * Toglie la casella 'checked', assegnandole il valore vuoto.
     */
    public void uncheck(String nomeCheckbox) {
        // The key stays, with "", so it still appears in keySet and in dump as false.
        doCheck(nomeCheckbox, "");
    }

    /**
     * Serve per impostare una casella accesa/spenta, in base al
     * valore passato
     * @param nomeCheckbox il nome della casella
     * @param nuovoValore il valore da impostare (vuoto = spenta)
     */
    public void doCheck(String nomeCheckbox, String nuovoValore) {
        // A null value is stored as is and reads as unchecked in isChecked.
        this.put(nomeCheckbox, nuovoValore);
    }

    /** Ritorna true se il valore e' vero, ovvero 'definito' (not null) e non vuoto ("") */
    public boolean isChecked(String nomeCheckbox) {
        String val = this.get(nomeCheckbox);
        if (val == null)     return false;
        return val.length() > 0;
    }

    /** Mostra il contenuto per il Dump, una riga per chiave in ordine alfabetico */
    @Override
    public String dump(String indent) {
        StringBuilder sb = new StringBuilder();
        Vector<String> keys = new Vector<>(this.keySet());
        // Sorted because HashMap iteration order is unspecified and dump output should be stable.
        Collections.sort(keys);
        for (String key : keys) {
            // Prints true/false, not the stored value.
            sb.append(indent).append(key).append(": ").append(isChecked(key)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Ritorna l'elenco ordinato delle chiavi la cui casella e' checked.
     * @return un elenco di chiavi
     */
    public ArrayList<String> getCheckedElements() {
        ArrayList<String> result = new ArrayList<>();
        Vector<String> keys = new Vector<>(this.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            if (isChecked(key)) {
                result.add(key);
            }
        }
        return result;
    }
}
