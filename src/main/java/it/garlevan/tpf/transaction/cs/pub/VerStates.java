package it.garlevan.tpf.transaction.cs.pub;

/**
 * The state of a licence id as told by the licence server; errorCode 0 means valid.
 */
public class VerStates {
    public String id = "";
    /**
     * Stays -1, a refusal, unless the server sets it.
     */
    public int errorCode = -1;
}
