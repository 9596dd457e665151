package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.interfaces.TpfDataDumperInterface;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * LContext e' un contenitore di variabili con chiave stringa.<br>
 * I valori sono normalmente stringhe, ma possono essere anche LTable, LChecks o ArrayList.<br>
 * Sono particolarmente utili per gestire percorsi di variabili molto complessi.
 * </p>
 */
public class LContext extends HashMap<String, Object> implements Serializable {

    public LContext() {
    }

    /**
     * Imposta il valore dato alla chiave passata
     * @param nomeVar la chiave per richiamare il valore
     * @param valore il valore della chiave
     */
    public synchronized void putS(String nomeVar, String valore) {
        // Only these typed methods are synchronized. Inherited HashMap methods (put, get, keySet,
        // and the iteration in dump) take no lock.
        super.put(nomeVar, valore);
    }

    /**
     * Imposta il valore dato alla chiave passata
     * @param nomeVar la chiave per richiamare il valore
     * @param valore  il valore della chiave
     */
    public void putS(WithPersistentDatabaseValue nomeVar, String valore) {
        // Stores under toDatabaseValue(), so the value is shared with the String-keyed overloads
        // for the same text.
        putS(nomeVar.toDatabaseValue(), valore);
    }

    /**
     * Trasforma l'intero in stringa e lo mette nella chiave passata
     * @param nomeVar la chiave per richiamare il valore
     * @param valore il valore della chiave (intero)
     * @deprecated usare putI
     */
    @Deprecated
    public synchronized void putS(String nomeVar, int valore) {
        super.put(nomeVar, Integer.toString(valore));
    }

    /**
     * Trasforma l'intero in stringa e lo mette nella chiave passata
     * @param nomeVar la chiave per richiamare il valore
     * @param valore il valore della chiave (intero)
     */
    public synchronized void putI(String nomeVar, int valore) {
        super.put(nomeVar, Integer.toString(valore));
    }

    /**
     * Trasforma l'intero in stringa e lo mette nella chiave passata
     * @param nomeVar la chiave per richiamare il valore
     * @param valore  il valore della chiave (intero)
     */
    public void putI(WithPersistentDatabaseValue nomeVar, int valore) {
        putI(nomeVar.toDatabaseValue(), valore);
    }

    /**
     * Ritorna il valore della chiave passata.<br>
     * Se la chiave non e' presente nell'hashmap o e' nullo, ritorna
     * una stringa "". Se il valore e' presente ma non e' una stringa, ritorna il nome della sua classe.
     * @param nomeVar la chiave
     * @return il valore
     */
    public synchronized String getS(String nomeVar) {
        String valore     = "";
        Object valoreObj  = super.get(nomeVar);

        // A missing key and a stored null both read as "".
        if (valoreObj == null) {
            valore = "";
        } else {
            // Il valore non e' nullo, cerchiamolo
            try {
                // A non-String value (LTable, LChecks, ArrayList, Integer) returns its class name,
                // e.g. "java.util.ArrayList", so defined() reports such keys as defined.
                valore = (String) valoreObj;
            } catch (ClassCastException e) {
                // Il cast a String e' andato male, ad es perche' e' un Integer
                // Usiamo il nome della classe
                valore = valoreObj.getClass().getName();
            }
        }
        return valore;
    }

    /** Ritorna il valore della chiave passata.
     * @param nomeVar la chiave
     * @return il valore della chiave come stringa
     */
    public String getS(WithPersistentDatabaseValue nomeVar) {
        return getS(nomeVar.toDatabaseValue());
    }

    /**
     * Ritorna il valore come intero della chiave passata.
     * @param nomeVar il nome della chiave per ricevere il valore
     * @return il valore della chiave, 0 se e' vuoto o non e' un valore intero
     */
    public synchronized int getI(String nomeVar) {
        // A non-String value reaches U.cint as its class name.
        return U.cint(getS(nomeVar));
    }

    /** Ritorna il valore come intero della chiave rif.toDatabaseValue().
     * @param rif la chiave per ricevere il valore
     * @return il valore della chiave, 0 se e' vuoto o non e' un valore intero
     */
    public int getI(WithPersistentDatabaseValue rif) {
        return getI(rif.toDatabaseValue());
    }

    /**
     * Recupera la variabile richiesta e la ritorna Quoted per l'utilizzo
     * sicuro nelle query SQL.
     * Simile a getS, se la variabile non esiste ritorna "".
     * Vedi SQL.quoteString per maggiori dettagli.
     * @param nomeVar la chiave della variabile
     * @return la variabile quotata
     */
    public String getQS(String nomeVar) {
        return SQL.quoteString(getS(nomeVar));
    }

    /**
     * Recupera la variabile richiesta e la ritorna Quoted per l'utilizzo
     * sicuro nelle query SQL.
     * Simile a getS, se la variabile non esiste ritorna "".
     * @param nomeVar the field name (key)
     * @return la variabile quotata
     */
    public String getQS(WithPersistentDatabaseValue nomeVar) {
        return getQS(nomeVar.toDatabaseValue());
    }

