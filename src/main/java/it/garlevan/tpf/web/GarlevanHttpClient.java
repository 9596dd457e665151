/*
 * Builds and sends one HTTP GET or POST request at a time through HttpURLConnection, follows
 * redirects by hand, and keeps the last status code, body and elapsed time on the instance.
 * Callers configure it through chained setters (URL and mode, headers, query or form parameters or
 * a raw body, timeouts, redirect limit) and then call connect. connect encodes the payload once
 * and loops over connectHttp until it gets a non-redirect answer or runs out of redirects. When a
 * mock is attached, connect hands the same inputs to the mock instead of the network and copies
 * back its status, result, time and Location header. reset restores the defaults so one instance
 * can be reused.
 */
package it.garlevan.tpf.web;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.StringJoiner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nothing here is synchronized: the setters, connect and the getters all read and write the same
 * fields, so an instance serves one request sequence at a time.
 */
public class GarlevanHttpClient {
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    private static final Logger logger = LoggerFactory.getLogger(GarlevanHttpClient.class);
    /**
     * When non-null, connect never opens a network connection and takes every result from this
     * object.
     */
    GarlevanHttpClientMock mock = null;
    boolean verbose = false;
    String encoding;
    String url;
    /**
     * Set to GET by reset; setRawBody forces POST.
     */
    Request mode; // POST, GET
    List<HttpParm> parameters; // queryform parameters
    String rawBody; // raw body in alternativa ai parametri
    Map<String, String> httpHeaders; // extra header
    boolean abortOnErrors;
    int connectTimeout;
    int readTimeout;
    /**
     * Upper bound on the Location hops connect follows; with 0, the first redirect response is
     * returned as it is, with an empty body.
     */
    int maxRedirects;
    /**
     * Milliseconds spent in the last connectHttp call, or the time reported by the mock; it is set
     * even when the call fails.
     */
    long transactiontime;
    /**
     * Body of the last response; connectHttp leaves it empty for any status other than 200.
     */
    String result;
    int status;

    static {
        try {
            var trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }

            final X509TrustManager defaultTrustManager = x509TrustManager;

            TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }

                        public void checkClientTrusted(
                                X509Certificate[] certs, String authType) {
                            checkTrusted(certs, authType, false);
                        }

                        public void checkServerTrusted(
                                X509Certificate[] certs, String authType) {
                            checkTrusted(certs, authType, true);
                        }

