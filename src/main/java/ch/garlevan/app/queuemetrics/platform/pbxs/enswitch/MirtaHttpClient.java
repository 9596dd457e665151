package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the MirtaPBX proxy API: a query GETs BASEURL/pbx/proxyapi.php with key, tenant and the
 * parameters added, and returns the answer text as it is. Parameters are cleared by each query, so
 * one client can run several queries in a row.
 */
public class MirtaHttpClient {

    private static final Logger logger = LoggerFactory.getLogger(MirtaHttpClient.class);

    private String baseUrl = "";
    private String key = "";
    private String tenant = "";
    private boolean verbose = false;
    private final List<GarlevanHttpClient.HttpParm> parms = new ArrayList<>();

    public static MirtaHttpClient build(String baseUrl, String key, String tenant) {
        MirtaHttpClient c = new MirtaHttpClient();
        c.baseUrl = baseUrl;
        c.key = key;
        c.tenant = tenant;
        return c;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public MirtaHttpClient addParm(String name, String value) {
        parms.add(new GarlevanHttpClient.HttpParm(name, value));
        return this;
    }

    /**
     * Runs the query; an HTTP status other than 200 is a TechException.
     */
    public String runQuery() throws TechException {
        GarlevanHttpClient hc = new GarlevanHttpClient()
                .setUrl(Str.ensureEndsWith(baseUrl, "/") + "pbx/proxyapi.php", GarlevanHttpClient.Request.GET)
                .addParm("key", key)
                .addParm("tenant", tenant);
        // Copied and cleared before sending, so the parameters are gone even if the query then
        // throws.
        List<GarlevanHttpClient.HttpParm> sent = new ArrayList<>(parms);
        parms.clear();
        for (GarlevanHttpClient.HttpParm p : sent) {
            hc.addParm(p.name, p.value);
        }

        String res = hc.connect();
        if (verbose) {
            // Logs only the added parameters; the key and tenant are not in sent.
            logger.warn("MirtaPBX {} -> HTTP {}: '{}'", sent, hc.getHttpStatusCode(), res);
        }
        // Only exactly 200 succeeds; any other 2xx code also throws. The body itself is not
        // checked.
        if (hc.getHttpStatusCode() != 200) {
            throw new TechException("MirtaPBX answered HTTP " + hc.getHttpStatusCode() + " to " + sent);
        }
        return res;
    }
}
