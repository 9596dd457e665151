package it.garlevan.tpf.transaction.cs.pub;

import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collection;
import java.util.List;

/**
 * Where {@link LicVer} reads and stores licences, and how it reaches the licence server.
 */
public abstract class LicVerConnector {

    /** The stored licences. */
    public abstract List<LicVerDb> fetch() throws TechException;

    /** Stores a licence and its state; a null licence keeps the one stored. */
    public abstract void updateDb(String id, String encrLic, String encrStatus) throws TechException;

    /** Asks the licence server for the licence of an id. */
    public abstract String fetchRemoteKey(String alertId) throws TechException;

    /** Asks the licence server the state of each id; code 0 means valid. */
    public abstract List<VerStates> verifyRemoteKeys(Collection<String> accIds) throws TechException;
}
