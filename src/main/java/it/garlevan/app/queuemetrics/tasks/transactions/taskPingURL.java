/*
 * Sends an HTTP GET describing a task to a configured URL when a task operation runs. doRun reads
 * TPF_XPAR1 and uses the inherited helpers to split it into an operation code and a task id. It
 * fetches the default.tasks.pingURL property and does nothing more when the property is empty.
 * Otherwise generateHTTPGet builds the address through generateURL, which loads the task and
 * encodes its fields, then reads and discards the answer. The connection, decoder and user fields
 * are set in doRun and are used by generateURL to load the task.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class taskPingURL extends processTask {
    /**
     * The database connection from doRun, used to load the task; inside generateHTTPGet a local
     * HTTP connection with the same name hides it.
     */
    private Connection conn = null;
    private LDecoder oDec = null;
    private LUser oU= null;
    private static final Logger logger = LoggerFactory.getLogger(taskPingURL.class);
    
    
    @Override
    public void doRun(HttpServletRequest pRequest, ServletContext pContext, Connection pConn) throws UserException, OptiLockException, TechException {
        // Caricamento contesto
        HttpSession ses = pRequest.getSession();
        LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
        
        oDec = (LDecoder) ses.getAttribute("TPF_DECODER");
        oU = (LUser) ses.getAttribute("TPF_USER");
        conn = pConn;
        
        // This one context value carries both the operation code and the task id.
        String s = oC.getS("TPF_XPAR1");
        String whatToDo = getOperationCode(s);
        int taskId = getTaskId(s);
        String targetUrl = FA.props(pContext).getS("default.tasks.pingURL", "");
        
        if ( targetUrl.length() != 0 ) {
            generateHTTPGet(targetUrl, whatToDo, taskId);
        }
        
    }
    
    /** How long the ping waits to connect, and then for each read of the answer. */
    private static final int PING_TIMEOUT_MS = 5000;

    /**
     * Every error, including a failure to load the task or a host that does not answer within
     * PING_TIMEOUT_MS, is only logged, so a ping failure never stops the calling transaction.
     */
    private void generateHTTPGet(String baseUrl, String operationCode, int taskId) {
        // Starts empty so the error log still has a value if building the URL throws.
        String url = "";
        URLConnection conn = null;
        InputStream urlStream = null;

        try {
            url = generateURL(baseUrl, operationCode, taskId);
            conn = URI.create(url).toURL().openConnection();
            conn.setConnectTimeout(PING_TIMEOUT_MS);
            conn.setReadTimeout(PING_TIMEOUT_MS);
            conn.connect();
            conn.getHeaderField("Content-type");
            urlStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            // Read and discard the response
            while (urlStream.read(buffer) != -1) { }
        } catch (Throwable t) {
            logger.error("taskPingURL: Error retrieving the URL " + url);
        } finally {
            // The stream is closed only if it was opened; a failure while closing is ignored.
            if ( urlStream != null ) {
                try { urlStream.close(); } catch (IOException e) { }
            }
        }
    }
    
    /**
     * Loads the task and builds fourteen name=value pairs joined by '&' in a fixed order, passing
     * each value through enc. Dates are sent as their toString text. For example, a title of "A&B
     * c" is sent as "A%26B%20c".
     */
    private String generateURL(String baseUrl, String operationCode, int taskId) throws TechException, URISyntaxException {
        BasicTask t = TaskFactory.loadTask(conn, oDec, oU, taskId);
        StringBuilder args = new StringBuilder();
        
        args.append("taskId").append("=").append(enc(t.getTaskId())).append("&");
        args.append("operation").append("=").append(enc(operationCode)).append("&");
        args.append("type").append("=").append(enc(t.getTypeString())).append("&");
        args.append("createdOn").append("=").append(enc(t.getCreatedOn().toString())).append("&");
        args.append("validFrom").append("=").append(enc(t.getValidFrom().toString())).append("&");
        args.append("expiresOn").append("=").append(enc(t.getExpiresOn().toString())).append("&");
        args.append("userFrom").append("=").append(enc(t.getUserFrom())).append("&");
        args.append("userTo").append("=").append(enc(t.getUserTo())).append("&");
        args.append("status").append("=").append(enc(t.getTaskStatus())).append("&");
        args.append("relatedOn").append("=").append(enc(t.getRelatedTo())).append("&");
        args.append("processFamily").append("=").append(enc(t.getProcessFamily())).append("&");
        args.append("processId").append("=").append(enc(t.getProcessId())).append("&");
        args.append("title").append("=").append(enc(t.getTitle())).append("&");
        args.append("message").append("=").append(enc(t.getMessage()));
        
        URI u = new URI(baseUrl);
        // The multi-argument URI constructor quotes characters that are not legal in the path, and
        // toASCIIString encodes non-ASCII ones. Each field value is percent-encoded as UTF-8, so
        // '&' or '=' inside a value do not split the parameters.
        URI uri = new URI(u.getScheme(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), null, null);
        
        return uri.toASCIIString() + "?" + args.toString();
    }
    
    private static String enc(Object v) {
        try {
            // String.valueOf turns a null value into the text "null". URLEncoder writes a space as
            // '+', which becomes %20, while a literal '+' has already become %2B. UTF-8 is always
            // supported, so the catch only wraps an exception that is not expected.
            return URLEncoder.encode(String.valueOf(v), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
}
