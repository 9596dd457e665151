package it.garlevan.tpf.transaction.cs.pub;

/**
 * A stored licence: its id, the signed licence and its last known state.
 */
public class LicVerDb {
    /**
     * Empty by default. An empty encrLic makes check() fetch the licence from the server.
     */
    public String id = "";
    public String encrLic = "";
    public String encrStatus = "";
}
