/*
 * Looks up recordings for one call by sending the call's details as JSON to an HTTP endpoint set
 * in the audio.jsonlistener.* properties, then turning the JSON reply into the listener's result
 * table. Whichever of _isCallPresent or _getCallUrls runs first calls search, which fills ltR and
 * sets hasSearched. Later calls reuse that table until reset clears both. JsonListenerQuery is the
 * request sent, JsonListenerAReply is one entry of the reply list, and AudioType maps each reply's
 * type to a file extension and to the number stored in column 2.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import com.fasterxml.jackson.core.type.TypeReference;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audio listener capable to dispatch calls to an external system
 * reachable via JSON API.
 */
public class JsonListener extends PluggableListener {
    private static final Logger logger = LoggerFactory.getLogger(JsonListener.class);

    /**
     * Common prefix of every property that search reads, for example audio.jsonlistener.url.
     */
    final static String prefix = "audio.jsonlistener";

    public JsonListener() {
        log("$Id: JsonListener");
    }

    /**
     * hasSearched and ltR together cache one search per call; without reset, a reused instance
     * returns the previous call's rows.
     */
    boolean hasSearched = false;
    LTable ltR = new LTable();

    /**
     * The first call runs the search; later calls reuse the stored rows until reset.
     */
    @Override
    public boolean _isCallPresent() throws TechException {
        if (!hasSearched) search();
        return (ltR.numRows()>0);
    }

    @Override
    public LTable _getCallUrls() throws TechException {
        if (!hasSearched) search();
        log(ltR.dump("Found"));
        return ltR;
    }

