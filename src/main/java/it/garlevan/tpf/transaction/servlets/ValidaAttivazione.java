package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.validation.Validatore;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads an activation code made of "|"-separated items. Each item is one check character followed
 * by a one-character tag and its value.
 */
public class ValidaAttivazione
{
    private String stUtente = "";
    private String stApplicazione = "";
    private String stVersione = "";
    private String stChiaviAttivazione = "";
    private Date dtScadenza = null;

    /**
     * Costruttore
     */
    public ValidaAttivazione()
    {
    }

    /**
     * Passa a questo oggetto il codice di attivazione fornito dal cliente, in formato esadecimale,
     * che viene letto tramite la classe Validatore.
     * <p>
     * Se non ci sono errori ritorna l'informazione sulla licenza, altrimenti lancia un'eccezione.
     *
     * @param stCodiceHex codice di attivazione in esadecimale
     * @return descrizione della licenza attivata
     */
    public String setActivationCode(String stCodiceHex)
            throws TechException
    {
        String stCodiceElementare = "";
        String stTag = "";
        String stValore = "";

        String stRet = "";
        ArrayList<String> arCodiciElementari;

        // Scompongo nei singoli elementi...
        stCodiceHex = Validatore.leggiStringaHex(stCodiceHex);
        arCodiciElementari = U.split(stCodiceHex, "|");

        // Elaboro i singoli elementi
        for (int loop = 0; loop < arCodiciElementari.size(); loop++) {
            stRet = arCodiciElementari.get(loop);

            // The first character must equal the check computed over the rest of the item.
            // Otherwise the whole code is rejected. An empty item throws StringIndexOutOfBounds
            // here.
            stCodiceElementare = stRet.substring(0, 1);
            stRet = stRet.substring(1);

            if (stCodiceElementare.equalsIgnoreCase(Validatore.computaPseudoCIN(stRet)) == false)
                throw new TechException("Wrong format for activation key.");

            stTag = stRet.substring(0, 1);
            stValore = stRet.substring(1);

            // Versione del Kit
            if (stTag.equalsIgnoreCase("1"))
                stVersione = stValore;

            // Utente Assegnato e chiavi di attivazione
            if (stTag.equalsIgnoreCase("2")) {
                stUtente = "";
                stApplicazione = "";
                stChiaviAttivazione = "";

                if (stValore.indexOf('#') > -1) {
                    ArrayList<String> arrValori = U.split(stValore, "#");

                    try {
                        stUtente = arrValori.getFirst();
                        stChiaviAttivazione = arrValori.get(1);
                        stApplicazione = arrValori.get(2);
                    } catch (IndexOutOfBoundsException err) {}
                }

                else {
                    stUtente = stValore;
                }
            }

            // Data Di scadenza in formato MilliSeconds From Epoch
            if (stTag.equalsIgnoreCase("3")) {
                long lDataMsdw = U.clng(stValore);
                dtScadenza = new Date(lDataMsdw);
            }
        }

        // All three of version "1", a non-empty user and a date are required. A tag that repeats
        // overwrites the earlier value.
        if (stVersione.equalsIgnoreCase("1") == false)
            throw new TechException("The activation key version is wrong");

        if (stUtente.isEmpty() == true)
            throw new TechException("The activation code does not contain a valid user");

        if (dtScadenza == null)
            throw new TechException("The activation code does not contain a valid date");

        return " *** GARLEVAN TPF licence: to '" + stUtente + "' up to '" + dtScadenza.toString() + "'";
    }

    /**
     * Se ho importato un'attivazione corretta controllo che la data sia futura
     *
     * @return boolean true se la data di attivazione è scaduta
     */
    public boolean estServletScaduta()
    {
        Date dtOraAttuale = new Date();

        if (dtScadenza.after(dtOraAttuale) == false)
            return true;

        return false;
    }

    /**
     * @return utente Assegnato alla licenza
     */
    public String getUtente()
    {
        return stUtente;
    }

    /**
     * @return data di scadenza come stringa formattata
     */
    public String getDataScadenza()
    {
        return U.gtData("yyyy-MM-dd", dtScadenza);
    }

    /**
     * @return chiave di attivazione
     */
    public String getChiaviAttivazione()
    {
        return stChiaviAttivazione;
    }

    /**
     * @return applicazione per la quale è stato rilasciato il codice di attivazione
     */
    public String getApplicazione()
    {
        return stApplicazione;
    }

}
