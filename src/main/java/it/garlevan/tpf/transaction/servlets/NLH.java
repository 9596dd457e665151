package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the data of an activation key that has been read: it must name a user and must not
 * have expired. {@link #run()} throws when the key cannot be used.
 */
public class NLH {
    private static final Logger logger = LoggerFactory.getLogger(NLH.class);

    private String appl = "";
    private String user = "";
    private String keys = "";
    private String expiry = "";
    private String plexId = "";
    private String productVersion = "";

    /** @param expiry expiry date as yyyy-MM-dd */
    public void setData(String appl, String user, String keys, String expiry, String plexId, String productVersion) {
        this.appl = Str.s(appl);
        this.user = Str.s(user);
        this.keys = Str.s(keys);
        this.expiry = Str.s(expiry);
        this.plexId = Str.s(plexId);
        this.productVersion = Str.s(productVersion);
    }

    public void run() throws TechException {
        // Without setData every field is empty, so run() fails here before the date is looked at.
        if (user.isEmpty()) {
            throw new TechException("The activation key names no user");
        }
        LocalDate until;
        try {
            // ISO yyyy-MM-dd only, after trimming spaces. Anything else, including an empty value,
            // is refused.
            until = LocalDate.parse(expiry.trim());
        } catch (DateTimeParseException e) {
            throw new TechException("The activation key has no valid expiry date: '" + expiry + "'");
        }
        // The key is good up to and including its expiry day.
        if (until.isBefore(LocalDate.now())) {
            throw new TechException("The activation key for '" + user + "' expired on " + expiry);
        }
        // Logged at warn level, so it still appears where info lines are filtered out.
        logger.warn("Activation key OK: appl '{}' user '{}' keys '{}' up to {} - plex {} - version {}",
                appl, user, keys, expiry, plexId, productVersion);
    }
}
