/*
 * Relays one HTTP GET from a remote URL to a servlet response, so a client can play media with
 * byte-range requests through this server. build sets the URL and a User-Agent, withHeader and
 * withFilename add settings, and stream then forwards chosen request headers, opens the
 * connection, copies the status and chosen response headers, and pumps the body through. Each
 * instance keeps counters, error flags and timestamps that report and totalDurationMs read
 * afterwards; the counters are never reset, so an instance fits a single stream call.
 */
package ch.garlevan.app.queuemetrics.platform.playback;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRangeStreamerProxy {

    private final static Logger logger = LoggerFactory.getLogger( HttpRangeStreamerProxy.class );

    URL url=null;
    String filename=null;
    /**
     * Headers sent upstream, one value per name; filled by build, callers and
     * transferRequestHeaders before openConnection applies them.
     */
    Map<String,String> headers=new HashMap<>();
    /**
     * Upstream response code, or -1 while no response has been read.
     */
    int status=-1;
    long bytesThrough=0;
    int chunksThrough=0;
    /**
     * Starts true and turns false only when the upstream status is in the accepted range.
     */
    boolean connectionError=true;
    /**
     * Set when opening the connection or copying the body fails with an IOException.
     */
    boolean streamingError=false;
    Map<String, List<String>> responseHeaders = new HashMap<>();

    // For reporting purposes
    long startedAt=0;
    long connectedAt=0;
    long finishedAt=0;

    public static HttpRangeStreamerProxy build(URL u) {
        HttpRangeStreamerProxy out = new HttpRangeStreamerProxy();
        // A null URL, including one the String overload could not parse, fails here with
        // IllegalArgumentException.
        if (u==null) throw new IllegalArgumentException("URL cannot be null");
        out.url = u;
        logger.info("HttpRangeStreamer created for: " + u.toString() );
        out.withHeader("User-Agent", "Garlevan QueueMetrics 26.10.3 11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m");
        return out;
    }

    /**
     * Parse failures are only logged and leave u null, so the call still ends in build(URL)
     * throwing IllegalArgumentException.
     */
    public static HttpRangeStreamerProxy build( String url ) {
        URL u = null;
        try {
            if (url == null) {
                logger.error("No URL given");
            } else {
                u = URI.create(url).toURL();
            }
        } catch (MalformedURLException e) {
            logger.error("Malformed URL: '" + url + "'");
        }
        return build(u);
    }

    public HttpRangeStreamerProxy withFilename( String fn ) {
        this.filename=fn;
        return this;
    }

    /**
     * A later call with the same name replaces the earlier value.
     */
    public HttpRangeStreamerProxy withHeader(String nome, String val) {
        logger.info("Adding: " + nome);
        headers.put(nome, val);
        return this;
    }

    /**
     * Returns the bytes copied to the client. Any Throwable is logged and swallowed, so callers
     * learn the outcome from status, the flags and this value.
     */
    public long stream(HttpServletRequest req, HttpServletResponse resp) {
        HttpURLConnection conn = null;
        startedAt = System.currentTimeMillis();
        try {
            // Only a selected set of request headers is forwarded
            transferRequestHeaders(req,
                "Accept", "Range", "If-Range",
                "accept-language", "referer");
            // If the connection fails, conn is null and status stays -1, so the client gets a
            // gateway error instead.
            conn = openConnection();
            connectedAt = System.currentTimeMillis();
            resp.setStatus(status > 0 ? status : HttpServletResponse.SC_BAD_GATEWAY);

            // Only statuses from 200 to 300 inclusive forward headers and body; any other status
            // leaves the response with just the status code.
            if (status>=200 && status<=300 ) {
                connectionError=false;
                transferResponseHeaders(resp,
                    "Accept-Ranges", "Content-Range", "Content-Length",
                    "Cache-Control", "Content-Type","Content-Disposition");
                // A filename replaces any upstream Content-Disposition and adds Content-Location,
                // which is why these setHeader calls come after the header copy.
                if (filename!=null) {
                    resp.setHeader("Content-Location", filename);
                    resp.setHeader("Content-Disposition", "inline; filename=\"" + filename + "\"");
                }
                copyDataBackToBack( conn, resp );
            } else {
                connectionError=true;
                logger.error("HTTP Error:" + status + " Response headers: " + responseHeaders );
            }
        } catch (Throwable e ) {
            logger.error("Unexpected error in main loop", e );
        } finally {
            // disconnect runs even after a failed copy so the upstream connection is released.
            if (conn != null ) {
                try {
                    conn.disconnect();
                } catch (Throwable tt) {
                    logger.error("When closing connection", tt);
                }
            }
        }
        return bytesThrough;
    }


    protected HttpURLConnection openConnection() {
        HttpURLConnection out = null;
        try {
            // Redirects are followed, so status is that of the final response.
            out = (HttpURLConnection) url.openConnection();
            out.setInstanceFollowRedirects(true);
            out.setRequestMethod("GET");
            for (Map.Entry<String, String> entry: headers.entrySet() ) {
                out.setRequestProperty(entry.getKey(), entry.getValue());
            }
            out.setDoOutput(false);
            out.setDoInput(true);
            // Force connection to happen
            status = out.getResponseCode();
            responseHeaders=out.getHeaderFields();
        } catch (IOException e) {
            // On IOException out becomes null and status keeps its earlier value, normally -1.
            streamingError=true;
            logger.error("Error opening stream", e );
            out = null;
        }
        return out;
    }

    protected void transferResponseHeaders(HttpServletResponse resp, String... names) {
        for (String name: names) {
            // Each upstream value is set in turn with setHeader, so for a repeated header the
            // client gets the last value.
            if (responseHeaders.containsKey(name) ) {
                for (String v : responseHeaders.get(name)) {
                    resp.setHeader(name, v);
                }
            }
        }
    }

    protected void transferRequestHeaders( HttpServletRequest req, String... names ) {
        for (String name : names ) {
            // Iterate on all values: the same header may appear more than once
            final Enumeration<String> hh = req.getHeaders(name);
            for (String h : Collections.list(hh) ) {
                withHeader(name, h);
            }
        }
    }

    /**
     * Forwards every request header, unlike the selected list that stream uses.
     */
    protected void transferAllRequestHeaders( HttpServletRequest req) {
        final Enumeration<String> en = req.getHeaderNames();
        for (String hName : Collections.list(en) ) {
            final Enumeration<String> hh = req.getHeaders(hName);
            for (String h : Collections.list(hh) ) {
                withHeader(hName, h);
            }
        }
    }

    protected void copyDataBackToBack(HttpURLConnection conn, HttpServletResponse resp ) {
        // Cleared at the start so the flag reflects only this copy.
        streamingError=false;
        final int size = 4096;
        InputStream is = null;
        BufferedInputStream bis = null;
        OutputStream os = null;
        byte[] data = null;
        int n=-1;
        try {
            is = conn.getInputStream();
            bis =new BufferedInputStream(is);
            os = resp.getOutputStream();
            data = new byte[size];
            // Copies in reads of up to 4096 bytes, and bytesThrough and chunksThrough grow per
            // read so an error can say how far it got. Example: 10000 bytes arriving as reads of
            // 4096, 4096 and 1808 give 3 chunks.
            while ( (n=bis.read(data) )!=-1) {
                bytesThrough+=n;
                chunksThrough++;
                os.write(data, 0, n);
            }
            os.flush();
        } catch (IOException ie) {
            // Sometimes we lose the connection
            streamingError=true;
            String es = U.stringifyException(ie);
            final String extra = " after " + bytesThrough + " bytes / " + chunksThrough + " chunks.";
            // The exception text separates client aborts, logged without a stack trace, from other
            // transfer errors.
            if ( es.contains("Broken pipe") ) {
                logger.error("Client aborted (1)" + extra);
            } else if (es.contains("ClientAbortException")) {
                logger.error("Client aborted (2)" + extra);
            } else {
                logger.error("Transfer Back2back error" + extra, ie );
            }
        } finally {
            // Closes the buffered wrapper first, then the raw stream and the servlet output; close
            // errors are ignored.
            closeNoLogging(bis);
            closeNoLogging(is);
            closeNoLogging(os);
        }
        // Set after the copy whether it finished or failed; totalDurationMs uses it to tell a
        // streamed call from one that never reached the copy.
        finishedAt = System.currentTimeMillis();
    }

    /**
     * Example: status 206 with 8192 bytes in 2 chunks, 40 ms to connect and 300 ms of streaming
     * gives a status line, a download line with those counts, the two error flags and both
     * timings.
     */
    public String report() {
        return Str.str(
            "HTTP Status: " + status, " Downloaded:", bytesThrough+"", " bytes in ", chunksThrough+"", " chunks\n",
            "Errors: ",  connectionError+"", " Broken dl:" + streamingError,"\n",
            "Took: " + (connectedAt-startedAt), "ms connection - ", (finishedAt-connectedAt) + "ms streaming" );
    }

    private static void closeNoLogging(Closeable c) {
        if (c != null ) {
            try {
                c.close();
            } catch (Throwable tt) {
                // Don't worry: there is nothing to be worried about.
            }
        }
    }

    public long totalDurationMs() {
        // finishedAt is 0 when no copy ran (an error status or a failure before copying); then
        // only the connection time counts, e.g. started 1000 and connected 1150 give 150.
        if (finishedAt==0) {
            // If connection was terminated I still get some
            return connectedAt - startedAt;
        }else {
            return finishedAt-startedAt;
        }
    }
}
