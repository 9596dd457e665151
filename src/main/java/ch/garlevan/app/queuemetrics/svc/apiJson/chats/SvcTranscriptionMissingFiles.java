/*
 * Lets a client ask which of its file names still need a transcription. runExternal drops blank
 * names from the request and passes the rest to TranscriptionWorkers.filesNeedingTranscription.
 * The list that call returns becomes filesNotPresent in the reply.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns which of the given files still need a transcription.
 */
public class SvcTranscriptionMissingFiles extends JsonSvcV2_SingleSvc<SvcTranscriptionMissingFiles.Req> {

    private static final Logger logger = LoggerFactory.getLogger(SvcTranscriptionMissingFiles.class);

    @Override
    public String[] withSecurityKeys() { return new String[] { "CHAT_WRITE" }; }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        doLoadFromJsonParm(httpRequest, "data", Req.class);
    }

    public void setParameters(Req request) {
        setInput(request);
    }

    @Override
    public Object processRequest() throws TechException {
        return runExternal(getConnection(), getUser(), getInput());
    }

    public static Rsp runExternal(Connection con, LUser user, Req in) throws TechException {
        logger.info("Request received: {}", in);

        Rsp out = new Rsp();

        TranscriptionWorkers tw = new TranscriptionWorkers();
        // blank file names are not checked
        out.filesNotPresent = tw.filesNeedingTranscription(con, in.files.stream().filter(s->Str.some(s)).collect(Collectors.toList()));

        return out;
    }

    public static class Req  {
        public List<String> files;
        /**
         * Starting with an empty list means a request JSON that omits files is checked as an empty
         * list, not a null one.
         */
        public Req() { files = new ArrayList<>(); }
    }

    public static class Rsp  {
        public List<String> filesNotPresent;
        public Rsp() { filesNotPresent = new ArrayList<>();}
    }
}
