/*
 * Looks up the audio recordings and tag markers for one call and returns them as JSON lists.
 * processRequest writes the call id, the server and any given queue, entry timestamp and agent
 * into the shared LContext. It then runs prepareRecInfoTags followed by searchAudioFiles, which
 * both work on that same context and leave their results in it as the tables
 * POPUP_FILES_TAGS_ltList and POPUP_FILES_ltList. Those rows are then copied into MarkerInfo and
 * RecordingInfo objects on the response. setRequest must run before processRequest, because both
 * the parsed input and the stored HttpServletRequest come from it.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.callListen.prepareRecInfoTags;
import it.garlevan.app.queuemetrics.callListen.searchAudioFiles;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInteractionRecordings extends JsonSvcV2_InSessionSvc<GetInteractionRecordings.GetInteractionRecordingsInput> {

    private static final Logger logger = LoggerFactory.getLogger ( GetInteractionRecordings.class.getCanonicalName() );

    /**
     * Returns an empty array, so this service names no security keys of its own.
     */
    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    /**
     * Kept by setRequest so that processRequest can pass the raw request on to searchAudioFiles.
     */
    HttpServletRequest httpRequest = null;

    /** Sets the incoming request */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        // Parses the JSON held in the request parameter named parameters into a
        // GetInteractionRecordingsInput, which getInput returns later.
        doLoadFromJsonParm ( request, "parameters", GetInteractionRecordingsInput.class );
    }


    @Override
    public Object processRequest() throws TechException {

        new LTimer().label ( "Processing request" );

        GetInteractionRecordingsInput input = getInput();

        // setup context variables
        LContext lContext = getLContext();
        // These keys must be in the context before the two doRunExternal calls below, since both
        // helpers receive the context and the call id and server are not passed to them any other
        // way.
        lContext.putS( "POPUP_AUDIO_callid", input.callId );
        lContext.putS( "POPUP_AUDIO_server", input.server );

        prepareRecInfoTags askRecordingInfo = new prepareRecInfoTags();
        searchAudioFiles askAudioFiles = new searchAudioFiles();

        GetInteractionRecordingsResponse response = new GetInteractionRecordingsResponse();

        // Starts as ERROR, so the response reports OK only once both lookups and both row
        // conversions have finished.
        response.setup( OutputReply.Status.ERROR, 0 );


        // Each optional filter is written only when present, so a null field leaves any value
        // already held under that key in the context unchanged.
        if ( input.queue != null ) {
            lContext.putS("QAE_queue", input.queue);
        }
        if ( input.tstEnter != null ) {
            lContext.putS ("QAE_call_tst", input.tstEnter);
        }
        if ( input.agent != null ) {
            lContext.putS( "QAE_agent", input.agent);
        }

        try {
            // Order matters here: tag information is prepared first and the audio files are
            // searched second, and each call reads from and writes into the same context.
            askRecordingInfo.doRunExternal ( getServletContext(), getUser(), getLContext(), getConnection() );
            askAudioFiles.doRunExternal( getServletContext(), getLContext(), httpRequest, getUser(), getConnection() );


            // These are the result tables written by the calls above; if either key was not
            // filled, the row loops below fail and the catch block reports an error.
            LTable ltList = getLContext().getLt("POPUP_FILES_ltList");
            LTable ltMarkers = getLContext().getLt("POPUP_FILES_TAGS_ltList");

            //Markers
            List<MarkerInfo> markerList = new ArrayList<>();
            // Each marker row is copied by position: columns 0 to 9 become id, call_id,
            // record_title, color, time, duration, message, sys_optilock, sys_user_creazione and
            // sys_dt_creazione.
            for ( LRow row : ltMarkers.rows() ){
                markerList.add( MarkerInfo.build( row.getS(0),
                        row.getS(1),
                        row.getS(2),
                        row.getS(3),
                        row.getS(4),
                        row.getS(5),
                        row.getS(6),
                        row.getS(7),
                        row.getS(8),
                        row.getS(9)) );
            }
            response.markerList = markerList;


            //Recording List
            List<RecordingInfo> recordingList = new ArrayList<>();
            for ( LRow row : ltList.rows() ){
                // Column 1 is the URL, column 0 the display name and column 2 the type. Column 4
                // is a flag where only the value 1 turns on useHtml5, so 0 or 2 both give false.
                recordingList.add( RecordingInfo.build( row.getS(1), row.getS(0), row.getS(2), row.getI(4)==1 ));
            }
            response.recordingList = recordingList;

            response.setup( OutputReply.Status.OK, 0 );

        } catch ( Exception ex ){
            // The input's toString lists all six fields and shows unset ones as 'null', so the
            // error record shows exactly what was asked for.
            QmErrorTracker.notifyError(ex, "Error searching for recording " + input, getLContext());
            response.setup( OutputReply.Status.ERROR, 0 );
            // The exception's own message is returned to the client as the reply message.
            response.message = ex.getMessage();
        }

        return response;
    }


    /* -------------------------------------------------- convenience subclasses  -------------------------------------------------- */


    public static class GetInteractionRecordingsResponse extends OutputReply implements Serializable{

        /**
         * Both lists default to empty lists, so a response that fails before they are assigned
         * still carries empty lists rather than null.
         */
        public List<RecordingInfo> recordingList = Collections.emptyList();
        public List<MarkerInfo> markerList = Collections.emptyList();

        /**
         * This overload also sets the message, and each call stamps srvTime with the current
         * server clock in milliseconds.
         */
        public void setup(OutputReply.Status status, int runTimeMs, String msg )  {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }
    }

    public static class GetInteractionRecordingsInput implements Serializable {
        public String interactionId;
        public String callId;
        public String server;
        public String agent;
        public String tstEnter;
        public String queue;


        @Override
        public String toString() {
            return new StringJoiner(", ", GetInteractionRecordingsInput.class.getSimpleName() + "[", "]")
                    .add("interactionId='" + interactionId + "'")
                    .add("callId='" + callId + "'")
                    .add("server='" + server + "'")
                    .add("agent='" + agent + "'")
                    .add("tstEnter='" + tstEnter + "'")
                    .add("queue='" + queue + "'")
                    .toString();
        }
    }


    /**
     * One audio file found for the call, copied from a row of POPUP_FILES_ltList.
     */
    public static class RecordingInfo implements Serializable {
        public String url;
        public String name;
        public String type;
        public boolean useHtml5;

        public static RecordingInfo build (String url, String name, String type, boolean useHtml5) {
            RecordingInfo instance = new RecordingInfo();
            instance.url = url;
            instance.name = name;
            instance.type = type;
            instance.useHtml5 = useHtml5;
            return instance;
        }
    }

    /**
     * One tag on a recording, copied from a row of POPUP_FILES_TAGS_ltList. All values stay as the
     * strings read from that row.
     */
    public static class MarkerInfo implements Serializable {
        public String id;
        public String call_id;
        public String record_title;
        public String color;
        public String time;
        public String duration;
        public String message;
        public String sys_optilock;
        public String sys_user_creazione;
        public String sys_dt_creazione;


        public static MarkerInfo build (String id, String call_id, String record_title, String color, String time, String duration,
                                 String message, String sys_optilock, String sys_user_creazione, String sys_dt_creazione) {
            MarkerInfo instance = new MarkerInfo();
            instance.id = id;
            instance.call_id = call_id;
            instance.record_title = record_title;
            instance.color = color;
            instance.time = time;
            instance.duration = duration;
            instance.message = message;
            instance.sys_optilock = sys_optilock;
            instance.sys_user_creazione = sys_user_creazione;
            instance.sys_dt_creazione = sys_dt_creazione;

            return instance;
        }
    }
}