    @Override
    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }


    private void search() throws TechException {

        String url = props.getS(prefix + ".url", "");
        // Any method value other than POST, compared ignoring case, sends a GET; an unset value
        // defaults to POST.
        boolean isPost = props.getS(prefix + ".method", "POST").equalsIgnoreCase("POST");
        String searchToken = props.getS(prefix + ".searchtoken", "");
        boolean verbose = props.getB(prefix + ".verbose", false);

        // Stays empty if the request or the parsing fails, so such a search produces zero rows.
        List lst = Collections.emptyList();

                
        JsonListenerQuery jq = new JsonListenerQuery();
        jq.searchToken = searchToken;
        jq.requestor = obU.getLogin();
        jq.clientIp = clientIp;
        jq.agent = stAgent;
        jq.queue = stQueue;
        jq.callId = stAstClid;
        jq.callServer = stServer;
        jq.callStartTst = callStart;
        // Always overwrites the field's default of incoming with either inbound or outbound.
        jq.direction = incoming ? "inbound" : "outbound";

        // Perform the query
        try {
            // The whole query travels as one JSON string in the request parameter named query, not
            // as the request body.
            String jqQ = it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer.toJson(jq);
            GarlevanHttpClient lhc = new GarlevanHttpClient();
            String sresult = lhc.setUrl(url, isPost ? GarlevanHttpClient.Request.POST : GarlevanHttpClient.Request.GET).
                    setAccept("application/json").
                    setVerbose(verbose).
                    addParm("query", jqQ).
                    connect();

            lst = jsonToResult(sresult);

        } catch(Throwable e) {
            logger.error("Error when searching " + jq.toString(), e);
        }

        // Set even after a failure, so a failed lookup is not repeated until reset.
        hasSearched = true;
        // create resulting LTable
        for (Object jo : lst) {
            // Each row holds the file name in column 0, the reply URL in column 1, the type's
            // number in column 2, and empty strings in columns 3 and 4; rows are appended at
            // numRows, so they keep the reply's order.
            JsonListenerAReply reply =  (JsonListenerAReply)jo;
            int nr = ltR.numRows();
            String filename = reply.type.ensureExtension(reply.name);
            ltR.putS(nr, 0, filename);
            ltR.putS(nr, 1, reply.url);
            ltR.putS(nr, 3, "");
            ltR.putI(nr, 2, reply.type.asPlType);
            ltR.putS(nr, 4, "");
        }
    }


    /* ***************************************
     * HELPER METHODS AND CLASSES
     * ***************************************/


    public static class JsonListenerQuery {
        /**
         * These defaults never reach the endpoint through search, because search sets all nine
         * fields.
         */
        public String searchToken = "";
        public long callStartTst = 0;
        public String direction = "incoming";
        public String agent = "";
        public String callId = "";
        public String callServer = "";
        public String queue = "";
        public String requestor = "";
        public String clientIp = "";


        public String getSearchToken() {
            return searchToken;
        }

        public void setSearchToken(String searchToken) {
            this.searchToken = searchToken;
        }

        public long getCallStartTst() {
            return callStartTst;
        }

        public void setCallStartTst(long callStartTst) {
            this.callStartTst = callStartTst;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        public String getCallServer() {
            return callServer;
        }

        public void setCallServer(String callServer) {
            this.callServer = callServer;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }

        public String getRequestor() {
            return requestor;
        }

        public void setRequestor(String requestor) {
            this.requestor = requestor;
        }

        public String getClientIp() {
            return clientIp;
        }

        public void setClientIp(String clientIp) {
            this.clientIp = clientIp;
        }


        @Override
        public String toString() {
            // Lists every field; search logs this text when the lookup fails.
            final StringBuilder sb = new StringBuilder("JsonListenerQuery{");
            sb.append("searchToken='").append(searchToken).append('\'');
            sb.append(", callStartTst=").append(callStartTst);
            sb.append(", direction='").append(direction).append('\'');
            sb.append(", agent='").append(agent).append('\'');
            sb.append(", callId='").append(callId).append('\'');
            sb.append(", callServer='").append(callServer).append('\'');
            sb.append(", queue='").append(queue).append('\'');
            sb.append(", requestor='").append(requestor).append('\'');
            sb.append(", clientIp='").append(clientIp).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * One recording from the reply: name, url and type fill a result row, while size is kept but
     * never written to the table.
     */
    public static class JsonListenerAReply {
        String name = "";
        String url = "";
        AudioType type = AudioType.OTHER;
        String size = "";


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public AudioType getType() {
            return type;
        }

        public void setType(AudioType type) {
            this.type = type;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    public enum AudioType {
        /**
         * The first argument is the number written to column 2 (OTHER 2, VIDEO 1, every other type
         * 0). The second is the extension required on file names, or empty where none is enforced;
         * GSMWAV requires the upper-case .WAV, unlike WAV.
         */
        OTHER(2, ""), MP3(0,".mp3"), WAV(0,".wav"), GSMWAV(0,".WAV"), OGG(0,".ogg"), M4A(0,".m4a"), AUDIO(0,""), VIDEO(1, "");

        final int asPlType;
        final String mandatoryExtension;

        AudioType(int asPlType, String mandatoryExtension) {
            this.asPlType = asPlType;
            this.mandatoryExtension = mandatoryExtension;
        }

        /**
         * Passes the name and this type's required extension to Str.ensureEndsWith; for OTHER,
         * AUDIO and VIDEO that extension is the empty string.
         */
        public String ensureExtension(String n) {
            return Str.ensureEndsWith(n, mandatoryExtension);
        }
    }

    /**
     * Parses the body as a JSON array of replies. Only JsonRenderException is caught here, logged
     * and turned into an empty list; other runtime exceptions reach the caller.
     */
    public static List<JsonListenerAReply> jsonToResult(String s) {
        // Collections.emptyList is immutable, so callers may only read the list returned on
        // failure.
        List lst = Collections.emptyList();
        try {
            lst = it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer.
                    fromJson(s, new TypeReference<List<JsonListenerAReply>>() {});
        } catch (JsonRenderException e) {
            logger.error("Could not deserialize JSON response - "+e.toString());
        }
        return lst;
    }
}
