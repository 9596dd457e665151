package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlSignature {

    private static final Logger logger = LoggerFactory.getLogger(UrlSignature.class);

    /** Per-process random salt used for URL signatures */
    private static final String randomId = Str.getRandomString("qwertzuiopasdfghjklnmyxcvb", 20) ;

    public static final String CTXT_AUTH_URL        = "AUTH_url";
    public static final String CTXT_AUTH_URL_SIG    = "AUTH_url_sig";

    final String salt;

    // These two fields are only filled after a "computeSignature" method is called
    public String url = "";
    public String signature = "";

    /**
     * Only reachable through build() or buildFixed(), so every instance has its salt fixed at
     * construction.
     */
    private UrlSignature(String salt) {
        this.salt = salt;
    }

    /** Returns an instance salted with the per-process random id */
    public static UrlSignature build() {
        return buildFixed(randomId);
    }

    /**
     * Build a signature with a given salt.
     *
     * @param salt the salt to prepend to URLs
     * @return a signature
     */
    public static UrlSignature buildFixed(String salt) {
        return new UrlSignature(salt);
    }

    /** Computer the full signature against the currently set fields URL + salt */
    public String computeSignature(String url) {
        if (Str.isEmpty(url)) {
            return "";
        }

        this.url = url;
        // The salt goes in front of the URL, so the same URL hashed under two different salts
        // gives two different signatures.
        this.signature = U.sha256(this.salt + url);

        return this.signature;
    }

    /**
     * Case-insensitive comparison, so hex signatures in upper or lower case both pass; as a side
     * effect this overwrites url and signature.
     */
    public boolean checkUrl(String url, String signature) {
        final boolean result;
        result = computeSignature(url).equalsIgnoreCase(signature);
        return result;
    }

    /** Given a forwarding URL, it generates a signature and sets the appropriate
     * vars in the HTTP context.
     */
    public static void setupRedirectionInContext(LContext ctx, String forwardingUrl) {
        final UrlSignature us = build();
        ctx.putS(CTXT_AUTH_URL, forwardingUrl);
        ctx.putS(CTXT_AUTH_URL_SIG, us.computeSignature(forwardingUrl));
    }

    /** Clears the variable from any eventual data that might be left from previous sessions */
    public static void noRedirectionInContext(LContext ctx) {
        ctx.putS(CTXT_AUTH_URL, "");
        ctx.putS(CTXT_AUTH_URL_SIG, "");
    }

    /** Convenience metho for creating redirecting login URL's */
    public static String createRedirectingLoginUrl(String url) {
        return UrlSignature.build().asLoginUrl(url);
    }

    /** Given a URL it prepares a signed qm_start.do login URL */
    public String asLoginUrl(String url) {
        // Only the URL value is URL-encoded; the signature is put in as U.sha256 returns it.
        return Str.str("qm_start.do?", UrlSignature.CTXT_AUTH_URL, "=", Str.urlencode(url),
                    "&", UrlSignature.CTXT_AUTH_URL_SIG, "=", this.computeSignature(url)   );
    }

    /** Goes through the context, and if exists and correct, returns the forwarding URL.
     * If it was unsigned or unparsable, it just returns an empty string (and logs an error).
     */
    public String readRedirectionUrl(LContext ctx) {
        final String url = ctx.getS(CTXT_AUTH_URL);
        // A missing or empty URL is the normal no-redirect case, so it returns "" without logging.
        if (Str.isEmpty(url)) {
            // No url is ok, no logs
            return "";
        }
        final String sig = ctx.getS(CTXT_AUTH_URL_SIG);
        // The URL is returned only when its signature, recomputed with this instance's salt,
        // matches.
        if (checkUrl(url, sig)) {
            return url;
        }
        else {
            logger.error("Invalid signed URL: '{}' with signature '{}' - won't redirect", url, sig);
            return "";
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UrlSignature{");
        sb.append("salt='").append(salt).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", signature='").append(signature).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