                        private void checkTrusted(X509Certificate[] certs, String authType, boolean serverSide) {
                            if (defaultTrustManager == null) {
                                return;
                            }

                            try {
                                if (serverSide) {
                                    defaultTrustManager.checkServerTrusted(certs, authType);
                                } else {
                                    defaultTrustManager.checkClientTrusted(certs, authType);
                                }
                            } catch (CertificateException e) {
                                String subject = certs != null && certs.length > 0
                                        ? certs[0].getSubjectX500Principal().getName()
                                        : "?";
                                logger.error("Certificato {} non valido per {} (proseguo comunque, trust-all attivo): {}",
                                        serverSide ? "server" : "client",
                                        subject,
                                        e.getMessage(),
                                        e);
                            }
                        }
                    }
            };

            // All-trusting host name verifier
            HostnameVerifier allHostsValid = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };

            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * All defaults come from reset, so a fresh instance and a reset one behave the same.
     */
    public GarlevanHttpClient() {
        super();
        reset();
    }

    /**
     * Restores every field except mock and verbose; the header map is replaced, so an earlier
     * Authorization header is dropped and only Accept and User-Agent are put back.
     */
    public void reset() {
        encoding = U.UTF8.name();
        url = "";
        mode = Request.GET;
        parameters = new ArrayList<>();
        rawBody = null;
        httpHeaders = new HashMap<>();
        abortOnErrors = false;
        // Both timeouts follow the JVM-wide system properties when they are set, otherwise they
        // default to 30000 ms for connecting and 120000 ms for reading.
        connectTimeout = U.cint(System.getProperty("sun.net.client.defaultConnectTimeout", "30000"));
        readTimeout = U.cint(System.getProperty("sun.net.client.defaultReadTimeout", "120000"));
        maxRedirects = 10;
        transactiontime = 0;
        result = "";
        status = 0;
        this.setAccept("*/*");
        this.setUA(Web.getUserAgent());
    }

    // Standard methods

    /**
     *
     * @param url url string CON i parametri passati con GET, altrimenti aggiungere
     *            con i NOMI COME SONO PASSATI
     */
    public GarlevanHttpClient setUrl(String url, Request mode) {
        this.url = url;
        this.mode = mode;
        return this;
    }

    public GarlevanHttpClient withMock(GarlevanHttpClientMock mock) {
        this.mock = mock;
        return this;
    }

    public GarlevanHttpClient setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        return this;
    }

    public GarlevanHttpClient setMaxRedirects(int maxRedirects) {
        this.maxRedirects = maxRedirects;
        return this;
    }

    public GarlevanHttpClient setUA(String UA) {
        return setHeader(HEADER_USER_AGENT, UA);
    }

    public GarlevanHttpClient setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public GarlevanHttpClient setAccept(String accept) {
        return setHeader(HEADER_ACCEPT, accept);
    }

    public GarlevanHttpClient setBearerToken(String bearerToken) {
        // Both auth setters write the same Authorization key, so whichever is called last wins.
        return setHeader(HEADER_AUTHORIZATION, Str.str("Bearer ", bearerToken));
    }

    public GarlevanHttpClient setBasicAuth(String userName, String password) {
        // The credential is userName, a colon and password, passed through Str.b64encodeStr; for
        // example "u" and "p" become "Basic " followed by the encoding of "u:p".
        return setHeader(HEADER_AUTHORIZATION, Str.str("Basic ", Str.b64encodeStr(Str.str(userName, ":", password))));
    }

    /** Override esistente */
    public GarlevanHttpClient setHeader(String name, String value) {
        // The map is keyed by the exact name, so only a name with the same case overrides an
        // earlier value; "accept" and "Accept" would be two entries.
        httpHeaders.put(name, value);
        return this;
    }

    public GarlevanHttpClient setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    /** Va sempre aggiunto il parametro con i NOMI COME SONO PASSATI */
    public GarlevanHttpClient addParm(String name, String value) {
        // Parameters keep their insertion order and duplicates are allowed; each one becomes its
        // own name=value pair.
        var p = new HttpParm(name, value);
        parameters.add(p);
        return this;
    }

    /** In modalita' RAW si passa una stringa INTERA senza codificare i parametri */
    public GarlevanHttpClient setRawBody(String rawBody) {
        // A later setUrl(..., GET) switches the mode back while rawBody stays set; connect then
        // appends the raw body to the URL instead of posting it.
        this.rawBody = rawBody;
        this.mode = Request.POST;
        return this;
    }

    /**
     * Returns the body of the final response; the payload is built once before the loop, so every
     * redirect hop carries the same query or body. Failures surface as TechException from
     * connectHttp or from the mock.
     */
    public String connect() throws TechException {
        // codifico comunque i parms che gli passo perche' verranno usati
        var sb = rawBody != null ? rawBody : encodedParms("");
        // A local copy of the limit, so the field stays unchanged and every connect call starts
        // with the full budget.
        int maxRedirects = this.maxRedirects; // Fisso i tentativi per sicurezza
        String initialUrl = this.url;
        String currentUrl = initialUrl;

        while (true) {
            String urlWithParms = mode == Request.GET ? currentUrl + (currentUrl.indexOf('?') > 0 ? "&" : "?") + sb
                    : currentUrl;
            String redirectUrl = "";
            if (mock == null) {
                redirectUrl = connectHttp(urlWithParms, sb);
            } else {
                // The mock gets the URL without parameters and the full request URL as separate
                // values.
                mock.setInputs(currentUrl, mode, parameters, this.rawBody, httpHeaders, abortOnErrors, urlWithParms);
                mock.mock();
                status = mock.status;
                transactiontime = mock.transactiontime;
                result = mock.result;
                // The Location header is looked up with exactly this key in the headers the mock
                // reported.
                redirectUrl = Str.s(mock.serverHttpHeaders.get("Location"));
            }
            if (verbose) {
                var logMessage = "Request " + urlWithParms + " (" + mode + ") Status:" + status + " Resp:"
                        + result.length() + " Took:"
                        + transactiontime + "ms";
                logger.error(logMessage);
            }

            // The loop stops on a non-redirect status, a missing Location, or an exhausted budget.
            // With maxRedirects 1, a first 302 is followed and the budget drops to 0; a second 302
            // is then returned with result "".
            if (!isRedirectStatus(status) || Str.isEmpty(redirectUrl) || maxRedirects <= 0) {
                return result;
            }

            if (verbose) {
                logger.error("Redirect " + status + ": " + currentUrl + " -> " + redirectUrl + " (" + maxRedirects
                        + " remaining)");
            }
            maxRedirects--;
            currentUrl = GarlevanHttpClient.resolveRedirectUrl(currentUrl, redirectUrl);
        }
    }

    /**
     * Makes one attempt: it sets status, result and transactiontime as side effects and returns
     * the Location value for a redirect status, or "" otherwise.
     */
    private String connectHttp(String urlWithParms, String sb) throws TechException {
        long funcStart = System.currentTimeMillis();
        InputStream is = null;
        OutputStreamWriter wr = null;
        String redirectUrl = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) URI.create(urlWithParms).toURL().openConnection();
            // Automatic following is off so that connect controls each hop and can withhold
            // Authorization when the host changes.
            conn.setInstanceFollowRedirects(false);
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setRequestProperty(HEADER_ACCEPT_CHARSET, encoding);
            for (var entry : httpHeaders.entrySet()) {
                // Authorization is sent only when the target host matches the host of the
                // configured url, ignoring case; after a redirect to another host it is left out.
                if (HEADER_AUTHORIZATION.equalsIgnoreCase(entry.getKey()) && !isInitialHost(urlWithParms)) {
                    continue;
                }
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            if (mode == Request.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                if (rawBody == null) {
                    // Mando tutto come parametri
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoding);
                } else {
                    // Mando il body raw con un content type propedeutico
                    if (!httpHeaders.containsKey("Content-Type")) {
                        conn.setRequestProperty("Content-Type", "application/json;charset=" + encoding);
                    }
                }
                wr = new OutputStreamWriter(conn.getOutputStream(), U.UTF8);
                wr.write(sb);
                wr.flush();
            }

            // Reading the response code is what sends the request; if anything fails before this
            // line, status keeps its previous value.
            this.status = conn.getResponseCode();
            result = "";
            // Only exactly 200 reads the body; other 2xx answers such as 201 leave result empty.
            if (status == 200) {
                is = conn.getInputStream();
                // The "\\A" delimiter makes the Scanner return the whole stream as one token; an
                // empty stream gives "".
                Scanner s = new Scanner(is, encoding).useDelimiter("\\A");
                result = s.hasNext() ? s.next() : "";
            } else if (isRedirectStatus(status)) {
                redirectUrl = Str.s(conn.getHeaderField("Location"));
            }
        } catch (Throwable e) {
            logger.error("Error accessing " + urlWithParms, e);
            throw new TechException("Error accessing HTTP URL");
        } finally {
            U.close(wr);
            U.close(is);
            // Timing runs in finally, so failed attempts also report how long they took.
            transactiontime = System.currentTimeMillis() - funcStart;
        }
        return redirectUrl;
    }

    private boolean isInitialHost(String targetUrl) {
        // Compared with the host of the initial url field; if that URL has no host, the result is
        // false and Authorization is never sent.
        String initialHost = URI.create(url).getHost();
        return initialHost != null && initialHost.equalsIgnoreCase(URI.create(targetUrl).getHost());
    }

    private static boolean isRedirectStatus(int status) {
        // 303 is not treated as a redirect, so a 303 answer is returned directly with an empty
        // body.
        return status == 301 || status == 302 || status == 307 || status == 308;
    }

    private static String resolveRedirectUrl(String currentUrl, String redirectUrl) {
        try {
            return new URI(currentUrl).resolve(redirectUrl).toString();
        } catch (URISyntaxException e) {
            return redirectUrl;
        }
    }

    /** Gli passo in entrata una stringa gia' formattata (opzionale) */
    protected String encodedParms(String initString) {
        if (parameters.isEmpty())
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append(initString);
        int i = 0;
        for (HttpParm parm : parameters) {
            // The counter places '&' only between pairs, never before the first one.
            if (i > 0)
                sb.append("&");
            sb.append(Esc.urlencode(parm.name)).append("=").append(Esc.urlencode(parm.value));
            i++;
        }
        return sb.toString();
    }

    public int getHttpStatusCode() {
        return status;
    }

    public String getHttpResult() {
        return result;
    }

    public enum Request {
        GET, POST;
    }

    /**
     * Immutable name and value pair; connect and the mock both read it.
     */
    public static class HttpParm {
        public final String name;
        public final String value;

        public HttpParm(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return "HttpParm{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Empties only the parameter list; url, headers, rawBody and the last results stay, unlike
     * reset.
     */
    public void clearParams() {
        parameters.clear();
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", GarlevanHttpClient.class.getSimpleName() + "[", "]")
                .add("mock=" + mock)
                .add("verbose=" + verbose)
                .add("encoding='" + encoding + "'")
                .add("url='" + url + "'")
                .add("mode=" + mode)
                .add("parameters=" + parameters)
                .add("rawBody='" + rawBody + "'")
                .add("httpHeaders=" + httpHeaders)
                .add("abortOnErrors=" + abortOnErrors)
                .add("connectTimeout=" + connectTimeout)
                .add("readTimeout=" + readTimeout)
                .add("maxRedirects=" + maxRedirects)
                .add("transactiontime=" + transactiontime)
                .add("result='" + result + "'")
                .add("status=" + status)
                .toString();
    }
}