    /** Ritorna il valore della variabile nomeVar reso sicuro
     * per l'HTML tramite Str.safeHtml.
     * @return il valore getS(nomeVar) passato per Str.safeHtml
     */
    public String getSafeHtml(String nomeVar) {
        return Str.safeHtml(getS(nomeVar));
    }

    /** Come getSafeHtml(String), usando la chiave rif.toDatabaseValue(). */
    public String getSafeHtml(WithPersistentDatabaseValue nomeVar) {
        return getSafeHtml(nomeVar.toDatabaseValue());
    }

    /**
     * Ritorna true se il campo, dopo un String::trim, e' uguale al parametro passato
     * ignorando maiuscole/minuscole: getS("nome").trim().equalsIgnoreCase(valore).
     * @param nomeVar la variabile/field ricevuto.
     * @param valore il valore da usare come paragone. Una variabile non definita
     *               vale come stringa vuota.
     * @return true se getS(nomeVar).trim().equalsIgnoreCase(valore)
     */
    public boolean equalS(String nomeVar, String valore) {
        // Only the stored value is trimmed; valore is used as given, so " a" never matches and a
        // null valore gives false.
        String nomeVarStringa = getS(nomeVar).trim();
        boolean risultato = nomeVarStringa.equalsIgnoreCase(valore);
        return risultato;
    }

    /**
     * Ritorna true se il campo, dopo un String::trim, e' uguale al parametro passato
     * ignorando maiuscole/minuscole: getS("nome").trim().equalsIgnoreCase(valore).
     * @param nomeVar the field name (key)
     * @param valore il valore da usare come paragone. Una variabile non definita
     *               vale come stringa vuota.
     * @return true se getS(nomeVar).trim().equalsIgnoreCase(valore)
     */
    public boolean equalS(WithPersistentDatabaseValue nomeVar, String valore) {
        return equalS(nomeVar.toDatabaseValue(), valore);
    }

    //TODO: aggiungere tutti i metodi interi/double

    /**
     * Imposta la LTable passata nella chiave nomeVar.
     * @param nomeVar la chiave (di tipo stringa)
     * @param var la tabella da memorizzare
     */
    public synchronized void putLt(String nomeVar, LTable var) {
        super.put(nomeVar, var);
    }

    /**
     * Imposta la LTable passata nella chiave rif.toDatabaseValue().
     * @param rif the field name (key)
     * @param var la tabella da memorizzare
     */
    public void putLt(WithPersistentDatabaseValue rif, LTable var) {
        putLt(rif.toDatabaseValue(), var);
    }

    /**
     * Ritorna l'elemento della hashmap con chiave nomeVar come LTable.
     * @param nomeVar la chiave (di tipo stringa)
     * @return la variabile LTable, se nulla returns a new LTable
     */
    public synchronized LTable getLt(String nomeVar) {
        // Throws ClassCastException if the key holds another type, e.g. a String. The new LTable
        // returned for a missing key is not stored, so changes to it are lost unless it is passed
        // to putLt.
        LTable lt = (LTable) super.get(nomeVar);
        if (lt == null) lt = new LTable();
        return lt;
    }

    public LTable getLt(WithPersistentDatabaseValue rif) {
        return getLt(rif.toDatabaseValue());
    }


    /**
     * Imposta l'ArrayList passato nella chiave nomeVar.
     * @param nomeVar la chiave (di tipo stringa)
     */
    public synchronized void putAr(String nomeVar, ArrayList<?> var) {
        super.put(nomeVar, var);
    }

    /**
     * Imposta l'ArrayList passato nella chiave rif.toDatabaseValue().
     * @param rif the field name (key)
     */
    public void putAr(WithPersistentDatabaseValue rif, ArrayList<?> var) {
        putAr(rif.toDatabaseValue(), var);
    }

    /**
     * Ritorna l'elemento della hashmap con chiave nomeVar come ArrayList.
     * @param nomeVar la chiave (di tipo stringa)
     * @return la variabile ArrayList, se non definita ne ritorna una nuova
     */
    public synchronized ArrayList<?> getAr(String nomeVar) {
        // Same rules as getLt: a wrong type throws ClassCastException, and a fresh list for a
        // missing key is not stored.
        ArrayList<?> a = (ArrayList<?>) super.get(nomeVar);
        if (a == null) {
            a = new ArrayList<>();
        }
        return a;
    }

    public ArrayList<?> getAr(WithPersistentDatabaseValue rif) {
        return getAr(rif.toDatabaseValue());
    }

    /**
     * Imposta nella hash la chiave nomevar
     * con l'oggetto LChecks ricevuto.
     * @param nomeVar la chiave (di tipo stringa)
     * @param vet le caselle da memorizzare nel nomevar
     */
    public synchronized void putLc(String nomeVar, LChecks vet) {
        super.put(nomeVar, vet);
    }

    /**
     * Imposta nella hash la chiave rif.toDatabaseValue()
     * con l'oggetto LChecks ricevuto.
     * @param rif the field name (key)
     * @param vet le caselle da memorizzare nel nomevar
     */
    public void putLc(WithPersistentDatabaseValue rif, LChecks vet) {
        putLc(rif.toDatabaseValue(), vet);
    }

