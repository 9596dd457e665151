package it.garlevan.tpf.transaction.cs.pub;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.LicenceException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.CryFeatIniter;
import it.garlevan.tpf.transaction.cs.CryLicMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies the stored licences. A licence is valid only when the licence server confirms its id
 * and its signature matches the product's public key; with no key, or no answer from the
 * server, no licence is valid.
 */
public class LicVer {
    private static final Logger logger = LoggerFactory.getLogger(LicVer.class);

    private LicVerConnector connector = null;

    public void setConnector(LicVerConnector connector) {
        this.connector = connector;
    }

    /** Returns the valid licences; the state of each is written back through the connector. */
    public List<LicEntry> check() throws TechException {
        // Every early return hands back this empty list, so a missing key or an unreachable server
        // means no licence is valid, not an exception.
        List<LicEntry> valid = new ArrayList<>();
        byte[] publicKey = CryFeatIniter.publicKey();
        if (publicKey == null) {
            logger.error("No licence public key: no licence can be verified");
            return valid;
        }

        List<LicVerDb> stored = connector.fetch();
        List<String> ids = new ArrayList<>();
        for (LicVerDb l : stored) {
            ids.add(l.id);
            // A licence known only by its id is fetched from the server and stored.
            if (Str.isEmpty(l.encrLic)) {
                try {
                    // Trimmed so a reply made only of blanks counts as no licence and is not
                    // stored.
                    l.encrLic = Str.s(connector.fetchRemoteKey(l.id)).trim();
                    if (!l.encrLic.isEmpty()) {
                        connector.updateDb(l.id, l.encrLic, l.encrStatus);
                    }
                } catch (TechException e) {
                    // A failed fetch only skips this licence. It is still sent to the server and
                    // is refused later for its empty licence.
                    logger.error("Cannot fetch licence {}: {}", l.id, e.getMessage());
                }
            }
        }

        Map<String, Integer> states = new HashMap<>();
        try {
            for (VerStates s : connector.verifyRemoteKeys(ids)) {
                states.put(s.id, s.errorCode);
            }
        } catch (TechException e) {
            logger.error("Licence server not reachable: {}", e.getMessage());
            return valid;
        }

        for (LicVerDb l : stored) {
            // An id the server gave no answer for gets -1, so it is stored and refused like any
            // other error code.
            int code = states.getOrDefault(l.id, -1);
            // The server's code is stored before the signature is checked, so a licence that fails
            // the signature check still has 0 stored.
            connector.updateDb(l.id, null, String.valueOf(code));
            if (code != 0 || Str.isEmpty(l.encrLic)) {
                logger.error("Licence {} refused, code {}", l.id, code);
                continue;
            }
            CryLicMan clm = new CryLicMan();
            clm.setPublicK(publicKey);
            try {
                clm.validate(l.encrLic);
                valid.add(new LicEntry(l.id, clm.text));
            } catch (LicenceException e) {
                logger.error("Licence {} not valid: {}", l.id, e.getMessage());
            }
        }
        return valid;
    }
}
