/*
 * Manages reservations of transcription servers for a client by dispatching each request action to
 * TranscriptionWorkers. RESERVE hands out a server and a channelId, and HEARTBEAT refreshes that
 * channel. COMPLETION, SKIP and FAILURE release the channel with the matching ChannelState and
 * token counts. UNRESERVE_ANY calls unreserveAllByAgent for the calling user with state TIMEOUT.
 * The channelId returned by RESERVE is the handle that later calls must send back. Nothing is
 * caught here, so TechException and other failures from the workers reach the caller.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.chats.Transcripts;
import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles reservations on the transcription worker pool.
 */

public class SvcTranscriptionLeaderboard extends JsonSvcV2_SingleSvc<ReserveRequest> {

    private static final Logger logger = LoggerFactory.getLogger(SvcTranscriptionLeaderboard.class);

    @Override
    public String[] withSecurityKeys() { return new String[] { "CHAT_WRITE" }; }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        doLoadFromJsonParm(httpRequest, "data", ReserveRequest.class);
    }

    public void setParameters(ReserveRequest request) {
        setInput(request);
    }

    @Override
    public Object processRequest() throws TechException {
        return runExternal(getConnection(), getUser(), getInput());
    }

    public static ReserveResponse runExternal(Connection con, LUser user, ReserveRequest in) throws TechException {
        logger.warn("Request received: {}", in);
        new MiniTimer();
        // expiresIn is -1 whenever no reservation is live after the call; otherwise it holds the
        // seconds the reservation lasts.
        ReserveResponse out = new ReserveResponse();

        TranscriptionWorkers tw = new TranscriptionWorkers();

        switch(in.action) {
            case RESERVE    -> {

                // If we are in double-check mode, we want to make sure that the chat is not yet transcribed
                // and reply with "CHAT_EXISTS"
                boolean chatExists = 
                    (in.checkPresenceAsChat) &&
                    Transcripts.hasValidTranscriptionChat(con, in.fileName);

                // With checkPresenceAsChat false, the database lookup is skipped by short-circuit
                // and chatExists is false, so tw.reserve is called.
                if (chatExists) {
                    out.state = QmReserveState.CHAT_EXISTS;
                    out.expiresIn = -1;
                } else {
                    // Passes the requested drivers and tags along with remoteJobId and fileName; a
                    // null result means no server could be reserved.
                    TranscriptionWorkers.ServerFound tr = tw.reserve(con, user, in.drivers, in.tags, in.remoteJobId, in.fileName);

                    if (tr == null) {
                        out.state = QmReserveState.FULL;
                        out.expiresIn = -1;
                        // The reaper runs only on the FULL path, after the reply state is set, so
                        // this call still answers FULL.
                        tw.reaper(con);
                    } else {
                        out.state = QmReserveState.RESERVED;
                        out.serverUrl = tr.serverCandidate.url;
                        // Str.s turns serverId into the string form carried by the JSON reply.
                        out.serverId = Str.s(tr.serverCandidate.serverId);
                        out.serverParms = tr.serverCandidate.parameterMap();
                        out.driver = tr.serverCandidate.driver;
                        out.authToken = tr.serverCandidate.authToken;
                        // A reservation lasts TIMEOUT seconds; the client must send HEARTBEAT within
                        // that time to keep it.
                        out.expiresIn = TranscriptionWorkers.TIMEOUT;
                        out.channelId = tr.channelId;
                    }
                }
            }
            case HEARTBEAT  -> {
                tw.heartbeat(con, in.channelId);

                // Once heartbeat returns, the reply is RESERVED with a full TIMEOUT again.
                out.state = QmReserveState.RESERVED;
                out.expiresIn = TranscriptionWorkers.TIMEOUT;
            }
            case COMPLETION -> {
                // COMPLETION, SKIP and FAILURE differ only in the ChannelState passed; each
                // records the token counts from the request.
                tw.unreserve(con, in.channelId, TranscriptionWorkers.ChannelState.DONE, in.tokensIn, in.tokensOut);
                out.state = QmReserveState.OK;
                out.expiresIn = -1;
            }
            case SKIP -> {
                tw.unreserve(con, in.channelId, TranscriptionWorkers.ChannelState.SKIPPED, in.tokensIn, in.tokensOut);
                out.state = QmReserveState.OK;
                out.expiresIn = -1;
            }
            case FAILURE ->  {
                tw.unreserve(con, in.channelId, TranscriptionWorkers.ChannelState.FAILED, in.tokensIn, in.tokensOut);
                out.state = QmReserveState.OK;
                out.expiresIn = -1;
            }
            case UNRESERVE_ANY -> {
                tw.unreserveAllByAgent(con, user, TranscriptionWorkers.ChannelState.TIMEOUT);
                out.state = QmReserveState.OK;
                out.expiresIn = -1;
            }
            default -> {
                // UNKNOWN and any action without a case end here.
                throw new TechException("Unknown operation requested");
            }
        }

        return out;
    }
}
