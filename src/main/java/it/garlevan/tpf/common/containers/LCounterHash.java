package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.interfaces.TpfDataDumperInterface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * Classe statitstica che conta le chiamate sulla chiave che viene passata
 *
 * <pre>
 * // Alcune chiamate per implementare un counter
 * LCounterHash counter = new LCounterHash();
 * counter.increment("22222");
 * counter.add("33333", 3);
 * counter.add("22222", 4);
 * </pre>
 */
public class LCounterHash implements Serializable, TpfDataDumperInterface {
	
    /**
     * Each key maps to a mutable counter object; the class itself is not synchronized.
     */
    HashMap<String,LMuInteger> h = null;

    /** Imposta un nuovo oggetto inizialmente vuoto */
    public LCounterHash() {
        h = new HashMap<>();
    }

    /** Somma 1 al valore key */
    public void increment(String key) {
        add(key, 1);
    }

    /** Somma il parametro alla chiave indicata.
     * @param key la chiave
     * @param quanto il valore da aggiungere per raggiungere il nuovo totale
     */
    public void add(String key, int quanto) {
        // An existing counter is updated in place; a new key starts at quanto, not at 0 plus
        // quanto.
        if (h.containsKey(key)) {
            LMuInteger current = h.get(key);
            current.add(quanto);
        } else {
            h.put(key, new LMuInteger(quanto));
        }
    }

    /** Imposta il valore indicato alla chiave passata */
    public void set(String key, int quanto) {
        // Replaces the counter object and discards any previous total.
        h.put(key, new LMuInteger(quanto));
    }
    
    /** Ritorna il valore puramente numerico passato con add o increment
     * @param key la chiave destinazione da cui richiamare il valore
     * @return il numero corrispondente, oppure 0 se mai inserito in add o increment
     */
    public int getVal(String key) {
        int val = 0;
        // A missing key gives 0, so use defined() to tell an absent key from one set to 0.
        if (h.containsKey(key)) {
            val = h.get(key).intValue();
        }
        return val;
    }

    /**
     * Controlla se la chiave e' definita oppure no
     * 
     * @param key la chiave da controllare
     * @return true se la chiave e' definita oppure no
     */
    public boolean defined(String key) {
        return h.containsKey(key);
    }

    /** Ritorna una tabella (non ordinata) con chiavi e valori
     * @return la tabella tipo NOME | VALORE
     */
    public LTable getTable() {
        // Aggiunge in una tabella LTable le chiavi
        LTable table = new LTable();
        int row = 0;
        // Row order follows HashMap iteration, so the table is unordered until sorted.
        for (String key : h.keySet()) {
            LMuInteger lMuInteger = h.get(key);
            int quanto = lMuInteger.intValue();
            
            table.putS(row, 0, key);
            table.putI(row, 1, quanto);
            row++;
        }
        return table;
    }
    
    /** Mostra il contenuto per il Dump, ordinato per chiave */
    @Override
    public String dump(String indent) {
        // Crea una LTable di conteggi e la mostra
        LTable lt = getTable();
        // Sorts the freshly built table on column 0, the key, so the output is stable.
        lt.sort(0, true);
        StringBuilder sb = new StringBuilder();

        sb.append(indent).append("--- Inizio Dump LCounterHash: \n");
        for (int row = 0; row < lt.numRows(); row++) {
            String key = lt.getS(row, 0);
            String val = lt.getS(row, 1);
            sb.append(indent).append(key).append(": ").append(val).append("\n");
        }
        sb.append(indent).append("--- Fine Dump LCounterHash: \n");
        return sb.toString();
    }

    /** Ritorna l'elenco delle chiavi esistenti nell'oggetto.
     * @return l'elenco delle chiavi esistenti nell'oggetto.
     */
    public Set<String>  keySet() {
		// Returns the live key view of the internal map; removing a key from it also drops its
		// counter.
		return h.keySet();
	}

}