    /**
     * Ritorna l'LChecks impostato nel nomevar;
     * se il campo non esiste ne ritorna uno nuovo,
     * per cui non e' necessario controllare
     * se il ritorno e' utilizzabile.
     * @param nomeVar la chiave (di tipo stringa)
     * @return il valore impostato nella chiave
     */
    public synchronized LChecks getLc(String nomeVar) {
        // Same rules as getLt: a wrong type throws ClassCastException, and a fresh LChecks for a
        // missing key is not stored.
        LChecks lc = (LChecks) super.get(nomeVar);
        if (lc == null) lc = new LChecks();
        return lc;
    }

    /**
     * Ritorna l'LChecks impostato nel nomevar (rif.toDatabaseValue());
     * se il campo non esiste ne ritorna uno nuovo,
     * per cui non e' necessario controllare
     * se il ritorno e' utilizzabile.
     * @param rif the field name (key)
     * @return il valore impostato nella chiave
     */
    public LChecks getLc(WithPersistentDatabaseValue rif) {
        return getLc(rif.toDatabaseValue());
    }

    /**
     * Scopo del metodo e' di indicare se una variabile di lcontext e' definita
     * oppure se vuota.
     * Prima di controllarne la lunghezza, esegue il trim.
     * @param nomevar il valore della variabile
     * @return true se la variabile ricevuta e' definita e se la lunghezza e' > di 0
     */
    public boolean defined(String nomevar) {
        // Whitespace-only counts as undefined; non-String values count as defined because getS
        // returns their class name.
        String var = this.getS(nomevar).trim();
        return (var.length() > 0);
    }

    /** Ritorna true se una variabile e' definita, ovvero se la getS(var) NON e' vuota.
     */
    public boolean defined(WithPersistentDatabaseValue rif) {
        return defined(rif.toDatabaseValue());
    }

    /**
     * Elimina tutte le chiavi con un dato prefisso.
     * Serve per eliminare campi tipo temporanei
     * tipo dati_temp_1, dati_temp_2..._dati_temp_n
     * @param prefisso il testo tipo a inizio quello delle chiavi
     *    da eliminare
     * @return il numero di elementi tolti
     */
    public synchronized int eliminaPrefisso(String prefisso) {
        int contaEliminazioni=0;
        // Removing through the iterator avoids ConcurrentModificationException. An empty prefix
        // removes every key.
        Iterator<String> i = this.keySet().iterator();
        while (i.hasNext()) {
            String chiave = i.next();
            if (chiave.startsWith(prefisso)) {
                i.remove();
                contaEliminazioni++;
            }
        }
        return contaEliminazioni;
    }

    /** Cancella dalla mappa tutte le chiavi che iniziano per rif.toDatabaseValue().
     * @return numero di oggetti rimossi
     */
    public int eliminaPrefisso(WithPersistentDatabaseValue rif) {
        return eliminaPrefisso(rif.toDatabaseValue());
    }

    /** Stampa il contenuto dell'hashmap */
    public String dump() {
        StringBuilder result = new StringBuilder();
        List<String> keysSorted = new ArrayList<>(this.keySet());
        Collections.sort(keysSorted);
        for (String key : keysSorted) {
            Object obj = get(key);
            if (obj != null) {
                // Strings print quoted. Other values must implement TpfDataDumperInterface; if
                // not, the ClassCastException is caught and the class name is printed instead.
                if (obj instanceof String) {
                    result.append(key + ": '" + obj + "'\n");
                } else {
                    try {
                        TpfDataDumperInterface dobj = (TpfDataDumperInterface) obj;
                        result.append(key + " (" + obj.getClass() + "):\n").append(dobj.dump("  ")).append("\n");
                    } catch (Exception er) {
                        result.append(key + " Classe sconosciuta " + obj.getClass() + "\n");
                    }
                }
                try {
                    // Only the top-level value's class is checked; the elements inside a
                    // collection are not.
                    Serializable ser = (Serializable) obj;
                } catch (ClassCastException cc) {
                    result.append("**** L'OGGETTO " + key + " NON E' SERIALIZZABILE ****\n");
                }
            }
        }
        return result.toString();
    }

    /**
     * Prende il contenuto di sourceField (vedi getS) e lo copia in destField
     * @param destField il campo di arrivo, dove memorizzare le informazioni
     * @param sourceField il campo da cui prendere il valore, con getS, da copiare in dest
     */
    public void putCopy(String destField, String sourceField) {
        // The copy goes through getS, so a non-String source stores its class name as a String in
        // destField.
        String temp = getS(sourceField);
        putS(destField, temp);
    }

    /** Prende il contenuto di sourceField (vedi getS) e lo copia in destField.
     */
    public void putCopy(WithPersistentDatabaseValue destField, WithPersistentDatabaseValue sourceField) {
        putCopy(destField.toDatabaseValue(), sourceField.toDatabaseValue());
    }
}
