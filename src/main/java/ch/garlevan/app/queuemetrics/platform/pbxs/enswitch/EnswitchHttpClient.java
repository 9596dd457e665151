package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the Enswitch JSON API. A query POSTs its parameters, with the login as auth_username and
 * auth_password, to BASEURL/method/ and reads the answer {"responses":[{code,message,key}],"data":...}:
 * a 2xx code gives the data, an allowed error code gives null, any other code a TechException.
 * A method starting with "$" is a path from the root of the server, not from the API base.
 */
public class EnswitchHttpClient {

    private static final Logger logger = LoggerFactory.getLogger(EnswitchHttpClient.class);

    /** Fields the project does not know are ignored. */
    private static final ObjectReader reader = GarlevanJsonSerializer.getMapper().reader()
            .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private String baseUrl = "";
    private String login = "";
    private String password = "";
    /**
     * Added parameters are never cleared, so every later runQuery on this client sends them again.
     */
    private final List<GarlevanHttpClient.HttpParm> parms = new ArrayList<>();
    /**
     * Keyed by the response code as a string, e.g. "404"; the value is used only as the log
     * message.
     */
    private final Map<String, String> allowedErrors = new HashMap<>();
    private boolean verbose = false;
    private boolean verboseSizeOnly = false;
    /**
     * Both timings are overwritten by each runQuery.
     */
    private long transactionTime = 0;
    private long jacksonTime = 0;

    /**
     * A base URL without a scheme, like "pbx.example.com/api/json", is taken as https.
     */
    public static EnswitchHttpClient build(String baseUrl, String login, String password) {
        EnswitchHttpClient c = new EnswitchHttpClient();
        // A URL with any scheme is kept as given.
        c.baseUrl = baseUrl.contains("://") ? baseUrl : "https://" + baseUrl;
        c.login = login;
        c.password = password;
        return c;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** When verbose, logs only the size of answers instead of the answers (e.g. for audio). */
    public EnswitchHttpClient setVerboseDisplaySizeOnly(boolean sizeOnly) {
        this.verboseSizeOnly = sizeOnly;
        return this;
    }

    public EnswitchHttpClient addParm(String name, String value) {
        parms.add(new GarlevanHttpClient.HttpParm(name, value));
        return this;
    }

    public EnswitchHttpClient addParm(String name, int value) {
        return addParm(name, Integer.toString(value));
    }

    /**
     * An answer with this code is not an error: it is logged with the message, and runQuery returns null.
     */
    public EnswitchHttpClient allowedErrorResponse(String code, String message) {
        allowedErrors.put(code, message);
        return this;
    }

    /** Milliseconds the last HTTP exchange took. */
    public long getTransactionTime() {
        return transactionTime;
    }

    /** Milliseconds the last answer took to parse. */
    public long getJacksonTime() {
        return jacksonTime;
    }

    /**
     * Runs a method of the API and returns its data as the given type; with a null type the data is
     * not read and null is returned.
     */
    public <T> T runQuery(String method, TypeReference<T> type) throws TechException {
        String url;
        if (method.startsWith("$")) {
            int i = baseUrl.indexOf('/', baseUrl.indexOf("://") + 3);
            url = (i < 0 ? baseUrl : baseUrl.substring(0, i)) + method.substring(1);
        } else {
            // Both parts get a trailing "/": method "calls/active/list" gives
            // ".../api/json/calls/active/list/".
            url = Str.ensureEndsWith(baseUrl, "/") + Str.ensureEndsWith(method, "/");
        }

        GarlevanHttpClient hc = new GarlevanHttpClient()
                .setUrl(url, GarlevanHttpClient.Request.POST)
                .setAccept("application/json")
                .addParm("auth_username", login)
                .addParm("auth_password", password);
        for (GarlevanHttpClient.HttpParm p : parms) {
            hc.addParm(p.name, p.value);
        }

        long t = System.currentTimeMillis();
        String body = hc.connect();
        // Covers only the HTTP exchange; parsing is timed separately in jacksonTime.
        transactionTime = System.currentTimeMillis() - t;
        int status = hc.getHttpStatusCode();
        if (verbose) {
            // The login and password are not in parms, so they do not reach this log line.
            logger.warn("Enswitch {} {} -> HTTP {} in {}ms: {}", url, parms, status, transactionTime,
                    verboseSizeOnly ? body.length() + " chars" : body);
        }

        t = System.currentTimeMillis();
        try {
            // A blank body is not parsed; the HTTP status then stands as the code.
            JsonNode root = body.isBlank() ? null : reader.readTree(body);
            JsonNode rn = root == null ? null : root.path("responses").path(0);
            SvcResponse resp = rn == null || rn.isMissingNode() ? null : reader.treeToValue(rn, SvcResponse.class);
            // The code of the first response wins over the HTTP status. Example: code "404" under
            // HTTP 200 fails; with no responses entry, HTTP 200 succeeds.
            String code = resp != null ? resp.code : Integer.toString(status);

            // Only codes starting with "2" succeed, e.g. "200" or "201".
            if (!code.startsWith("2")) {
                if (allowedErrors.containsKey(code)) {
                    logger.warn("Enswitch {}: {} ({})", method, allowedErrors.get(code), resp);
                    return null;
                }
                throw new TechException("Enswitch " + method + " failed: " + (resp != null ? resp : "HTTP " + status));
            }
            // Checked after the code, so a null type still reports failures.
            if (type == null) {
                return null;
            }
            JsonNode data = root == null ? null : root.get("data");
            // A missing or JSON-null "data" on success is an error, while an allowed error code
            // returns null.
            if (data == null || data.isNull()) {
                throw new TechException("Enswitch " + method + " returned no data");
            }
            return reader.forType(type).readValue(data);
        } catch (IOException e) {
            throw new TechException("Cannot read Enswitch answer to " + method, e);
        } finally {
            // In finally so jacksonTime is set even when parsing or the code check throws.
            jacksonTime = System.currentTimeMillis() - t;
        }
    }
}
