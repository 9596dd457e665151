/*
 * Looks up the recordings of one call in a CallCabinet call-listing web service and turns each
 * available recording into a download row. _isCallPresent and _getCallUrls both start search
 * lazily. search sends a GET query with the API credentials, the caller reference stAstClid and a
 * time window around callStart, then reads the JSON list through the shared objReader. The results
 * table and the hasSearched flag are the state shared between these calls, and reset clears both.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallCabinetV2Listener extends PluggableListener {

    private static final Logger ccLogger = LoggerFactory.getLogger((CallCabinetV2Listener.class));

    /**
     * Half-width of the search window. search converts it to seconds, so 720 minutes become ±43200
     * s around the call start.
     */
    public static final int MARGIN_MINUTES = 12 * 60; // 12 hours

    /**
     * True only after a query that got a status below 299 and raised no exception. It stays false
     * after an HTTP error or any throwable.
     */
    private boolean hasSearched = false;
    /**
     * Rows filled by search: column 0 holds the file name, column 1 the download URL, column 2 the
     * integer 0.
     */
    private LTable results = new LTable();

    @Override
    public boolean _isCallPresent() throws TechException {
        // The search runs at most once until reset(). After a failure hasSearched stays false, so
        // the next call retries the search.
        if (!hasSearched) {
            search();
        }
        return results.numRows() > 0;
    }

    @Override
    public LTable _getCallUrls() throws TechException {
        if (!hasSearched) {
            search();
        }
        return results;
    }

    @Override
    public void reset() {
        // Clearing the table and the flag together makes the next _isCallPresent or _getCallUrls
        // query the service again.
        results = new LTable();
        hasSearched = false;
    }

    /**
     * Each setting comes from getAudioSystemParameters with the shown default. Empty IDs or key
     * are still sent as query parameters.
     */
    public void search() throws TechException {
        // 1. Decode parameters
        String customerId = this.getAudioSystemParameters(
                "default.callcabinet.customer_id",
                "");
        String siteId = this.getAudioSystemParameters(
                "default.callcabinet.site_id",
                "");
        String apiKey = this.getAudioSystemParameters(
                "default.callcabinet.api_key",
                "");

        String apiURL = this.getAudioSystemParameters(
                "default.callcabinet.api_url",
                "https://api.callcabinet.com/api/CallListingService");
        String audioURL = this.getAudioSystemParameters(
                "default.callcabinet.audio_url",
                "https://api.callcabinet.com/APIServices/DownloadAudioFile");

        String verboseS = this.getAudioSystemParameters(
                "default.callcabinet.verbose", "false");
        // Only "true" or "1", in any letter case, turns on verbose client output and per-call
        // logging.
        boolean isVerbose = verboseS.equalsIgnoreCase("true") || verboseS.equalsIgnoreCase("1");

        // 2. Prepare and run query
        GarlevanHttpClient lhc = new GarlevanHttpClient()
                .setUrl(apiURL, GarlevanHttpClient.Request.GET)
                .setAccept("application/json")
                .setVerbose(isVerbose)
                .addParm("APIKey", apiKey)
                .addParm("SiteID", siteId)
                .addParm("CustomerID", customerId)
                .addParm("FromDateTime", timestampToISO8601(callStart, -MARGIN_MINUTES * 60))
                .addParm("ToDateTime", timestampToISO8601(callStart, MARGIN_MINUTES * 60))
                .addParm("CustomerInternalRef", stAstClid);
        // The window runs from callStart - MARGIN_MINUTES*60 to callStart + MARGIN_MINUTES*60. For
        // example, callStart 86400 gives FromDateTime 1970-01-01T12:00:00 and ToDateTime
        // 1970-01-02T12:00:00.
        try {
            // Cleared before connecting, so a failed request leaves an empty table rather than
            // rows from an earlier search.
            results = new LTable();
            long tM = System.currentTimeMillis();
            String res = lhc.connect();
            // tM now holds the elapsed milliseconds and is used only in log messages.
            tM = System.currentTimeMillis() - tM;

            // Any status below 299 counts as success here.
            if (lhc.getHttpStatusCode() < 299) {
                // deserialize returns an empty list for a malformed body, so such a reply still
                // ends with hasSearched true and no rows.
                List<CallCabinetJsonCall> noclDeCalls = deserialize(res);
                int coCalls = noclDeCalls.size();

                for (CallCabinetJsonCall c : noclDeCalls) {
                    if (isVerbose) {
                        ccLogger.warn("Found call: {}", c.toString());
                    }
                    // Calls without a recording are still counted in coCalls but get no row.
                    if (c.isRecordingAvailable()) {
                        int h = results.numRows();
                        // The name joins start time, agent, queue and clid with underscores. For
                        // example, S, A, Q and C give "S_A_Q_C.mp3".
                        String filename = Str.str(c.getStartTime(),
                                "_", stAgent,
                                "_", stQueue,
                                "_", stAstClid, ".mp3");
                        // The download URL repeats the API key, customer and site IDs and adds the
                        // service's CallId, so each row can be fetched on its own.
                        String url = Str.str(audioURL, "?",
                                "APIKey=" + apiKey,
                                "&CustomerID=" + customerId,
                                "&SiteID=" + siteId,
                                "&CallID=" + c.getCallId());
                        results.putS(h, 0, filename);
                        results.putS(h, 1, url);
                        // Column 2 is always 0 in this listener.
                        results.putI(h, 2, 0);
                    }
                }

                // Logs the number of calls returned next to the number of rows kept, at warn
                // level.
                ccLogger.warn("CallCabinet: Querying Clid: {} - found {} results ({} visible) in {} ms",
                        stAstClid, coCalls, results.numRows(), tM);
                // Set only here, after every returned call has been processed.
                hasSearched = true;
            } else {
                ccLogger.error("CallCabinet: Querying Clid: {} got HTTP status code {} in {} ms - failing",
                        stAstClid, lhc.getHttpStatusCode(), tM);
            }


        } catch (Throwable t) {
            // Any throwable, including one from connect, is logged and swallowed. Callers never
            // get a TechException from search, and hasSearched stays false.
            ccLogger.error("CallCabinet: Searching failed:", t);
        }
    }

    /**
     * Reads a JSON array into call objects. Any parse error logs the raw value and returns an
     * empty list instead of throwing.
     */
    public List<CallCabinetJsonCall> deserialize(String value) {
        try {
            return objReader.forType(
                    new TypeReference<List<CallCabinetJsonCall>>() {
                    }
            ).readValue(value);
        } catch (Throwable ioe) {
            ccLogger.error("Error deserializing: {} ", value, ioe);
            return Collections.emptyList();
        }
    }

    /**
     * Turns epoch seconds plus an offset into a UTC timestamp with no zone suffix. The int sum is
     * widened to long only before the multiplication by 1000. For example, ts 86400 with delta
     * -43200 gives 1970-01-01T12:00:00.
     */
    public String timestampToISO8601(int ts, int deltaSeconds) {
        Date d = new Date(((long) (ts + deltaSeconds)) * 1000);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        s.setTimeZone(TimeZone.getTimeZone("UTC")); // times are expressed in UTC
        return s.format(d);
    }

    /**
     * Shared reader that lets JSON fields with no matching property in CallCabinetJsonCall pass
     * without failing deserialization.
     */
    private static final ObjectReader objReader = GarlevanJsonSerializer.getMapper()
            .reader()
            .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);


    /**
     * One entry of the listing response. Jackson maps JSON names such as "CallId" through the
     * annotated getters, the matching setters belong to the same property, and absent fields keep
     * their defaults.
     */
    public static class CallCabinetJsonCall {

        String callId = "";
        String startTime = "";
        double duration = 0;
        String extension = "";
        String agentName = "";
        String phoneNumber = "";
        String customerInternalRef = "";
        String callerId = "";
        /**
         * Defaults to false, so an entry without RecordingAvailable yields no download row.
         */
        boolean recordingAvailable = false;

        @JsonProperty("CallId")
        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        @JsonProperty("StartTime")
        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        @JsonProperty("Duration")
        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        @JsonProperty("Extension")
        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        @JsonProperty("AgentName")
        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        @JsonProperty("PhoneNumber")
        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @JsonProperty("CustomerInternalRef")
        public String getCustomerInternalRef() {
            return customerInternalRef;
        }

        public void setCustomerInternalRef(String customerInternalRef) {
            this.customerInternalRef = customerInternalRef;
        }

        @JsonProperty("CallerId")
        public String getCallerId() {
            return callerId;
        }

        public void setCallerId(String callerId) {
            this.callerId = callerId;
        }

        @JsonProperty("RecordingAvailable")
        public boolean isRecordingAvailable() {
            return recordingAvailable;
        }

        public void setRecordingAvailable(boolean recordingAvailable) {
            this.recordingAvailable = recordingAvailable;
        }

        @Override
        public String toString() {
            // Printed by search for each call when verbose mode is on.
            return "CallCabinetJsonCall{"
                    + "callId='" + callId + '\''
                    + ", startTime='" + startTime + '\''
                    + ", duration=" + duration
                    + ", extension='" + extension + '\''
                    + ", agentName='" + agentName + '\''
                    + ", phoneNumber='" + phoneNumber + '\''
                    + ", customerInternalRef='" + customerInternalRef + '\''
                    + ", callerId='" + callerId + '\''
                    + ", recordingAvailable=" + recordingAvailable
                    + '}';
        }
    }
}
