package it.garlevan.tpf.transaction.cs;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The crypto features licences need: the product's public key (X.509 encoded DSA key, shipped
 * as the resource licence.pub beside this class) and a JVM able to verify with it.
 */
public class CryFeatIniter {

    /**
     * No leading slash, so it is looked up in this class's package.
     */
    static final String KEY_RESOURCE = "licence.pub";

    /** The public key bytes, or null when the key is not shipped or cannot be read. */
    public static byte[] publicKey() {
        try (InputStream in = CryFeatIniter.class.getResourceAsStream(KEY_RESOURCE)) {
            // A missing resource gives a null stream and so a null key; the stream is closed
            // either way.
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** Throws unless the key is there and the JVM can build a verifier for it. */
    public void verify() throws TechException {
        byte[] k = publicKey();
        // An empty resource counts as missing.
        if (k == null || k.length == 0) {
            throw new TechException("No licence public key (" + KEY_RESOURCE + ")");
        }
        try {
            // The bytes must be an X.509 encoded DSA key; anything else throws and becomes a
            // TechException.
            PublicKey key = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(k));
            // Only builds the verifier; no signature is checked here.
            Signature.getInstance(key.getAlgorithm()).initVerify(key);
        } catch (GeneralSecurityException e) {
            throw new TechException("Licence crypto not available: " + e);
        }
    }
}
