// A stand-in for an OAuth2 sign-in provider (Google's authorization-code flow, autenticazione/sso/AuthGoogle),
// for tests and tries here (this machine reaches no such provider). It answers the calls a sign-in makes
// through addresses the code takes from its settings: the browser's authorize request (GET /auth: sends the
// browser back to redirect_uri with a one-time code and the state it was given), the server's code
// exchange (POST /token: a code it issued gives an access token once, any other code a 400) and the profile
// fetch (GET /profile: a token it issued, as a bearer token, gives the profile of its one user EMAIL, any
// other a 401). Needs only the JDK:  java stubs/sso/SsoProviderStandIn.java [port]   (default 8095); then
// sso.driver=google, sso.google.authUri=http://127.0.0.1:8095/auth, sso.google.tokenUri=http://127.0.0.1:8095/token,
// sso.google.profileUri=http://127.0.0.1:8095/profile
package sso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoProviderStandIn {

    /** The e-mail of the one user it signs in. */
    public static final String EMAIL = "sso.user@example.com";

    public static void main(String[] a) throws IOException {
        System.out.println("Sign-in provider stand-in on port " + start(a.length > 0 ? Integer.parseInt(a[0]) : 8095).getAddress().getPort());
    }

    /** Starts the stand-in on the loopback address (port 0: any free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Set<String> codes = ConcurrentHashMap.newKeySet(), tokens = ConcurrentHashMap.newKeySet();
        // Any client_id and redirect_uri get a code with no sign-in step, unlike Google, which
        // checks both against the registered client.
        s.createContext("/auth", x -> {
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            String code = "c" + UUID.randomUUID();
            codes.add(code);
            x.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code
                    + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8));
            x.sendResponseHeaders(302, -1);
            x.close();
        });
        s.createContext("/token", x -> {
            String code = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("code");
            // Client id, secret and redirect_uri go unchecked, and the token never expires despite
            // expires_in, unlike Google.
            boolean ok = code != null && codes.remove(code) && tokens.add("at-" + code);
            reply(x, ok ? 200 : 400, ok ? "{\"access_token\":\"at-" + code + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}"
                    : "{\"error\":\"invalid_grant\"}");
        });
        s.createContext("/profile", x -> {
            boolean ok = tokens.contains(String.valueOf(x.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""));
            reply(x, ok ? 200 : 401, ok ? "{\"sub\":\"sso-1\",\"name\":\"Sso User\",\"email\":\"" + EMAIL + "\"}" : "{\"error\":\"invalid_token\"}");
        });
        s.start();
        return s;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static void reply(HttpExchange x, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
