/*
 * Keeps two per-agent lookups keyed by agent name: a level assigned in bulk from pipe-separated
 * lists, and a call count set one agent at a time. Names that were never stored fall back to fixed
 * defaults: 999 for the level and 0 for calls.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LivelloAgenti implements Serializable {

    HashMap hmDati = null;
    HashMap hmChiamate = null;

    public final static int AGENTE_SCONOSCIUTO = 999;
    public final static int AGENTE_MEMBRO = 100;
    public final static int AGENTE_SPILL = 101;
    public final static int AGENTE_WRAP = 102;
    public final static int AGENTE_SOLOTITOLO = 998;


    public LivelloAgenti() {
        hmDati = new HashMap();
        hmChiamate = new HashMap();
    }

    /**
     * Every name from the list gets the same level, and a name already present is overwritten, so
     * the last call wins. Returns the number of names stored, or 0 for an empty string without
     * touching the map.
     */
    public int setAgenti(int livello, String csvAgenti) {
        if (csvAgenti.length() == 0) {
            return 0;
        }
        Integer intLivello = livello;
        ArrayList arAgenti = U.split(csvAgenti, "|");
        int q = 0;
        for (q = 0; q < arAgenti.size(); q++) {
            String agente = (String) arAgenti.get(q);
            hmDati.put(agente, intLivello);
        }
        return q;
    }

    public int getLivello(String ag) {
        Integer x = null;
        x = (Integer) hmDati.get(ag);
        if (x == null) {
            return AGENTE_SCONOSCIUTO;
        }
        return x.intValue();
    }

    public void setNCalls(String agente, int nCalls) {
        hmChiamate.put(agente, nCalls);
    }
    
    public int getNCalls(String agente) {
        Integer v = (Integer) hmChiamate.get(agente);
        if (v == null) {
            return 0;
        }
        return v;
    }
    
    public boolean estAgenteConChiamate(String agente) {
        int n = getNCalls(agente);
        if (n > 0) {
            return true;
        }
        return false;
    }

}
