package it.garlevan.tpf.common.containers;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

/** Scompone una stringa Json Web Token (JWT).
 * Un JWT e' costituito da 2 o 3 chunk con questi contenuti separati da un punto:
 * - Header, payload in base64, facoltativo firma in base64
 *
 *
 * <h1>Controllo JWT</h1>
 La verifica di JWT, detta verifica abbreviata, prevede la decodifica in Base64 del chunk
 "Header" e del chunk "Payload". Si tratta di operazioni basicissime che sono tipicamente supportate da tutti gli ambienti.
 La firma non viene controllata.
 */

public class JwtToken {

    /** Il token completo */
    public String token = "";
    /** Header I chunk rappresentano dapprima l'header decodificato  */
    public String header  = "";
    /** Payload sempre il payload deocdificato */
    public String payload = "";
    /** Firma (non decodificata), stringa vuota se assente */
    public String signature = "";

    /** Costruttore che parsa una stringa JWT e costruisce
     * header, payload, signature se esistono.
     * @param token la stringa JWT * @return un oggetto JwtToken valorizzato con i campi trovati
     * @throws IllegalArgumentException quando il token ha un numero di chunk errato (solo 2/3 chunk sono previsti
     * con questo formato)
     */
    public static JwtToken build(String token) throws IllegalArgumentException {
        JwtToken jwtToken = new JwtToken();
        // split drops trailing empty strings, so "h.p." gives 2 chunks and an empty signature,
        // "h.p.s.x" is rejected, and "" yields 1 chunk and is rejected.
        String[] chunks = token.split("\\.");

        // JWT fatti male, invece sono messaggi diversi
        if (chunks.length != 2 && chunks.length != 3) {
            throw new IllegalArgumentException("Expecting 2 or 3 chunks in JWT token, got: " + chunks.length);
        } else {
            jwtToken.token = token;
            jwtToken.header  = chunkToString(chunks, 0);
            // Header and payload are Base64url-decoded as UTF-8. Invalid Base64 makes the decoder
            // throw IllegalArgumentException out of build. The signature is kept undecoded.
            jwtToken.payload = chunkToString(chunks, 1);
            jwtToken.signature = getChunkAt(chunks, 2);
        }
        return jwtToken;
    }

    /** Ritorna chunks[chunkIndex] decodificato Base64, oppure una stringa vuota
     * se e' vuoto. */
    private static String chunkToString(String[] chunks, int chunkIndex) {
        String result = "";

        String chunk = chunks[chunkIndex];
        System.out.println("Chunk " + chunkIndex + " : " + chunk);
        if (chunk.length() > 0) {
            // URL-safe alphabet ('-' and '_'); trailing '=' padding is optional for this decoder.
            Base64.Decoder decoder = Base64.getUrlDecoder();
            result = new String(decoder.decode(chunk), StandardCharsets.UTF_8);
        }
        return result;
    }

    /** Ritorna l'elemento i-esimo dell'array, oppure una stringa vuota se non esiste */
    private static String getChunkAt(String[] chunks, int indexIfExists) {
        String result = "";
        // Index 2 is absent for a 2-chunk token, which gives "".
        if (indexIfExists < chunks.length) {
            result = chunks[indexIfExists];
        }
        return result;
    }

    /**
     * Compares all four public, mutable fields. Reassigning one changes hashCode for an instance
     * already stored in a hash-based collection.
     */
    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JwtToken jwtToken = (JwtToken) o;
        return token.equals(jwtToken.token) &&
                header.equals(jwtToken.header) &&
                payload.equals(jwtToken.payload) &&
                signature.equals(jwtToken.signature);
    }

    @Override public int hashCode()
    {
        return Objects.hash(token, header, payload, signature);
    }

    @Override public String toString()
    {
        // The output contains the full token and the decoded payload.
        return "JwtToken{" +
                "token='" + token + '\'' +
                ", header='" + header + '\'' +
                ", payload='" + payload + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
