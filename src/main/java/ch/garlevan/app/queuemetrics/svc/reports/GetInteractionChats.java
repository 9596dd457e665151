/*
 * Loads the transcript of one interaction's chat, given its call id and chat type, for a user with
 * the CHAT_READ key. Both inputs are checked first; the reply is marked ERROR up front and is
 * switched to OK only after the transcript loads.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.chats.Transcripts;
import ch.garlevan.app.queuemetrics.chats.bo.ChatType;
import ch.garlevan.app.queuemetrics.chats.bo.Transcription;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves chats for a specific interaction
 *
 */
public class GetInteractionChats extends JsonSvcV2_InSessionSvc<GetInteractionChats.GetInteractionChatsInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetInteractionChats.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // Callers need the CHAT_READ security key.
        return new String[] { "CHAT_READ" };
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", GetInteractionChatsInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        LTimer t = new LTimer();
        t.label("Processing request");
        GetInteractionChatsInput input = getInput();
        Transcripts programmaTrascrizioni = new Transcripts();

        GetInteractionChatsResponse response = new GetInteractionChatsResponse();

        String errorMessage = "";
        if(input.callId == null || input.callId.isEmpty()) {
            errorMessage = "callId cannot be empty";
        }

        // When both fields are empty, this message replaces the callId one because it is assigned
        // last.
        if(input.type == null || input.type.isEmpty()) {
            errorMessage = "type cannot be empty";
        }

        // The default status is ERROR, so every path except a successful load reports failure.
        response.setup(OutputReply.Status.ERROR, 0);

        if(!errorMessage.isEmpty()) {
            response.message = errorMessage;

        } else {
            try {
                // The type string is turned into a ChatType before the load; a failure in either
                // step lands in the catch below.
                response.chat = programmaTrascrizioni.loadTranscription(getConnection(), input.callId, ChatType.buildFromDb(input.type));
                response.setup(OutputReply.Status.OK, 0);
            } catch (Exception ex) {
                // The error report includes the input through its toString, and the exception
                // message is copied to the reply.
                QmErrorTracker.notifyError(ex, "Error searching for chat " + input, getLContext());
                response.setup(OutputReply.Status.ERROR, 0);
                response.message = ex.getMessage();
            }
        }
        return response;
    }

    public static class GetInteractionChatsInput implements Serializable {
        /**
         * Both fields default to "" so that toString and the emptiness checks have a value when
         * the JSON leaves them out.
         */
        public String callId = "";
        public String type = "";

        @Override
        public String toString() {
            return "GetInteractionChatsInput{" +
                    "callId='" + callId + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    public static class GetInteractionChatsResponse extends OutputReply implements Serializable {
        public Transcription chat;
        /**
         * chat starts as an empty Transcription, so error replies still carry a chat object rather
         * than null.
         */
        public GetInteractionChatsResponse() {
            this.chat = new Transcription();
        }
    }
}
