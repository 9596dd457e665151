/*
 * Computes the logged-in agent's statistics for the day from loaded queue-log data: talk, pause
 * and idle time, handled calls, failed attempts and a per-queue breakdown. processRequest loads
 * taken calls, lost calls and two lists of agent sessions through AgentStateTracker, then hands
 * them to computeDailyStats. That method first builds per-queue counters through computeCallData
 * and incrementDailyCounter, then sums session and pause durations. Sessions and pauses that are
 * still open are measured up to the request time in seconds.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.AgentStateTracker;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPDailyStats extends JsonSvcV2_InSessionSvc<QAPDailyStats.NoInput> {
    private final static Logger logger = LoggerFactory.getLogger(QAPDailyStats.class);

    /**
     * Standard request object, to be populated from JSON object,
     * decorated by security stuff in doLoadFromJsonParm.
     */
    HttpServletRequest httpRequest = null;


    @Override
    public String[] withSecurityKeys() {
        return QAPAgentState.SECURITY_KEYS_QAP;
    }

    /**
     * Main entry point to service.
     * @param request
     * @throws TpfException
     */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        doLoadFromJsonParm(request, "parameters", NoInput.class);
    }

    // ------------------------------------------------------------
    // MAIN SOLUTION HERE
    // ------------------------------------------------------------

    @Override
    public Object processRequest() throws TechException {
        DailyStatsReply rpl = new DailyStatsReply();
        long startMs = System.currentTimeMillis();
        // The request time is converted to whole epoch seconds, the unit used for session start
        // and end times below.
        int tstNow = (int) (startMs / 1000);
        try {
            AgentStateTracker tr = AgentStateTracker.build(getLContext(), getProps(), this.getUser(), this.getDecoder());

            QlogResult result = tr.loadAgentData(this.getConnection(), "?", true);

            // The tracker's result.as list is passed as the current sessions and result.cb as the
            // total ones; both are merged and filtered by agent later.
            rpl = computeDailyStats(getUser().getLogin(), tstNow, result.tc, result.lc, result.as, result.cb);

            rpl.setup(OutputReply.Status.OK, timer(startMs));

        } catch (Throwable ex) {
            // We wrap exceptions in a nice packet
            QmErrorTracker.notifyError(ex, "Exception computing DailyStats", getLContext());
            rpl.setup(OutputReply.Status.ERROR, timer(startMs));
            // If the failure happens before computeDailyStats returns, rpl is still the empty
            // reply created at the start, so every counter reads zero.
            rpl.message = "Error computing daily stats for agent";
        }

        return rpl;
    }


    public DailyStatsReply computeDailyStats(
            String agent,
            int tstReq,
            List<TakenCall> tc_all,
            List<LostCall> lc_all,
            List<AgentSession> AS_curr,
            List<AgentSession> AS_total
    ) {

        // Every agent comparison below is an exact match against this lowercased login, while the
        // reply still reports the login as given.
        String lcAgent = Str.lc(agent);

        Map<String, DailyStatsPerQueue> map = computeCallData(lcAgent, tc_all, lc_all);

        // Compute duration of sessions and pauses
        List<AgentSession> ASp = Stream.concat(AS_curr.stream(), AS_total.stream())
                .filter(p -> p.getAgent().equals(lcAgent))
                .collect(Collectors.toList());

        // An open session counts up to tstReq; for example, a session that started at 1000 with
        // tstReq 4600 adds 3600 seconds.
        int daySessionTimeSec = ASp.stream().mapToInt(p -> sessionDuration(p, tstReq)).sum();
        int dayPausesTimeSec = ASp.stream().mapToInt(p -> pauseDuration(p, tstReq)).sum();

        // Restrict the stats to items with some interaction
        List<DailyStatsPerQueue> stats = map.values()
                .stream()
                .filter(p -> p.agentLostAttempts > 0 || p.agentHandledCalls > 0)
                .collect(Collectors.toList());

        // Totals are summed only over queues where the agent handled a call or received an
        // attempt. Talk seconds are added only for the agent's own calls, so dropping the other
        // queues loses no talk time.
        int dayTalkTimeSec = stats.stream().mapToInt(p -> p.agentTalkSec).sum();
        int dayHandledCalls = stats.stream().mapToInt(p -> p.agentHandledCalls).sum();
        int dayFailedAttempts = stats.stream().mapToInt(p -> p.agentLostAttempts).sum();
        // Idle time is the session time minus pauses and talk; for example, 3600 - (600 + 1800)
        // gives 1200 seconds.
        int dayIdleTimeSec = U.pos(daySessionTimeSec - (dayPausesTimeSec + dayTalkTimeSec));

        DailyStatsReply rpl = new DailyStatsReply();
        rpl.agent = agent;
        rpl.talkTimeSec = dayTalkTimeSec;
        rpl.pauseTimeSec = dayPausesTimeSec;
        rpl.idleTimeSec = dayIdleTimeSec;
        rpl.handledCalls = dayHandledCalls;
        rpl.failedAttempts = dayFailedAttempts;

        rpl.queues = stats;

        return rpl;
    }

    public Integer sessionDuration(AgentSession session, int now) {
        int len = 0;
        if (session.isOpen()) {
            // An open session has no end yet, so it is measured up to the given now.
            len = now - session.getTstStart();
        } else {
            len = session.getTstEnd() - session.getTstStart();
        }
        return U.pos(len);
    }

    public Integer pauseDuration(AgentSession session, int now) {
        // Completed pauses use their recorded duration, and an unfinished pause counts from its
        // start up to now; the results are summed.
        return session.detailOfAgentPauses()
                .stream()
                .mapToInt(p -> U.pos(p.complete()
                        ? p.getDuration()
                        : now - p.getTstStart()))
                .sum();
    }


    public Map<String, DailyStatsPerQueue> computeCallData(
            String agent,
            List<TakenCall> tc_all,
            List<LostCall> lc_all
    ) {
        // Entries are keyed by queue id and created the first time a call for that queue is seen.
        Map<String, DailyStatsPerQueue> map = new HashMap<>();

        for (TakenCall p : tc_all) {
            incrementDailyCounter(map, p, agent);
        }

        for (LostCall p : lc_all) {
            incrementDailyCounter(map, p, agent);
        }

        return map;
    }


    public void incrementDailyCounter(Map<String, DailyStatsPerQueue> map, TakenCall p, String agent) {
        DailyStatsPerQueue q = getOrCreateEntry(map, p);
        // Every taken call in the queue counts as offered and as handled, whoever answered it.
        q.allOfferedCalls++;
        q.allHandledCalls++;

        if (p.getAgent().equals(agent)) {
            q.agentHandledCalls++;
            // Talk seconds are added only for calls that this agent answered.
            q.agentTalkSec = q.agentTalkSec + U.pos(p.getCallLen());
        }
        // Attempts are counted on every taken call, so a call the agent eventually answered still
        // adds the attempts addressed to them.
        q.agentLostAttempts += computeLostAttemptsForAgent(p.getCallEvents(), agent);
    }

    public void incrementDailyCounter(Map<String, DailyStatsPerQueue> map, LostCall p, String agent) {
        DailyStatsPerQueue q = getOrCreateEntry(map, p);
        // A lost call counts only as offered, plus any attempts it made to the agent.
        q.allOfferedCalls++;
        q.agentLostAttempts += computeLostAttemptsForAgent(p.getCallEvents(), agent);
    }

    /**
     * Returns the DailyStatsPerQueue entry for this queue
     *
     * @param map
     * @param p
     * @return
     */
    private DailyStatsPerQueue getOrCreateEntry(Map<String, DailyStatsPerQueue> map, BasicCall p) {
        // computeIfAbsent creates the entry once per queue and then returns the same instance on
        // later calls.
        return map.computeIfAbsent(p.getQueue(), (k) -> DailyStatsPerQueue.build(k));
    }


    /**
     * Counts the attempt events made to the given agent.
     *
     * @param events
     * @param agent
     * @return
     */
    public int computeLostAttemptsForAgent(List<CallEvent> events, String agent) {
        // Only AttemptEvent instances whose agent code equals the given agent are counted.
        return (int) events.stream()
                .filter(p -> p instanceof AttemptEvent)
                .filter(p -> p.getAgentCode().equals(agent))
                .count();
    }


    // ------------------------------------------------------------
    // INPUT and OUTPUT objects
    // ------------------------------------------------------------

    public static class DailyStatsReply extends OutputReply implements Serializable {
        public String agent = "";

        public int talkTimeSec = 0;
        public int pauseTimeSec = 0;
        public int idleTimeSec = 0;
        public int handledCalls = 0;
        public int failedAttempts = 0;

        public List<DailyStatsPerQueue> queues = Collections.emptyList();
    }


    public static class DailyStatsPerQueue implements Serializable {
        public String queueId = "";
        /**
         * build sets only queueId, so queueName keeps this default value here.
         */
        public String queueName = "NOT-DECODED-YET";
        public int allOfferedCalls = 0;
        public int allHandledCalls = 0;

        public int agentHandledCalls = 0;
        public int agentLostAttempts = 0;
        public int agentTalkSec = 0;

        public static DailyStatsPerQueue build(String queue) {
            DailyStatsPerQueue q = new DailyStatsPerQueue();
            q.queueId = queue;
            return q;
        }
    }

    public static class NoInput implements Serializable
    { }

    // ------------------------------------------------------------
    // END OF IN and OUT objects
    // ------------------------------------------------------------

    private int timer(long startMs) {
        // Elapsed milliseconds since startMs, cast to int for runTimeMs.
        return (int)(System.currentTimeMillis() - startMs);
    }
}
