package it.garlevan.tpf.common.containers;

import java.io.Serializable;

/**
 * L'errore da mostrare all'utente, salvato nella sessione come TPF_ERRORI dal
 * transaction controller e letto (e poi rimosso) dalle pagine; porta con se'
 * i dati di licenza e plex del sistema in cui e' avvenuto.
 */
public class LErrors implements Serializable {
    /**
     * Serializable because it is kept in the HTTP session.
     */
    private String error = "";
    private String currentUserLicence = "";
    private String currentPlexId = "";

    /** Il messaggio d'errore, "" se nessuno */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        // null becomes "", so toString returns "" when no error was set.
        this.error = error == null ? "" : error;
    }

    public String getCurrentUserLicence() {
        return currentUserLicence;
    }

    public void setCurrentUserLicence(String currentUserLicence) {
        // Not null-checked, unlike the error.
        this.currentUserLicence = currentUserLicence;
    }

    public String getCurrentPlexId() {
        return currentPlexId;
    }

    public void setCurrentPlexId(String currentPlexId) {
        this.currentPlexId = currentPlexId;
    }

    /** The message, so that the error reads as its text wherever it is printed. */
    @Override
    public String toString() {
        return error;
    }
}
