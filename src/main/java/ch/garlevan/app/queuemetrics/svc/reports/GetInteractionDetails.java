/*
 * Builds the detail reply for one call: processRequest seeds the shared LContext with the
 * interaction id, runs a fixed chain of loader classes chosen by the id's prefix, and then
 * populateResponse copies POPUP_ values into a GetInteractionDetailsResponse. The event timeline
 * is merged from four sources: rows of the POPUP_ltEvents table, a start and an end event for each
 * row of CODA_ltStints, synthetic queue and disconnection events, and session events rebuilt from
 * evt_setvar rows. The merged list is sorted with CallEvent.compareTo before the reply is marked
 * OK. setRequest must run first, since it stores the request that processRequest hands to the
 * loader runner.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.callListen.caricaDatiPopupIVR;
import it.garlevan.app.queuemetrics.callListen.caricaDatiPopupKO;
import it.garlevan.app.queuemetrics.callListen.caricaDatiPopupOK;
import it.garlevan.app.queuemetrics.callListen.prepareRecInfoTags;
import it.garlevan.app.queuemetrics.callListen.trovaRigaPopup;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to get the details and the event sequence of a single interaction.
 */
public class GetInteractionDetails extends JsonSvcV2_InSessionSvc<GetInteractionDetails.GetInteractionDetailsInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetInteractionDetails.class);
    /**
     * Set by setRequest and passed to ClassRunnerLite.init in processRequest; it is still null if
     * processRequest runs before setRequest.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }


    @Override
    public void setRequest(HttpServletRequest httpReq) throws TpfException
    {
        httpRequest = httpReq;
        // The input that getInput returns in processRequest is loaded here from the JSON in the
        // 'parameters' request parameter, bound to GetInteractionDetailsInput.
        this.doLoadFromJsonParm(httpRequest, "parameters", GetInteractionDetailsInput.class);
    }


    public Object processRequest() throws TechException
    {
        new LTimer().label("Processing request");
        GetInteractionDetails.GetInteractionDetailsInput in = this.getInput();

        this.getLContext().eliminaPrefisso("POPUP_");
        // These keys go into this.getLContext(), the same context that populateResponse later
        // reads every POPUP_ value and table from; POPUP_row starts at -1.
        this.getLContext().putS("POPUP_uniqueFind", in.interactionId);
        this.getLContext().putI("POPUP_row", -1);

        GetInteractionDetails.GetInteractionDetailsResponse out = new GetInteractionDetails.GetInteractionDetailsResponse();
        // The reply starts as ERROR and becomes OK only when populateResponse completes, so any
        // failure before that point returns an error reply.
        out.setup(OutputReply.Status.ERROR, 0);

        it.garlevan.tpf.transaction.servlets.ClassRunnerLite crl = new it.garlevan.tpf.transaction.servlets.ClassRunnerLite();
        crl.init(httpRequest, this.getServletContext(), this.getConnection());
        try {

            // The loader chains differ only in their third class, picked by a case-sensitive
            // prefix: an id like 'OK...' uses caricaDatiPopupOK, 'IR...' uses caricaDatiPopupIVR,
            // and any other id, including an empty one, uses caricaDatiPopupKO. A null id throws
            // here and goes to the catch block.
            if (in.interactionId.startsWith("OK")) {
                //carica le informazioni per i record evt_complete
                crl.runClasses(Arrays.asList(caricaDatiIniziali.class, trovaRigaPopup.class, caricaDatiPopupOK.class, prepareRecInfoTags.class));

            } else if (in.interactionId.startsWith("IR")) {
                //carica le informazioni per i record evt_records
                crl.runClasses(Arrays.asList(caricaDatiIniziali.class, trovaRigaPopup.class, caricaDatiPopupIVR.class, prepareRecInfoTags.class));
            } else {
                 //carica le informazioni per i record evt_exit_with_key evt_exit_with_timeout evt_abandon
                crl.runClasses(Arrays.asList(caricaDatiIniziali.class, trovaRigaPopup.class, caricaDatiPopupKO.class, prepareRecInfoTags.class));
            }

            out=populateResponse(this.getLContext());

        } catch (Exception e) {
            // Even on failure the reply is built from whatever the loaders put in the context, it
            // keeps the error status, and the exception text goes into the message.
            QmErrorTracker.notifyError(e, this.getLContext());
            // Captured before the second populateResponse attempt, so the message reports the
            // first failure even if that attempt fails too.
            String error = e.toString();
            logger.error(U.stringifyException(e));
            try {
                // If this throws again, out keeps the ERROR reply built before the try block.
                out = populateResponse(this.getLContext());
            } catch (Exception e2) {
                logger.error(U.stringifyException(e2));
            }
            // Runs last so that it overrides the OK status that populateResponse sets.
            out.setup(OutputReply.Status.ERROR, 0, error);
        }

        return out;
    }

    private GetInteractionDetailsResponse populateResponse(LContext ctx)
    {
        GetInteractionDetailsResponse out = new GetInteractionDetailsResponse();
        out.callId = ctx.getS("POPUP_callId");
        out.caller = ctx.getS("POPUP_caller");
        out.tstStart = ctx.getS("POPUP_tstStart");
        out.tstEnter = ctx.getS("POPUP_tstEnter");
        out.tstEnd = ctx.getS("POPUP_tstEnd");
        out.date = ctx.getS("POPUP_date");
        out.waitLen = ctx.getS("POPUP_wait");
        out.ivrTime = ctx.getS("POPUP_ivrT");
        out.callLen = ctx.getS("POPUP_dur");
        out.callTot = ctx.getS("POPUP_totdur");
        out.oPos = ctx.getS("POPUP_opos");
        out.agent = ctx.getS("POPUP_agent");
        out.disc = ctx.getS("POPUP_disc");
        out.discCode = ctx.getS("POPUP_discCode");
        out.transfer = ctx.getS("POPUP_trans");
        out.url = ctx.getS("POPUP_url");
        out.stCode = ctx.getS("POPUP_stcode");
        out.server = ctx.getS("POPUP_server");
        out.ivr = ctx.getS("POPUP_ivr");
        out.dnis = ctx.getS("POPUP_dnis");
        out.queue = ctx.getS("POPUP_queue");
        out.pos = ctx.getS("POPUP_pos");
        out.attempts = ctx.getS("POPUP_attempts");
        out.stints = ctx.getS("POPUP_stints");
        out.bridgedChannel = ctx.getS("POPUP_bridgedChannel");
        out.lastAttempt = ctx.getS("POPUP_lastAttempt");
        out.callTag = ctx.getS("POPUP_calltag");

        // Event rows are read by column: 0 timestamp, 1 duration, 2 event type, 3 agent, 4
        // parameter, 5 free text, matching the argument order of CallEvent.build.
        LTable lt=ctx.getLt("POPUP_ltEvents");
        HashMap<String, GroupSession> groupSessions = new HashMap<>();
        for (LRow row: lt.rows()) {

            String lowercase = row.getS(4).toLowerCase();
            // An evt_setvar row (type compared in lower case) whose parameter contains ses_, web_,
            // pho_, oth_ or fail_ feeds the session map instead of the timeline; every other row
            // becomes an event unchanged.
            if (row.getS(2).toLowerCase().equals("evt_setvar") && (lowercase.contains("ses_") || lowercase.contains("web_") || lowercase.contains("pho_") || lowercase.contains("oth_") || lowercase.contains("fail_"))) {
                extractGroupSessionData(row, groupSessions);
            } else {
                CallEvent ce= CallEvent.build(row.getS(0), row.getS(1), row.getS(2), row.getS(3), row.getS(4), row.getS(5));
                out.callEvents.add(ce);
            }

        }


        // Each stint row yields two events: column 0 is the start, column 1 the length, column 2
        // goes into parm, column 3 is the disconnection code, and column 4 equal to 2 selects the
        // unanswered-call mapping. For example, start 1000, length 45 and code C with column 4 not
        // 2 give stint_start_evt_complete_caller at 1000 and stint_end_evt_complete_caller at
        // 1045; an unmapped code leaves just stint_start_ or stint_end_.
        LTable ltStint=ctx.getLt("CODA_ltStints");
        for (LRow row: ltStint.rows()) {
            // event type start-stint
            CallEvent ceStartStint= CallEvent.build(row.getS(0), "0", "stint_start_"+getEventTypeFromDisconnectionCode(row.getI(4) == 2, row.getS(3)), "", row.getS(2), "");
            // event type end-stint
            CallEvent ceEndStint= CallEvent.build(""+(row.getI(0)+row.getI(1)), "0", "stint_end_"+getEventTypeFromDisconnectionCode(row.getI(4) == 2, row.getS(3)), "", row.getS(2), "");
            // add events
            out.callEvents.add(ceStartStint);
            out.callEvents.add(ceEndStint);
        }

        // Synthetic and session events are added before sorting. Collections.sort is stable, so
        // events that compare as 0 keep this insertion order: table rows, stints, synthetic
        // events, then sessions in HashMap iteration order.
        addSyntheticEvents(out);
        addGroupEvents(out, groupSessions);
        Collections.sort(out.callEvents);
        out.setup(OutputReply.Status.OK,0);

        return out;

    }

    /**
     * Extract and save the session info.
     *
     * The value (field 4) of an 'evt_setvar' row, where &lt;side&gt; is ses, web, pho or oth:
     *
     * '&lt;side&gt;_&lt;key&gt;:&lt;agent&gt;'         -&gt; start session ('fail_' marks a failed session)
     * '&lt;side&gt;_&lt;key&gt;_sec:&lt;seconds&gt;'  -&gt; sets the session's duration
     * '!&lt;side&gt;_&lt;key&gt;:...'             -&gt; end session
     *
     * @param row iterable row
     * @param groupSession the sessions found so far, by key
     */
    public static void extractGroupSessionData(LRow row, HashMap<String, GroupSession> groupSession) {

        // All matching runs on the lower-cased value, so the keys and agent texts stored in the
        // map are lower case too.
        String x = row.getS(4).toLowerCase();

        // End marker: the key is the text before the first ':' with '!ses_', '!web_', '!pho_' or
        // '!oth_' removed, so '!ses_42:x' gives key 42. An end whose key has no started session is
        // ignored.
        if (x.contains("!ses_") || x.contains("!web_") || x.contains("!pho_") || x.contains("!oth_")) {

            String[] parts = x.split("\\:");
            String agent = parts[0].replaceFirst("!ses_", "").replaceFirst("!web_", "").replaceFirst("!pho_", "").replaceFirst("!oth_", "");

            if (groupSession.containsKey(agent)) {
                groupSession.get(agent).endSessionTimestamp = row.getS(0);
            }
        } else if (x.contains("_sec")) {

            // Duration marker: 'web_42_sec:30' gives key 42 and duration 30, and like the end
            // marker it only updates an existing session. A value without ':' throws
            // ArrayIndexOutOfBoundsException on parts[1].
            String[] parts = x.split("\\:");
            String agent = parts[0].
                    replaceFirst("ses_", "").
                    replaceFirst("web_", "").
                    replaceFirst("pho_", "").
                    replaceFirst("oth_", "").
                    replaceFirst("_sec", "");
            String dur = parts[1].trim();

            if (groupSession.containsKey(agent)) {
                groupSession.get(agent).dur = dur;
            }
        } else {
            // Start marker: the side is the first of ses_, web_, pho_ and oth_ found, mapped to
            // teams, web, phone or other, and a fail_ anywhere appends '_fail'; 'fail_pho_7:ann'
            // gives key 7 and type phone_fail.
            String[] parts = x.split("\\:");
            String type = "";
            if (parts[0].contains("ses_")) {
                type = "teams";
            } else if (parts[0].contains("web_")) {
                type = "web";
            } else if (parts[0].contains("pho_")) {
                type = "phone";
            } else if (parts[0].contains("oth_")) {
                type = "other";
            }
            if (parts[0].contains("fail_")) {
                type += "_fail";
            }

            String agent = parts[0].replaceFirst("ses_", "")
                    .replaceFirst("web_", "")
                    .replaceFirst("pho_", "")
                    .replaceFirst("oth_", "")
                    .replaceFirst("fail_", "");
            String timestamp = parts[1].trim();
            // The text after ':' is passed as the first argument of build, so it lands in the
            // session's agent field, while the row's own timestamp (column 0) becomes the start. A
            // repeated start for the same key replaces the earlier session and drops any end or
            // duration already recorded.
            groupSession.put(agent, GroupSession.build(timestamp, row.getS(0), "", "", type));
        }
    }
    /**
     * One session rebuilt from evt_setvar rows and kept in the map under the text between the side
     * prefix and ':'; addGroupEvents turns it into timeline events.
     */
    public static class GroupSession {

        public static GroupSession build(String agent, String startSessionTimestamp, String endSessionTimestamp, String dur, String type) {
            GroupSession groupSession = new GroupSession();
            groupSession.agent = agent;
            groupSession.startSessionTimestamp = startSessionTimestamp;
            groupSession.endSessionTimestamp = endSessionTimestamp;
            // An empty duration is stored as '0' at build time.
            groupSession.dur = dur.length() > 0 ? dur : "0";
            groupSession.type = type;
            return groupSession;
        }

        public String agent = "";
        public String startSessionTimestamp = "";
        public String endSessionTimestamp = "";
        public String dur = "0";
        public String type = "";

        @Override
        public String toString() {
            return "Agent: " + this.agent + "\n" +
                    "startSessionTimestamp: " + this.startSessionTimestamp + "\n" +
                    "endSessionTimestamp: " + this.endSessionTimestamp + "\n" +
                    "dur: " + this.dur + "\n" +
                    "type: " + this.type;
        }
    }

    private void addSyntheticEvents(GetInteractionDetailsResponse out)
    {

        // The direction comes from the DATI_code table: a row whose column 0 equals the reply's
        // queue sets isOutbound from column 4, compared with 'outbound' ignoring case. With
        // several matching rows the last one wins, and with none the call counts as inbound.
        LTable ltMain=this.getLContext().getLt("DATI_code");
        boolean isOutbound=false;
        for (LRow row: ltMain.rows()) {
            if ( row.getS(0).equals(out.queue)) {
                isOutbound = row.getS(4).equalsIgnoreCase("outbound");
            }
        }

        // Outbound calls get evt_call_outbound at tstStart; all others get evt_enter_queue at
        // tstEnter.
        if (isOutbound) {
            // Check required string := call outbound
            out.callEvents.add(CallEvent.build(out.tstStart, "0", "evt_call_outbound", out.agent, out.queue, ""));
        } else {
            // event type inbound
            out.callEvents.add(CallEvent.build(out.tstEnter, "0", "evt_enter_queue", out.agent, out.queue, ""));
        }

        // the last event: disconnection type
        String target = out.queue;
        // For codes T, B and X the disconnection event's parm names the transfer target instead of
        // the queue.
        if (out.discCode.equals("T") || out.discCode.equals("B") || out.discCode.equals("X")) {
            target = out.transfer;
        }

        // A call length of exactly '-' selects the unanswered-call mapping, so code A gives
        // evt_abandon in that case and evt_complete_agent otherwise.
        out.callEvents.add(CallEvent.build(
                out.tstEnd,
                "0",
                getEventTypeFromDisconnectionCode(out.callLen.equals("-"), out.discCode),
                out.agent,
                target,
                ""));

    }

    /**
     * Each session's map key goes into the parm of its events, and the session's dur into their
     * dur.
     */
    public static void addGroupEvents(GetInteractionDetailsResponse out, HashMap<String, GroupSession> groupSessions) {


        groupSessions.forEach((s, groupSession) -> {

            // event type teams, web, phone or other
            String type = groupSession.type;
            // A failed session yields a single evt_<side>_fail_session event at its start time
            // (type phone_fail gives evt_phone_fail_session) and no end event.
            if (type.contains("fail")) {
                out.callEvents.add(CallEvent.build(groupSession.startSessionTimestamp, groupSession.dur, "evt_" + type.replaceAll("_fail", "") + "_fail_session", groupSession.agent, s, ""));
            } else {
                if (groupSession.startSessionTimestamp.length() > 0) {
                    out.callEvents.add(CallEvent.build(groupSession.startSessionTimestamp, groupSession.dur, "evt_" + type + "_start_session", groupSession.agent, s, ""));
                }

                // A recorded end time wins; without one, the end timestamp is built from U.cint of
                // the start plus U.cint of the duration, and only when U.cint of the duration is
                // above 0.
                if (groupSession.endSessionTimestamp.length() > 0) {
                    out.callEvents.add(CallEvent.build(groupSession.endSessionTimestamp, groupSession.dur, "evt_" + type + "_end_session", groupSession.agent, s, ""));
                } else if (groupSession.startSessionTimestamp.length() > 0 && U.cint(groupSession.dur) > 0) {
                    out.callEvents.add(CallEvent.build("" + (U.cint(groupSession.startSessionTimestamp) + U.cint(groupSession.dur)), groupSession.dur, "evt_" + type + "_end_session", groupSession.agent, s, ""));
                }
            }

        });

    }

    /**
     * Maps a disconnection code to an event type; ko selects the codes of unanswered calls.
     */
    private String getEventTypeFromDisconnectionCode(boolean ko, String discCode)
    {
        // The same letter means different things in each table, e.g. A is evt_abandon when ko and
        // evt_complete_agent otherwise; unmapped codes give an empty string, and a null code
        // throws NullPointerException from the string switch.
        if (ko) {
            switch (discCode) {
                case "A": return "evt_abandon";
                case "K": return "evt_exit_with_key";
                case "T": return "evt_exit_with_timeout";
                case "Q": return "evt_unanswered_yet";
                case "E": return "evt_exit_empty";
                case "D": return "evt_agentdump";
                case "S": return "td_cko_incomp_channel";
                default: return "";
            }
        } else {
            switch (discCode) {
                case "C": return "evt_complete_caller";
                case "A": return "evt_complete_agent";
                case "O": return "td_cok_ongoing";
                case "T": return "evt_transfer";
                case "B": return "evt_blind_transfer";
                case "X": return "evt_attended_transfer";
                default: return "";
            }
        }
    }

    /**
     * A container for global details
     */
    public static class GetInteractionDetailsResponse extends OutputReply implements Serializable
    {
        public String callId = "";
        public String caller = "";
        public String tstStart = "";
        public String tstEnter = "";
        public String tstEnd = "";
        public String date = "";
        public String waitLen = "";
        public String ivrTime = "";
        public String callLen = "";
        public String callTot = "";
        public String oPos = "";
        public String agent = "";
        public String disc = "";
        public String discCode = "";
        public String transfer = "";
        public String url = "";
        public String stCode = "";
        public String server = "";
        public String ivr = "";
        public String dnis = "";
        public String queue = "";
        public String pos = "";
        public String attempts = "";
        public String stints = "";
        public String bridgedChannel = "";
        public String lastAttempt = "";
        public String callTag = "";

        // Stores the time sequence for the call
        public ArrayList<CallEvent> callEvents = new ArrayList<>();


        /**
         * Sets status, runtime and message together and stamps srvTime with the current time in
         * milliseconds; processRequest uses it to put the exception text into an error reply.
         */
        public void setup(OutputReply.Status st, int runtimeMs, String msg) {
            super.status = st;
            super.runTimeMs = runtimeMs;
            super.message = msg;
            super.srvTime = System.currentTimeMillis();
        }
    }


    /**
     * Stores the timing for a particular event
     * Comparable to ease the time ordering
     */
    public static class CallEvent implements Comparable<CallEvent>, Serializable
    {
        public String timestamp = "";
        public String dur = "";
        public String type = "";
        public String agent = "";
        public String parm = "";
        public String freetext = "";

        public static CallEvent build(
                String avTimestamp,
                String avDur,
                String avType,
                String avAgent,
                String avParm,
                String avFreetext
        )
        {
            CallEvent out = new CallEvent();
            out.timestamp = avTimestamp;
            out.dur = avDur;
            out.type = avType;
            out.agent = avAgent;
            out.parm = avParm;
            out.freetext = avFreetext;
            return out;
        }

        public int compareTo(CallEvent ce)
        {
            // Events whose timestamp strings are identical are ordered by fixed pairs:
            // evt_enter_queue comes before evt_connect and before evt_ringnoanswer, and
            // evt_teams_end_session before evt_complete_agent. Any other pair ties at 0 and keeps
            // its insertion order under the stable sort.
            if (timestamp.equals(ce.timestamp)) {
                // in alcuni casi può accadere che il passaggio in enter_queue e la successiva connect avvengano nello stesso secondo
                if (type.equals("evt_enter_queue") && ce.type.equals("evt_connect" )) {
                    return -1;
                }
                if (type.equals("evt_connect") && ce.type.equals("evt_enter_queue" )) {
                    return 1;
                }
                if (type.equals("evt_complete_agent") && ce.type.equals("evt_teams_end_session" )) {
                    return 1;
                }
                if (type.equals("evt_ringnoanswer") && ce.type.equals("evt_enter_queue" )) {
                    return 1;
                }
                if (type.equals("evt_teams_end_session") && ce.type.equals("evt_complete_agent" ) && this.timestamp.equals(ce.timestamp)) {
                    return -1;
                }
                if (type.equals("evt_enter_queue") && ce.type.equals("evt_ringnoanswer" ) && this.timestamp.equals(ce.timestamp)) {
                    return -1;
                }

                return 0;
            }
            // Different timestamp strings are ordered by the difference of U.cint applied to each.
            return U.cint(timestamp)- U.cint(ce.timestamp);
        }
    }

    /**
     * An input details.
     */
    public static class GetInteractionDetailsInput implements Serializable
    {
        /**
         * Its first two characters select the loader chain in processRequest, and the whole value
         * is stored as POPUP_uniqueFind.
         */
        public String interactionId;
        public String server;
    }
}
