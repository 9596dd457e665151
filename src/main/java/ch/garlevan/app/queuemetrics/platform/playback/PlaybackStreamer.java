/*
 * Serves playback of one recording by relaying its media from the URL found for it. The framework
 * hands over the request through setRequest; processRequest does nothing and generateResponse does
 * all the work. It resolves the listening URL for the recording id, user and client IP, streams it
 * through an HttpRangeStreamerProxy, and writes the outcome to the system log as played, failed or
 * denied.
 */
package ch.garlevan.app.queuemetrics.platform.playback;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.callListen.listeners.RecordingsTracker;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.svc.BaseTpfSvcProcessor;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaybackStreamer extends BaseTpfSvcProcessor<Object> {

    private final static Logger logger = LoggerFactory.getLogger(PlaybackStreamer.class);

    /**
     * Held between setRequest and generateResponse and cleared in dispose.
     */
    HttpServletRequest req=null;

    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        req = request;
    }

    @Override
    public void dispose() {
        super.dispose();
        req = null;
    }

    @Override
    public Object processRequest() throws TechException {
        return null;
    }

    @Override
    public void generateResponse(HttpServletResponse resp) throws TpfException {
        final SysLog syslog = SysLog.build(getUser(), req, getServletContext());
        final String recordingId = Str.s(req.getParameter("id"));
        final LProperties props = FA.props(getServletContext());
        final Connection conn = getConnection();

        // mediaproxy.header set to NONE (any case) sends no extra headers; left empty, it sends
        // only the client IP and login headers; any other value also sends a header of that name
        // carrying mediaproxy.token.
        final String mediaproxyHeader = props.getS("mediaproxy.header", "");
        final String mediaproxyToken = props.getS("mediaproxy.token", "");

        try {
            // Do actual authentication!
            final String url = RecordingsTracker.findListeningURL(conn, recordingId, getUser(), Web.getRealRemoteIp(req) );

            // Now we got the PBX's Url. We got the server name and all the credentials. Just stream stuff through.
            HttpRangeStreamerProxy proxy = HttpRangeStreamerProxy.build(url);
            if (!mediaproxyHeader.equalsIgnoreCase("NONE") ) {
                proxy.withHeader("X-Application-QM-remoteIp", Web.getRealRemoteIp(req)).
                        withHeader("X-Application-QM-remoteUser", getUser().getLogin());
                if (!mediaproxyHeader.isEmpty() ) {
                    proxy.withHeader(mediaproxyHeader, mediaproxyToken);
                }
            }
            proxy.stream(req, resp);
            // Only 200 and 206 count as a successful playback; byte count and duration come from
            // the proxy's fields.
            if (proxy.status == 200 || proxy.status == 206) {
                syslog.mediaproxyPlaybackOK(conn, url, proxy.bytesThrough, proxy.totalDurationMs());
            } else {
                syslog.mediaproxyPlaybackFailed(conn, url, proxy.status, proxy.totalDurationMs(), recordingId);
            }
        } catch(IllegalArgumentException i ) {
            // An IllegalArgumentException, from the URL lookup or from building the proxy with a
            // missing or malformed URL, is logged as a denied playback with its message; nothing
            // else is written to the response here.
            syslog.mediaproxyPlaybackDenied(conn, i.getMessage(), recordingId);
        }
    }
}
