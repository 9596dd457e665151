package it.garlevan.tpf.transaction.user;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * One-time passwords, for the application calling itself over HTTP on behalf of a user
 * (e.g. the cron jobs): getNewSecret() issues a random secret for a login, and LogOn accepts
 * it once, in place of the password, within a few minutes.
 */
public class SecretOTP {

    /**
     * Ten minutes: 10 × 60 × 1000 = 600000 ms from the moment a secret is issued.
     */
    private static final long VALIDITY_MS = 10 * 60 * 1000L;

    private static final SecretOTP INSTANCE = new SecretOTP();

    private final SecureRandom random = new SecureRandom();

    /** secret to its login and expiry time */
    private final Map<String, Issued> secrets = new HashMap<>();

    private record Issued(String login, long expiresAt) {
    }

    public static SecretOTP getInstance() {
        return INSTANCE;
    }

    /** A new secret for the given login. */
    public synchronized String getNewSecret(String login) {
        dropExpired();
        // 24 random bytes give 48 hex digits, so a secret is "otp" plus 48 characters, 51 in all.
        byte[] b = new byte[24];
        random.nextBytes(b);
        String secret = "otp" + HexFormat.of().formatHex(b);
        secrets.put(secret, new Issued(login, System.currentTimeMillis() + VALIDITY_MS));
        return secret;
    }

    /**
     * Whether the secret was issued for this login and has not expired. The secret is used
     * up: it is accepted only once.
     */
    public synchronized boolean useSecret(String login, String secret) {
        dropExpired();
        Issued i = secrets.get(secret);
        if (i == null || !i.login().equals(login)) {
            return false;
        }
        // The secret is removed only on a match, so a try with the wrong login leaves it usable
        // for its own login until it expires.
        secrets.remove(secret);
        return true;
    }

    private void dropExpired() {
        long now = System.currentTimeMillis();
        // The comparison is strict: a secret still counts at the very millisecond of its expiry.
        secrets.values().removeIf(i -> i.expiresAt() < now);
    }
}
